/*
 * Main car-box screen: it connects to the car unit, loads the car's app, system, model and audio
 * data, checks it against update stores, and shows the result in a fragment. Heavy work runs on
 * new threads that post their progress to mHandler, so the handler is where the stages meet. In
 * getCarInfo, the HIDE_PROGRESS message asks the download manager for server versions. That answer
 * comes back as GET_UPDATEVER_FINISH, which refreshes update status and prunes stale system zips.
 * Connect requests from the status button come back as RESULT_DEVICE_* messages, and a successful
 * connect starts the whole load again.
 */
package com.zenvarex.carbox.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.carbox.adapter.DrawerAdapter;
import com.zenvarex.carbox.fragment.FragmentPageCarbox;
import com.zenvarex.carbox.fragment.FragmentSystemDetail;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.FileHelper;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.utils.Tools;
import com.zenvarex.carbox.utils.Utils;
import com.zenvarex.carbox.vo.CarInfo;
import com.zenvarex.carbox.vo.PackageVO;
import com.zenvarex.carbox.vo.UpdateVO;
import com.zenvarex.carboxlink.R;

import java.io.File;
import java.util.ArrayList;

public class MyCarboxActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,FragmentPageCarbox.FCarboxClickListener {
	private static final String TAG = "MyCarboxActivity";

	private Context mContext = null;

	/**
	 * Two download-list pages of the same fragment type; mfragmentID says which one is on screen
	 * and so which receives refreshes and download clicks.
	 */
	private FragmentPageCarbox mfragmentMap = null;
	private FragmentPageCarbox mfragmentCarbox = null;
	private FragmentSystemDetail mfragmentSysUpdate = null;  // OS update detail menu
	private FragmentSystemDetail mfragmentCarUpdate = null;  // Car info update datail menu
	
	private MyDownloadManager mDownloadManager = null;
	
	/**
	 * Holds one of the Constant.FRAGMENT_ID_* values; init sets it to the app page and the map
	 * button switches it to the map page.
	 */
	private int mfragmentID = 0;
	
	private CarBoxApplication mApp = null;

	private MyCarbox mCar = null;
	private AccessMeixing mMeixing = null;

	private ArrayList<PackageVO> mMapInfoList = null;
	private ArrayList<PackageVO> mAppInfoList = null;
	
	private LinearLayout progressBar;
	private Button mConnStatus = null;
	private TextView mBtnPopmenu = null;
	private TextView mBtnMap = null;
	private PopMenu mPopmenu = null;
	private Button mSettings = null;
	
	private SharedPreferences mPreferences;
    private DrawerLayout mDrawerLayout = null;
    private ListView mDrawerLv = null;
	
	/**
	 * Worker threads report here; each case runs on the handler's thread, so touching views is
	 * safe in every branch.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.HANDLER_SHOW_CARSYS_INFO:   //显示升级文件，显示到界面上
				if (mfragmentCarbox!=null) {
					mfragmentCarbox.displayCarInfo();
				}
			break;
			case Constant.HANDLER_NETWORK_ERROR:  //网络不通
				showShortToast(getString(R.string.network_error));
				// Drops any further queued copies of the same message, so a burst of reports
				// produces one toast or one state change.
				removeMessages(Constant.HANDLER_NETWORK_ERROR);
			break;
			case Constant.HANDLER_UPDATE_FINISH:  //推送服务器请求完成
				Tools.showLongToast(getApplicationContext(),"===check update finish===");
				removeMessages(Constant.HANDLER_UPDATE_FINISH);
			break;
			case Constant.HANDLER_GET_UPDATEVER_FINISH:  //请求版本更新信息结束, 如果有更新要显示
				// Second half of a load: the server versions requested on HIDE_PROGRESS have
				// arrived, so each detail fragment redraws its download state and old zips are
				// checked against the fresh list.
				mDownloadManager.setUpdateStatu();
				mfragmentCarbox.setUpdateStatu(mDownloadManager.getServerUpdateVer(),isNetworkAvailable(mContext));
				if (null != mfragmentSysUpdate) 
					mfragmentSysUpdate.setDownloadStatus();
				if (null != mfragmentCarUpdate)
					mfragmentCarUpdate.setDownloadStatus();
				deleteOldPackage();
			break;
			case Constant.HANDLER_SHOW_PROGRESS:
				progressBar.setVisibility(View.VISIBLE);
				removeMessages(Constant.HANDLER_SHOW_PROGRESS);
			break;
			case Constant.HANDLER_HIDE_PROGRESS:   //请求车机信息数据返回OK
				progressBar.setVisibility(View.GONE);
				if (mDownloadManager!=null) {
					// Progress hiding marks the end of getCarInfo's thread; only now are car
					// versions known, so the server version query is chained from here.
					mDownloadManager.getUpdateVer(mHandler);
				}
				removeMessages(Constant.HANDLER_HIDE_PROGRESS);
			break;
			case Constant.RESULT_DEVICE_DISCONNECT:   //连接车机失败
				showShortToast(getString(R.string.connect_car_err));
				mCar.setConnStatus(MyCarbox.STATUS_DISCONNECT);
				ConnectStatus.setBackgroundResource(R.drawable.disconnect);
				removeMessages(Constant.RESULT_DEVICE_DISCONNECT);
				break;
			case Constant.RESULT_DEVICE_CONNECTED:   //连接车机成功
				mCar.setConnStatus(MyCarbox.STATUS_CONNECTED);
				mApp.startSendAlive();		
				mCar.setBoundValue(true);
				ConnectStatus.setBackgroundResource(R.drawable.connect);
				// The "never_connect" flag defaults to true and is written false on the first
				// successful connection; later connections leave it unchanged.
				mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
				if (mPreferences.getBoolean("never_connect", true))
				{
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putBoolean("never_connect", false);
					editor.commit();
				}
				// Each successful connect reloads all car data through the same background path
				// used at startup.
				getCarInfo();
				removeMessages(Constant.RESULT_DEVICE_CONNECTED);
				break;
			}
			
		};
	};
	//刷新当前页面的显示
	Runnable mUpdateThread = new Runnable(){
		public void run() {
			if(mfragmentID==Constant.FRAGMENT_ID_MAP){
				mfragmentMap.notifyChanged();
			} else if (mfragmentID == Constant.FRAGMENT_ID_APP) {
				mfragmentCarbox.notifyChanged();
			} else if (mfragmentID == Constant.FRAGEMNT_ID_SYS) { //系统显示版本
				
			}
		}
		
	};
	//按钮按下并释放回调接口,立即下载按钮和更新按钮
	View.OnClickListener downloadClicklistener = new View.OnClickListener() {
		Button btn = null;
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btdownload:
				btn = (Button)v;
				// The button's tag carries the item to download, and its type depends on the page:
				// AccessMeixing.MapInfo on the map page, PackageVO on the app page.
				if (mfragmentID==Constant.FRAGMENT_ID_MAP) { //地图更新
					AccessMeixing.MapInfo map = (AccessMeixing.MapInfo)btn.getTag();
					if (map!=null) {
						doDownloadMapUpdate(map);
					}
				} else if (mfragmentID == Constant.FRAGMENT_ID_APP) { //应用更新
					PackageVO vo = (PackageVO)btn.getTag();
					doDownloadAppUpdate(vo);
				}
			}
			
			
		}
	};
	
	//按钮按下并释放回调接口,下载按钮
	FragmentSystemDetail.FSystemDetailListener mSysDownloadListener = new FragmentSystemDetail.FSystemDetailListener() {
		@Override
		public void onFSystemClick(View v) {
			switch (v.getId()) {
			case R.id.btn_system_download:
				// Both detail listeners hand the latest server update version from the download
				// manager to their own fragment, so the download uses whatever the last version
				// query returned.
				mfragmentSysUpdate.btnDownloadPro(mDownloadManager.getServerUpdateVer());
				break;
			}	
		}
	};
	
	//按钮按下并释放回调接口,下载按钮
	FragmentSystemDetail.FSystemDetailListener mCarinfoDownloadListener = new FragmentSystemDetail.FSystemDetailListener() {
		@Override
		public void onFSystemClick(View v) {
			switch (v.getId()) {
			case R.id.btn_system_download:
				mfragmentCarUpdate.btnDownloadPro(mDownloadManager.getServerUpdateVer());
				break;
			}	
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		MeLog.d(TAG, "onResume()");
		// Returning from the help or about screen leaves the drawer open otherwise.
		if (mDrawerLayout.isDrawerOpen(mDrawerLv))
		{
			mDrawerLayout.closeDrawer(mDrawerLv);
		}
		
		// Flags on the shared MyCarbox ask for a list reload; they are cleared here so one
		// addition causes one refresh.
		if (mCar.mIsAppAdded || mCar.mIsModelAdded)
		{
			refreshCarAppList();
			mCar.mIsAppAdded = false;
			mCar.mIsModelAdded = false;
		}
		
		if (mCar.bConnectedCar())
		{
			ConnectStatus.setBackgroundResource(R.drawable.connect);
		} else
		{
			ConnectStatus.setBackgroundResource(R.drawable.disconnect);
		}
	}
	
	@Override
	public void onFCarboxClick(View v) {
		
	}
	
	public void setUpdateStatu(CarInfo info){
		if (info!=null) {
			String mCurrVer = info.sysVer;
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_setting:
			// Opens the left drawer, whose item clicks are handled in onItemClick.
			mDrawerLayout.openDrawer(Gravity.LEFT);
			break;
		case R.id.btnMap:
			MeLog.d("CARBOX", "=== user click map key");
			setSubtitleClickStyle(R.id.btnMap);
			mfragmentID = Constant.FRAGMENT_ID_MAP;
			getFragmentManager().beginTransaction().replace(R.id.layoutMycarbox,mfragmentMap).commit();
			break;
		case R.id.ConStatu:
			MeLog.d(TAG, "=== begin to connect car");
			// Connection happens asynchronously; its outcome arrives as RESULT_DEVICE_CONNECTED or
			// RESULT_DEVICE_DISCONNECT on mHandler.
			mCar.toConnectCar(mHandler);
			break;

		}	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateWithCustomHeader(savedInstanceState, R.layout.my_carbox);
		mContext = this;
		init();
	}

	private void init(){
		// MyCarbox, AccessMeixing and the download manager come from the application object, so
		// their state outlives this activity; bLaunchMyCar stays true until onDestroy.
		mApp = (CarBoxApplication) getApplication();
		mApp.bLaunchMyCar = true;
		mCar = mApp.getMyCarbox();
		mMeixing = mApp.getMeixing();
		mDownloadManager = mApp.getDownloadManager();
		mMapInfoList = new ArrayList<PackageVO>();
		mAppInfoList = new ArrayList<PackageVO>();
		setSubtitleClickStyle(R.id.btnMap);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		String[] itemList = mContext.getResources().getStringArray(R.array.drawer_item);
		DrawerAdapter mDrawerAdapter = new DrawerAdapter(mContext,
				itemList);
		mDrawerLv = (ListView) findViewById(R.id.left_drawer);
		mDrawerLv.setAdapter(mDrawerAdapter);
		mDrawerLv.setOnItemClickListener(this);
		
	
		progressBar = (LinearLayout)findViewById(R.id.layoutProgress);
		subtitleMap.setOnClickListener(this);
		subtitleReturn.setOnClickListener(this);
		// The app page is the starting page, so the first toUpdateDisplay fills mfragmentCarbox
		// with apps, models and the system version.
		mfragmentID = Constant.FRAGMENT_ID_APP;

		
		//Fragment创建
		mfragmentCarbox = new FragmentPageCarbox();
		mfragmentCarbox.setContext(mContext,mCar,mHandler,mDownloadManager);
		mPopmenu = new PopMenu(mContext); //创建menu菜单
		mSettings = (Button)findViewById(R.id.btn_setting);
		mSettings.setOnClickListener(this);
		mBtnMap = (TextView)findViewById(R.id.btnMap);
		mBtnMap.setVisibility(View.GONE);
		mConnStatus = (Button)findViewById(R.id.ConStatu);
		mConnStatus.setOnClickListener(this);
		
		// Must run before getCarInfo, because that thread's HIDE_PROGRESS message makes the
		// handler call mDownloadManager.getUpdateVer.
		mDownloadManager.setContext(mContext,mHandler,mCar);
		getCarInfo();
		
        //初始显示
		mAppName.setVisibility(View.VISIBLE);
		subtitleReturn.setVisibility(View.GONE);
		getFragmentManager().beginTransaction().add(R.id.layoutMycarbox, mfragmentCarbox).commit();  //默认先显示车机应用
		setHandler(mHandler);//设置Subtitle的Fragment Report Handler
		
		if (mCar.bConnectedCar())
		{
			ConnectStatus.setBackgroundResource(R.drawable.connect);
		} else
		{
			ConnectStatus.setBackgroundResource(R.drawable.disconnect);
		}
	}

	/**
	 * Called from worker threads: it pushes the car's lists into the page named by mfragmentID,
	 * then posts mUpdateThread so the page redraws on the handler's thread.
	 */
	private void toUpdateDisplay(){ //显示出来
		if(mfragmentID==Constant.FRAGMENT_ID_MAP){// 地图页
			toDisplayMap();
		} else if (mfragmentID == Constant.FRAGMENT_ID_APP) {
			toDisplayApp();
			// The app page also shows the system version, so both setters target mfragmentCarbox.
			toDisplaySys();
		}else if( mfragmentID == Constant.FRAGEMNT_ID_SYS) {
		}else
			MeLog.d(TAG,"===can't recognize fragment ID===");
		if (mHandler!=null) {
			mHandler.post(mUpdateThread);
		}
	}
	
	private void toDisplayMap(){  // 设置地图数据源
		if (mCar!=null) mfragmentMap.setDataSource(mCar.getMapList());
	}
	
	private void toDisplayApp(){ 
		if (mCar!=null) {
			mfragmentCarbox.setDataSource(mCar.getAppList());
			mfragmentCarbox.setModelSource(mCar.getModelList());
		}
	}
	
	private void toDisplaySys(){ 
		if (mCar!=null) {
			mfragmentCarbox.setCarSystemVersion(mCar.getCarInfo());
			// Car info is set first; the message then makes the fragment display it on the
			// handler's thread.
			mHandler.sendEmptyMessage(Constant.HANDLER_SHOW_CARSYS_INFO);
		}
	}
	
	private void getCarInfo(){ //此时需要转圈显示(网络问题)
		Runnable r = new Runnable() {
			// Steps run strictly in order on one worker thread: lists are cleared before refilling
			// so stale entries cannot survive, and the comparisons need the fresh lists. When no
			// car is connected, readProfile supplies locally saved data instead.
			public void run() {
				//1, 加载网络顺圈图标显示
				mHandler.sendEmptyMessage(Constant.HANDLER_SHOW_PROGRESS);
				
				//2, 清空车机数据列表
				mCar.clearMapList();
				mCar.clearAppList();
				mCar.clearModelList();
				mCar.clearAudiolList();
				
				//3, 获取车机上的应用、系统、模型和音频信息, 未连接时读取本地配置
				if(mCar.bConnectedCar())
				{
					mCar.GetAppVersionInfo();
					mCar.GetSysVersionInfo();
					mCar.GetModelInfo();
					mCar.GetAudioInfo();
					mCar.setBoundValue(true);
				}else{
					mCar.readProfile();					
				}
				
				//4, 检查地图的更新信息
				if(mCar.mConnectedMeixing){
					mCar.comparePackageWithStore();
				}
			    
			    //5, 检查应用的更新信息
				mCar.compareAppWithStore();

			    //6, 发送可用更新数量广播
			    sendUpdateNum();
				//7, 通知更新显示界面
				toUpdateDisplay();
			    //8, 去掉网络顺圈图标显示
				mHandler.sendEmptyMessage(Constant.HANDLER_HIDE_PROGRESS);
			}
		};
		new Thread(r).start();
	}
	

	//删除已经有的没用的包
	public void deleteOldPackage(){
		Runnable r = new Runnable() {
			@Override
			public void run() {
				int availCount = 0;
				ArrayList<UpdateVO> availUpdateList = mDownloadManager.getAvailableUpdates();
				if (availUpdateList != null && availUpdateList.size() > 0)
					availCount = availUpdateList.size();
				MeLog.d(TAG, "YZH-- availCount: " + availCount);
				File sysFolder = new File(Constant.FILE_SYSTEM_PATH);
				if (sysFolder.exists() && sysFolder.isDirectory()) {
					File[] sysFiles = sysFolder.listFiles();
					if (sysFiles != null && sysFiles.length > 0) {
						for (int i = 0; i < sysFiles.length; i++) {
							File temp = sysFiles[i];
							if (temp.getName().endsWith(".zip")) {
								CarInfo carinfo = FileHelper.checkZipVersion(temp);
								if (carinfo != null) { //判断是否有更新或者是否需要删除
									boolean isFind = false;
									// One match is enough to keep the file; the loop keeps going
									// but isFind only ever turns true.
									for (int h = 0; h < availCount; h++) {
										UpdateVO availUpdate = availUpdateList.get(h);
										MeLog.d(TAG, "YZH-- availUpdate: " + h);
										MeLog.d(TAG, "YZH-- type: " + availUpdate.type + " ,name:" + availUpdate.verName
												+ " version:" + availUpdate.verNumber);
										if (availUpdate == null)
											continue;
										if (carinfo.sysName != null && !carinfo.sysName.equals("")
												&& availUpdate.type == Constant.UPDATE_TYPE_SYS
												&& availUpdate.verName != null
												&& !availUpdate.verName.equals("")
												&& availUpdate.verName.equals(carinfo.sysName)
												&& Utils.comparaVersion(availUpdate.verNumber, carinfo.sysVer) == 0) {
											MeLog.d(TAG, "YZH-- find 1");
											isFind = true;
										}
										if (carinfo.carName != null && !carinfo.carName.equals("")
												&& availUpdate.type == Constant.UPDATE_TYPE_CAR
												&& availUpdate.verName != null
												&& !availUpdate.verName.equals("")
												&& availUpdate.verName.equals(carinfo.carName)
												&& Utils.comparaVersion(availUpdate.verNumber, carinfo.carVer) == 0) {
											MeLog.d(TAG, "YZH-- find 2");
											isFind = true;
										}
									}
									if (!isFind) {
										MeLog.d(TAG,"YZH-- delete file: " + temp.getAbsolutePath());
										temp.delete();
									}
								}
							}
						}
				    }						
				}
			}
		};
		new Thread(r).start();
	}
	
    //刷新车机上的应用列表
	public void refreshCarAppList(){
		Runnable r = new Runnable()
		{
			@Override
			public void run() 
			{
				if (mCar.bConnectedCar()) {
					mCar.clearAppList();
					mCar.GetAppVersionInfo();
					mCar.clearModelList();
					mCar.GetModelInfo();
					mCar.clearAudiolList();
					mCar.GetAudioInfo();
				}
				
				toUpdateDisplay();
			}
		};
		new Thread(r).start();
	}
	
	/**
	 * Broadcasts MyCarbox's count of available updates under TableBaseActivity.UPDATE_NUMS with
	 * the extra "count".
	 */
	private void sendUpdateNum(){
		MeLog.d(TAG,"=== send available update nume: "+mCar.getUpdateNum());
		final Intent intent=new Intent();
		intent.setAction(TableBaseActivity.UPDATE_NUMS);
		intent.putExtra("count",mCar.getUpdateNum());
		sendBroadcast(intent);
	}
	
	/**
	 * A null package is logged and ignored. Otherwise the download runs on a worker thread
	 * reporting to mHandler, and the app's full name is then mapped to its nick name in the
	 * application object.
	 */
	private void doDownloadAppUpdate(final PackageVO app){
		if (app==null) {
			MeLog.e(TAG,"===app is not valid===");
			return;
		}
		
		Runnable r = new Runnable() {
			public void run() {
				AccessMarket.DownloadApp(mHandler,app);
				mApp.setPackageMap(app.getFullName(), app.getNickName());				
			}
		};
		new Thread(r).start();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApp.bLaunchMyCar = false;
	};
	
	/**
	 * Requests are rejected when the low byte of datakind is zero. Each entry in AccessMeixing's
	 * update list whose subtype shares a bit with datakind is requested. For example, datakind
	 * 0x03 matches an entry of subtype 0x02 but not one of 0x04. An entry with no previous version
	 * gets full base data; any other gets a diff from its previous to its current version.
	 */
	private void doDownloadMapUpdate(final AccessMeixing.MapInfo map){
		if ((map.datakind & 0x00FF)==0) {
			MeLog.e(TAG,"===data kind is not valid===");
			return;
		}
		
		Runnable r = new Runnable() {
			public void run() {
				//1, get all need update list with the specific data type
				int totalsize = 0;
				PackageVO vo = null;
				ArrayList<PackageVO> list = new ArrayList<PackageVO>();
				
				for (int i=0;i<mMeixing.getUpdateList().size();i++) {
					vo = mMeixing.getUpdateList().get(i);
					if ((vo.getSubType() & map.datakind)!=0x00) {
						list.add(vo);
						totalsize += vo.getSize();
					}
				}

				// Nothing to request when no entry matched the data kind.
				if (list.size()==0) {
					return;
				}
				
				//2, download all the list
				AccessMeixing.MapUpdate updateInfo;
				for (int j=0;j<list.size();j++) {
					vo = list.get(j);
					updateInfo = new AccessMeixing.MapUpdate();
					updateInfo.softVer = vo.getFullName();
					updateInfo.datakind = vo.getSubType();
					updateInfo.dstDbVer = vo.getCurrVersion();
					updateInfo.preDbVer = vo.getPreVersion();
					if (vo.getPreVersion()==null) { //首次下载或者不能增量下载
						AccessMeixing.GetMapBaseData(mHandler,updateInfo);
					} else {
						AccessMeixing.GetMapDiffData(mHandler, updateInfo);
					}
				}
			
			}
		};
		new Thread(r).start();
	}
	
	/*
	 * 获取网络信息，返回true表示网络可用，false表示网络不可用
	 */
	private boolean isNetworkAvailable(Context context) {
		boolean bgoodNet = false;
		
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);// 获取网络服务
		NetworkInfo netInfo1 = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);// 获取移动网络信息
		NetworkInfo netInfo2 = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);// 获取WIFI网络信息
		if ((netInfo1 != null && netInfo1.isConnected()) || (netInfo2 != null && netInfo2.isConnected())){
				WifiManager  wifiManager  = ( WifiManager ) context.getSystemService(Context. WIFI_SERVICE ) ;
				WifiInfo nWifiInfo = wifiManager.getConnectionInfo();
				String  nWfiiId  =  null;
				if(nWifiInfo !=  null)  
				{
					nWfiiId = nWifiInfo.getSSID();
				}
				
    		    MeLog.d(TAG,"wifiId = " + nWfiiId);
    		    
                if (nWfiiId != null && !nWfiiId.contains("CarboxAP"))
                {
                	bgoodNet = true;
                } else
                {
                	bgoodNet = false;
                }
                return bgoodNet;
			}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		if (1 == position)
		{
			intent.setClass(mContext, HelpActivtity.class);		
		} else if (4 == position)
		{
			intent.setClass(mContext, AboutActivity.class);
		} else
		{
			mDrawerLayout.closeDrawers();
			return;
		}
		startActivity(intent);
		mDrawerLayout.closeDrawer(mDrawerLv);	
	}

}
