/*
 * Talks to a remote map-update service over HTTP and turns its replies into handler messages and
 * PackageVO lists. Registration and login send fixed account fields plus the device IMEI. A
 * successful login stores the user id and the session cookie in static fields, and every later
 * version query or download sends them, so login must succeed first; until then they are -1 and
 * null. Version queries parse the JSON dataInfo array into base and delta packages. Downloads
 * write base or delta files into the map directory, named by concatFileName. The remaining helpers
 * convert between bit-flag data kinds and the server's numeric kind.
 */
package com.zenvarex.carbox.base;

import android.os.Handler;
import android.os.Message;

import com.zenvarex.carbox.http.HttpClient;
import com.zenvarex.carbox.utils.CString;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.FileUtil;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.utils.Parser;
import com.zenvarex.carbox.vo.PackageVO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccessMeixing {

	public static class MapInfo {
		public String softVer;
		public String dbVer;
		public int datakind;
	}

	/**
	 * Describes one package request. softVer and the base and target versions go into the download
	 * query, and datakind is a bit flag passed through datakindReverse. A null preDbVer makes
	 * concatFileName build the fragment-package name.
	 */
	public static class MapUpdate {
		public String softVer;
		public String preDbVer;
		public String dstDbVer;
		public int datakind; 
		public int updateType;
	}

	/**
	 * Pairs one sub-type with the PackageVO that parseDeltaVerinfo finds for it. vo stays null
	 * when no delta record carries that sub-type.
	 */
	public static class MapBuild {
		public PackageVO vo;
		public int datakind;  
	}

	private static final String TAG = "AccessMeixing";
	private static final String PARAM_FORM_TYPE = "2";
	private static final String PARAM_PRODUCT_ID = "PRODUCT_ID_PLACEHOLDER";

	/**
	 * A value of -1 means not logged in. LoginMeiXing sets it, LogoutMeiXing resets it, and every
	 * request that sends user_id reads it.
	 */
	private static int mUserID = -1;

	//鉴权标识
	private static String mTooken = null;

	//已升级标识
	private boolean bAlearyUpdate = false;

	public void setAlearyUpdate(boolean val) {
		bAlearyUpdate = val;
	}

	public boolean isAlearyUpdate() {
		return bAlearyUpdate;
	}

	//新升级的最新列表
	private ArrayList<PackageVO> mapNewestList = null;

	public void clearUpdateList() {
		if (mapNewestList != null) {
			mapNewestList.clear();
		}
	}

	/**
	 * Creates the list on first use and appends to it, so repeated calls keep adding entries until
	 * clearUpdateList runs. clearUpdateList empties the same list instance.
	 */
	public void addUpdateList(ArrayList<PackageVO> list) {
		if (mapNewestList == null) {
			mapNewestList = new ArrayList<PackageVO>();
		}

		mapNewestList.addAll(list);
	}

	/**
	 * Returns the live list, not a copy, and returns null before the first addUpdateList call.
	 */
	public ArrayList<PackageVO> getUpdateList() {
		return mapNewestList;
	}

	//注册美行
	public static void regsterMeiXing(Handler handler) {
		// The reply is only logged. RESULT_MEIXING_REGISTER_SUCCESS is sent whenever httpRequest
		// returns, and nothing is sent if it throws IOException.
		String strUrl = "http://server2.navi.example:8181/mx_user_center/user/UserRegister";

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("product_id", PARAM_PRODUCT_ID);
		map.put("user_name", "demo_user");
		map.put("user_pwd", "USER_PASSWORD_PLACEHOLDER");
		map.put("Mail",	"demo_user@mail.example");

		// device_no binds the request to this device's IMEI as reported by CarBoxApplication.
		map.put("device_no", CarBoxApplication.getInstance().getIMEI()); 

		map.put("reg_type",	"3"); //注册类型
		map.put("os_type", "3"); //操作系统类型

		Message msg = new Message();
		try {
			MeLog.e(TAG, "register>>>>>>>>>>>>>>>>>>>");
			String responseStr = HttpClient.httpRequest(strUrl, map, null);
			MeLog.e(TAG, "==========register responseStr: " + responseStr);
			msg.what = Constant.RESULT_MEIXING_REGISTER_SUCCESS;
			handler.sendMessage(msg);
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}

	//登录美行，保存用户ID和鉴权标识Token
	public static void LoginMeiXing(Handler handler) {
		// On success, stores userId and the session cookie for later requests and sends
		// RESULT_MEIXING_LOGON_SUCCESS. On any failure it sends RESULT_MEIXING_ACCESS_FAILED,
		// except after an IOException, where no message is sent.
		String strUrl = "http://server2.navi.example:8181/mx_user_center/user/UserLogin";

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("product_id", PARAM_PRODUCT_ID);
		map.put("user_name", "demo_user");
		map.put("user_pwd","USER_PASSWORD_PLACEHOLDER");

		map.put("device_no", CarBoxApplication.getInstance().getIMEI()); 

		map.put("os_type","3"); //操作系统类型
		map.put("force_online","0");

		Message msg = new Message();
		try {
			MeLog.e(TAG, "login>>>>>>>>>>>>>>>>>>>");
			// The variant that returns the full response is used because the cookie, not the body,
			// becomes the token.
			HttpClient.HttpClientResponse response = HttpClient.httpRequestWithResponse(strUrl, map, null);
			if (response == null || response.responseBody == null) {
				msg.what = Constant.RESULT_MEIXING_ACCESS_FAILED;
				handler.sendMessage(msg);
				return;
			}

			// A body equal to "network_error" is treated as a transport failure, so JSON parsing
			// is skipped.
			if (response.responseBody.equals("network_error")) {
				msg.what = Constant.RESULT_MEIXING_ACCESS_FAILED;
				handler.sendMessage(msg);	
			} else {	
				MeLog.e(TAG, "==========login responseStr: " + response);	
				JSONObject jsonObj = Parser.asJSONObject(response.responseBody);
				if (CString.isNullOrEmpty(jsonObj)) {
					MeLog.e(TAG, "response is null !!!");
					msg.what = Constant.RESULT_MEIXING_ACCESS_FAILED;
					handler.sendMessage(msg);	
				} else if (Parser.getInt("respCode", jsonObj) != 1) {
					msg.what = Constant.RESULT_MEIXING_ACCESS_FAILED;
					handler.sendMessage(msg);
				} else {
					int resultCode = Parser.getInt("respCode", jsonObj);
					int userId = Parser.getInt("userId", jsonObj);
					String userName = Parser.getRawString("username", jsonObj);
					int gourpId = Parser.getInt("groupId", jsonObj);

					//保存用户ID、Token
					mUserID = userId;
					// The cookie becomes the token that GetVersionInfo and both download methods
					// pass along with their requests.
					mTooken = response.cookie;
					MeLog.e(TAG, "==== respCode: " + resultCode);	
					MeLog.e(TAG, "==== userId: " + mUserID);
					MeLog.e(TAG, "==== username: " + userName);
					MeLog.e(TAG, "==== gourpId: " + gourpId);

					msg.what = Constant.RESULT_MEIXING_LOGON_SUCCESS;
					handler.sendMessage(msg);
				}
			}


		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached on every path, including after an IOException, so it runs even when no message
		// was sent.
		MeLog.d(TAG, "progressDialog dismiss>>>>>>>>...");
	}

	//注销美行
	public static void LogoutMeiXing(Handler handler) {
		String strUrl = "http://server2.navi.example:8181/mx_user_center/user/UserLogout";

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", String.valueOf(mUserID));

		Message msg = new Message();
		try {
			MeLog.e(TAG, "logout>>>>>>>>>>>>>>>>>>>");
			String responseStr = HttpClient.httpRequest(strUrl, map, "TODO");
			if (responseStr.equals("network_error")) {
				msg.what = Constant.RESULT_MEIXING_ACCESS_FAILED;
				handler.sendMessage(msg);
			} else {
				MeLog.e(TAG, "==========logout responseStr: " + responseStr);
				JSONObject jsonObj = Parser.asJSONObject(responseStr);
				if (CString.isNullOrEmpty(jsonObj)) {
					MeLog.e(TAG, "response is null !!!");
					msg.what = Constant.RESULT_MEIXING_ACCESS_FAILED;
					handler.sendMessage(msg);	
				} else {
					// respCode is only logged. mUserID is reset whenever the body parses to
					// non-empty JSON, whatever the code, while mTooken keeps its value.
					int resultCode = Parser.getInt("respCode", jsonObj);
					mUserID = -1;
					MeLog.e(TAG, "==== respCode: " + resultCode);									

					msg.what = Constant.RESULT_MEIXING_LOGOUT_SUCCESS;
					handler.sendMessage(msg);
				}
			}


		} catch (IOException e) {
			e.printStackTrace();
		}

		MeLog.d(TAG, "progressDialog dismiss>>>>>>>>...");
	}

	//找回密码
	public void FindPWD() {
	}

	//修改密码
	public void ModifyPWD() {

	}

	//地图升级版本号
	//由外部传入，经过组织成对应的地图car box地图nick name
	public static ArrayList<PackageVO> GetVersionInfo(Handler handler, PackageVO mapVO) {  
		// soft_ver and db_ver come from the package's full name and current version. The method
		// returns the parsed packages, or null when the request or respCode fails.
		String strUrl = "http://server2.navi.example:8181/S10/cgi/dataupdate/GetUserDataUpdateVerInfo";

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("product_id", PARAM_PRODUCT_ID);
		map.put("soft_ver", mapVO.getFullName());
		map.put("user_id", String.valueOf(mUserID));
		map.put("db_ver", mapVO.getCurrVersion());

		map.put("device_no", CarBoxApplication.getInstance().getIMEI()); 

		map.put("form_type", PARAM_FORM_TYPE);
		map.put("update_type", String.valueOf(mapVO.getUpdateType()));

		ArrayList<PackageVO> result = null;
		Message msg = new Message();
		try {
			MeLog.e(TAG, "login>>>>>>>>>>>>>>>>>>>");
			// The token saved at login accompanies this request.
			String responseStr = HttpClient.httpRequest(strUrl, map, mTooken);
			if (responseStr.equals("network_error")) {
				msg.what = Constant.RESULT_MEIXING_ACCESS_FAILED;
			} else {	
				MeLog.e(TAG, "==========login responseStr: " + responseStr);						

				JSONObject jsonObj = Parser.asJSONObject(responseStr);	
				int resultCode = Parser.getInt("respCode", jsonObj);

				// Any code other than 1 still sends RESULT_MEIXING_GETVER_SUCCESS but returns
				// null, so callers must check the returned list rather than rely on the message.
				if (resultCode == 1) {
					String str = Parser.getRawString("dataInfo", jsonObj);	
					result =  ParseUpdateVersionRes(str, mapVO.getFullName(), mapVO.getCurrVersion(), mapVO.getNickName());  
				} 

				msg.what = Constant.RESULT_MEIXING_GETVER_SUCCESS;
			}
			// The handler may be null when the caller only wants the returned list.
			if (handler != null) {
				handler.sendMessage(msg);
			}				
		} catch (IOException e) {
			e.printStackTrace();
		}

		MeLog.d(TAG, "progressDialog dismiss>>>>>>>>...");		

		return result;
	}

	//下载地图增量差分包
	public static int GetMapDiffData(Handler handler, MapUpdate info) {
		// The URL ends in '?', so the query string built below can be appended directly.
		String strUrl =	"http://server2.navi.example:8181/S10/cgi/dataupdate/GetDeltaData?";

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("product_id", PARAM_PRODUCT_ID);
		map.put("soft_ver",	info.softVer);
		map.put("user_id",	String.valueOf(mUserID));
		map.put("device_no", CarBoxApplication.getInstance().getIMEI());

		map.put("form_type", PARAM_FORM_TYPE);
		// The bit flag becomes the server's kind number; for example, datakind 0x04 is sent as 3.
		map.put("data_kind", String.valueOf(datakindReverse(info.datakind)));
		map.put("ver_base", info.preDbVer);
		map.put("ver_dest",	info.dstDbVer);

		// Each pair is written with a leading '&' and the first '&' is then deleted, giving
		// "k1=v1&k2=v2". The order follows HashMap iteration order, and values are appended as-is.
		StringBuffer param = new StringBuffer();
		if (map != null && !"".equals(map)) {
			for (String key : map.keySet()) {
				param.append("&").append(key).append("=").append(map.get(key));
			}
			param.deleteCharAt(0);
		}

		strUrl += param.toString();

		MeLog.d(TAG, "===Get diff data url: " + strUrl);

		PackageVO vo = new PackageVO();  
		// The file is saved under FILE_MAP_PATH with the name from concatFileName, and the handler
		// receives download status. The method returns 0 when a file comes back and -1 otherwise.
		File diffFile = FileUtil.dowmLoadFileFromURLWithStatus(handler, strUrl, vo,
				Constant.FILE_MAP_PATH, concatFileName(info), mTooken);
		if (diffFile != null) {
			return 0;
		} else {
			MeLog.d("CARBOX", "=== download map diff file failed!!!===");
			return -1;
		}		
	}

	//获取地图安装基础包
	public static int GetMapBaseData(Handler handler, MapUpdate info) {
		// Unlike GetMapDiffData, ver_base is not sent. concatFileName still adds preDbVer to the
		// name if it is set.
		String strUrl = "http://server2.navi.example:8181/S10/cgi/NaviBaseDataMng/GetBaseData?";

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("product_id", PARAM_PRODUCT_ID);
		map.put("soft_ver",	info.softVer);  
		map.put("user_id",	String.valueOf(mUserID));
		map.put("device_no", CarBoxApplication.getInstance().getIMEI());

		map.put("form_type", PARAM_FORM_TYPE);
		map.put("data_kind", String.valueOf(datakindReverse(info.datakind)));
		map.put("ver_dest",	info.dstDbVer);

		StringBuffer param = new StringBuffer();
		if (map != null && !"".equals(map)) {
			for (String key : map.keySet()) {
				param.append("&").append(key).append("=").append(map.get(key));
			}
			param.deleteCharAt(0);
		}

		strUrl += param.toString();

		MeLog.d(TAG, "===Get base data url: " + strUrl);

		PackageVO vo = new PackageVO();    
		File diffFile = FileUtil.dowmLoadFileFromURLWithStatus(handler, strUrl , vo,
							Constant.FILE_MAP_PATH, concatFileName(info), mTooken);
		if (diffFile != null) {
			return 0;
		} else {
			MeLog.d("CARBOX", "=== download map base file failed!!!===");
			return -1;
		}
	}

	/**
	 * 把地图升级的子类型datakind（按位标识）转为服务器可识别的datakind整形数据（最高位的位序号）
	 * @return 0时返回-1
	 */
	public static int datakindReverse(int val) {      
		// Returns the 1-based position of the highest set bit of a positive value. Tracing val 8:
		// the shifts give 4, 2, 1, 0 with count reaching 4. Tracing val 0x0C: it also returns 4,
		// because lower bits do not matter.
		int res = val;
		int count = 0;
 
		if (val != 0) {
			do {
				count++;		
				res >>= 1;				
			}while(res != 0);

			return count;
		} else {
			return -1;
		}		
	}

	/**
	 * Inverse of datakindReverse for kinds 1 to 8. For example, old 3 gives 1 << 2 = 4, and
	 * datakindReverse(4) returns 3 again. Out-of-range input yields 0, which datakindReverse maps
	 * to -1.
	 */
	public static int dataKindConvert(int old) {
		if (!(old > 0 && old <= 0x08)) {
			MeLog.e(TAG, "=== data kind value is not correct");
			return 0;
		}
		return 1 << (old - 1);
	}

	/**
	 * 返回同一地图类型中与之配对的数据类型
	 * @param subType
	 * @return 未知类型返回-1
	 */
	public static int getSameKind(int subType) {
		// Maps each sub-type to its partner in the same map family. EEYE has no partner and yields
		// 0, while unknown values yield -1.
		switch (subType) {
			case Constant.SUBTYPE_MAP_ROUT_ROAD:
				return Constant.SUBTYPE_MAP_ROUT_7;
			case Constant.SUBTYPE_MAP_EEYE:
				return 0;
			case Constant.SUBTYPE_MAP_POI_DISPLAY:
				return Constant.SUBTYPE_MAP_POI_PLUG;
			case Constant.SUBTYPE_MAP_POI_PLUG:
				return Constant.SUBTYPE_MAP_POI_DISPLAY;
			case Constant.SUBTYPE_MAP_ROUT_7:
				return Constant.SUBTYPE_MAP_ROUT_ROAD;
			default:
				return -1;						
		}
	}

	/**
	 * 构造文件名称
	 * @param map
	 * @return
	 */
	public static String concatFileName(MapUpdate map) {
		// With dstDbVer "1.2.3-20", preDbVer "1.2.3-15" and datakind 4, the name is "3#15-20.dat".
		// When preDbVer is null, the name is "3#20.dat". A version without '-' is used whole,
		// because indexOf returns -1 and the substring starts at 0. A null map returns null.
		String result = null;
		if (map != null) { 
			//{data kind}#{备注}-{碎片包版本}.dat
			String strEnd =	map.dstDbVer.substring(map.dstDbVer.indexOf('-') + 1);
			if (map.preDbVer != null) {
				//非碎片包版本文件名（增量差分文件名）
				String strMid =	map.preDbVer.substring(map.preDbVer.indexOf('-') + 1);
				result = String.valueOf(datakindReverse(map.datakind)) + "#" + strMid + "-" 	+ strEnd + ".dat";
			} else {
				//碎片包升级 
				result = String.valueOf(datakindReverse(map.datakind))	+ "#" + strEnd + ".dat";
			}
		}

		return result;
	}
	
	/**
	 * 解析dataInfo数组中每一项的baseVer和deltaVer
	 * @param str 需要解析的json數據
	 * @param softVer 软件版本
	 * @param dbVer 本地数据库版本（从此版本上进行升级）
	 * @param nickName 地图类型
	 * @return 包含详细地图更新包的PackageList列表
	 */
	public static ArrayList<PackageVO> ParseUpdateVersionRes(String str, String softVer, String dbVer,
																																													 String nickName) {
		// A null string returns null, while a string that does not parse as an array returns an
		// empty list. Each dataInfo element adds its base packages first and then its delta
		// packages.
		ArrayList<PackageVO> res = new ArrayList<PackageVO>();

		if (str == null) {
			return null;
		} else {
			JSONArray jarray = Parser.asJSONArray(str);
			if (jarray == null) {
				return res;
			}else {				
				for(int i = 0; i < jarray.length(); i++) {
					JSONObject jsonObj = Parser.getJSONArrayData(jarray, i);
					if (jsonObj != null) {
						//Step1:解析BaseVer
						JSONArray jsonBaseArr = Parser.getJSONArray(jsonObj, "baseVer");
						ArrayList<PackageVO> baseInfo = parseBaseVerinfo(jsonBaseArr, softVer, dbVer, nickName);
						//数据添加到结果集中
						if (baseInfo != null) {
							res.addAll(baseInfo);
						}

						//Step2: 解析deltaVer (需要和本地地图信息匹配)
						JSONArray jsonDeltaArr = Parser.getJSONArray(jsonObj, "deltaVer");
						ArrayList<PackageVO> deltaInfo = parseDeltaVerinfo(jsonDeltaArr, softVer, dbVer, nickName);
						if (deltaInfo != null) {
							res.addAll(deltaInfo);
						}												
					}
				}
			}
		}


		return res;								
	}

	/**
	 * 依据两个版本信息,弹出最新的版本（buildVer）
	 * @param strOld
	 * @param strNew
	 * @return 返回更新的版本
	 */
	public static String generateNewerNo(String strOld, String strNew) {
		// Both strings must have the form "a.b.c-n" with at least three dotted parts, or parsing
		// throws. strOld is returned only when its build number after '-' is greater and its
		// dotted triple is strictly greater in major, then minor, then patch order. For example,
		// "1.2.3-20" against "1.2.3-15" returns "1.2.3-15", because the triples are equal.
		String []strBArr = strOld.split("-");
		String []strCArr = strNew.split("-");
		String []strBNum = strBArr[0].split("\\.");
		String []strCNum = strCArr[0].split("\\.");

		boolean isUpdate = Integer.parseInt(strBArr[1])	> Integer.parseInt(strCArr[1]) 
				&& (Integer.parseInt(strBNum[0]) >= Integer.parseInt(strCNum[0])) 
				&& (Integer.parseInt(strBNum[0]) != Integer.parseInt(strCNum[0])
						|| (Integer.parseInt(strBNum[1]) >= Integer.parseInt(strCNum[1])
								&& (Integer.parseInt(strBNum[1]) != Integer.parseInt(strCNum[1]) || (Integer.parseInt(strBNum[2]) > Integer.parseInt(strCNum[2])))));

		return isUpdate ? strOld : strNew;
	}

	//解析baseVer中detail部分
	public static ArrayList<PackageVO> parseDetail(String softVer, String dbVerPre, String preNo, 
																					 String currNo, int canUpdate, JSONArray DetailArr) {
		// Builds one PackageVO per detail element. A null or empty array yields null, not an empty
		// list. The version is the prefix plus currNo; for example, "1.2.3-" plus "20" gives
		// "1.2.3-20".
		ArrayList<PackageVO> list = null;

		if (DetailArr == null) {
			return null;
		}
		int count = DetailArr.length();  
		if (count > 0) {  //子类型以组(kind-size-info)
			list = new ArrayList<PackageVO>();
			for (int k = 0; k < count; k++) {
				PackageVO vo = new PackageVO();
				JSONObject jbaseDetailObj = Parser.getJSONArrayData(DetailArr, k);
				//具体详细数据
				int datakind = Parser.getInt("dataKind", jbaseDetailObj);
				long size = Parser.getLong("size", jbaseDetailObj);
				String info = Parser.getRawString("info", jbaseDetailObj);

				vo.setFullName(softVer);
				vo.setVersion(dbVerPre + currNo);
				vo.setSize(size);
				// The server's dataKind is turned back into a bit flag; for example, 3 becomes 4.
				vo.setSubType(AccessMeixing.dataKindConvert(datakind));
				if (canUpdate == 1) {
					vo.setCanDirectUpdate(true);
				} else {
					vo.setCanDirectUpdate(false);
				}
				list.add(vo);
			}
		}

		return list;
	}

	/**
	 * 从json中解析出baseVerInfo
	 *	baseVer中detail部分描述，每个json对象数组包含以下属性:
	 *	--hasBase(是否存在0/1)
	 *	--canDirectUpdate(是否可以一键更新0/1)
	 *	--preVer地图前一个最新版本
	 *	--verCode最新版本的版本号
	 *	--detail(是一个json数据组，包含地图的详细信息)
	 *	需要获取最新的一条记录，并进行解析
	 * @param jsonArr
	 * @return
	 */
	public static ArrayList<PackageVO> parseBaseVerinfo(JSONArray jsonArr, 
										String softVer, String dbVer, String nickName) {
		// Only the last array element is parsed, as the latest record; an empty array yields null.
		// The prefix keeps everything up to and including '-', so "1.2.3-15" becomes "1.2.3-". A
		// version without '-' gets one appended.
		ArrayList<PackageVO> DetailList = null;

		if (jsonArr.length() <= 0) {
			MeLog.d(TAG, "===jsonArr length is 0 ===");
			return null;
		}

		int dbVerPreEnd = dbVer.indexOf('-');
		String dbVerPre; 
		if (dbVerPreEnd < 0) {		
			dbVerPre  = dbVer + "-";
		} else {
			dbVerPre = dbVer.substring(0, dbVer.indexOf('-') + 1);
		}

		int bCan = 0;
		String preVer;
		String UpVer;

		JSONObject jbase = Parser.getJSONArrayData(jsonArr, jsonArr.length() - 1);
		if (jbase != null) {
			//具体详细数据      
			int bHasBase = Parser.getInt("hasBase", jbase);
			bCan = Parser.getInt("canDirectUpdate", jbase);
			preVer = Parser.getRawString("preVer", jbase);
			UpVer = Parser.getRawString("verCode", jbase);

			//Step3: 解析detail，数组，依次将detail的相关内容转化为PackageVO列表
			JSONArray DetailArr = Parser.getJSONArray(jbase, "detail");
			DetailList = parseDetail(softVer, dbVerPre, preVer, UpVer, bCan, DetailArr);				
		}

		return DetailList;
	}

	/**
	 * nickName must be "poi", "road" or "eeye", or null is returned. Only one package per sub-type
	 * of that map survives, and detail entries of any other sub-type are dropped.
	 */
	public static ArrayList<PackageVO> parseDeltaVerinfo(JSONArray jsonArr, 
															String softVer, String dbVer, String nickName) {
		ArrayList<PackageVO> result;
		if (jsonArr.length() <= 0) {
			MeLog.d(TAG, "===jsonArr length is 0 ===");
			return null;
		}

		ArrayList<MapBuild> kindList = getSubType(nickName);
		if (kindList == null) {
			MeLog.e(TAG, "=== " + nickName + " is not valid map string ===");
			return null;
		}

		result = new ArrayList<PackageVO>();
		// Unlike parseBaseVerinfo, a dbVer without '-' yields an empty prefix here, so the version
		// becomes just verCode.
		String dbVerPre = dbVer.substring(0, dbVer.indexOf('-') + 1);
		for( int j = 0; j < jsonArr.length(); j++ ) {

			JSONObject jdelta = Parser.getJSONArrayData(jsonArr, j);
			if ( jdelta != null ) 
			{
				int bHasBase = Parser.getInt( "hasBase", jdelta );                                                    //具体详细数据  
				int bCan = Parser.getInt("canDirectUpdate", jdelta);
				String preVer = Parser.getRawString("preVer", jdelta);
				String UpVer = Parser.getRawString("verCode", jdelta);

												//Step3: 解析baseDetail，数组，依次将baseDetail的相关内容转化为PackageVO列表
				JSONArray baseDetailArr = Parser.getJSONArray(jdelta, "baseDetail");
				ArrayList<PackageVO> baseDetailList = parseDetail(softVer, dbVerPre, preVer, UpVer, bCan, baseDetailArr);
								//将记录按subType存入kindList中对应的项
				if (baseDetailList != null) {
					for (int k = 0; k < baseDetailList.size(); k++) {
						PackageVO vo = baseDetailList.get(k);
						for (int n = 0; n < kindList.size(); n++) {
							MapBuild build = kindList.get(n);
							// Later records overwrite earlier ones, so the last delta entry
							// carrying a sub-type decides its package.
							if (build.datakind == vo.getSubType()) {
								build.vo  = vo;
							}
						}
					}
				}

			}
		}

		// The result follows kindList order, not response order, and skips sub-types that never
		// matched.
		for (int n = 0; n < kindList.size(); n++) {
			MapBuild build = kindList.get(n);
			if (build.vo != null) {
				result.add(build.vo);
			}
		}
		return result;
	}

	/**
	 * Each call creates fresh slots with vo null, which lets parseDeltaVerinfo fill them without
	 * affecting other calls. "poi" and "road" get two slots each, "eeye" gets one, and any other
	 * name yields null.
	 */
	public static ArrayList<MapBuild> getSubType(String nickName) {
		ArrayList<MapBuild> kindList = null;
		if (nickName == null) {
			return null;
		}

		if (nickName.equals("poi")) {
			kindList =	new ArrayList<MapBuild>();
			MapBuild build1 = new MapBuild();
			build1.datakind = Constant.SUBTYPE_MAP_POI_DISPLAY;
			kindList.add(build1);

			MapBuild build2 = new MapBuild();
			build2.datakind = Constant.SUBTYPE_MAP_POI_PLUG;
			kindList.add(build2);
		} else if (nickName.equals("road")) {
			kindList = new ArrayList<MapBuild>();
			MapBuild build1 = new MapBuild();  
			build1.datakind = Constant.SUBTYPE_MAP_ROUT_ROAD;
			kindList.add(build1);

			MapBuild build2 = new MapBuild();
			build2.datakind = Constant.SUBTYPE_MAP_ROUT_7;
			kindList.add(build2);
		} else if (nickName.equals("eeye")) {
			kindList = new ArrayList<MapBuild>();
			MapBuild build1 = new MapBuild();
			build1.datakind = Constant.SUBTYPE_MAP_EEYE;
			kindList.add(build1);
		}

		return kindList;
	}

}
