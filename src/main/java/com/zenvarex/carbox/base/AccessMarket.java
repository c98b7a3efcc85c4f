/*
 * Talks to a market web interface over HTTP and turns its JSON replies into PackageVO, UpdateVO,
 * AppSoft, ScreenShots and CarModel objects. Each fetch method builds a parameter map, sends it to
 * the same interface address (requests differ by their "number" field) and hands the reply to a
 * matching static parser. The methods that take a Handler also post one Message whose what is the
 * succeed or failed constant, while returning the parsed list directly to the caller.
 * GetAllAppInfo stores the server's total in a static counter that getSpecifiedAppSoftTotal reads
 * back, so that total reflects only the latest page fetch. Update description texts are kept in
 * the "local_update" shared preferences, and an instance can hold an accumulating market list.
 */
package com.zenvarex.carbox.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvarex.carbox.http.HttpClient;
import com.zenvarex.carbox.utils.CString;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.DateTime;
import com.zenvarex.carbox.utils.FileUtil;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.utils.Parser;
import com.zenvarex.carbox.utils.Utils;
import com.zenvarex.carbox.vo.AppSoft;
import com.zenvarex.carbox.vo.CarInfo;
import com.zenvarex.carbox.vo.CarModel;
import com.zenvarex.carbox.vo.PackageVO;
import com.zenvarex.carbox.vo.ScreenShots;
import com.zenvarex.carbox.vo.UpdateVO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessMarket {
	/**
	 * Log tag used by most of the logging calls in this class.
	 */
	public static final String TAG = "AccessMarket";
	private static final String CONECT_REFUSED = "Connection refused";
	
	/**
	 * Static, so it is shared by every instance and caller; it starts at 0 and only GetAllAppInfo
	 * writes it.
	 */
	private static int mTotalCount = 0;
	/**
	 * Stays null until the first addMarketList call, so getMarketList returns null before then.
	 */
	private ArrayList<PackageVO> mMarketList = null;
	
	/**
	 * Mutable holder with public fields and no behavior of its own.
	 */
	public static class AppInfo {
		public String iconUrl;
		public String name;
		public String apkUrl;
		public String version;
		public long size;
		public String packageName;
	}
	
	/**
	 * Empties the list but keeps the same list object; does nothing if nothing was ever added.
	 */
	public void clearMarketList() {
		if (mMarketList != null) {
			mMarketList.clear();
		}
	}
	
	/**
	 * Appends without removing duplicates, so adding the same page twice stores its entries twice;
	 * the list is created lazily on the first call.
	 */
	public void addMarketList(ArrayList<PackageVO> list) {
		if (mMarketList == null) {
			mMarketList = new ArrayList<PackageVO>();
		}
		mMarketList.addAll(list);
	}
	
	/**
	 * Returns the internal list itself, not a copy, so changes made by the caller show up here
	 * too.
	 */
	public ArrayList<PackageVO> getMarketList() {
		return mMarketList;
	}

	/**
	 * Joins entries as "name:currVersion:verCode" separated by commas, with no trailing comma;
	 * e.g. two entries a (1.0, 3) and b (2.0, 5) give "a:1.0:3,b:2.0:5". An empty list returns
	 * null because the result starts as null.
	 */
	public static String concatParm(ArrayList<PackageVO> voList) {
		String result = null;

		for (int i = 0; i < voList.size(); i++) {
			PackageVO vo = voList.get(i);
			// The null check turns the starting null into "" only for the first entry, so the
			// string never starts with the text "null".
			result = (result == null ? "" : result) + vo.getFullName() + ":" + vo.getCurrVersion()
					+ ":" + vo.getVerCode();
			if (i != voList.size() - 1) {
				result = result + ",";
			}
		}
		
		return result;
	}
	
	/**
	 * Sends the system and car name and version together with the device id through httpRequest2.
	 * An IOException propagates to the caller, and the result is null when the reply is not marked
	 * successful.
	 */
	public static ArrayList<UpdateVO> getSystemUpdateInfo(CarInfo info) throws IOException {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("key", "YOUR_API_KEY");
		map.put("number", "400001");
		map.put("sysname",info.sysName);
		map.put("sysver",info.sysVer);
		map.put("carname",info.carName);
		map.put("carver",info.carVer);
		map.put("uid",CarBoxApplication.getInstance().getCarDeviceID());

		String jsonString = HttpClient
				.httpRequest2("http://www.market.example/lc_interface/interface.php", map);
		
		return AccessMarket.parseUpdateInfo(jsonString);
	}
	
	/**
	 * Returns null unless "success" is exactly the string "true". On success it returns one
	 * UpdateVO per system detail entry, followed by at most one car protocol entry.
	 */
	public static ArrayList<UpdateVO>	parseUpdateInfo(String jsonStr) {
		ArrayList<UpdateVO> updateList = null;
		
		JSONObject retJson = Parser.asJSONObject(jsonStr);
		String result = Parser.getRawString("success", retJson);
		if(!result.equals("true"))
		{
			result = Parser.getRawString("message", retJson);

			return null;
		}
		
		// The list is created only after success, so a successful reply with no usable data gives
		// an empty list rather than null.
		updateList = new ArrayList<UpdateVO>();
		
		JSONObject dataJson = Parser.getJSONObject(retJson, "data");
		
		JSONObject sysInfo = Parser.getJSONObject(dataJson, "carSys");
		if(sysInfo != null){
		
			String sysName = Parser.getRawString("sysname", sysInfo);
			String verPre = Parser.getRawString("verpre", sysInfo);
			String islast = Parser.getRawString("islast", sysInfo);
			
			// For the system part, "detail" is an array, and every element becomes its own
			// UpdateVO.
			JSONArray detailArr = Parser.getJSONArray(sysInfo, "detail");
			if(detailArr != null && detailArr.length() > 0){
				
				for (int i = 0; i < detailArr.length(); i++) {
					UpdateVO vo = new UpdateVO();
					JSONObject ArrOne = Parser.getJSONArrayData(detailArr, i);
					// Array elements that Parser cannot read as objects are skipped, not treated
					// as an error.
					if (ArrOne == null) {
						continue;
					}
					
					String verNum = Parser.getRawString("verno", ArrOne);
					String verName = Parser.getRawString("version", ArrOne);
					String is_mass = Parser.getRawString("ismass", ArrOne);
					String fileName = Parser.getRawString("filename", ArrOne);
					String file_url = Parser.getRawString("fileurl", ArrOne);
					String size= Parser.getRawString("filesize", ArrOne);
					String descinfo= Parser.getRawString("descinfo", ArrOne);
					
					vo.type = Constant.UPDATE_TYPE_SYS;
					// verName takes the system name from the enclosing object, while verNumber
					// takes the "version" text of this detail element.
					vo.verName = sysName;
					vo.verNumber = verName;
					// The update time is the local time when the reply is parsed, not a value sent
					// by the server.
					vo.updateTime = DateTime.getDate();
					vo.fileName = fileName;
					// filesize must be a decimal integer; otherwise NumberFormatException leaves
					// this method uncaught and no list is returned.
					vo.size = Integer.parseInt(size);
					// The server sends a relative file path, and it is prefixed with the market
					// host here.
					vo.fileUrl = "http://www.market.example/" + file_url;
					// Only the exact string "1" sets isMass; any other value, including "true",
					// leaves it false.
					vo.isMass = is_mass.equals("1");//是否大众化
					vo.describeInfo= descinfo;
					updateList.add(vo);
				}
			}
		}
		
		/*********************车型协议*********************/
		JSONObject carInfo = Parser.getJSONObject(dataJson, "carInfo");
		if (carInfo != null) {
			String carName = Parser.getRawString("carname", carInfo);
			String verPre = Parser.getRawString("verpre", carInfo);
			String islast = Parser.getRawString("islast", carInfo);

			// Unlike the system part, the car "detail" is a single object, so this block adds at
			// most one entry.
			JSONObject carobj = Parser.getJSONObject(carInfo, "detail");
			if (carobj != null) {

				UpdateVO vo = new UpdateVO();

				String verNum = Parser.getRawString("verno", carobj);
				String verName = Parser.getRawString("version", carobj);
				String is_mass = Parser.getRawString("ismass", carobj);
				String fileName = Parser.getRawString("filename", carobj);
				String file_url = Parser.getRawString("fileurl", carobj);
				String size = Parser.getRawString("filesize", carobj);
				String descinfo = Parser.getRawString("descinfo", carobj);

				// The type constant is the only thing that tells car protocol entries apart from
				// system entries in the shared list.
				vo.type = Constant.UPDATE_TYPE_CAR;//表示车型协议，以便后面区别
				vo.verName = carName;
				vo.verNumber = verName;
				vo.updateTime = DateTime.getDate();
				vo.fileName = fileName;
				vo.size = Integer.parseInt(size);
				vo.fileUrl = "http://www.market.example/" + file_url;
				vo.isMass = is_mass.equals("1");
				vo.describeInfo = descinfo;
				updateList.add(vo);
			}
		}		
		return updateList;
	}
	
	/**
	 * A null or empty info is replaced by the same fixed default string that getSystemDescInfo
	 * returns when nothing is stored, so readers never see an empty value from this setter. commit
	 * writes synchronously.
	 */
	public static void setSystemDescInfo(Context ctx,String info){
		SharedPreferences updatePref = ctx
				.getSharedPreferences("local_update", 0);
		SharedPreferences.Editor editor = updatePref.edit();
		if(info == null || info.equals("")){
			editor.putString("system_update_descinfo", "\u65e0");
		}else{
			editor.putString("system_update_descinfo", info);
		}
		editor.commit();
	}
	/**
	 * Both branches store info unchanged, so unlike the system setter, null or empty input is
	 * passed straight to the editor.
	 */
	public static void setProtocolDescInfo(Context ctx,String info){
		SharedPreferences updatePref = ctx
				.getSharedPreferences("local_update", 0);
		SharedPreferences.Editor editor = updatePref.edit();
		if(info == null || info.equals("")){
			editor.putString("protocol_update_descinfo", info);
		}else{
			editor.putString("protocol_update_descinfo", info);
		}
		editor.commit();		
	}

	/**
	 * Falls back to the fixed default string when the key has never been written.
	 */
	public static String getSystemDescInfo(Context ctx) {
		SharedPreferences updatePref = ctx.getSharedPreferences(
				"local_update", 0);
		return updatePref.getString("system_update_descinfo",
				"\u65e0");
	}

	/**
	 * Uses the same fixed default as the system reader when no protocol text is stored.
	 */
	public static String getProtocolDescInfo(Context ctx) {
		SharedPreferences updatePref = ctx.getSharedPreferences(
				"local_update", 0);
		return updatePref.getString("protocol_update_descinfo",
				"\u65e0");
	}
	
	// 通过json格式获取对应的app详情
		public static AppSoft getAppSoftDeatilByJson(int appId
				) throws IOException, JSONException {

			// Requests one app's details by id. The whole reply is parsed as the app object
			// itself, with no success or data wrapper, so a reply that is not a JSON object throws
			// JSONException.
			HashMap<String, String> map = new HashMap<String, String>();

			map.put("number", "210003");
			map.put("appid", String.valueOf(appId));

			String jsonString = HttpClient.httpRequest2(
					"http://www.market.example/lc_interface/interface.php", map);

			JSONObject json = new JSONObject(jsonString);
			// Logs the raw reply under the tag "tt", not under TAG.
			MeLog.e("tt", jsonString);
			return detailJson2AppSoft(json);
		}
		
		// 将返回值转换为AppSoft
		public static AppSoft detailJson2AppSoft(JSONObject json)
				throws JSONException {
			// id
			AppSoft appSoft = new AppSoft();
			// Every field uses a strict org.json getter, so one missing key or a value of the
			// wrong type throws JSONException and aborts the whole conversion.
			appSoft.id = json.getInt("appid");

			// name
			appSoft.name = json.getString("name");

			// pname
			appSoft.pname = json.getString("packagename");

			// icon
			appSoft.icon = json.getString("icon");

			// classid
			appSoft.classid = json.getInt("classid");

			// author
			appSoft.author = json.getString("author");

			// email
			appSoft.email = json.getString("email");

			// telephone
			appSoft.telephone = json.getString("telephone");

			// authordetails
			appSoft.authorDetails = json.getString("authordetails");

			// version
			appSoft.version = json.getString("version");

			// downtime
			appSoft.downtime = json.getInt("downtime");

			// homepage
			appSoft.homepage = json.getString("homepage");

			// lantype
			appSoft.lanType = json.getInt("lantype");

			// 时间
			appSoft.refreshTime = Utils.getTimess(json.getString("refreshtime"),
					"yyyy-MM-dd HH:mm:ss");

			// description
			appSoft.description = json.getString("description");

			// size
			appSoft.size = json.getString("size");

			// downurl
			appSoft.apk = json.getString("apk");

			// comments
			appSoft.commentCount = json.getInt("comments");

			// /推荐
			appSoft.advertisement = json.getString("advertisement");

			// pay
			appSoft.pay = json.getInt("pay");

			// 客户端赋予值
			appSoft.status = 0;

			// 截图数
			appSoft.picUrlLst = new ArrayList<ScreenShots>();

			// "publicize" is read as text and then parsed again as a JSON array; any screenshot
			// that fails to convert aborts the whole AppSoft.
			JSONArray array = new JSONArray(json.getString("publicize"));

			// Screenshots keep the order they have in the server array.
			for (int i = 0; i < array.length(); i++) {
				JSONObject u_json = array.getJSONObject(i);
				ScreenShots msg = Json2ScreenShots(u_json);
				appSoft.picUrlLst.add(msg);

			}

			return appSoft;
		}
		
		// Json数据转换为ScreenShots
		public static ScreenShots Json2ScreenShots(JSONObject json) throws JSONException {
			// appid, pic and pid are all required; a missing one throws JSONException.
			ScreenShots screenShots = new ScreenShots();
			screenShots.appid = json.getInt("appid");
			screenShots.pic = json.getString("pic");
			screenShots.pid = json.getInt("pid");
			return screenShots;
		}

	/**
	 * Returns the parsed list or null. A null or empty voList sends no request and no message at
	 * all. The handler may be null, and then the result is reported only through the return value.
	 */
	public static ArrayList<PackageVO> GetSpecAppInfo(Handler handler,
			ArrayList<PackageVO> voList, String platform) {
		ArrayList<PackageVO> list = null;
		if (voList != null && voList.size() > 0) {
			HashMap<String, String> map = new HashMap<String, String>();

			map.put("key", "YOUR_API_KEY");
			map.put("number", "310002");
			// ptypeid is sent only when a platform is given, so a null platform leaves the server
			// filter off.
			if (platform != null) {
				map.put("ptypeid", platform);
			}

			String packageArr = concatParm(voList);

			map.put("data", packageArr);

			Message msg = new Message();

			try {
				MeLog.e(TAG, "login>>>>>>>>>>>>>>>>>>>");
				String responseStr = HttpClient.httpRequest(
						"http://www.market.example/lc_interface/interface.php", map,
						null);

				// httpRequest reports an unreachable server by returning the string
				// "network_error" instead of throwing, so that case is checked before any parsing.
				if (responseStr.equals("network_error")) {
					// 连接不上服务器
					msg.what = Constant.HANDLER_MARKET_ACCESS_FAILED;
				} else {
					MeLog.e(TAG, "==========login responseStr: " + responseStr);// 返回数据在这
					JSONObject jsonObj = Parser.asJSONObject(responseStr);
					
					if(CString.isNullOrEmpty(jsonObj)) {
						MeLog.e(TAG, "response is null !!!");
						msg.what = Constant.HANDLER_MARKET_ACCESS_FAILED;
					}
					else {
						// The data array is parsed even when success is false, so the caller can
						// get a non-null list together with a failed message.
						boolean resultCode = Parser.getBoolean("success", jsonObj);
						JSONArray jsonArr = Parser.getJSONArray(jsonObj, "data");
						list = ParseSpeciApp(jsonArr);
						MeLog.e(TAG, "==== respCode: " + resultCode);
						msg.what = resultCode ? Constant.HANDLER_MARKET_ACCESS_SUCCEED : Constant.HANDLER_MARKET_ACCESS_FAILED;
					}
				}
					
				if(handler != null){
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(handler != null){
					msg.what = Constant.HANDLER_MARKET_ACCESS_FAILED;
					handler.sendMessage(msg);
				}
			}

				MeLog.d(TAG, "progressDialog dismiss>>>>>>>>...");
		}
		
		return list;
	}
	
	/**
	 * Returns the count stored by the most recent GetAllAppInfo, or 0 if it has never run; the
	 * handler argument is not read.
	 */
	public static int getSpecifiedAppSoftTotal(Handler mhandle) throws IOException, JSONException {
		return AccessMarket.mTotalCount;

	}
	
	/**
	 * Fetches one page starting at startpos with Constant.EACHPAGE entries. The handler must not
	 * be null, because every path calls sendMessage on it without a check.
	 */
	public static ArrayList<PackageVO> GetAllAppInfo(Handler handler, int startpos,
			String platform, String keywords) {
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("key", "YOUR_API_KEY");
		map.put("number", "310003");
		map.put("startpos", String.valueOf(startpos));
		int eachPage = Constant.EACHPAGE;
		map.put("eachpage", String.valueOf(eachPage));
		if (platform != null) {
			map.put("ptypeid", platform);
		}
			
		if (keywords != null) {
			// Keywords are URL-encoded before they go into the map.
			String encodeStr = HttpClient.URLEncode(keywords);
			map.put("keyword", encodeStr);
		}

		Message msg = new Message();
		ArrayList<PackageVO> result = null;
		try {

			String responseStr = HttpClient.httpRequest(
					"http://www.market.example/lc_interface/interface.php", map,
					null);

			if (responseStr.equals("network_error")) {
				// 连接不上服务器
				msg.what = Constant.HANDLER_MARKET_ACCESS_FAILED;
				handler.sendMessage(msg);
			}
			else {
				MeLog.e(TAG, "==========responseStr: " + responseStr);// 返回数据在这
				JSONObject jsonObj = Parser.asJSONObject(responseStr);
				
				if(CString.isNullOrEmpty(jsonObj)) {
					MeLog.e(TAG, "response is null !!!");
					msg.what = Constant.HANDLER_MARKET_ACCESS_FAILED;
					handler.sendMessage(msg);
				}
				else {
					boolean resultCode = Parser.getBoolean("success", jsonObj);
					// The count is saved to mTotalCount before success is checked, so a failed
					// reply that still carries a count overwrites the stored total.
					int count = Parser.getInt("count", jsonObj);
					JSONArray jsonArr = Parser.getJSONArray(jsonObj, "data");
					result = ParseApp(jsonArr);
					mTotalCount = count;
					MeLog.e(TAG, "==== respCode: " + resultCode);
					MeLog.e(TAG, "==== count: " + count);
					msg.what = resultCode ? Constant.HANDLER_MARKET_ACCESS_SUCCEED : Constant.HANDLER_MARKET_ACCESS_FAILED;
					Log.e(TAG, "handler-------..."+handler);
					handler.sendMessage(msg);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			msg.what = Constant.HANDLER_MARKET_ACCESS_FAILED;
			handler.sendMessage(msg);
		}

			MeLog.d(TAG, "progressDialog dismiss>>>>>>>>...");
		
		return result;
	}
	
	/**
	 * Returns null for a null or empty array, otherwise one PackageVO per element with id, icon,
	 * apk URL, package name, size and version; a non-numeric size throws NumberFormatException to
	 * the caller.
	 */
	public static ArrayList<PackageVO> ParseSpeciApp(JSONArray array) {
		ArrayList<PackageVO> update_list = null;
		if (array == null || array.length() == 0)
			return update_list;

		update_list = new ArrayList<PackageVO>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject jobj = Parser.getJSONArrayData(array, i);

			String appid = Parser.getRawString("appid", jobj);
			String iconUrl = Parser.getRawString("icon", jobj);
			String apkUrl = Parser.getRawString("apk", jobj);
			String packageName = Parser.getRawString("packagename", jobj);
			String sizeStr = Parser.getRawString("size", jobj);
			long size = Long.parseLong(sizeStr);
			
			PackageVO vo = new PackageVO();
			vo.setApkURL(apkUrl);
			vo.setAvatar(iconUrl);
			vo.setAppID(appid);
			vo.setFullName(packageName);
			vo.setSize(size);
			vo.setVersion(Parser.getRawString("version", jobj));

			update_list.add(vo);
        }

		return update_list;
	}
	
	/**
	 * Same mapping as ParseSpeciApp, but it also sets the display name from "name"; null or empty
	 * input returns null.
	 */
	public static ArrayList<PackageVO> ParseApp(JSONArray array) {
		ArrayList<PackageVO> update_list = null;
		if (array == null || array.length() == 0)
			return update_list;

		update_list = new ArrayList<PackageVO>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject jobj = Parser.getJSONArrayData(array, i);

			String appid = Parser.getRawString("appid", jobj);
			String iconUrl = Parser.getRawString("icon", jobj);
			String apkUrl = Parser.getRawString("apk", jobj);
			String nickName = Parser.getRawString("name", jobj);
			String packageName = Parser.getRawString("packagename", jobj);
			String dateLine = Parser.getRawString("dateline", jobj);
			String sizeStr = Parser.getRawString("size", jobj);
			long size = Long.parseLong(sizeStr);
			
			PackageVO vo = new PackageVO();
			vo.setApkURL(apkUrl);
			vo.setAvatar(iconUrl);
			vo.setAppID(appid);
			vo.setNickName(nickName);
			vo.setFullName(packageName);
			vo.setSize(size);
			vo.setVersion(Parser.getRawString("version", jobj));

			update_list.add(vo);
        }

		return update_list;
	}
	
	// 下载apk
	public static int DownloadApp(Handler handler,PackageVO info) {
		
		// Returns -1 when info is null or no file comes back from the download, and 0 otherwise.
		// The file goes to Constant.FILE_APP_PATH under the name from concatApkName.
		if(info == null)
			return -1;
		
		String strUrl = info.getApkURL();
		MeLog.d(TAG, "===Get apk data url: " + strUrl);

		// Always null when it is passed to the download call.
		String targetPath = null;

		File diffFile = FileUtil.dowmLoadFileFromURLWithStatus(
				handler,
				strUrl,
				info,
				Constant.FILE_APP_PATH,
				concatApkName(info),
				targetPath);

		if (diffFile == null) {
			MeLog.d("CARBOX", "=== download apk: " + info.getFullName()
					+ "file failed!!!===");
			return -1;
		}

		return 0;
	}

	/**
	 * Uses FileUtil.getFileName on the apk URL when there is one; otherwise it builds the package
	 * name plus ".apk", e.g. "com.a.b" gives "com.a.b.apk".
	 */
	public static String concatApkName(PackageVO info) {
		String name = null;

		if (info.getApkURL() != null) {
			name = FileUtil.getFileName(info.getApkURL());
		} else {
			name = info.getFullName() + ".apk";
		}

		return name;
	}
	
	/**
	 * Reads the platform from the application's carbox object and does no network access.
	 */
	public static String getTypes() {
		return CarBoxApplication.getInstance().getMyCarbox().getPlatform();
	}
	
	/**
	 * Always returns 0 and does not touch the handler.
	 */
	public static int GetSystemData(Handler handler) {
		return 0;
	}
	
	// 获取车型列表
	public static ArrayList<CarModel> GetModelInfo(Handler handler,
			String keywords) {
		// Requests the car model list with the device id as uid. As in GetAllAppInfo, the handler
		// must not be null and gets exactly one succeed or failed message.
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("key", "YOUR_API_KEY");
		map.put("number", "500100");
		map.put("uid", CarBoxApplication.getInstance().getCarDeviceID());

		if (keywords != null) {
			String encodeStr = HttpClient.URLEncode(keywords);
			map.put("keyword", encodeStr);
		}

		Message msg = new Message();
		ArrayList<CarModel> result = null;
		try {

			String responseStr = HttpClient.httpRequest(
					"http://www.market.example/lc_interface/interface.php", map,
					null);

			if (responseStr.equals("network_error")) {
				// 连接不上服务器
				msg.what = Constant.HANDLER_MARKET_ACCESS_FAILED;
				handler.sendMessage(msg);
			}else {
				MeLog.e(TAG, "==========responseStr: " + responseStr);// 返回数据在这
				JSONObject jsonObj = Parser.asJSONObject(responseStr);
				
				if(CString.isNullOrEmpty(jsonObj)) {
					MeLog.e(TAG, "response is null !!!");
					msg.what = Constant.HANDLER_MARKET_ACCESS_FAILED;
					handler.sendMessage(msg);
				}
				else {
					boolean resultCode = Parser.getBoolean("success", jsonObj);
					int count = Parser.getInt("count", jsonObj);
					JSONArray jsonArr = Parser.getJSONArray(jsonObj, "data");
					// A failure inside ParseModel, such as a non-numeric field, is caught below
					// and reported as a failed message with a null result.
					result = ParseModel(jsonArr);
					msg.what = resultCode ? Constant.HANDLER_MARKET_ACCESS_SUCCEED : Constant.HANDLER_MARKET_ACCESS_FAILED;
					handler.sendMessage(msg);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			msg.what = Constant.HANDLER_MARKET_ACCESS_FAILED;
			handler.sendMessage(msg);
		}

		MeLog.d(TAG, "progressDialog dismiss>>>>>>>>...");
		
		return result;
	}
	
	//解析车型详情
	public static ArrayList<CarModel> ParseModel(JSONArray array) {
		// Returns null for a null or empty array. jobj and jcar are read from the same index, so
		// both describe the same element. brand, id, name, version and year must all be decimal
		// integers, and filesize must be a decimal long.
		ArrayList<CarModel> update_list = null;
		if (array == null || array.length() == 0)
			return update_list;

		update_list = new ArrayList<CarModel>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject jobj = Parser.getJSONArrayData(array, i);

			String brandStr = Parser.getRawString("brand", jobj);
			// A non-numeric brand throws NumberFormatException and stops the whole parse; no
			// partial list is returned.
			int brand = Integer.parseInt(brandStr);
			String brandStringChinese = Parser.getRawString("brandStringChinese", jobj);
			String brandStringEnglish = Parser.getRawString("brandStringEnglish", jobj);

			JSONObject jcar = Parser.getJSONArrayData(array, i);
			String idStr = Parser.getRawString("id", jcar);
			int id	= Integer.parseInt(idStr);
			String nameStr = Parser.getRawString("name", jcar);
			// name is stored as an integer; the readable names come from the separate Chinese and
			// English string fields.
			int name	= Integer.parseInt(nameStr);
			String versionStr = Parser.getRawString("version", jcar);
			int version = Integer.parseInt(versionStr);
			String yearStr = Parser.getRawString("year", jcar);
			int year	= Integer.parseInt(yearStr);
			String nameStringChinese = Parser.getRawString("nameStringChinese", jcar);
			String nameStringEnglish = Parser.getRawString("nameStringEnglish", jcar);
			String filename = Parser.getRawString("filename", jcar);
			String fileurl = Parser.getRawString("fileurl", jcar);
			String sizeStr = Parser.getRawString("filesize", jcar);
			long size = Long.parseLong(sizeStr);
			
			CarModel vo = new CarModel();
			vo.carid = id;
			vo.brand = brand;
			vo.brandStringChinese = brandStringChinese;
			vo.brandStringEnglish = brandStringEnglish;
			vo.name = name;
			vo.nameStringChinese = nameStringChinese;
			vo.nameStringEnglish = nameStringEnglish;
			vo.fileVersion = version;
			vo.year = year;
			vo.filename = filename;
			vo.fileurl = fileurl;
			vo.filesize = size;
			
			update_list.add(vo);
		}

		return update_list;
	}
	
	// 音效
	public static ArrayList<CarModel> GetAudioInfo(Handler handler, String keywords) {
		// Same flow and handler precondition as GetModelInfo, but it uses a different request
		// number and ParseAudio, and logs through Log instead of MeLog.
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("key", "YOUR_API_KEY");
		map.put("number", "500200");
		map.put("uid", CarBoxApplication.getInstance().getCarDeviceID());

		if (keywords != null) {
			String encodeStr = HttpClient.URLEncode(keywords);
			map.put("keyword", encodeStr);
		}

		Message msg = new Message();
		ArrayList<CarModel> result = null;
		try {

			String responseStr = HttpClient.httpRequest(
					"http://www.market.example/lc_interface/interface.php", map,
					null);

			if (responseStr.equals("network_error")) {
				// 连接不上服务器
				msg.what = Constant.HANDLER_MARKET_ACCESS_FAILED;
				handler.sendMessage(msg);
			}else {
				Log.e(TAG, "==========responseStr: " + responseStr);// 返回数据在这
				JSONObject jsonObj = Parser.asJSONObject(responseStr);
				
				if(CString.isNullOrEmpty(jsonObj)) {
					Log.e(TAG, "response is null !!!");
					msg.what = Constant.HANDLER_MARKET_ACCESS_FAILED;
					handler.sendMessage(msg);
				}
				else {
					boolean resultCode = Parser.getBoolean("success", jsonObj);
					int count = Parser.getInt("count", jsonObj);
					JSONArray jsonArr = Parser.getJSONArray(jsonObj, "data");
					result = ParseAudio(jsonArr);
					msg.what = resultCode ? Constant.HANDLER_MARKET_ACCESS_SUCCEED : Constant.HANDLER_MARKET_ACCESS_FAILED;
					handler.sendMessage(msg);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			msg.what = Constant.HANDLER_MARKET_ACCESS_FAILED;
			handler.sendMessage(msg);
		}

		Log.d(TAG, "progressDialog dismiss>>>>>>>>...");
		
		return result;
	}
	
	/**
	 * Maps the same fields as ParseModel, all from a single object per element, and also fills
	 * soundName and configuration; null or empty input returns null.
	 */
	public static ArrayList<CarModel> ParseAudio(JSONArray array) {
		ArrayList<CarModel> update_list = null;
		if (array == null || array.length() == 0)
			return update_list;

		update_list = new ArrayList<CarModel>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject jobj = Parser.getJSONArrayData(array, i);

			String brandStr = Parser.getRawString("brand", jobj);
			int brand = Integer.parseInt(brandStr);
			String brandStringChinese = Parser.getRawString("brandStringChinese", jobj);
			String brandStringEnglish = Parser.getRawString("brandStringEnglish", jobj);

			String idStr = Parser.getRawString("id", jobj);
			int id	= Integer.parseInt(idStr);
			String nameStr = Parser.getRawString("name", jobj);
			int name	= Integer.parseInt(nameStr);
			String versionStr = Parser.getRawString("version", jobj);
			int version = Integer.parseInt(versionStr);
			String yearStr = Parser.getRawString("year", jobj);
			int year	= Integer.parseInt(yearStr);
			String nameStringChinese = Parser.getRawString("nameStringChinese", jobj);
			String nameStringEnglish = Parser.getRawString("nameStringEnglish", jobj);
			String filename = Parser.getRawString("filename", jobj);
			String fileurl = Parser.getRawString("fileurl", jobj);
			String sizeStr = Parser.getRawString("filesize", jobj);
			long size = Long.parseLong(sizeStr);
			// The server key is "soundName", which is stored in the CarModel field of the same
			// name.
			String audioName = Parser.getRawString("soundName", jobj);
			String configuration = Parser.getRawString("configuration", jobj);
			
			CarModel vo = new CarModel();
			vo.carid = id;
			vo.brand = brand;
			vo.brandStringChinese = brandStringChinese;
			vo.brandStringEnglish = brandStringEnglish;
			vo.name = name;
			vo.nameStringChinese = nameStringChinese;
			vo.nameStringEnglish = nameStringEnglish;
			vo.fileVersion = version;
			vo.year = year;
			vo.filename = filename;
			vo.fileurl = fileurl;
			vo.filesize = size;
			vo.soundName = audioName;
			vo.configuration = configuration;
			
			update_list.add(vo);
		}

		return update_list;
	}
}
