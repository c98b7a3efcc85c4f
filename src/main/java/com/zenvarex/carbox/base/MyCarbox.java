/*
 * Keeps one app-side session with a car unit: it opens a Wi-Fi or USB client, sends "Get?cmdId=N"
 * requests through static BaseClientSocket calls, and parses each JSON reply into cached lists of
 * map packages, apps, car models and audio entries, a CarInfo and an AudioModel. Map, app, model,
 * audio-list and system replies are also written to files under Constant.FILE_DATA_PATH, so
 * readProfile and the readXxxInfo methods can rebuild the same caches from disk. Cached map and
 * app entries are later matched against versions from AccessMeixing and AccessMarket, and their
 * status strings are set from that comparison. Connection attempts run on new threads, move
 * mConnectionStatus through connecting to connected or disconnected, and report the outcome to a
 * Handler. Some calls depend on others having run first: GetAudioInfo needs the system-info file
 * and platform preference that GetSysVersionInfo writes, and compareAppWithStore uses the platform
 * that GetAppVersionInfo sets.
 */
package com.zenvarex.carbox.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zenvarex.carbox.audio.AudioModel;
import com.zenvarex.carbox.usb.UsbClient;
import com.zenvarex.carbox.utils.BaseClientSocket;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.FileUtil;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.utils.Parser;
import com.zenvarex.carbox.utils.Utils;
import com.zenvarex.carbox.vo.CarInfo;
import com.zenvarex.carbox.vo.CarModel;
import com.zenvarex.carbox.vo.PackageVO;
import com.zenvarex.carbox.wify.WifiClient;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCarbox {
	public static final String TAG = "MYCarbox";

	/**
	 * The three states kept in mConnectionStatus. toConnectCar sets STATUS_CONNECTING before an
	 * attempt and STATUS_CONNECTED or STATUS_DISCONNECT after it. Only STATUS_CONNECTED makes
	 * bConnectedCar true.
	 */
	public static final int STATUS_DISCONNECT = 1;
	public static final int STATUS_CONNECTED = 2;
	public static final int STATUS_CONNECTING = 3;
	
	/**
	 * Minimum time in milliseconds between the caller's startTime and the result message in
	 * toConnectCar(Handler, long). An attempt that finishes sooner sleeps for the remaining time.
	 */
	private static final long SHOW_TIME_MIN = 1500;

	// 当前连接车机状态
	private int mConnectionStatus = STATUS_DISCONNECT;

	// 是否曾经与车机连接过
	private boolean mBoundWithCar = false;

	// 是否登录了麦星
	private boolean misLoginMeixing = false;
	
	/**
	 * Gates comparePackageWithStore: while it is false, that method does nothing, and it does not
	 * even clear the AccessMeixing update list. The field is public and is not set anywhere in
	 * this class.
	 */
	public boolean mConnectedMeixing = false;
	public boolean mConnectedMarket = false;

	// 车机返回的地图升级信息
	private ArrayList<PackageVO> mMapInfoList = null;

	// 车机返回的应用信息
	private ArrayList<PackageVO> mAppInfoList = null;

	// 车机返回的车型信息
	private ArrayList<CarModel> mCarModelList = null;

	// 车机返回的音响信息
	private ArrayList<CarModel> mCarAudioList = null;
	
	// 当前车机查询的音响信息
	private AudioModel mCurrentAudio = null;
    //车机返回的系统信息
	private CarInfo mCarInfo = null;

	/**
	 * Set by connectCar to the client it created. The request methods only test it for null before
	 * calling static BaseClientSocket methods, and closeConnection closes its socket. This class
	 * never sets it back to null after closeConnection or disconnectWithCar.
	 */
	private BaseClientSocket mClient = null;
	/**
	 * Platform code passed to AccessMarket.GetSpecAppInfo. It starts as Constant.PLATFORM_NONE and
	 * changes only through setCarPlatform, which GetAppVersionInfo calls with the car's reply.
	 */
	private String mCarPlatform = Constant.PLATFORM_NONE;
	
	/**
	 * Handler given by setHandler. In this class only downloadSystemData uses it, passing it on to
	 * AccessMarket.GetSystemData.
	 */
	private Handler mhandler = null;

	/**
	 * Number of cached apps that matched a market entry in the last compareAppWithStore run;
	 * getUpdateNum returns it.
	 */
	private int updateNum = 0;

	private Context mCtx = null;
	/**
	 * Car address used for Wi-Fi connects. isWifiAvalible refreshes it from the DHCP server
	 * address before each attempt made through connectCar(Handler).
	 */
	private String mServerIP = null;
	/**
	 * Default shared preferences, fetched again in GetAudioInfo and GetSysVersionInfo. They store
	 * the "platform" and "carId" values the car reports.
	 */
	private SharedPreferences mPreferences;
	
	public boolean mIsAppAdded = false;
	public boolean mIsModelAdded = false;

	/**
	 * All four caches are created here. Later code only clears them or creates them when they are
	 * null, so the list getters below return these same live lists.
	 */
	public MyCarbox(Context ctx) {
		mCtx = ctx;
		mMapInfoList = new ArrayList<PackageVO>();
		mAppInfoList = new ArrayList<PackageVO>();
		mCarModelList = new ArrayList<CarModel>();
		mCarAudioList = new ArrayList<CarModel>();
	}

	/**
	 * Empties the map cache in place, so callers still holding the list from getMapList see it
	 * empty too.
	 */
	public void clearMapList() {
		if (mMapInfoList != null) {
			mMapInfoList.clear();
		}
	}

	public void clearAppList() {
		if (mAppInfoList != null) {
			mAppInfoList.clear();
		}
	}

	public void clearModelList() {
		if (mCarModelList != null) {
			mCarModelList.clear();
		}
	}
	/**
	 * Clears the audio cache in place. GetAudioInfo calls it only when the car returns a non-empty
	 * list.
	 */
	public void clearAudiolList() {
		if (mCarAudioList != null) {
			mCarAudioList.clear();
		}
	}

	/**
	 * Returns the cached list itself rather than a copy. Adding or removing items changes what the
	 * compare and read methods work on.
	 */
	public ArrayList<PackageVO> getMapList() {
		if (mMapInfoList != null) {
			return mMapInfoList;
		}

		return null;
	}

	public ArrayList<PackageVO> getAppList() {
		if (mAppInfoList != null) {
			return mAppInfoList;
		}

		return null;
	}

	public ArrayList<CarModel> getModelList() {
		if (mCarModelList != null) {
			return mCarModelList;
		}

		return null;
	}
	/**
	 * Null until GetAudioAdjustInfo runs. Each run replaces it with a new AudioModel, even when
	 * that run then returns null because "success" is not "true".
	 */
	public AudioModel getCurrent() {
		if (mCurrentAudio != null) {
			return mCurrentAudio;
		}
		
		return null;
	}
	/**
	 * Null until readSystemInfo or GetSysVersionInfo gets a parsable system reply. Each of those
	 * methods replaces the object rather than updating it.
	 */
	public CarInfo getCarInfo() {
		if (mCarInfo != null) {
			return mCarInfo;
		}
		
		return null;
	}

	public void setHandler(Handler handler) {
		mhandler = handler;
	}
	
	/**
	 * Public, so other code can change the state; the toConnectCar threads also write it without
	 * any lock.
	 */
	public void setConnStatus(int value) {
		mConnectionStatus = value;
	}
	
	public int getConnStatus() {
		return mConnectionStatus;
	}
	public String getPlatform() {
		return mCarPlatform;
	}
	public void setIsLoginMeixing(boolean val) {
		misLoginMeixing = val;
	}
	
	public boolean bLoginMeixing() {
		return misLoginMeixing;
	}

	/**
	 * A connection still in progress (STATUS_CONNECTING) counts as not connected here.
	 */
	public boolean bConnectedCar() {
		return mConnectionStatus == STATUS_CONNECTED;
	}

	public boolean bBoundWithCar() {
		return mBoundWithCar;
	}
	
	/**
	 * Besides setting the local flag, this passes the same value to the application through
	 * setLoadedMapInfo, so the two stay in step whenever the flag changes through this method.
	 */
	public void setBoundValue(boolean value) {
		mBoundWithCar = value;
		
		CarBoxApplication mApp = CarBoxApplication.getInstance();
		mApp.setLoadedMapInfo(value);
	}


	public int doCheckUpdate() {
		if (!mBoundWithCar) {
			MeLog.d("CARBOX", "=== not once connect car");
			return -1;
		}

		return -1;
	}

	// 查询地图升级
	public int doCheckMapUpdate(Handler handler, int dataType) {
		boolean bResult = false;
		int count = mMapInfoList.size();
		
		for (int j = 0; j < count; j++) {
			PackageVO map = mMapInfoList.get(j);

			int subtype = map.getSubType();
			String version = map.getCurrVersion();
		}

		return bResult == true ? 0 : -1;
	}

	// 查询系统升级
	public int doCheckSystemUpdate() {
		return -1;
	}

	// 读取配置文件信息到缓存
	public void readProfile() {
		// The three list loaders do not depend on each other. readSystemInfo runs last and is the
		// only one of the four that changes the bound flag. Audio entries are not loaded here, so
		// readAudioInfo must be called on its own.
		readMapInfo();
		readAppInfo();
		readModelInfo();
		
		readSystemInfo();
	}

	/**
	 * Rebuilds the map cache from the saved JSON array that GetMapVersionInfo writes. It returns
	 * -1 and leaves the cache as it was when the file is missing or reads as null; otherwise it
	 * returns 0.
	 */
	public int readMapInfo() {
		int result  = -1;
		String fullname = Constant.FILE_DATA_PATH + "car_package_map_info";
		if (!FileUtil.isFileExist(fullname)) {
			MeLog.e("CARBOX", "=== file " + fullname  + "is null exist");
		}else{
			// 配置文件存在
			String strMapInfo = FileUtil.readFileFromJson(Constant.FILE_DATA_PATH, "car_package_map_info");
			if (strMapInfo != null) {
				if (mMapInfoList == null)
					mMapInfoList = new ArrayList<PackageVO>();

				// The cache is cleared before the array is checked. A saved array with fewer than
				// three entries, or content that does not parse as an array, therefore leaves the
				// cache empty while the method still returns 0.
				mMapInfoList.clear();
				JSONArray updateInfos = Parser.asJSONArray(strMapInfo);
				// 地图升级数据正常
				if (updateInfos != null && updateInfos.length() >= 3) {
					JSONObject subObj;
					
					// Each slot has a fixed position and key: index 0 holds "poi", index 1 "eeye"
					// and index 2 "road". A slot whose key is absent is skipped, so the cache can
					// end up with zero to three entries. db_ver becomes the version, soft_ver the
					// full name and increMode the update type, as in GetMapVersionInfo.
					subObj = Parser.getJSONObject(Parser.getJSONArrayData(updateInfos, 0), "poi");
					if (subObj != null) {
						PackageVO vo = new PackageVO();
						vo.setNickName("poi");
						vo.setVersion(Parser.getRawString("db_ver", subObj));
						vo.setFullName(Parser.getRawString("soft_ver", subObj));
						vo.setUpdateType(Parser.getInt("increMode", subObj));
						// These subtypes must match the ones GetMapVersionInfo assigns, because
						// compareMapsVer and updateMapStatus select entries by a bitwise AND of
						// subtypes. For example, 0x30 & 0x41 is 0, so the poi and road entries
						// never match each other's subtype.
						vo.setSubType(0x30);
						
						mMapInfoList.add(vo);
					}

					subObj = Parser.getJSONObject(Parser.getJSONArrayData(updateInfos, 1), "eeye");
					if (subObj != null) {
						PackageVO vo = new PackageVO();
						vo.setNickName("eeye");
						vo.setVersion(Parser.getRawString("db_ver", subObj));
						vo.setFullName(Parser.getRawString("soft_ver", subObj));
						vo.setUpdateType(Parser.getInt("increMode", subObj));
						vo.setSubType(Constant.SUBTYPE_MAP_EEYE);
						
						mMapInfoList.add(vo);
					}

					subObj = Parser.getJSONObject(Parser.getJSONArrayData(updateInfos, 2), "road");
					if (subObj != null) {
						PackageVO vo = new PackageVO();
						vo.setNickName("road");
						vo.setVersion(Parser.getRawString("db_ver", subObj));
						vo.setFullName(Parser.getRawString("soft_ver", subObj));
						vo.setUpdateType(Parser.getInt("increMode", subObj));
						vo.setSubType(0x41);
						
						mMapInfoList.add(vo);
					}
				}
				result = 0;
			}
		}
		return result;	
	}
	
	/**
	 * Rebuilds the app cache from the array GetAppVersionInfo saved. Each object's pkName,
	 * pkLable, vsName and vsCode become the full name, nick name, version and version code. It
	 * returns RESULT_OK whenever the file content reads as non-null, even if that content is not a
	 * JSON array and the cache stays empty.
	 */
	public int readAppInfo() {
		int result = Constant.RESULT_GETCAR_APPINFO_FAILED;
		String fullname = Constant.FILE_DATA_PATH + "car_package_app_info";
		if (!FileUtil.isFileExist(fullname)) {
			MeLog.e("CARBOX", "=== file " + fullname  + "is null exist");
		}else{
            
			String strAppInfo = FileUtil.readFileFromJson(Constant.FILE_DATA_PATH, "car_package_app_info");
			if (strAppInfo != null) {
				if (mAppInfoList == null)
					mAppInfoList = new ArrayList<PackageVO>();
				
				mAppInfoList.clear();
				PackageVO vo;
				JSONArray jsonArr = Parser.asJSONArray(strAppInfo);
				if (jsonArr != null) {
					for (int index = 0; index < jsonArr.length(); index++) {
						String packagename;
						String vername;
						String vercode;
						String appname;
						JSONObject jsonObj = Parser.getJSONArrayData(jsonArr, index);
						if (jsonObj != null) {
							packagename  = Parser.getRawString("pkName", jsonObj);
							vername  = Parser.getRawString("vsName", jsonObj);
							vercode  = Parser.getRawString("vsCode", jsonObj);
							appname  = Parser.getRawString("pkLable", jsonObj);
							vo = new PackageVO();
							vo.setType(Constant.TYPE_APP);
							vo.setFullName(packagename);
							vo.setNickName(appname);
							vo.setVersion(vername);
							// An absent or empty vsCode gives version code 0. A non-numeric vsCode
							// makes Integer.parseInt throw NumberFormatException; nothing catches
							// it here, and the cache keeps only the entries before it.
							if (vercode != null && !vercode.equals("")) {
								vo.setVerCode(Integer.parseInt(vercode));
							}else {
								vo.setVerCode(0);
							}
							
							if (vo != null) {
								mAppInfoList.add(vo);
							}
						}
					}
				}
				result = Constant.RESULT_OK;
			}
		}
		return result;
	}
	
	/**
	 * Follows the same pattern as readAppInfo for the car model list saved by GetModelInfo. Each
	 * object's nameChinese, brandChinese and brandEnglish fill one CarModel, and RESULT_OK comes
	 * back whenever the file content is non-null.
	 */
	public int readModelInfo() {
		int result = Constant.RESULT_GETCAR_MODELINFO_FAILED;
		String fullname = Constant.FILE_DATA_PATH + "car_package_model_info";
		if (!FileUtil.isFileExist(fullname)) {
			MeLog.e("CARBOX", "=== file " + fullname  + "is null exist");
		}else{
		
			String strModelInfo = FileUtil.readFileFromJson(Constant.FILE_DATA_PATH, "car_package_model_info");
			if (strModelInfo != null) {
				if (mCarModelList == null)
					mCarModelList = new ArrayList<CarModel>();
				
				mCarModelList.clear();
				CarModel carModel;
				JSONArray jsonArr = Parser.asJSONArray(strModelInfo);
				if (jsonArr != null) {
					for (int index = 0; index < jsonArr.length(); index++) {
						String modelName;
						String modelBrand;
						String modelBrandEnglish;
						JSONObject jsonObj = Parser.getJSONArrayData(jsonArr, index);
						if (jsonObj != null) {
							modelName  = Parser.getRawString("nameChinese", jsonObj);
							modelBrand  = Parser.getRawString("brandChinese", jsonObj);
							modelBrandEnglish = Parser.getRawString("brandEnglish", jsonObj);
							carModel = new CarModel();
							carModel.setName(modelName);
							carModel.setBrand(modelBrand);
							carModel.setBrandEnglish(modelBrandEnglish);
							if (carModel != null) {
								mCarModelList.add(carModel);
							}
						}
					}
				}
				result = Constant.RESULT_OK;
			}
		}
		return result;
	}
	
	/*获取音响信息*/
	public int readAudioInfo() {
		// Rebuilds the audio list as CarModel objects using the same three keys as readModelInfo.
		// It is not part of readProfile, and it logs through android.util.Log instead of MeLog.
		int result = Constant.RESULT_GETCAR_AUDIOINFO_FAILED;
		String fullname = Constant.FILE_DATA_PATH + "car_package_audio_info";
		if (!FileUtil.isFileExist(fullname)) {
			Log.e("CARBOX", "=== file " + fullname  + "is null exist");
		}else{
		
			String strAudioInfo = FileUtil.readFileFromJson(Constant.FILE_DATA_PATH, "car_package_audio_info");
			if (strAudioInfo != null) {
				if (mCarAudioList == null)
					mCarAudioList = new ArrayList<CarModel>();
				
				mCarAudioList.clear();
				CarModel carAudio;
				JSONArray jsonArr = Parser.asJSONArray(strAudioInfo);
				if (jsonArr != null) {
					for (int index = 0; index < jsonArr.length(); index++) {
						String modelName;
						String modelBrand;
						String modelBrandEnglish;
						JSONObject jsonObj = Parser.getJSONArrayData(jsonArr, index);
						if (jsonObj != null) {
							modelName  = Parser.getRawString("nameChinese", jsonObj);
							modelBrand  = Parser.getRawString("brandChinese", jsonObj);
							modelBrandEnglish = Parser.getRawString("brandEnglish", jsonObj);
							carAudio = new CarModel();
							carAudio.setName(modelName);
							carAudio.setBrand(modelBrand);
							carAudio.setBrandEnglish(modelBrandEnglish);
							if (carAudio != null) {
								mCarAudioList.add(carAudio);
							}
						}
					}
				}
				result = Constant.RESULT_OK;
			}
		}
		return result;
	}
	
	/**
	 * Restores CarInfo from the object GetSysVersionInfo saved and sets the bound flag from the
	 * outcome. The flag becomes false when the file is missing or does not parse as a JSON object,
	 * and true otherwise. Only the true case returns RESULT_OK.
	 */
	public int readSystemInfo() {
		int result = Constant.RESULT_GETCAR_SYSINFO_FAILED;
		String fullname = Constant.FILE_DATA_PATH + "car_package_sys_info";
		if (!FileUtil.isFileExist(fullname)) {
			MeLog.e("CARBOX", "=== file " + fullname  + "is null exist");
			setBoundValue(false);
		}else{
			String strSysInfo = FileUtil.readFileFromJson(Constant.FILE_DATA_PATH, "car_package_sys_info");
			JSONObject objInfo = Parser.asJSONObject(strSysInfo);
			
			if (strSysInfo != null && objInfo != null) {
				mCarInfo = new CarInfo();
				JSONObject objCarinfo = Parser.getJSONObject(objInfo, "carsys");
				if (objCarinfo != null){
					mCarInfo.sysName = Parser.getRawString("name", objCarinfo);
					mCarInfo.sysVer = Parser.getRawString("ver_name", objCarinfo);
					// ver_no must hold a decimal integer. Otherwise Integer.parseInt throws and
					// nothing here catches it, so setBoundValue(true) below is not reached and
					// mCarInfo keeps the partly filled object.
					mCarInfo.sysVerNo = Integer.parseInt(Parser.getRawString("ver_no", objCarinfo));
					mCarInfo.sysUpdateData = Parser.getRawString("date", objCarinfo);
				}
				objCarinfo = Parser.getJSONObject(objInfo, "carinfo");
				if (objCarinfo != null){
					mCarInfo.carName = Parser.getRawString("name", objCarinfo);
					mCarInfo.carVer = Parser.getRawString("ver_name", objCarinfo);
					mCarInfo.carVerNo = Integer.parseInt(Parser.getRawString("ver_no", objCarinfo));
					mCarInfo.carUpdateData = Parser.getRawString("date", objCarinfo);
				}
				// Bound is set to true once a parsable object exists, even if neither "carsys" nor
				// "carinfo" is present; in that case mCarInfo is an empty CarInfo.
				setBoundValue(true);
				result = Constant.RESULT_OK;
			}else {
				setBoundValue(false);
			}
		}
		return result;
	}


	/*检查麦星中所有升级包版本，更新地图包的升级状态*/
	public void comparePackageWithStore() {
		// Asks AccessMeixing for the latest version of each cached map package and marks each
		// entry through updateMapStatus. The update list kept by the AccessMeixing instance is
		// cleared first. Each per-entry result, null or empty ones included, is then passed to
		// addUpdateList, so the list is rebuilt on every call.
		CarBoxApplication mApp = CarBoxApplication.getInstance();
		AccessMeixing meixing = mApp.getMeixing();

		if (mConnectedMeixing) {
			meixing.clearUpdateList();
			for (int i = 0; i < mMapInfoList.size(); i ++) {
				//检查最新地图版本
				ArrayList<PackageVO> mapVO = AccessMeixing.GetVersionInfo(null, mMapInfoList.get(i));
				// Only the first element of a non-empty store result is compared.
				if (mapVO != null && !mapVO.isEmpty()) {
					//尤其注意麦星返回的地图版本信息为一个map集合
					updateMapStatus(mMapInfoList.get(i), mapVO.get(0));
				}

				// setAlearyUpdate(true) is repeated for every entry; with an empty map cache it is
				// never called.
				if (meixing != null) {
					meixing.addUpdateList(mapVO);
					meixing.setAlearyUpdate(true);
				}
			}
		}
	}
	
	/**
	 * Matches each cached app against the list AccessMarket.GetSpecAppInfo returns for the cached
	 * apps and the current platform. Download details are copied onto each match, and
	 * mUpdateStatus and the status text are set. Example: with three cached apps, two of whose
	 * full names appear in the result, updateNum ends at 2, those two get status 2 and "可升级", and
	 * the third gets 0.
	 */
	public void compareAppWithStore() {
		boolean haveUpdate = false;

		ArrayList<PackageVO> appVO = AccessMarket.GetSpecAppInfo(null, mAppInfoList, mCarPlatform);

		// Reset before the loop so the count reflects only this run.
		updateNum = 0;
		for (PackageVO oldVo : mAppInfoList) {
			haveUpdate = false;
			if (appVO != null && appVO.size() > 0) {
				for (PackageVO newVo : appVO) {
					// Matching uses only the full name, which readAppInfo and GetAppVersionInfo
					// fill from pkName. The first match wins and the inner loop stops, so
					// duplicate names in the result add at most one to updateNum per cached app.
					if (newVo.getFullName().equals(oldVo.getFullName())) {
						haveUpdate = true;
						updateNum ++;
						oldVo.setApkURL(newVo.getApkURL());
						oldVo.setAvatar(newVo.getAvatar());
						oldVo.setAppID(newVo.getAppID());
						oldVo.setSize(newVo.getSize());
						break;
					}
				}
				
			}
			
			// There are three outcomes. A match gives status 2 and "可升级". No match with a non-null
			// current version gives 0 and "已最新". No match and no version gives 0 and a null status
			// string. A null or empty market result sends every entry down the last two branches.
			if (haveUpdate) {
				oldVo.mUpdateStatus = 2;
				oldVo.setStatus("可升级");
			}else if (!haveUpdate && oldVo.getCurrVersion() != null) {
				oldVo.mUpdateStatus = 0;
				oldVo.setStatus("已最新");
			}else{
				oldVo.mUpdateStatus = 0;
				oldVo.setStatus(null);
			}
		}
	}

	public int getUpdateNum() {
		return updateNum;
	}

	// 根据麦星返回的版本信息更新地图包的升级状态
	private void updateMapStatus(PackageVO oldVO, PackageVO newVO) {
		// Sets the status string of one cached map entry from one AccessMeixing result. The pair
		// is compared only if the subtypes share at least one bit and the full names are equal.
		// Otherwise, or if either argument is null, the status is left as it was.
		if (oldVO == null || newVO == null)
			return;
		
		// 子类型不同的不比，包名也不同的不比
		if ((newVO.getSubType() & oldVO.getSubType()) == 0 || !newVO.getFullName().equals(oldVO.getFullName()))
			return;
		
		// 版本号比较
		if (compareMapVersion(oldVO.getCurrVersion(), newVO.getCurrVersion())) {
			oldVO.setStatus("可升级");
		}else if (oldVO.getUpdateType() == 1) {
			// When the newer-version test fails and the update type is 1, a current version that
			// does not split into exactly three dash parts still counts as upgradable; a
			// three-part version is marked "已最新".
			String oldVer = oldVO.getCurrVersion();
			String[] dbVerCount = oldVer.split("-");
			if (dbVerCount.length != 3) {
				oldVO.setStatus("可升级");
			} else {
				oldVO.setStatus("已最新");
			}
		} else {
			oldVO.setStatus("已最新");
		}
	}

	/**
	 * Decides whether newVer is newer than oldVer. Both must split on '-' into exactly three
	 * parts, or the answer is false. The third parts are compared as integers first, and a smaller
	 * old value gives true. Otherwise the middle parts are split on '.' and their first three
	 * numbers are compared in order. Example: "x-1.2.3-5" against "x-1.2.4-5" gives 5 not less
	 * than 5, then 1=1, 2=2, 3<4, so true. The first part is never compared.
	 */
	private boolean compareMapVersion(String oldVer, String newVer) {
		boolean needUpdate = false;
		String oldBuild;
		String newBuild;
		String[] oldBuildNo;
		String[] newBuildNo;
		String[] newVerArr;
		String[] oldVerArr;
		
		oldVerArr = oldVer.split("-");
		newVerArr = newVer.split("-");
		if (oldVerArr.length != 3 || newVerArr.length != 3) {
			MeLog.d(TAG, "===old or new map version length is not the same");
			MeLog.d(TAG, "===old version: " + oldVer);
			MeLog.d(TAG, "===new version: " + newVer);
			return false;
		}
		//整包比较
		if (Integer.parseInt(oldVerArr[2]) < Integer.parseInt(newVerArr[2]))
		{
			return true;
		}		
		//检车版本比较
		oldBuild = oldVerArr[1];
		// Each middle part needs at least three numeric dot fields. Fewer fields, or a non-number,
		// makes this method throw instead of returning false, and neither caller in this class
		// catches it.
		newBuild = newVerArr[1];
		oldBuildNo = oldBuild.split("\\.");
		newBuildNo = newBuild.split("\\.");
		if (Integer.parseInt(oldBuildNo[0]) < Integer.parseInt(newBuildNo[0])) {
			return true;
		}
		if(Integer.parseInt(oldBuildNo[0]) == Integer.parseInt(newBuildNo[0])) { 
			if (Integer.parseInt(oldBuildNo[1]) < Integer.parseInt(newBuildNo[1])) {
				return true;
			}
			if(Integer.parseInt(oldBuildNo[1]) == Integer.parseInt(newBuildNo[1])) {
				if (Integer.parseInt(oldBuildNo[2]) < Integer.parseInt(newBuildNo[2])) {
					return true;
				}
			}
		}
		return needUpdate;
	}

	/**
	 * Applies the same test as compareMapVersion, but to strings whose first part is already
	 * removed, so each splits on '-' into a build and a package number. compareMapsVer passes the
	 * text after the first dash of the cached version, e.g. "1.2.3-5", with ver in the same form.
	 * Example: "1.2.3-5" against "1.0.0-6" returns true because 5 < 6, before the builds are
	 * examined.
	 */
	private boolean compareMapBuild(String oldNo, String newNo) {
		String[] oldVerArr = oldNo.split("-");
		String[] newVerArr = newNo.split("-");
		String[] oldBuildNo;
		String[] newBuildNo;
		
		oldBuildNo = oldVerArr[0].split("\\.");
		newBuildNo = newVerArr[0].split("\\.");
		
		// If either string has no '-', it splits into a single element, and reading element 1
		// throws ArrayIndexOutOfBoundsException; nothing in this method catches it.
		if (Integer.parseInt(oldVerArr[1]) < Integer.parseInt(newVerArr[1]))
			return true;
		
		if (Integer.parseInt(oldBuildNo[0]) < Integer.parseInt(newBuildNo[0])) {
			return true;
		}
		if(Integer.parseInt(oldBuildNo[0]) == Integer.parseInt(newBuildNo[0])) { 
			if (Integer.parseInt(oldBuildNo[1]) < Integer.parseInt(newBuildNo[1])) {
				return true;
			}
			if(Integer.parseInt(oldBuildNo[1]) == Integer.parseInt(newBuildNo[1])) {
				if (Integer.parseInt(oldBuildNo[2]) < Integer.parseInt(newBuildNo[2])) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * @param subtype 子类型
	 * @param ver 要比对的最新版本信息
	 * @return 0不需要升级 1 将要升级 -1比对失败，版本数据不正确
	 */
	public int compareMapsVer(int subtype, String ver) {
		// Finds the first cached map entry whose subtype shares a bit with the given one. If that
		// entry's current version has a dash, the text after the first dash is compared with ver:
		// the result is 1 if ver is newer and 0 if not. If it has no dash and its update type is
		// 1, the result is 1; otherwise the search continues. If no entry decides the result it is
		// 0, and a null ver gives -1.
		int result = -1;
		
		if (ver == null)
			return result;
		
		result = 1;	
		for (int index = 0; index < mMapInfoList.size(); index ++) {
			PackageVO vo = mMapInfoList.get(index);
			if ((vo.getSubType() & subtype) == 0)
				continue;
			
			// getCurrVersion must not be null for a matching entry, because indexOf is called on
			// it directly.
			int dashIndex = vo.getCurrVersion().indexOf('-');
			if (dashIndex != -1) {
				String buildNo = vo.getCurrVersion().substring(dashIndex + 1);
				if (!compareMapBuild(buildNo, ver)) {
					result = 0;
				}
				return result;
			} else {
				if (vo.getUpdateType() == 1)
					return result;
			}
		}
		
		// Reached when no entry matched the subtype (including an empty cache), or when every
		// matching entry had no dash and an update type other than 1.
		return 0;
	}

	// 连接车机
	public int connectCar(Handler handle, int type, String ip) {
		// Opens a client of the requested kind and makes it mClient. A result of 0 means
		// createConnection returned 0. A result of -1 covers a non-zero return, an unknown type,
		// and any UnknownHostException, IOException or InterruptedException, all of which are
		// swallowed. mClient is replaced as soon as createConnection returns, whether or not it
		// returned 0.
		int result = -1;
		int res = -1;
		Message message = new Message();
		try {
			if (type == Constant.CONN_USB) {
				UsbClient usbClient = new UsbClient();
				// The USB client needs prepareConnection before createConnection. An exception in
				// either call leaves mClient unchanged.
				usbClient.prepareConnection();
				res = usbClient.createConnection();
				mClient = usbClient;
			} else if (type == Constant.CONN_WIFI) {
				WifiClient wifiClient = new WifiClient();
				res = wifiClient.createConnection(ip);
				mClient = wifiClient;
			}
			if (res == 0) {
				result = 0;
			}
		} catch (UnknownHostException e) {
		} catch (IOException e) {
		} catch (InterruptedException e) {
		}
		return result;
	}
	/**
	 * Closes the current client's socket if one was created. An IOException is printed, not
	 * rethrown, and mClient keeps its reference.
	 */
	public void closeConnection() {
		try {
			if (mClient != null) {
				mClient.closeSocket();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 获取地图升级信息
	public void GetMapVersionInfo() {
		//要发送的命令ID，请用get +id的方式发送命令
		String request = "Get?cmdId=0";
		
		// Sends command 0. For a reply with cmdId "0" and success "true", it rebuilds the map
		// cache from data.naviInfo[3].dbUpdateInfo and saves that array for readMapInfo. Any
		// exception while parsing is caught and printed; if it happens before the clear below, the
		// cache stays as it was.
		if ( mClient != null) {
			//一次性读取服务端返回的结果，收到结果跳出该函数
			String response = BaseClientSocket.sendAndRecvOnce(request);
			
			try {
				JSONObject jsonObj = new JSONObject(response);
				String cmdID = Parser.getRawString("cmdId", jsonObj);
				String ret = Parser.getRawString("success", jsonObj);
				
				// A reply for another command is only logged. A success value other than "true"
				// does nothing and logs nothing.
				if (!cmdID.equals("0")) {
					MeLog.i("", "it's not command that to get map info");
				} else if (ret.equals("true")) {
					JSONObject dataObj = Parser.getJSONObject(jsonObj, "data");
					JSONArray jsonArr = Parser.getJSONArray(dataObj,"naviInfo");
					// naviInfo needs at least four objects; only the one at index 3 feeds the
					// cache.
					if (jsonArr != null && jsonArr.length() >= 4) {
						String textJSON;
						JSONObject jsonObj1;
						jsonObj1 = jsonArr.getJSONObject(0);
						textJSON = Parser.getRawString("product_id", jsonObj1);
						jsonObj1 = jsonArr.getJSONObject(1);
						textJSON = Parser.getRawString("user_id", jsonObj1);
						jsonObj1 = jsonArr.getJSONObject(2);
						textJSON = Parser.getRawString("device_no", jsonObj1);
						jsonObj1 = jsonArr.getJSONObject(3);
						JSONArray updateInfos = Parser.getJSONArray(jsonObj1,"dbUpdateInfo");
						// 地图升级数据正常
						if (updateInfos != null && updateInfos.length() >= 3) {
							JSONObject subObj;
							mMapInfoList.clear();
							
							jsonObj1 = Parser.getJSONArrayData(updateInfos, 0);
							subObj = Parser.getJSONObject(jsonObj1, "poi");
							if (subObj != null) {
								PackageVO vo = new PackageVO();
								vo.setNickName("poi");
								vo.setVersion(Parser.getRawString("db_ver", subObj));
								vo.setFullName(Parser.getRawString("soft_ver", subObj));
								vo.setUpdateType(Parser.getInt("increMode", subObj));
								vo.setSubType(0x30);
								
								mMapInfoList.add(vo);
							}

							jsonObj1 = Parser.getJSONArrayData(updateInfos, 1);
							subObj = Parser.getJSONObject(jsonObj1, "eeye");
							if (subObj != null) {
								PackageVO vo = new PackageVO();
								vo.setNickName("eeye");
								vo.setVersion(Parser.getRawString("db_ver", subObj));
								vo.setFullName(Parser.getRawString("soft_ver", subObj));
								vo.setUpdateType(Parser.getInt("increMode", subObj));
								vo.setSubType(Constant.SUBTYPE_MAP_EEYE);
								
								mMapInfoList.add(vo);
							}

							jsonObj1 = Parser.getJSONArrayData(updateInfos, 2);
							subObj = Parser.getJSONObject(jsonObj1, "road");
							if (subObj != null) {
								PackageVO vo = new PackageVO();
								vo.setNickName("road");
								vo.setVersion(Parser.getRawString("db_ver", subObj));
								vo.setFullName(Parser.getRawString("soft_ver", subObj));
								vo.setUpdateType(Parser.getInt("increMode", subObj));
								vo.setSubType(0x41);
																
								mMapInfoList.add(vo);
							}
						}
						
						// 车机返回的地图软件版本信息，写入文件以备后续调用
						if (updateInfos != null) {
							// Any non-null dbUpdateInfo array is saved and marks the session as
							// bound, whatever its length. readMapInfo later turns a saved array
							// with fewer than three entries into an empty cache.
							String mapInfo = updateInfos.toString();
							FileUtil.writeFileUseWriter(Constant.FILE_DATA_PATH, "car_package_map_info", mapInfo);
							setBoundValue(true);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Maps the car's systemPlatform code to the code used with AccessMarket: "21" gives "2", "22"
	 * gives "1" and "23" gives "3". Any other non-null value returns -1 and keeps the previous
	 * platform; a null value throws NullPointerException.
	 */
	public int setCarPlatform(String val) {
		if (val.equals("21")) {
			mCarPlatform = "2";
		} else if (val.equals("22")) {
			mCarPlatform = "1";
		} else if (val.equals("23")) {
			mCarPlatform = "3";
		} else {
			return -1;
		} 
		return 0;
	}

	// 获取三方应用版本信息
	public void GetAppVersionInfo() {
		
		//要发送的命令ID，请用get +id的方式发送命令
		String request = "Get?cmdId=10";
		// Sends command 10. When success is "true", it sets the platform, rebuilds the app cache
		// from the "app" array and saves that array for readAppInfo. Unlike GetMapVersionInfo, it
		// uses ReadCarData and does not check cmdId.
		if (mClient != null) {
			String response = BaseClientSocket.ReadCarData(request);
			
			try {
				
				JSONObject jsonObj = new JSONObject(response);
				
				String result = Parser.getRawString("success", jsonObj);

				String platform = Parser.getRawString("systemPlatform", jsonObj);
				
				if (result.equals("true")) {
					// The return value of setCarPlatform is ignored, so an unknown platform code
					// leaves the earlier platform in place for compareAppWithStore.
					setCarPlatform(platform);

					JSONArray jsonArr = Parser.getJSONArray(jsonObj,"app");
					// The cache is cleared only for a non-empty array. An empty reply keeps the
					// old entries but still overwrites the saved file with an empty array, so
					// readAppInfo would later load nothing.
					if (jsonArr.length() > 0) {
						clearAppList();
					}
					
					for (int i = 0; i < jsonArr.length(); i++) {
						String pkname;
						String vername;
						String pklable;
						String vercode;
						JSONObject jsonObj1 = Parser.getJSONArrayData(jsonArr, i);
		    		  	if (jsonObj1 != null) {
			    		  	pkname = Parser.getRawString("pkName", jsonObj1);
			    		  	pklable = Parser.getRawString("pkLable", jsonObj1);
			    		  	vername = Parser.getRawString("vsName", jsonObj1);
			    		  	vercode = Parser.getRawString("vsCode", jsonObj1);
			    		  	PackageVO vo = new PackageVO();
			    		  	vo.setType(Constant.TYPE_APP);
			    		  	vo.setFullName(pkname);
			    		  	vo.setNickName(pklable);
			    		  	vo.setVersion(vername);
			    		  	// Here vsCode must be numeric. Otherwise Integer.parseInt throws, the
			    		  	// outer catch prints the exception, the entries added so far remain,
			    		  	// and the file is not written.
			    		  	vo.setVerCode(Integer.parseInt(vercode));
			    		  	
			    		  	if (vo != null) {
			    		  		mAppInfoList.add(vo);
			    		  	}
		    		  	}

					}
					
					// 车机返回的应用信息，写入文件以备后续调用
					if (jsonArr != null) {
						String appInfo = jsonArr.toString();
						FileUtil.writeFileUseWriter(Constant.FILE_DATA_PATH, "car_package_app_info", appInfo);
					}
					
				}else {
					MeLog.e(TAG, "===car response code is false===");
				}
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/*获取音响信息*/
	public void GetAudioInfo() {
		//要发送的命令ID，请用get +id的方式发送命令
 
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mCtx.getApplicationContext());
		// Runs only when the stored platform is not 2 (1 is assumed if none was stored) and the
		// saved system info has a "carsys" object, so GetSysVersionInfo has to run first.
		if (mPreferences.getInt("platform", 1) ==2 || !getSystemVersion()) {
			return;
		}
		
		String request = "Get?cmdId=54";
		if (mClient != null) {
			
			String response = BaseClientSocket.ReadCarData(request);
			
			try {
				JSONObject jsonObj = new JSONObject(response);
				Log.d(MyCarbox.TAG, "get audio : " + jsonObj);
				String result = Parser.getRawString("success", jsonObj);
				// carId is stored in preferences before success is checked, and only when it
				// differs from the stored value (0 if none is stored).
				int carId = Parser.getInt("carId", jsonObj);

				if (mPreferences.getInt("carId", 0) != carId) {
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putInt("carId", carId);
					editor.commit();
				}

				if (result.equals("true")) {
					JSONObject objdata = Parser.getJSONObject(jsonObj, "data");
					JSONArray jsonArr = Parser.getJSONArray(objdata,"audioinfo");
					// As in GetAppVersionInfo, an empty list keeps the cache but overwrites the
					// saved file.
					if (jsonArr.length() > 0) {
						clearAudiolList();
					}
					
					for (int i = 0; i < jsonArr.length(); i++) {
						String nameEnglish;
						JSONObject jsonObj1 = Parser.getJSONArrayData(jsonArr, i);
		    		  	if (jsonObj1 != null) {
			    		  	// Only NameEnglish is copied, into nameStringEnglish; the other
			    		  	// CarModel fields stay unset.
			    		  	nameEnglish  = Parser.getRawString("NameEnglish", jsonObj1);
			    		  	CarModel carAudio;
			    		  	carAudio = new CarModel();
			    		  	carAudio.nameStringEnglish = nameEnglish;
			    		  	if (carAudio != null) {
			    		  		mCarAudioList.add(carAudio);
							}
		    		  	}

					}
					
					// 车机返回的音响信息，写入文件以备后续调用
					if (jsonArr != null) {
						String carInfo = jsonArr.toString();
						Log.d(MyCarbox.TAG, "GetAudioInfo()>>>>>>carInfo="+carInfo);
						FileUtil.writeFileUseWriter(Constant.FILE_DATA_PATH, "car_package_audio_info", carInfo);
					}
					
				}else {
					Log.e(MyCarbox.TAG, "===car response code is false===");
				}
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	/**
	 * Checks, without changing any fields, that the saved system-info file exists, parses as a
	 * JSON object and contains "carsys". Only that case returns true. GetAudioInfo uses this check
	 * as a precondition.
	 */
	public boolean getSystemVersion() {
		boolean result = false;
		String fullname = Constant.FILE_DATA_PATH + "car_package_sys_info";
		if (!FileUtil.isFileExist(fullname)) {
		}else{
			String strSysInfo = FileUtil.readFileFromJson(Constant.FILE_DATA_PATH, "car_package_sys_info");
			JSONObject objInfo = Parser.asJSONObject(strSysInfo);
			
			if (strSysInfo != null && objInfo != null) {
				JSONObject objCarinfo = Parser.getJSONObject(objInfo, "carsys");
				if (objCarinfo != null){
					result = true;
				}
			}
		}		
		return result;
	}	
	/**
	 * Builds a fresh AudioModel from command 51 and keeps it as mCurrentAudio. Without a client,
	 * with a null reply, or with a reply lacking "data", the values from defaultParams are used. A
	 * success value other than "true" returns null. An exception while reading is printed, and the
	 * model is returned as far as it was filled.
	 */
	public AudioModel GetAudioAdjustInfo() {
		String request = "Get?cmdId=51";
		
		mCurrentAudio = new AudioModel();
		
		if (null != mClient) {
			String response = BaseClientSocket.ReadCarData(request);
			if (response == null) {
				//载入默认参数
				defaultParams(mCurrentAudio);
			} else {
				try {
					
					JSONObject jsonObj = new JSONObject(response);
					Log.d(MyCarbox.TAG, "get audio : " + jsonObj);
					String result = Parser.getRawString("success", jsonObj);//true如果请求成功
					String current = Parser.getRawString("current", jsonObj);
					// position, carid, carlevel and carsource are read from the top level of the
					// reply; every other value comes from the "data" object.
					if (result.equals("true")) {
						int position = Parser.getInt("position", jsonObj);
						mCurrentAudio.audioPosition = position;
						mCurrentAudio.carId = Parser.getInt("carid", jsonObj);
						mCurrentAudio.carLevel = Parser.getInt("carlevel", jsonObj);
						mCurrentAudio.carSource = Parser.getInt("carsource", jsonObj);
						JSONObject jsonResult = Parser.getJSONObject(jsonObj, "data");
						// Every value is read by its own key from the flat "data" object. Keys are
						// case-sensitive and mixed in style, e.g. "RearL" beside "frontL".
						if (jsonResult != null) {
							mCurrentAudio.xoverParam = new AudioModel.XoverValue();
							
							mCurrentAudio.xoverParam.xover11 = new AudioModel.XoverBaseData();
							mCurrentAudio.xoverParam.xover11.enable = Parser.getInt("xover11enable", jsonResult);
							mCurrentAudio.xoverParam.xover11.biquadtype = Parser.getInt("xover11type", jsonResult);
							mCurrentAudio.xoverParam.xover11.fc = Parser.getInt("xover11fc", jsonResult);
							mCurrentAudio.xoverParam.xover11.q = (float)Parser.getDouble("xover11q", jsonResult);

							mCurrentAudio.xoverParam.xover12 = new AudioModel.XoverBaseData();
							mCurrentAudio.xoverParam.xover12.enable = Parser.getInt("xover12enable", jsonResult);
							mCurrentAudio.xoverParam.xover12.biquadtype = Parser.getInt("xover12type", jsonResult);
							mCurrentAudio.xoverParam.xover12.fc = Parser.getInt("xover12fc", jsonResult);
							mCurrentAudio.xoverParam.xover12.q = (float)Parser.getDouble("xover12q", jsonResult);

							mCurrentAudio.xoverParam.xover13 = new AudioModel.XoverBaseData();
							mCurrentAudio.xoverParam.xover13.enable = Parser.getInt("xover13enable", jsonResult);
							mCurrentAudio.xoverParam.xover13.biquadtype = Parser.getInt("xover13type", jsonResult);
							mCurrentAudio.xoverParam.xover13.fc = Parser.getInt("xover13fc", jsonResult);
							mCurrentAudio.xoverParam.xover13.q = (float)Parser.getDouble("xover13q", jsonResult);

							mCurrentAudio.xoverParam.xover21 = new AudioModel.XoverBaseData();
							mCurrentAudio.xoverParam.xover21.enable = Parser.getInt("xover21enable", jsonResult);
							mCurrentAudio.xoverParam.xover21.biquadtype = Parser.getInt("xover21type", jsonResult);
							mCurrentAudio.xoverParam.xover21.fc = Parser.getInt("xover21fc", jsonResult);
							mCurrentAudio.xoverParam.xover21.q = (float)Parser.getDouble("xover21q", jsonResult);

							mCurrentAudio.xoverParam.xover22 = new AudioModel.XoverBaseData();
							mCurrentAudio.xoverParam.xover22.enable = Parser.getInt("xover22enable", jsonResult);
							mCurrentAudio.xoverParam.xover22.biquadtype = Parser.getInt("xover22type", jsonResult);
							mCurrentAudio.xoverParam.xover22.fc = Parser.getInt("xover22fc", jsonResult);
							mCurrentAudio.xoverParam.xover22.q = (float)Parser.getDouble("xover22q", jsonResult);

							mCurrentAudio.xoverParam.xover31 = new AudioModel.XoverBaseData();
							mCurrentAudio.xoverParam.xover31.enable = Parser.getInt("xover31enable", jsonResult);
							mCurrentAudio.xoverParam.xover31.biquadtype = Parser.getInt("xover31type", jsonResult);
							mCurrentAudio.xoverParam.xover31.fc = Parser.getInt("xover31fc", jsonResult);
							mCurrentAudio.xoverParam.xover31.q = (float)Parser.getDouble("xover31q", jsonResult);

							mCurrentAudio.xoverParam.xover32 = new AudioModel.XoverBaseData();
							mCurrentAudio.xoverParam.xover32.enable = Parser.getInt("xover32enable", jsonResult);
							mCurrentAudio.xoverParam.xover32.biquadtype = Parser.getInt("xover32type", jsonResult);
							mCurrentAudio.xoverParam.xover32.fc = Parser.getInt("xover32fc", jsonResult);
							mCurrentAudio.xoverParam.xover32.q = (float)Parser.getDouble("xover32q", jsonResult);
							
							mCurrentAudio.delayParam = new AudioModel.DelayValue();
							mCurrentAudio.delayParam.FrontL1 = (float)Parser.getDouble("delayFl", jsonResult);
							mCurrentAudio.delayParam.FrontR1 = (float)Parser.getDouble("delayFr", jsonResult);
							mCurrentAudio.delayParam.RearL2 = (float)Parser.getDouble("delayRl", jsonResult);
							mCurrentAudio.delayParam.RearR2 = (float)Parser.getDouble("delayRr", jsonResult);
							mCurrentAudio.delayParam.SWL3 = (float)Parser.getDouble("delaySwl", jsonResult);
							mCurrentAudio.delayParam.SWR3 = (float)Parser.getDouble("delaySwr", jsonResult);
							
							mCurrentAudio.eqParam = new AudioModel.EqValue();
							
							mCurrentAudio.eqParam.eqBaseData1 = new AudioModel.EqBaseData();
							mCurrentAudio.eqParam.eqBaseData1.enable = Parser.getInt("eqB1enable", jsonResult);
							mCurrentAudio.eqParam.eqBaseData1.fc = Parser.getInt("eqB1fc", jsonResult);
							mCurrentAudio.eqParam.eqBaseData1.q = (float)Parser.getDouble("eqB1q", jsonResult);
							mCurrentAudio.eqParam.eqBaseData1.gain = Parser.getInt("eqB1gain", jsonResult);
							
							mCurrentAudio.eqParam.eqBaseData2 = new AudioModel.EqBaseData();
							mCurrentAudio.eqParam.eqBaseData2.enable = Parser.getInt("eqB2enable", jsonResult);
							mCurrentAudio.eqParam.eqBaseData2.fc = Parser.getInt("eqB2fc", jsonResult);
							mCurrentAudio.eqParam.eqBaseData2.q = (float)Parser.getDouble("eqB2q", jsonResult);
							mCurrentAudio.eqParam.eqBaseData2.gain = Parser.getInt("eqB2gain", jsonResult);
							
							mCurrentAudio.eqParam.eqBaseData3 = new AudioModel.EqBaseData();
							mCurrentAudio.eqParam.eqBaseData3.enable = Parser.getInt("eqB3enable", jsonResult);
							mCurrentAudio.eqParam.eqBaseData3.fc = Parser.getInt("eqB3fc", jsonResult);
							mCurrentAudio.eqParam.eqBaseData3.q = (float)Parser.getDouble("eqB3q", jsonResult);
							mCurrentAudio.eqParam.eqBaseData3.gain = Parser.getInt("eqB3gain", jsonResult);
							
							mCurrentAudio.eqParam.eqBaseData4 = new AudioModel.EqBaseData();
							mCurrentAudio.eqParam.eqBaseData4.enable = Parser.getInt("eqB4enable", jsonResult);
							mCurrentAudio.eqParam.eqBaseData4.fc = Parser.getInt("eqB4fc", jsonResult);
							mCurrentAudio.eqParam.eqBaseData4.q = (float)Parser.getDouble("eqB4q", jsonResult);
							mCurrentAudio.eqParam.eqBaseData4.gain = Parser.getInt("eqB4gain", jsonResult);
							
							mCurrentAudio.eqParam.eqBaseData5 = new AudioModel.EqBaseData();
							mCurrentAudio.eqParam.eqBaseData5.enable = Parser.getInt("eqB5enable", jsonResult);
							mCurrentAudio.eqParam.eqBaseData5.fc = Parser.getInt("eqB5fc", jsonResult);
							mCurrentAudio.eqParam.eqBaseData5.q = (float)Parser.getDouble("eqB5q", jsonResult);
							mCurrentAudio.eqParam.eqBaseData5.gain = Parser.getInt("eqB5gain", jsonResult);
							
							mCurrentAudio.eqParam.eqBaseData6 = new AudioModel.EqBaseData();
							mCurrentAudio.eqParam.eqBaseData6.enable = Parser.getInt("eqB6enable", jsonResult);
							mCurrentAudio.eqParam.eqBaseData6.fc = Parser.getInt("eqB6fc", jsonResult);
							mCurrentAudio.eqParam.eqBaseData6.q = (float)Parser.getDouble("eqB6q", jsonResult);
							mCurrentAudio.eqParam.eqBaseData6.gain = Parser.getInt("eqB6gain", jsonResult);
							
							mCurrentAudio.eqParam.eqBaseData7 = new AudioModel.EqBaseData();
							mCurrentAudio.eqParam.eqBaseData7.enable = Parser.getInt("eqB7enable", jsonResult);
							mCurrentAudio.eqParam.eqBaseData7.fc = Parser.getInt("eqB7fc", jsonResult);
							mCurrentAudio.eqParam.eqBaseData7.q = (float)Parser.getDouble("eqB7q", jsonResult);
							mCurrentAudio.eqParam.eqBaseData7.gain = Parser.getInt("eqB7gain", jsonResult);
							
							mCurrentAudio.eqParam.eqBaseData8 = new AudioModel.EqBaseData();
							mCurrentAudio.eqParam.eqBaseData8.enable = Parser.getInt("eqB8enable", jsonResult);
							mCurrentAudio.eqParam.eqBaseData8.fc = Parser.getInt("eqB8fc", jsonResult);
							mCurrentAudio.eqParam.eqBaseData8.q = (float)Parser.getDouble("eqB8q", jsonResult);
							mCurrentAudio.eqParam.eqBaseData8.gain = Parser.getInt("eqB8gain", jsonResult);
							
							mCurrentAudio.eqParam.eqBaseData9 = new AudioModel.EqBaseData();
							mCurrentAudio.eqParam.eqBaseData9.enable = Parser.getInt("eqB9enable", jsonResult);
							mCurrentAudio.eqParam.eqBaseData9.fc = Parser.getInt("eqB9fc", jsonResult);
							mCurrentAudio.eqParam.eqBaseData9.q = (float)Parser.getDouble("eqB9q", jsonResult);
							mCurrentAudio.eqParam.eqBaseData9.gain = Parser.getInt("eqB9gain", jsonResult);
							
							mCurrentAudio.eqParam.eqBaseData10 = new AudioModel.EqBaseData();
							mCurrentAudio.eqParam.eqBaseData10.enable = Parser.getInt("eqB10enable", jsonResult);
							mCurrentAudio.eqParam.eqBaseData10.fc = Parser.getInt("eqB10fc", jsonResult);
							mCurrentAudio.eqParam.eqBaseData10.q = (float)Parser.getDouble("eqB10q", jsonResult);
							mCurrentAudio.eqParam.eqBaseData10.gain = Parser.getInt("eqB10gain", jsonResult);
							
							mCurrentAudio.eqParam.eqBaseData11 = new AudioModel.EqBaseData();
							mCurrentAudio.eqParam.eqBaseData11.enable = Parser.getInt("eqB11enable", jsonResult);
							mCurrentAudio.eqParam.eqBaseData11.fc = Parser.getInt("eqB11fc", jsonResult);
							mCurrentAudio.eqParam.eqBaseData11.q = (float)Parser.getDouble("eqB11q", jsonResult);
							mCurrentAudio.eqParam.eqBaseData11.gain = Parser.getInt("eqB11gain", jsonResult);
							
							mCurrentAudio.eqParam.eqBaseData12 = new AudioModel.EqBaseData();
							mCurrentAudio.eqParam.eqBaseData12.enable = Parser.getInt("eqB12enable", jsonResult);
							mCurrentAudio.eqParam.eqBaseData12.fc = Parser.getInt("eqB12fc", jsonResult);
							mCurrentAudio.eqParam.eqBaseData12.q = (float)Parser.getDouble("eqB12q", jsonResult);
							mCurrentAudio.eqParam.eqBaseData12.gain = Parser.getInt("eqB12gain", jsonResult);
							
							mCurrentAudio.eqParam.eqBaseData13 = new AudioModel.EqBaseData();
							mCurrentAudio.eqParam.eqBaseData13.enable = Parser.getInt("eqB13enable", jsonResult);
							mCurrentAudio.eqParam.eqBaseData13.fc = Parser.getInt("eqB13fc", jsonResult);
							mCurrentAudio.eqParam.eqBaseData13.q = (float)Parser.getDouble("eqB13q", jsonResult);
							mCurrentAudio.eqParam.eqBaseData13.gain = Parser.getInt("eqB13gain", jsonResult);
							
							mCurrentAudio.eqParam.eqBaseData14 = new AudioModel.EqBaseData();
							mCurrentAudio.eqParam.eqBaseData14.enable = Parser.getInt("eqB14enable", jsonResult);
							mCurrentAudio.eqParam.eqBaseData14.fc = Parser.getInt("eqB14fc", jsonResult);
							mCurrentAudio.eqParam.eqBaseData14.q = (float)Parser.getDouble("eqB14q", jsonResult);
							mCurrentAudio.eqParam.eqBaseData14.gain = Parser.getInt("eqB14gain", jsonResult);
							
							// Each nested register level is created here before its fields are
							// filled, matching the shape defaultParams builds.
							mCurrentAudio.initParam = new AudioModel.InitValue();
							mCurrentAudio.initParam.reg1Param = new AudioModel.Reg1();
							mCurrentAudio.initParam.reg1Param.cont01Param = new AudioModel.Cont01();
							mCurrentAudio.initParam.reg1Param.cont01Param.fchaD4 = Parser.getInt("fchaD4", jsonResult);
							mCurrentAudio.initParam.reg1Param.cont01Param.pmadcmD3 = Parser.getInt("pmadcmD3", jsonResult);
							mCurrentAudio.initParam.reg1Param.cont01Param.pmadcD2 = Parser.getInt("pmadcD2", jsonResult);
							mCurrentAudio.initParam.reg1Param.cont01Param.pmadcD1 = Parser.getInt("pmadcD1", jsonResult);
							mCurrentAudio.initParam.reg1Param.cont01Param.rstn = Parser.getInt("rstn", jsonResult);
							
							mCurrentAudio.initParam.reg1Param.cont02Param = new AudioModel.Cont02();
							mCurrentAudio.initParam.reg1Param.cont02Param.dzd3 = Parser.getInt("dzd3", jsonResult);
							mCurrentAudio.initParam.reg1Param.cont02Param.dzd2 = Parser.getInt("dzd2", jsonResult);
							mCurrentAudio.initParam.reg1Param.cont02Param.dzd1 = Parser.getInt("dzd1", jsonResult);
							mCurrentAudio.initParam.reg1Param.cont02Param.dzlh = Parser.getInt("dzlh", jsonResult);
							mCurrentAudio.initParam.reg1Param.cont02Param.dif = Parser.getInt("dif", jsonResult);
							mCurrentAudio.initParam.reg1Param.cont02Param.mcont = Parser.getInt("mcont", jsonResult);
							mCurrentAudio.initParam.reg1Param.cont02Param.smute = Parser.getInt("smute", jsonResult);

							mCurrentAudio.initParam.reg1Param.cont03Param = new AudioModel.Cont03();
							mCurrentAudio.initParam.reg1Param.cont03Param.momute = Parser.getInt("momute", jsonResult);
							mCurrentAudio.initParam.reg1Param.cont03Param.fmute = Parser.getInt("fmute", jsonResult);
							mCurrentAudio.initParam.reg1Param.cont03Param.rmute = Parser.getInt("rmute", jsonResult);
							mCurrentAudio.initParam.reg1Param.cont03Param.swmute = Parser.getInt("swmute", jsonResult);
							mCurrentAudio.initParam.reg1Param.cont03Param.idif4 = Parser.getInt("idif4", jsonResult);
							mCurrentAudio.initParam.reg1Param.cont03Param.idif = Parser.getInt("idif", jsonResult);
							
							mCurrentAudio.initParam.reg1Param.cont04Param = new AudioModel.Cont04();
							mCurrentAudio.initParam.reg1Param.cont04Param.lrck = Parser.getInt("lrck", jsonResult);
							mCurrentAudio.initParam.reg1Param.cont04Param.brck = Parser.getInt("brck", jsonResult);
							mCurrentAudio.initParam.reg1Param.cont04Param.mcko = Parser.getInt("mcko", jsonResult);
							mCurrentAudio.initParam.reg1Param.cont04Param.do2 = Parser.getInt("do2", jsonResult);
							mCurrentAudio.initParam.reg1Param.cont04Param.do1 = Parser.getInt("do1", jsonResult);
							
							
							mCurrentAudio.initParam.reg2Param = new AudioModel.Reg2();
							mCurrentAudio.initParam.reg2Param.cont05Param = new AudioModel.Cont05();
							mCurrentAudio.initParam.reg2Param.cont05Param.sel1 = Parser.getInt("sel1", jsonResult);
							mCurrentAudio.initParam.reg2Param.cont05Param.sel0 = Parser.getInt("sel0", jsonResult);
							
							mCurrentAudio.initParam.reg2Param.attControl = new AudioModel.AttControl();
							mCurrentAudio.initParam.reg2Param.attControl.lout1Vol = Parser.getInt("lout1Vol", jsonResult);
							mCurrentAudio.initParam.reg2Param.attControl.rout1Vol = Parser.getInt("rout1Vol", jsonResult);
							mCurrentAudio.initParam.reg2Param.attControl.lout2Vol = Parser.getInt("lout2Vol", jsonResult);
							mCurrentAudio.initParam.reg2Param.attControl.rout2Vol = Parser.getInt("rout2Vol", jsonResult);
							mCurrentAudio.initParam.reg2Param.attControl.lout3Vol = Parser.getInt("lout3Vol", jsonResult);
							mCurrentAudio.initParam.reg2Param.attControl.rout3Vol = Parser.getInt("rout3Vol", jsonResult);
							mCurrentAudio.initParam.reg2Param.attControl.monolVol = Parser.getInt("monolVol", jsonResult);
							mCurrentAudio.initParam.reg2Param.attControl.monorVol = Parser.getInt("monorVol", jsonResult);
							
							mCurrentAudio.initParam.reg3Param = new AudioModel.Reg3();
							mCurrentAudio.initParam.reg3Param.cont0eParam = new AudioModel.Cont0e();
							mCurrentAudio.initParam.reg3Param.cont0eParam.sw5 = Parser.getInt("sw5", jsonResult);
							mCurrentAudio.initParam.reg3Param.cont0eParam.sw4 = Parser.getInt("sw4", jsonResult);
							mCurrentAudio.initParam.reg3Param.cont0eParam.sw3 = Parser.getInt("sw3", jsonResult);
							mCurrentAudio.initParam.reg3Param.cont0eParam.sw2 = Parser.getInt("sw2", jsonResult);
							mCurrentAudio.initParam.reg3Param.cont0eParam.sw1 = Parser.getInt("sw1", jsonResult);
							
							mCurrentAudio.initParam.reg3Param.cont0fParam = new AudioModel.Cont0f();
							mCurrentAudio.initParam.reg3Param.cont0fParam.swsw = Parser.getInt("swsw", jsonResult);
							mCurrentAudio.initParam.reg3Param.cont0fParam.rsw = Parser.getInt("rsw", jsonResult);
							mCurrentAudio.initParam.reg3Param.cont0fParam.fsw = Parser.getInt("fsw", jsonResult);
							mCurrentAudio.initParam.reg3Param.cont0fParam.eqsw = Parser.getInt("eqsw", jsonResult);

							mCurrentAudio.initParam.equalizerParam = new AudioModel.Equalizer();
							mCurrentAudio.initParam.equalizerParam.lg1 = Parser.getInt("lg1", jsonResult);
							mCurrentAudio.initParam.equalizerParam.rg1 = Parser.getInt("rg1", jsonResult);
							mCurrentAudio.initParam.equalizerParam.lg2 = Parser.getInt("lg2", jsonResult);
							mCurrentAudio.initParam.equalizerParam.rg2 = Parser.getInt("rg2", jsonResult);
							mCurrentAudio.initParam.equalizerParam.eqGain1 = Parser.getInt("eqGain1", jsonResult);
							mCurrentAudio.initParam.equalizerParam.eqGain2 = Parser.getInt("eqGain2", jsonResult);
							
							mCurrentAudio.initParam.equalizerParam.frontL = Parser.getInt("frontL", jsonResult);
							mCurrentAudio.initParam.equalizerParam.frontR = Parser.getInt("frontR", jsonResult);
							mCurrentAudio.initParam.equalizerParam.RearL = Parser.getInt("RearL", jsonResult);
							mCurrentAudio.initParam.equalizerParam.RearR = Parser.getInt("RearR", jsonResult);
							mCurrentAudio.initParam.equalizerParam.swL = Parser.getInt("swL", jsonResult);
							mCurrentAudio.initParam.equalizerParam.swR = Parser.getInt("swR", jsonResult);
						}
						else {
							//载入默认参数
							defaultParams(mCurrentAudio);
						}
						
					}else {
						Log.e(MyCarbox.TAG, "===car response code is false===");
						// The new, unfilled AudioModel stays in mCurrentAudio even though null is
						// returned here, so getCurrent then returns that unfilled model.
						return null;
					}
					
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			//载入默认参数
			defaultParams(mCurrentAudio);
		}	
		return mCurrentAudio;
	}

	/**
	 * Sends command 52 and returns the integer "status" from a successful reply. Without a client,
	 * on a failed reply, or on any exception, the result is 1.
	 */
	public int getSystemStatus() {
		int result = 1;
		String request = "Get?cmdId=52";
		if (mClient != null) {
			String response = BaseClientSocket.ReadCarData(request);
			try {
				JSONObject jsonObj = new JSONObject(response);
				String ret = Parser.getRawString("success", jsonObj);
				if (!ret.equals("true")) {
					MeLog.e(TAG, "===car response code is false===");
				} else {
					result = Parser.getInt("status", jsonObj);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		return result;
	}
	/**
	 * Overwrites every block of the given model with fixed values, creating each nested object
	 * first. GetAudioAdjustInfo uses it when the car gives no client, no reply or no "data"
	 * object.
	 */
	public void defaultParams(AudioModel audio) {
		audio.carId = 0x55aa;
		audio.carLevel = 0;
		audio.carSource = 0;
		audio.audioPosition = 0;
		
		audio.xoverParam = new AudioModel.XoverValue();
		audio.xoverParam.xover11 = new AudioModel.XoverBaseData();
		audio.xoverParam.xover11.enable = 1;
		audio.xoverParam.xover11.biquadtype = 3;
		audio.xoverParam.xover11.fc = 70;
		audio.xoverParam.xover11.q = (float)0.4;

		audio.xoverParam.xover12 = new AudioModel.XoverBaseData();
		audio.xoverParam.xover12.enable = 0;
		audio.xoverParam.xover12.biquadtype = 3;
		audio.xoverParam.xover12.fc = 45;
		audio.xoverParam.xover12.q = (float)1;

		audio.xoverParam.xover13 = new AudioModel.XoverBaseData();
		audio.xoverParam.xover13.enable = 0;
		audio.xoverParam.xover13.biquadtype = 1;
		audio.xoverParam.xover13.fc = 125;
		audio.xoverParam.xover13.q = (float)1;

		audio.xoverParam.xover21 = new AudioModel.XoverBaseData();
		audio.xoverParam.xover21.enable = 1;
		audio.xoverParam.xover21.biquadtype = 3;
		audio.xoverParam.xover21.fc = 150;
		audio.xoverParam.xover21.q = (float)0.4;

		audio.xoverParam.xover22 = new AudioModel.XoverBaseData();
		audio.xoverParam.xover22.enable = 0;
		audio.xoverParam.xover22.biquadtype = 1;
		audio.xoverParam.xover22.fc = 100;
		audio.xoverParam.xover22.q = (float)1;

		audio.xoverParam.xover31 = new AudioModel.XoverBaseData();
		audio.xoverParam.xover31.enable = 1;
		audio.xoverParam.xover31.biquadtype = 3;
		audio.xoverParam.xover31.fc = 42;
		audio.xoverParam.xover31.q = (float)1;

		audio.xoverParam.xover32 = new AudioModel.XoverBaseData();
		audio.xoverParam.xover32.enable = 1;
		audio.xoverParam.xover32.biquadtype = 1;
		audio.xoverParam.xover32.fc = 42;
		audio.xoverParam.xover32.q = (float)1;
		
		audio.delayParam = new AudioModel.DelayValue();
		audio.delayParam.FrontL1 = 0;
		audio.delayParam.FrontR1 = 0;
		audio.delayParam.RearL2 = 0;
		audio.delayParam.RearR2 = 0;
		audio.delayParam.SWL3 = 0;
		audio.delayParam.SWR3 = 0;
		
		audio.eqParam = new AudioModel.EqValue();
		
		// Bands 1 to 7 and bands 8 to 14 use the same seven fc values, from 63 to 10000. All bands
		// start disabled with gain 0; band 1 uses q 5 and the rest use 3.
		audio.eqParam.eqBaseData1 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData1.enable = 0;
		audio.eqParam.eqBaseData1.fc = 63;
		audio.eqParam.eqBaseData1.q = 5;
		audio.eqParam.eqBaseData1.gain = 0;

		audio.eqParam.eqBaseData2 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData2.enable = 0;
		audio.eqParam.eqBaseData2.fc = 125;
		audio.eqParam.eqBaseData2.q = 3;
		audio.eqParam.eqBaseData2.gain = 0;

		audio.eqParam.eqBaseData3 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData3.enable = 0;
		audio.eqParam.eqBaseData3.fc = 500;
		audio.eqParam.eqBaseData3.q = 3;
		audio.eqParam.eqBaseData3.gain = 0;

		audio.eqParam.eqBaseData4 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData4.enable = 0;
		audio.eqParam.eqBaseData4.fc = 1000;
		audio.eqParam.eqBaseData4.q = 3;
		audio.eqParam.eqBaseData4.gain = 0;

		audio.eqParam.eqBaseData5 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData5.enable = 0;
		audio.eqParam.eqBaseData5.fc = 3000;
		audio.eqParam.eqBaseData5.q = 3;
		audio.eqParam.eqBaseData5.gain = 0;

		audio.eqParam.eqBaseData6 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData6.enable = 0;
		audio.eqParam.eqBaseData6.fc = 6300;
		audio.eqParam.eqBaseData6.q = 3;
		audio.eqParam.eqBaseData6.gain = 0;

		audio.eqParam.eqBaseData7 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData7.enable = 0;
		audio.eqParam.eqBaseData7.fc = 10000;
		audio.eqParam.eqBaseData7.q = 3;
		audio.eqParam.eqBaseData7.gain = 0;
		audio.eqParam.eqBaseData8 = new AudioModel.EqBaseData();
		
		audio.eqParam.eqBaseData8.enable = 0;
		audio.eqParam.eqBaseData8.fc = 63;
		audio.eqParam.eqBaseData8.q = 3;
		audio.eqParam.eqBaseData8.gain = 0;

		audio.eqParam.eqBaseData9 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData9.enable = 0;
		audio.eqParam.eqBaseData9.fc = 125;
		audio.eqParam.eqBaseData9.q = 3;
		audio.eqParam.eqBaseData9.gain = 0;

		audio.eqParam.eqBaseData10 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData10.enable = 0;
		audio.eqParam.eqBaseData10.fc = 500;
		audio.eqParam.eqBaseData10.q = 3;
		audio.eqParam.eqBaseData10.gain = 0;

		audio.eqParam.eqBaseData11 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData11.enable = 0;
		audio.eqParam.eqBaseData11.fc = 1000;
		audio.eqParam.eqBaseData11.q = 3;
		audio.eqParam.eqBaseData11.gain = 0;

		audio.eqParam.eqBaseData12 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData12.enable = 0;
		audio.eqParam.eqBaseData12.fc = 3000;
		audio.eqParam.eqBaseData12.q = 3;
		audio.eqParam.eqBaseData12.gain = 0;

		audio.eqParam.eqBaseData13 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData13.enable = 0;
		audio.eqParam.eqBaseData13.fc = 6300;
		audio.eqParam.eqBaseData13.q = 3;
		audio.eqParam.eqBaseData13.gain = 0;

		audio.eqParam.eqBaseData14 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData14.enable = 0;
		audio.eqParam.eqBaseData14.fc = 10000;
		audio.eqParam.eqBaseData14.q = 3;
		audio.eqParam.eqBaseData14.gain = 0;
		
		// All register objects are created before any of their fields are set, unlike the xover
		// and eq blocks above, where each object is filled right after it is created.
		audio.initParam = new AudioModel.InitValue();
		audio.initParam.reg1Param = new AudioModel.Reg1();
		audio.initParam.reg1Param.cont01Param = new AudioModel.Cont01();
		audio.initParam.reg1Param.cont02Param = new AudioModel.Cont02();
		
		audio.initParam.reg1Param.cont03Param = new AudioModel.Cont03();
		audio.initParam.reg1Param.cont04Param = new AudioModel.Cont04();
		
		audio.initParam.reg2Param = new AudioModel.Reg2();
		audio.initParam.reg2Param.cont05Param = new AudioModel.Cont05();
		audio.initParam.reg2Param.attControl = new AudioModel.AttControl();
		
		audio.initParam.reg3Param = new AudioModel.Reg3();
		audio.initParam.reg3Param.cont0eParam = new AudioModel.Cont0e();
		audio.initParam.reg3Param.cont0fParam = new AudioModel.Cont0f();
		
		audio.initParam.equalizerParam = new AudioModel.Equalizer();
		
		audio.initParam.reg1Param.cont01Param.fchaD4 = 1;
		audio.initParam.reg1Param.cont01Param.pmadcmD3 = 1;
		audio.initParam.reg1Param.cont01Param.pmadcD2 = 1;
		audio.initParam.reg1Param.cont01Param.pmadcD1 = 1;
		audio.initParam.reg1Param.cont01Param.rstn = 0;
		
		audio.initParam.reg1Param.cont02Param.dzd3 = 0;
		audio.initParam.reg1Param.cont02Param.dzd2 = 0;
		audio.initParam.reg1Param.cont02Param.dzd1 = 0;
		audio.initParam.reg1Param.cont02Param.dzlh = 0;
		audio.initParam.reg1Param.cont02Param.dif = 1;
		audio.initParam.reg1Param.cont02Param.mcont = 0;
		audio.initParam.reg1Param.cont02Param.smute = 1;
	
		audio.initParam.reg1Param.cont03Param.momute = 1;
		audio.initParam.reg1Param.cont03Param.fmute = 1;
		audio.initParam.reg1Param.cont03Param.rmute = 1;
		audio.initParam.reg1Param.cont03Param.swmute = 1;
		audio.initParam.reg1Param.cont03Param.idif4 = 3;
		audio.initParam.reg1Param.cont03Param.idif = 3;
		
		audio.initParam.reg1Param.cont04Param.lrck = 1;
		audio.initParam.reg1Param.cont04Param.brck = 1;
		audio.initParam.reg1Param.cont04Param.mcko = 1;
		audio.initParam.reg1Param.cont04Param.do2 = 0;
		audio.initParam.reg1Param.cont04Param.do1 = 2;
		
		
		audio.initParam.reg2Param.cont05Param.sel1 = 2;
		audio.initParam.reg2Param.cont05Param.sel0 = 2;
		
		audio.initParam.reg2Param.attControl.lout1Vol = 255;
		audio.initParam.reg2Param.attControl.rout1Vol = 255;
		audio.initParam.reg2Param.attControl.lout2Vol = 255;
		audio.initParam.reg2Param.attControl.rout2Vol = 255;
		audio.initParam.reg2Param.attControl.lout3Vol = 255;
		audio.initParam.reg2Param.attControl.rout3Vol = 255;
		audio.initParam.reg2Param.attControl.monolVol = 255;
		audio.initParam.reg2Param.attControl.monorVol = 255;
		
		audio.initParam.reg3Param.cont0eParam.sw5 = 0;
		audio.initParam.reg3Param.cont0eParam.sw4 = 0;
		audio.initParam.reg3Param.cont0eParam.sw3 = 0;
		audio.initParam.reg3Param.cont0eParam.sw2 = 0;
		audio.initParam.reg3Param.cont0eParam.sw1 = 0;
		
		audio.initParam.reg3Param.cont0fParam.swsw = 0;
		audio.initParam.reg3Param.cont0fParam.rsw = 0;
		audio.initParam.reg3Param.cont0fParam.fsw = 0;
		audio.initParam.reg3Param.cont0fParam.eqsw = 3;

		audio.initParam.equalizerParam.lg1 = 8192;
		audio.initParam.equalizerParam.rg1 = 8192;
		audio.initParam.equalizerParam.lg2 = 8192;
		audio.initParam.equalizerParam.rg2 = 8192;
		audio.initParam.equalizerParam.eqGain1 = 16384;
		audio.initParam.equalizerParam.eqGain2 = 16384;
		
		audio.initParam.equalizerParam.frontL = 16384;
		audio.initParam.equalizerParam.frontR = 16384;
		audio.initParam.equalizerParam.RearL = 16384;
		audio.initParam.equalizerParam.RearR = 16384;
		audio.initParam.equalizerParam.swL = 16384;
		audio.initParam.equalizerParam.swR = 16384;

	}
	
	/*获取车型信息*/
	public void GetModelInfo() {
		//要发送的命令ID，请用get +id的方式发送命令

		String request = "Get?cmdId=30";
		// Sends command 30. When success is "true", it rebuilds the model cache from
		// data.modelinfo and saves that array for readModelInfo.
		if (mClient != null) {
			
			
			String response = BaseClientSocket.ReadCarData(request);
			
			try {
				
				JSONObject jsonObj = new JSONObject(response);
				MeLog.d(TAG, "get model : " + jsonObj);
				String result = Parser.getRawString("success", jsonObj);
				if (result.equals("true")) {
					JSONObject objdata= Parser.getJSONObject(jsonObj, "data");
					JSONArray jsonArr = Parser.getJSONArray(objdata,"modelinfo");
					// An empty modelinfo array leaves the cache as it was but still replaces the
					// saved file with an empty array.
					if (jsonArr.length() > 0) {
						clearModelList();
					}
					
					for (int i = 0; i < jsonArr.length(); i++) {
						String modelName;
						String modelBrand;
						String modelBrandEnglish;
						JSONObject jsonObj1 = Parser.getJSONArrayData(jsonArr, i);
		    		  	if (jsonObj1 != null) {
			    		  	modelName  = Parser.getRawString("nameChinese", jsonObj1);
			    		  	modelBrand  = Parser.getRawString("brandChinese", jsonObj1);
			    		  	modelBrandEnglish = Parser.getRawString("brandEnglish", jsonObj1);
			    		  	CarModel carModel;
			    		  	carModel = new CarModel();
			    		  	carModel.setName(modelName);
			    		  	carModel.setBrand(modelBrand);
			    		  	carModel.setBrandEnglish(modelBrandEnglish);
			    		  	if (carModel != null) {
			    		  		mCarModelList.add(carModel);
			    		  	}
		    		  	}
					}
					
					// 车机返回的车型信息，写入文件以备后续调用
					if (jsonArr != null) {
						String carInfo = jsonArr.toString();
						FileUtil.writeFileUseWriter(Constant.FILE_DATA_PATH, "car_package_model_info", carInfo);
					}
				}else {
					MeLog.e(TAG, "===car response code is false===");
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends command 20. For a reply with cmdId "20" and success "true", it replaces mCarInfo from
	 * data.carsys and data.carinfo and saves the data object. It does not change the bound flag;
	 * readSystemInfo does that when the file is read back.
	 */
	public void GetSysVersionInfo() {
		
		String request = "Get?cmdId=20";
		if (mClient != null) {
			
			String response = BaseClientSocket.sendAndRecvOnce(request);
			
			try {
				JSONObject jsonObj = Parser.asJSONObject(response);
				
				String cmdID = Parser.getRawString("cmdId", jsonObj);
				String ret = Parser.getRawString("success", jsonObj);
				// The platform preference is updated before cmdId or success is checked, so a
				// reply for another command or a failed reply can still change it; GetAudioInfo
				// reads it later.
				int platform = Parser.getInt("platform", jsonObj);
				mPreferences = PreferenceManager.getDefaultSharedPreferences(mCtx.getApplicationContext());
				if (mPreferences.getInt("platform", 1) != platform) {
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putInt("platform", platform);
					editor.commit();
				}
				// A reply for another command is only logged; nothing else changes apart from the
				// platform preference above.
				if (!cmdID.equals("20")) {
					MeLog.i("", "it's not command that to get map info");
				} else if (!ret.equals("true")) {
					String ret_msg = Parser.getRawString("message", jsonObj);
					MeLog.e(TAG, "=== get system info error: " + ret_msg);
				} else {
					JSONObject objdata = Parser.getJSONObject(jsonObj, "data");
					if (objdata != null) {
						// The new CarInfo replaces the old one before ver_no is parsed. A
						// non-numeric ver_no throws into the catch below, leaving mCarInfo partly
						// filled and the file unwritten.
						mCarInfo = new CarInfo();
						JSONObject objCarinfo = Parser.getJSONObject(objdata, "carsys");
						if (objCarinfo != null) {
							mCarInfo.sysName = Parser.getRawString("name", objCarinfo);
							mCarInfo.sysVer = Parser.getRawString("ver_name", objCarinfo);
							mCarInfo.sysVerNo = Integer.parseInt(Parser.getRawString("ver_no", objCarinfo));
							mCarInfo.sysUpdateData = Parser.getRawString("date", objCarinfo);
						}
						objCarinfo = Parser.getJSONObject(objdata, "carinfo");
						if (objCarinfo != null) {
							mCarInfo.carName = Parser.getRawString("name", objCarinfo);
							mCarInfo.carVer = Parser.getRawString("ver_name", objCarinfo);
							mCarInfo.carVerNo = Integer.parseInt(Parser.getRawString("ver_no", objCarinfo));
							mCarInfo.carUpdateData = Parser.getRawString("date", objCarinfo);
						}
						
						// Only the data object is saved, not the whole reply, so readSystemInfo
						// and getSystemVersion find "carsys" at the top level.
						String sysInfo = objdata.toString();
						FileUtil.writeFileUseWriter(Constant.FILE_DATA_PATH, "car_package_sys_info", sysInfo);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// 关闭与车机的连接
	public void disconnectWithCar() {
		// If connected, sends the close request on a new thread and does not wait for its reply.
		// The status becomes STATUS_DISCONNECT immediately in every case. The client socket is not
		// closed here; closeConnection does that.
		if (bConnectedCar()) {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					BaseClientSocket.sendAndRecvOnce(BaseClientSocket.CLIENT_REQUEST_CLOSE_INN);
				}
			};
			
			new Thread(task).start();
		}

		mConnectionStatus = STATUS_DISCONNECT;
	}
	
	// 和车机进行简单沟通
	public String sendCommandWithResp(String command) {
		// Returns null without a client; otherwise returns whatever
		// BaseClientSocket.sendAndRecvOnce gives for the raw command.
		if (mClient != null) {
			return BaseClientSocket.sendAndRecvOnce(command);
		}
		
		return null;
	}
	
	/**
	 * Exposes the current client's socket, or null before the first connectCar has set a client.
	 */
	public Socket getChannel() {
		if (mClient != null) {
			return mClient.getSocket();
		}
		
		return null;
	}

	public void downloadAppData() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				
			}
		};
		
		new Thread(task).start();
	}
	
	/**
	 * Fetches system data from AccessMarket on a new thread and reports through the handler from
	 * setHandler, so setHandler should be called first.
	 */
	public void downloadSystemData() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				AccessMarket.GetSystemData(mhandler);
			}
		};

		new Thread(task).start();
	}
	
	/**
	 * Connects to the car over Wi-Fi on a new thread and posts RESULT_DEVICE_CONNECTED or
	 * RESULT_DEVICE_DISCONNECT to the handler. If the status is not STATUS_DISCONNECT when the
	 * thread runs, it returns without posting anything.
	 */
	public void toConnectCar(final Handler handler) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (getConnStatus() != STATUS_DISCONNECT) {
					MeLog.d(TAG, "=== car is not disconnect, status: " + getConnStatus());
					return;
				}

				Message m = new Message();

				// STATUS_CONNECTING is set before the attempt, so a call that starts later sees a
				// non-disconnected state and stops.
				setConnStatus(STATUS_CONNECTING);
				if (connectCar(handler)) {
					MeLog.d(TAG, "=== connect succeed===");

					m.what = Constant.RESULT_DEVICE_CONNECTED;
					setConnStatus(STATUS_CONNECTED);
				} else {
					MeLog.d(TAG, "=== connect failed===");

					m.what = Constant.RESULT_DEVICE_DISCONNECT;
					setConnStatus(STATUS_DISCONNECT);
				}
				
				// Without Wi-Fi, the handler first gets the network-error message from
				// isWifiAvalible and then RESULT_DEVICE_DISCONNECT here.
				handler.sendMessage(m);
			}
		};
		
		new Thread(task).start();
	}

    /**
     * Makes the same Wi-Fi attempt as toConnectCar(Handler), but holds the result message until at
     * least SHOW_TIME_MIN has passed since startTime.
     */
    public void toConnectCar(final Handler handler, final long startTime) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (getConnStatus() != STATUS_DISCONNECT) {
                    MeLog.d(TAG, "=== car is not disconnect, status: " + getConnStatus());
                }

                Message m = new Message();

                setConnStatus(STATUS_CONNECTING);
                if (connectCar(handler)) {
                    MeLog.d(TAG, "=== connect succeed===");

                    m.what = Constant.RESULT_DEVICE_CONNECTED;
                    setConnStatus(STATUS_CONNECTED);
                } else {
                    MeLog.d(TAG, "=== connect failed===");

                    m.what = Constant.RESULT_DEVICE_DISCONNECT;
                    setConnStatus(STATUS_DISCONNECT);
                }

                // Example: with startTime 400 ms before the thread starts and a 300 ms attempt,
                // loadingTime is 700, so the thread sleeps 800 ms before posting. A 2000 ms
                // attempt posts immediately.
                long loadingTime = System.currentTimeMillis() - startTime;
                if (loadingTime < SHOW_TIME_MIN) {
                    try {
                        Thread.sleep(SHOW_TIME_MIN - loadingTime);// 这个时间可以调整，达到显示动画的效果
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                handler.sendMessage(m);
            }
        };

        new Thread(task).start();
    }
	
	/**
	 * Checks Wi-Fi first. Because && short-circuits, no connect is tried without Wi-Fi, and
	 * isWifiAvalible runs before the connect because it sets the mServerIP that the connect uses.
	 * Only Wi-Fi is tried here; USB is reached only through connectCar(Handler, int, String).
	 */
	private boolean connectCar(Handler handler) {
		return (isWifiAvalible(handler)
				&& (connectCar(handler, Constant.CONN_WIFI,
						mServerIP) == 0));
	}

	/**
	 * Returns true only when the system reports the Wi-Fi network as connected. Otherwise
	 * mServerIP keeps its last value.
	 */
	private boolean isWifiAvalible(Handler handler) {
		ConnectivityManager connManager = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		WifiManager wifiManager = (WifiManager) mCtx.getSystemService(Context.WIFI_SERVICE);
		// The DHCP server address of the current Wi-Fi network is taken as the car's IP and shared
		// with the application. Without a Wi-Fi connection the handler receives what 116 and the
		// connect fails at once.
		if (mWifi.isConnected()) {
			DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
			mServerIP = Utils.IpInt2String(dhcpInfo.serverAddress);
			CarBoxApplication.getInstance().setCarIp(mServerIP);
		} else {// 没有Wifi连接时通知界面
			Message msg = Message.obtain();
			msg.what = Constant.HANDLER_NETWORK_ERROR;
			handler.sendMessage(msg);
			return false;
		}
		return true;
	}
	
}
