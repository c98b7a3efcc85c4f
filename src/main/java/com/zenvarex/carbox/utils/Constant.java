/*
 * Gathers the values the rest of the app shares: broadcast action strings, platform and
 * update-type codes, result and handler message codes, server endpoint strings, on-device storage
 * paths, file and preference key names, map subtype bit flags and download status codes. The class
 * holds only static fields and has no behaviour. Most fields are static final, and the primitive
 * and literal-string ones are compile-time constants that Java inlines into every class using
 * them, so changing one means recompiling those classes. The storage paths are not compile-time
 * constants: they are built from external storage when the class first initialises.
 */
package com.zenvarex.carbox.utils;

import android.os.Environment;

public class Constant {

	public static final String TAG = "CARBOX";
	
	public static final String NOTIFY_CAR_CONNECTION_WORK = "com.carbox.connection.alive";
	public static final String NOTIFY_CAR_CONNECTION_DIED = "com.carbox.connection.died";
	
	public static final String NEVER_CONNECTED = "never_connect";
	/**
	 * User-facing Chinese labels meaning "upgradable" and "already newest"; they are plain text,
	 * so any string match against them breaks if the wording changes.
	 */
	public static final String PACKAGE_STATUS_UPDATE = "可升级";
	public static final String PACKAGE_STATUS_NEWEST = "已最新";

	/**
	 * Two separate platform encodings coexist: PLATFORM_T800 and PLATFORM_S200 are ints, while
	 * PLATFORM_IMX51 through PLATFORM_MSTAR are strings. A value from one set never equals a value
	 * from the other even when the digits match, e.g. int 1 versus "1".
	 */
	public static final int PLATFORM_T800 = 1;
	public static final int PLATFORM_S200 = 2;
	public static final String PLATFORM_IMX51 = "1";
	public static final String PLATFORM_PRIMAII = "2";
	public static final String PLATFORM_MSTAR = "3";
	/**
	 * PLATFORM_NONE is null, so it can only be tested with == or a null-tolerant comparison;
	 * calling equals on it throws NullPointerException.
	 */
	public static final String PLATFORM_NONE = null;
	
	public static final short UPDATE_TYPE_SYS = 30;
	public static final short UPDATE_TYPE_CAR = 31;
	
	/**
	 * Result codes are offsets from RESULT_BASE (0x10 = 16), so every code here is at least 16;
	 * e.g. RESULT_USB_CONNECTED = 16 + 4 = 20.
	 */
	public static final int RESULT_BASE = 0x10;
	public static final int RESULT_OK = RESULT_BASE;
	public static final int RESULT_GENERATE_ERROR = (RESULT_OK + 1);
	public static final int RESULT_WIFINET_AVALIBALE = (RESULT_OK + 2);
	public static final int RESULT_WIFINET_UNAVALIBALE = (RESULT_OK + 3);
	public static final int RESULT_USB_CONNECTED = (RESULT_OK + 4);
	public static final int RESULT_USB_DISCONNECT = (RESULT_OK + 5);
	
	public static final int RESULT_DEVICE_CONNECTED = (RESULT_OK + 6);
	public static final int RESULT_DEVICE_DISCONNECT = (RESULT_OK + 7);
	
	public static final int RESULT_PARSE_MESSAGE_FAILD = (RESULT_OK + 8);	
	/**
	 * Offsets jump from 8 to 10 here, so RESULT_MEIXING_REGISTER_SUCCESS is 16 + 10 = 26, not 25;
	 * a new code must pick an offset not already taken in 0 to 22.
	 */
	public static final int RESULT_MEIXING_REGISTER_SUCCESS = (RESULT_OK + 10);	
	public static final int RESULT_MEIXING_LOGON_SUCCESS = (RESULT_OK + 11);	
	public static final int RESULT_MEIXING_LOGOUT_SUCCESS = (RESULT_OK + 12);	
	public static final int RESULT_MEIXING_GETVER_SUCCESS = (RESULT_OK + 13);	
	public static final int RESULT_MEIXING_FINDPWD_SUCCESS = (RESULT_OK + 14);	
	public static final int RESULT_MEIXING_MODIFYPWD_SUCCESS = (RESULT_OK + 15);	
	public static final int RESULT_MEIXING_GETDATA_SUCCESS = (RESULT_OK + 16);	
	public static final int RESULT_MEIXING_ACCESS_FAILED = (RESULT_OK + 17);	
	
	public static final int RESULT_BOUND_CAR_FAILED = (RESULT_OK + 18);	
	public static final int RESULT_GETCAR_SYSINFO_FAILED = (RESULT_OK + 19);	
	public static final int RESULT_GETCAR_APPINFO_FAILED = (RESULT_OK + 20);	
	public static final int RESULT_GETCAR_MODELINFO_FAILED = (RESULT_OK + 21);	
	/**
	 * This code closes the range at 16 + 22 = 38.
	 */
	public static final int RESULT_GETCAR_AUDIOINFO_FAILED = (RESULT_OK + 22);
	
	/**
	 * Every URL_MEIXING_* endpoint is URL_MEIXING plus a fixed path, so changing the host or port
	 * there moves all of them at once.
	 */
	public static final String URL_CARBOXMARKET = "http://www.appmarket.example/lc_interface/interface.php";	
	public static final String URL_MEIXING = "http://server2.mapdata.example:8181";	
	public static final String URL_MEIXING_REGISTER = URL_MEIXING + "/mx_user_center/user/UserRegister";
	public static final String URL_MEIXING_LOGON = URL_MEIXING + "/mx_user_center/user/UserLogin";
	public static final String URL_MEIXING_LGOOUT = URL_MEIXING + "/mx_user_center/user/UserLogout";
	public static final String URL_MEIXING_FINDPWD = URL_MEIXING + "/mx_user_center/user/FindPassword";
	public static final String URL_MEIXING_MODIFYPWD = URL_MEIXING + "/mx_user_center/user/UpdatePsw";
	public static final String URL_MEIXING_GETVERSION = URL_MEIXING +"/S10/cgi/dataupdate/GetUserDataUpdateVerInfo";
	public static final String URL_MEIXING_GETDIFF = URL_MEIXING +"/S10/cgi/dataupdate/GetDeltaData";
	public static final String URL_MEIXING_GETBASE = URL_MEIXING +"/S10/cgi/NaviBaseDataMng/GetBaseData";
	
	public static final String FILE_PACKAGE_NAME = "CarBox/";
	/**
	 * Evaluated once, when Constant is first initialised, from
	 * Environment.getExternalStorageDirectory(). A later change of the storage location is not
	 * seen by this field or by the paths built from it.
	 */
	public static final String FILE_SDCARD_PATH = Environment.getExternalStorageDirectory().toString()+"/";
	public static final String KEY_SAVEPATH = FILE_SDCARD_PATH + FILE_PACKAGE_NAME;
	/**
	 * Each directory path ends in "/", so a file name can be appended directly; e.g.
	 * FILE_ICON_PATH + KEY_DEFAULT_ICON_NAME gives <external storage>/CarBox/icon/default_icon.
	 */
	public static final String FILE_ICON_PATH = FILE_SDCARD_PATH + FILE_PACKAGE_NAME + "icon/";
	public static final String FILE_DATA_PATH = FILE_SDCARD_PATH + FILE_PACKAGE_NAME + "data/";
	public static final String FILE_MAP_PATH = FILE_SDCARD_PATH + FILE_PACKAGE_NAME + "map/";
	public static final String FILE_APP_PATH = FILE_SDCARD_PATH + FILE_PACKAGE_NAME + "app/";
	public static final String FILE_SYSTEM_PATH = FILE_SDCARD_PATH + FILE_PACKAGE_NAME + "system/";
	public static final String FILE_MODEL_PATH = FILE_SDCARD_PATH + FILE_PACKAGE_NAME + "model/";
	public static final String FILE_AUDIO_PATH = FILE_SDCARD_PATH + FILE_PACKAGE_NAME + "audio/";
	public static final String CUSTOM_AUDIO_PATH = FILE_SDCARD_PATH + FILE_PACKAGE_NAME + "custom/";
	public static final String FILE_LOG_PATH = FILE_SDCARD_PATH + FILE_PACKAGE_NAME + "log/";
	
	public static final String FILE_NAME_CAR_PACKAGE_APP = "car_package_app_info";
	public static final String FILE_NAME_CAR_PACKAGE_SYS = "car_package_sys_info";
	public static final String FILE_NAME_CAR_PACKAGE_AUDIO = "car_package_audio_info";
	public static final String FILE_NAME_CAR_PACKAGE_MAP = "car_package_map_info";
	public static final String FILE_NAME_CAR_PACKAGE_MODEL = "car_package_model_info";
	public static final String FILE_NAME_DOWNLOAD_PACKAGE_APP = "download_package_app_info";
	public static final String FILE_NAME_DOWNLOAD_PACKAGE_SYS = "download_package_sys_info";
	public static final String FILE_NAME_DOWNLOAD_PACKAGE_MAP = "download_package_map_info";
	public static final String FILE_NAME_DOWNLOAD_PACKAGE_MAP_KIND1 = "data_kind1";
	public static final String FILE_NAME_DOWNLOAD_PACKAGE_MAP_KIND2 = "data_kind2";
	public static final String FILE_NAME_DOWNLOAD_PACKAGE_MAP_KIND3 = "data_kind3";
	public static final String FILE_NAME_DOWNLOAD_PACKAGE_MAP_KIND4 = "data_kind4";
	public static final String FILE_NAME_DOWNLOAD_PACKAGE_MAP_KIND5 = "data_kind5";
	public static final String FILE_NAME_DOWNLOAD_PACKAGE_MAP_KIND6 = "data_kind6";

	/**
	 * Each interface number is a String, so it must be compared with equals. The seven-digit codes
	 * are six-digit codes with one digit appended, e.g. 2100061 beside 210006 and 2100081 beside
	 * 210008, so a prefix match on the six-digit form also matches the longer one.
	 */
	public static final String INTERFACE_CATEGE_LIST_NUMBER = "210001";//服务类别
	public static final String INTERFACE_SOFT_LISTBYCATEGE_NUMBER = "210002"; //软件列表
	public static final String INTERFACE_SOFT_DETAIL_NUMBER = "210003";//软件详情
	public static final String INTERFACE_SOFT_FAVORITE_NUMBER = "210006";//软件收藏
	public static final String INTERFACE_SOFT_FAVORITE_TOTAL_NUMBER = "2100061";//软件收藏数目
	public static final String INTERFACE_COMMEND_SOFT_TOTAL_NUMBER = "2100081";//服务端得到系统软件个数
	
	public static final String INTERFACE_COMMEND_SOFT_NUMBER = "210008";//服务端得到系统软件列表
	public static final String INTERFACE_LOGIN_NUMBER = "120001";//登陆
	public static final String INTERFACE_REGISTER_NUMBER = "120003";//注册
	public static final String INTERFACE_ADD_FAVORITE_NUMBER = "210005";//加入软件收藏
	public static final String INTERFACE_ADD_FEEDBACK_NUMBER = "210011";//添加意见反馈
	public static final String INTERFACE_FEEDBACK_LIST_NUMBER = "210010";//意见反馈列表
	public static final String INTERFACE_SELF_UPDATE_NUMBER = "210009";//自身更新
	public static final String INTERFACE_TYPE_SOFT_NUMBER="310004";//软件列表
	public static final String INTERFACE_PLATFORM_SOFT_TOTAL_NUMBER="310006";//平台软件数
	
	public static final String COMMAND_ID_APP_INFO = "10";	
	public static final String COMMAND_ID_APP_ICON = "11";	
	public static final String COMMAND_ID_SYS_INFO = "20";	
	public static final String CMD_GET_APP_LIST = "0";	
	public static final String HTTP_KEY = "YOUR_HTTP_KEY";	
	public static final String URL_ZENVAREX_BASE = "http://www.appmarket.example/";
	
	/**
	 * The PF_* labels rise in steps of 6, from 6db to 24db.
	 */
	public static final String PF_ONE = "6db";
	public static final String PF_TWO = "12db";
	public static final String PF_THREE = "18db";
	public static final String PF_FOUR = "24db";
	
	/**
	 * Appending a command id to this prefix gives the query text; e.g. COMMAND_PRE +
	 * COMMAND_ID_APP_INFO is "Action?cmdId=10".
	 */
	public static final String COMMAND_PRE = "Action?cmdId=";
	public static final int KEY_SOCKET =  0xD1E;
	
	public static final String KEY_END = "dataend";
	
	public static final String PLATFORM = "platform";
	public static final String CARID = "carId";
	public static final String KEY_NETWORK_ERROR = "network_error";
	public static final String KEY_DEFAULT_ICON_NAME = "default_icon";

	public static final String PREFER_SYSTEM_DESCINFO = "system_update_descinfo";	
	public static final String PREFER_PROTOCOL_DESCINFO = "protocol_update_descinfo";	
	public static final String PREFER_LOCAL_UPDATE = "local_update";	
	public static final String PREFER_KEY_CAR_FILES = "car_files";	
	public static final String PREFER_KEY_SYS_FILES = "sys_files";
	public static final String PREFER_KEY_HAVE_LOCAL_UPDATE = "have_local_update";	
	public static final String PREFER_KEY_CAR_VERNAME = "car_vername";	
	public static final String PREFER_KEY_SYS_VERNAME = "sys_vername";
	public static final String PREFER_KEY_CAR_VERNUM = "car_vernum";	
	public static final String PREFER_KEY_SYS_VERNUM = "sys_vernum";
	public static final String PREFER_KEY_CAR_VERNO = "car_verno";	
	public static final String PREFER_KEY_SYS_VERNO = "sys_verno";
	public static final String PREFER_KEY_SYS_SUBVER = "sys_subver";
		
	public static final String KSY_VERSION_LAST_ALERT_VERSION = "version_last_alert_version";
	public static final String KSY_VERSION_IS_ALERT = "version_is_alert";

	/**
	 * Handler message codes only need to be distinct from other codes read by the same handler.
	 * The values here are spread across separate ranges (0-1, 46-47, 116-159, 166-170).
	 */
	public static final int	HD_SHOW_SERVICE_MESSAGE = 0;
	public static final int	HD_UPDATE_PROGRESSBAR = 1;
	
	public static final int HANDLER_MARKET_ACCESS_FAILED = 46;
	public static final int HANDLER_MARKET_ACCESS_SUCCEED = 47;
	public static final int HANDLER_FAILD_MESSAGE = 117;
	/**
	 * HANDLER_NETWORK_ERROR (116) is declared after 117 but still sits at the bottom of this
	 * block. Nothing here is assigned 129 or 130, so the values taken are 116 to 128 and 131 to
	 * 159.
	 */
	public static final int HANDLER_NETWORK_ERROR = 116;
	public static final int HANDLER_UPDATE_LOADTEXT = 118;
	public static final int HANDLER_SHOW_PROGRESS = 119;
	public static final int HANDLER_HIDE_PROGRESS = 120;
	public static final int HANDLER_UPDATE_FINISH = 121;
	public static final int HANDLER_PUSH_FILE_SUCCESS = 122;
	public static final int HANDLER_PUSH_FILE_FAILED = 123;
	public static final int HANDLER_KEEPALIVE_TIMEOUT = 124;
	public static final int HANDLER_EMPTY_DATA = 125;
	public static final int HANDLER_SHOW_LIST= 126;
	public static final int HANDLER_UPDATE_LIST = 127;
	public static final int HANDLER_SHOW_MORE= 128;
	
	public static final int HANDLER_APP_PROGRESS = 131;
	public static final int HANDLER_SYSTEM_PROGRESS = 132;
	public static final int HANDLER_DOWNLOAD_APP_SUCCESS = 133;
	public static final int HANDLER_DOWNLOAD_SYS_SUCCESS = 134;
	public static final int HANDLER_DOWNLOAD_NOTIFY_FAIL = 135;
	
	public static final int HANDLER_SHOW_CARSYS_INFO = 136;
	public static final int HANDLER_GET_UPDATEVER_FINISH = 137;	
	public static final int HANDLER_PUSH_SYSUPDATE_PROGRESS = 138;	
	public static final int HANDLER_PUSH_SYSUPDATE_FINISH = 139;	
	public static final int HANDLER_PUSH_APP_PROGRESS = 140;	
	public static final int HANDLER_PUSH_APP_FINISH = 141;	
	public static final int HANDLER_PUSH_APP_FAILED = 142;	
	
	public static final int HANDLER_OUT_OF_SPACE = 143;	
	public static final int HANDLER_SHOW_LIST_PROGRESS = 144;	
	public static final int HANDLER_OLDER_VERSION = 145;	
	public static final int HANDLER_LATEST_VERSION = 146;	
	public static final int HANDLER_CHECK_VERSION_FAILED = 147;	
	public static final int HANDLER_MODEL_PROGRESS = 148;
	public static final int HANDLER_DOWNLOAD_MODEL_SUCCESS = 149;
	public static final int HANDLER_SHOW_MODEL_LIST = 150;
	public static final int HANDLER_SHOW_MODEL_EMPTY = 151;
	public static final int HANDLER_PUSH_MODEL_FAILED = 152;
	public static final int HANDLER_PUSH_MODEL_PROGRESS = 153;
	public static final int HANDLER_PUSH_MODEL_FINISH = 154;
	public static final int HANDLER_VERSION_NOT_MATCH = 155;
	public static final int HANDLER_SHOW_AUDIO_LIST = 156;
	public static final int HANDLER_SHOW_AUDIO_EMPTY = 157;
	public static final int HANDLER_DOWNLOAD_AUDIO_SUCCESS = 158;
	public static final int HANDLER_FILE_IS_NOT_EXIST = 159;
	
	/**
	 * Each map subtype is a single bit of one byte, so several combine with |, e.g.
	 * SUBTYPE_MAP_ROUT_ROAD | SUBTYPE_MAP_HIGH_DNS = 0x05. A flag is tested with (value & flag) !=
	 * 0.
	 */
	public static final int SUBTYPE_MAP_ROUT_ROAD = 0x01;
	public static final int SUBTYPE_MAP_POI_NDS = 0x02;
	public static final int SUBTYPE_MAP_HIGH_DNS = 0x04;
	public static final int SUBTYPE_MAP_EEYE = 0x08;	
	public static final int SUBTYPE_MAP_POI_DISPLAY = 0x10;
	public static final int SUBTYPE_MAP_POI_PLUG = 0x20;
	public static final int SUBTYPE_MAP_ROUT_7 = 0x40;
	public static final int SUBTYPE_MAP_NATURE_DATA = 0x80;
	/**
	 * SUBTYPE_FULL is all eight flags from 0x01 to 0x80 OR'ed together; a ninth flag would need a
	 * wider value, because it would fall outside 0xff.
	 */
	public static final int SUBTYPE_FULL = 0xff;
	
	/**
	 * Status codes 0 to 4 line up by name with the SOFT_STATUS_STR_* labels below, from 下载 for 0
	 * to 暂停 for 4. Nothing in this class links the two sets, so adding a status means extending
	 * both.
	 */
	public static final short SOFT_STATUS_UNDOWNLOAD = 0;
	public static final short SOFT_STATUS_DOWNLOADED = 1;
	public static final short SOFT_STATUS_INSTALLED = 2;
	public static final short SOFT_STATUS_DOWNLOADING = 3;
	public static final short SOFT_STATUS_STOPDOWNLOADING = 4;
	
	public static final String SOFT_STATUS_STR_UNDOWNLOAD = "下载";
	public static final String SOFT_STATUS_STR_DOWNLOADED = "已下载";
	public static final String SOFT_STATUS_STR_INSTALLED = "已安装";
	public static final String SOFT_STATUS_STR_DOWNLOADING = "下载中";
	public static final String SOFT_STATUS_STR_STOPDOWNLOADING = "暂停";
	
	/**
	 * Each product is computed in int arithmetic and then widened to long: 20*1024*1024 =
	 * 20,971,520 bytes and 100*1024*1024 = 104,857,600 bytes, both below Integer.MAX_VALUE. A
	 * product above 2,147,483,647 would overflow before widening unless one operand is written as
	 * a long, e.g. 20L.
	 */
	public static final long minAvailableApkDiskSize = 20*1024*1024;//20M
	public static final long minAvailableZipDiskSize = 100*1024*1024;//100M
	
	public static final int	TAB_ONE = 0;
	public static final int	TAB_TWO = 1;
	public static final int	TAB_THREE = 2;
	
	/**
	 * UPDATE_STATUS_* reserves 0 for a default state, so its undownloaded value is 1, while
	 * SOFT_STATUS_UNDOWNLOAD is 0. The two sets are not interchangeable.
	 */
	public static final int UPDATE_STATUS_DEFAULT = 0;
	public static final int UPDATE_STATUS_UNDOWNLOAD = 1;
	public static final int UPDATE_STATUS_DOWNLOADING = 2;
	public static final int UPDATE_STATUS_DOWNLOADED = 3;
	public static final int UPDATE_STATUS_STOP_DOWNLOADED = 4;
	
	public static final int LOAD_FILE_PATH = 1;
	
	/**
	 * Unlike the fields above, CONN_*, TYPE_* and FRAGMENT_ID_* are not final. They are not
	 * compile-time constants and cannot serve as switch case labels, and any assignment to them
	 * changes the value every reader sees.
	 */
	public static int CONN_USB = 1;
	public static int CONN_WIFI = 2;
	
	public static int TYPE_MAP = 0;
	public static int TYPE_APP = 10;
	public static int TYPE_SYSTEM = 20;
	
	public static int FRAGMENT_ID_MAP = 1;
	public static int FRAGMENT_ID_APP = 2;
	public static int FRAGEMNT_ID_SYS = 3;
	
	public static final int	CONECT_REFUSED_STATE = 99;
	
	/**
	 * These codes continue the handler numbering above 159 and must stay clear of the HANDLER_*
	 * values if the same handler receives both.
	 */
	public static final int LOAD_AUDIO_FILE = 166;
	public static final int LOAD_AUDIO_FILE_ERROR = 167; 
	public static final int CHANGE_AUDIO_POSITION = 168; 
	public static final int GET_AUDIO_FROM_CAR = 169; 
	public static final int GET_MUTE_FROM_CAR = 170; 
	
	public static final int EACHPAGE = 10;	
}
