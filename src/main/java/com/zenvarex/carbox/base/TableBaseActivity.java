/*
 * Runs the main screen, which swaps three fragments in one container from a bottom tab bar and
 * tracks the link to the car unit. onCreate wires the views, registers a receiver for update-count
 * broadcasts, and starts a version check and a first car-info load, each on its own worker thread.
 * Worker threads report back only through mHandler, whose cases show or hide progress, flip the
 * connection icon, refresh the car fragment and, once update versions arrive, delete stale zip
 * packages. The car object, download manager and preferences are shared by the fragments, the
 * threads and the handler. Connecting may first join a Wi-Fi access point whose SSID contains
 * "CarboxAP", polling until it becomes current.
 */
package com.zenvarex.carbox.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.zenvarex.carbox.customWidget.CustomEditText;
import com.zenvarex.carbox.fragment.FragmentPageCarbox;
import com.zenvarex.carbox.http.HttpClient;
import com.zenvarex.carbox.utils.CString;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.FileHelper;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.utils.Parser;
import com.zenvarex.carbox.utils.Tools;
import com.zenvarex.carbox.utils.Utils;
import com.zenvarex.carbox.vo.CarInfo;
import com.zenvarex.carbox.vo.UpdateVO;
import com.zenvarex.carboxlink.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TableBaseActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener {
	private final static String TAG = "BaseActivity";
	private Context mContext = null;
	/**
	 * Broadcast action whose int extra "count" carries the number of available updates; sent by
	 * sendUpdateNum and also heard by this activity's own receiver.
	 */
	public static String UPDATE_NUMS ="com.zenvarex.store.UPDATE_NUMS";
	public static String STORE_LAUNCHER ="com.zenvarex.store.STORE_LAUNCHER";
	private DrawerLayout mDrawerLayout;
	/**
	 * Written on the CheckVersion worker thread before it sends message 145, then read by the
	 * handler's dialog and by the defer button.
	 */
	String lastestVersion = ""; 
	private Button mConnStatus = null;
	private TextView mAppName = null;
	private CustomEditText mEditText = null;
	private TextView mCancelTv = null;
	private CarBoxApplication mApp = null;
	private MyCarbox mCar = null;
	private LinearLayout progressBar;
	private SharedPreferences mPreferences;

	private Button mBtnSetting;
	private LinearLayout mTab1,mTab2,mTab3;
	private ImageView mMyCarImg,mMarketImg,mMyDownloadImg;
	private TextView mMyCarTv,mMarketTv,mMyDownloadTv,subtitleReturn,tvTab3_num;

 	private FragmentPageCarbox mfragmentCarbox = null;
 	private ZenvaRexMarketActivity mfragmentMarket = null;
 	private MyDownloadManager mDownloadManager = null;
 	private MyDownloadActivity mFragmentMyDownload = null;
 	
 	BroadcastReceiver receiver;
	/**
	 * Hint text put back on the search box whenever it loses focus; replaced through
	 * setSearchContext.
	 */
	private String mEditTextContent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		onCreateWithCustomHeader(savedInstanceState,R.layout.main);
		// These must be set before initView, which hands mContext, mCar and mDownloadManager to
		// the fragments.
		mApp = (CarBoxApplication) getApplication();
		mCar = mApp.getMyCarbox();
		mDownloadManager = mApp.getDownloadManager();
		mContext = this;
		initView();
		initEvents();
		// CheckVersion below reads mPreferences on this thread, so this assignment has to come
		// first.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		//===== 初始化 receiver
		receiver = new BroadcastReceiver(){
			// Only UPDATE_NUMS is handled; the count goes to updateNum.
			public void onReceive(Context context,Intent intent){
				MeLog.d(TAG, "=== receive update number intent action: "+intent.getAction());
				if(UPDATE_NUMS.equals(intent.getAction())){
					int count = intent.getExtras().getInt("count");
					updateNum(count);
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UPDATE_NUMS);
		registerReceiver(receiver, intentFilter);
		//检测版本
		CheckVersion(String.valueOf(getVersionCode()));
		// Passes this activity's handler so download manager results go through the same switch as
		// everything else.
		mDownloadManager.setContext(mContext,mHandler,mCar);
		/*从车机获取数据*/ 
		getCarInfo();
		setHandler(mHandler);
		if(mCar.bConnectedCar()){
			mConnStatus.setBackgroundResource(R.drawable.connect);
		} else {
			mConnStatus.setBackgroundResource(R.drawable.disconnect);
		}
	}
	private void initView(){
		progressBar = (LinearLayout) findViewById(R.id.layoutProgress);		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);		
		mDrawerLayout.setScrimColor(android.R.color.transparent);
		subtitleReturn = (TextView) findViewById(R.id.btnReturn);
		subtitleReturn.setVisibility(View.GONE);
		mBtnSetting = (Button) findViewById(R.id.btn_setting);
		mBtnSetting.setOnClickListener(this);
		mTab1 = (LinearLayout) findViewById(R.id.tab1);
		mTab1.setOnClickListener(this);
		mTab2 = (LinearLayout) findViewById(R.id.tab2);
		mTab2.setOnClickListener(this);
		mTab3 = (LinearLayout) findViewById(R.id.tab3);
		mTab3.setOnClickListener(this);
		//浏览 
		mMyCarImg = (ImageView) findViewById(R.id.mycar_img);
		mMyCarTv = (TextView) findViewById(R.id.mycar_tv);
		//应用市场
		mMarketImg = (ImageView) findViewById(R.id.market_img);
		mMarketTv = (TextView) findViewById(R.id.market_tv);
		//应用下载
		mMyDownloadImg = (ImageView) findViewById(R.id.mydownload_img);
		mMyDownloadTv = (TextView) findViewById(R.id.mydownload_tv);
		
		// Tab one starts highlighted, matching the car fragment, which is the only one attached at
		// start.
		mMyCarImg.setImageResource(R.drawable.foot_home_bg_on);
		mConnStatus = (Button)findViewById(R.id.ConStatu);
		mConnStatus.setOnClickListener(this);
		mAppName = (TextView)findViewById(R.id.textView1);
		mEditText = (CustomEditText)findViewById(R.id.search);
		mCancelTv = (TextView)findViewById(R.id.cancel);
		mCancelTv.setOnClickListener(this);
		mEditTextContent = mContext.getResources().getString(R.string.search_app);
		setSearchContext(mEditTextContent);
	    Drawable drawable1 = getResources().getDrawable(R.drawable.search);
	    // setCompoundDrawables draws the icon only within the bounds set here, so the search icon
	    // is fixed at 40 by 40 pixels.
	    drawable1.setBounds(0, 0, 40, 40);
	    mEditText.setCompoundDrawables(drawable1,null,null,null);
	    //车机连接【应用浏览】
     	mfragmentCarbox = new FragmentPageCarbox();
		mfragmentCarbox.setContext(mContext, mCar, mHandler,mDownloadManager);
		// Market and download fragments are added to this same container lazily, the first time
		// their tab is chosen.
		getFragmentManager().beginTransaction().add(R.id.mycar_content, mfragmentCarbox).commit();
		//商城
		mfragmentMarket = new ZenvaRexMarketActivity();
		//下载管理
		mFragmentMyDownload = new MyDownloadActivity();
		mFragmentMyDownload.setContext(mContext, mCar, mApp, mDownloadManager);
	}
	
	private void initEvents() {
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Child 0 of the drawer layout is the main content; it shrinks and slides right as
				// the menu grows and fades in.
				View mContent = mDrawerLayout.getChildAt(0);
                View mMenu = drawerView;
                // scale runs from 1 when closed to 0 when open. At slideOffset 0.5: content scale
                // 0.9, menu scale 0.85, menu alpha 0.8, content shifted by half the menu width.
                // Fully open gives 0.8, 1, 1 and a full-width shift.
                float scale = 1 - slideOffset;
                
                float rightScale = 0.8f + scale * 0.2f;
                float leftScale = 1 - 0.3f * scale;
 
                ViewHelper.setScaleX(mMenu, leftScale);
                ViewHelper.setScaleY(mMenu, leftScale);
                ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
                ViewHelper.setTranslationX(mContent,
                        mMenu.getMeasuredWidth() * (1 - scale));
                // Pivot at the left edge and vertical middle, so the content shrinks toward its
                // left side.
                ViewHelper.setPivotX(mContent, 0);
                ViewHelper.setPivotY(mContent,
                        mContent.getMeasuredHeight() / 2);
                mContent.invalidate();
                ViewHelper.setScaleX(mContent, rightScale);
                ViewHelper.setScaleY(mContent, rightScale);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}

			@Override
			public void onDrawerClosed(View drawerView) {
			}
		});
        
	}
    /**
     * Only logs the count. Its callers are the receiver, which also hears this activity's own
     * sendUpdateNum broadcasts.
     */
    private void updateNum(int count) {
    	MeLog.d(TAG, "=== update number: " + count);
	}
	/*不保存 Activity 状态*/
    @Override
    protected void onSaveInstanceState(Bundle outState) {   
    } 
	@Override
	protected void onResume() {
		super.onResume();
		MeLog.d(TAG, "onResume()");
		
		// The flags mean apps or models changed elsewhere. They are cleared after the refresh
		// thread starts, so each change triggers one reload.
		if(mCar.mIsAppAdded || mCar.mIsModelAdded){
			refreshCarAppList();
			mCar.mIsAppAdded = false;
			mCar.mIsModelAdded = false;
		}
		
		if(mCar.bConnectedCar()){
			ConnectStatus.setBackgroundResource(R.drawable.connect);
		} else {
			ConnectStatus.setBackgroundResource(R.drawable.disconnect);
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
    @Override
    protected void onDestroy() {
    	MeLog.e(TAG, "onDestroy");
    	// Pairs with registerReceiver in onCreate.
    	unregisterReceiver(receiver);
		// This local shadows the field. Destroying the activity always drops the car link and
		// resets the download manager.
		CarBoxApplication mApp = (CarBoxApplication) getApplication();
		
		if(mApp!=null){
			MyCarbox car = mApp.getMyCarbox();
			if(car!=null)
				car.disconnectWithCar();
			MyDownloadManager downloadMgt = mApp.getDownloadManager();
			if(downloadMgt!=null)
				downloadMgt.ResetMyDownloadManager();
		}
        super.onDestroy();
    }
	/**
	 * Built during activity construction on the main thread, so handleMessage runs there. Worker
	 * threads touch the UI only by sending it messages.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case Constant.RESULT_DEVICE_DISCONNECT:		//连接失败
				showShortToast(getString(R.string.connect_car_err));
				mCar.setConnStatus(MyCarbox.STATUS_DISCONNECT);
				mfragmentCarbox.displayConnectShot();
				ConnectStatus.setBackgroundResource(R.drawable.disconnect);
				// Drops any queued copies of this code, so a burst of identical results shows one
				// toast; the other cases do the same.
				this.removeMessages(Constant.RESULT_DEVICE_DISCONNECT);
				break;
			case Constant.RESULT_DEVICE_CONNECTED:		//CHANGE CONN STATUS
				mCar.setConnStatus(MyCarbox.STATUS_CONNECTED);
				mApp.startSendAlive();
				mCar.setBoundValue(true);
				ConnectStatus.setBackgroundResource(R.drawable.connect);
				mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
				// First-connection flag: it defaults to true and is cleared once, on the first
				// successful connection.
				if(mPreferences.getBoolean("never_connect", true)){
					SharedPreferences.Editor editor = mPreferences.edit();//获取编辑器
					editor.putBoolean("never_connect", false);
					editor.commit();//提交修改
				}
				// Reloads all car data now that live queries are possible.
				getCarInfo();
				this.removeMessages(Constant.RESULT_DEVICE_CONNECTED);
				break;
			case Constant.HANDLER_SHOW_CARSYS_INFO:		//UPDATE APP LIST
				if(mfragmentCarbox != null){
					mfragmentCarbox.displayCarInfo();
					mfragmentCarbox.displayConnectShot();
				}
				break;
				
			case Constant.HANDLER_NETWORK_ERROR:	//网络连接失败
				showShortToast(getString(R.string.network_error));
				this.removeMessages(Constant.HANDLER_NETWORK_ERROR);
				break;
				
			case Constant.HANDLER_GET_UPDATEVER_FINISH:		//刷新显示栏
				mDownloadManager.setUpdateStatu();
				// isNetworkAvailable is true only for a network that is not the car's access
				// point.
				mfragmentCarbox.setUpdateStatu(mDownloadManager.getServerUpdateVer(),isNetworkAvailable(mContext));
					// Runs after update versions are known, because it keeps only zips that match
					// an available update.
					deleteOldPackage();
				break;		
			case Constant.HANDLER_UPDATE_FINISH: 
				Tools.showLongToast(getApplicationContext(), "===check update finish===");
				this.removeMessages(Constant.HANDLER_UPDATE_FINISH);
				break;
			case Constant.HANDLER_SHOW_PROGRESS:	// start to search carinfo
				progressBar.setVisibility(View.VISIBLE);
				mfragmentCarbox.displayConnect();
				this.removeMessages(Constant.HANDLER_SHOW_PROGRESS);
				break;
			case Constant.HANDLER_HIDE_PROGRESS:	// start to compare carinfo
				progressBar.setVisibility(View.GONE);
				if(mDownloadManager!=null){
					// getUpdateVer is called only once car info is loaded and compared, at the end
					// of getCarInfo.
					mDownloadManager.getUpdateVer(mHandler);
				}
				this.removeMessages(Constant.HANDLER_HIDE_PROGRESS);
				break;
			// Sent by CheckVersion when the newer version should be offered.
			case 145:	// 提示新版本
				dialogUpdate(lastestVersion);
				this.removeMessages(145);
				break;
				default:
					break;
			}
		}
	};
	
	
	/**
	 * 获取车机信息
	 */
	private void getCarInfo() {
		// All four lists are cleared before refilling. A connected car is queried live; otherwise
		// mCar.readProfile is the source. Progress shows first, and HIDE_PROGRESS at the end
		// triggers the update-version fetch.
		Runnable r = new Runnable() {
			public void run() {
				mHandler.sendEmptyMessage(Constant.HANDLER_SHOW_PROGRESS);
				mCar.clearMapList();
				mCar.clearAppList();
				mCar.clearModelList();
				mCar.clearAudiolList();
				
				if(mCar.bConnectedCar()){
					mCar.GetAppVersionInfo();
					mCar.GetSysVersionInfo();
					mCar.GetModelInfo();
					mCar.GetAudioInfo();
					mCar.setBoundValue(true);
				} else {
					mCar.readProfile();
				}
				
				// 与商城比对
				if(mCar.mConnectedMeixing){
					mCar.comparePackageWithStore();
				}
				mCar.compareAppWithStore();
				
				// The count is broadcast after the store comparison that produces it.
				sendUpdateNum();
				
				//显示更新列表
				toUpdateDisplay();
				mHandler.sendEmptyMessage(Constant.HANDLER_HIDE_PROGRESS);
				
			}
		};
		new Thread(r).start();
	}

	/*** 
	 * @description 刷新获取车机信息
	 * 
	 */
	
	public void refreshCarAppList() {
		// Reloads only the app, model and audio lists, not system info or maps. When the car is
		// disconnected, it just redisplays the lists already held.
		Runnable r = new Runnable() {
			public void run() {
				if(mCar.bConnectedCar()){
					mCar.clearAppList();
					mCar.GetAppVersionInfo();
					mCar.clearModelList();
					mCar.GetModelInfo();
					mCar.clearAudiolList();
					mCar.GetAudioInfo();
				}
				
				// 显示更新列表
				toUpdateDisplay();
			}
		};
		new Thread(r).start();
	}
	/*** 
	 * @description 发送广播告知商城可更新数量
	 */
	private void sendUpdateNum(){
		// Broadcasts mCar.getUpdateNum() under UPDATE_NUMS for the store, and for this activity's
		// own receiver.
		MeLog.d(TAG, "=== send available update nume: "+mCar.getUpdateNum());
		Intent intent = new Intent();
		intent.setAction(UPDATE_NUMS);
		intent.putExtra("count", mCar.getUpdateNum());
		sendBroadcast(intent);
	}
	/*** 
	 * @description 显示更新车机应用
	 * 
	 */
	private void toUpdateDisplay(){	

		
		// Runs on the calling worker thread. The setters only hand data to the fragment, while
		// notifyChanged is posted to mHandler so the view refresh happens on the main thread.
		toDisplayApp();
		toDisplaySys();
		if(mHandler!=null){
			mHandler.post(mUpdateThread);
		}
	}
	/*** 
	 * @description 显示车机系统信息
	 * 
	 */
	private void toDisplaySys(){
		if (mCar != null) {
			// System info is displayed through the HANDLER_SHOW_CARSYS_INFO case, which also
			// redraws the connection shot.
			mfragmentCarbox.setCarSystemVersion(mCar.getCarInfo());
			mHandler.sendEmptyMessage(Constant.HANDLER_SHOW_CARSYS_INFO);
		}
	}
	/*** 
	 * @description 显示车机app信息
	 * 
	 */
	private void toDisplayApp(){
		if(mCar != null){
    		mfragmentCarbox.setDataSource(mCar.getAppList());
    		mfragmentCarbox.setModelSource(mCar.getModelList());
    	}
	}
	
	/**
	 * Posted by toUpdateDisplay, never run directly, so the fragment's notifyChanged runs on
	 * mHandler's thread.
	 */
	Runnable mUpdateThread = new Runnable() {
		@Override
		public void run() {
			mfragmentCarbox.notifyChanged();
		}
	};
	/*** 
	 * @description 获取本地版本号
	 * 
	 */
	private int getVersionCode(){
		// Stays 0 if the package lookup throws.
		int versionCode = 0;
		PackageInfo info = null;
		PackageManager manager = this.getPackageManager(); 
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		if(info!=null){
			versionCode = info.versionCode;
		}
		return versionCode;
	}
	
	protected void dialogUpdate(String newVersion) { 
		String isUpdateFormat = getResources().getString(R.string.is_update);
		// The is_update string takes the version as its format argument.
		String isUpdate = String.format(isUpdateFormat , newVersion);
		Dialog d = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.new_version))
		.setMessage(isUpdate)//设置内容
		.setPositiveButton(getString(R.string.update), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Uri uri = Uri.parse("http://www.vendor.example/special/Carbox");  
						Intent it = new Intent(Intent.ACTION_VIEW, uri);  
						// Opens the page in whichever app handles ACTION_VIEW for that URI.
						startActivity(it);
					}
		}).setNegativeButton(getString(R.string.update_later), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deferring turns off the always-alert mode and remembers this version, so
				// CheckVersion prompts again only for a different one.
				SharedPreferences.Editor editor = mPreferences.edit();//获取编辑器
				editor.putBoolean("version_is_alert", false);
				editor.putString("version_last_alert_version", lastestVersion);
				editor.commit();
				dialog.dismiss();
			}
		}).create();
		// Touching outside no longer dismisses the dialog. Cancelable is left at its default, so
		// the back key still can.
		d.setCanceledOnTouchOutside(false);
		d.show();
		
	}
	private void CheckVersion(final String versionCode){
		// Both preferences are read on the calling thread before the worker starts. If showAlert
		// is true, any successful response prompts. If it is false and "2.1" was deferred, a
		// response of "2.1" stays silent and "2.2" prompts.
		final boolean showAlert = mPreferences.getBoolean("version_is_alert", true);
		final String lastAlertVersion = mPreferences.getString("version_last_alert_version", "");
		Runnable r = new Runnable() {			
			public void run() {
				// what stays 0 unless a prompt is due. The message is still sent, and the switch
				// ignores it unless a case matches 0.
				Message msg = new Message();
				//请求app检查更新
				String url = "http://www.appstore.example/lc_interface/interface.php";
				HashMap<String, String> paramHashMap = new HashMap<String, String>();
				paramHashMap.put("key", "YOUR_API_KEY");
				paramHashMap.put("number", "YOUR_APP_NUMBER");
				paramHashMap.put("versioncode", versionCode);
				try {
					String responseStr = HttpClient.httpRequest(url, paramHashMap, null);
					MeLog.d(TAG, "CheckVersion : responseStr = "+responseStr);
					// "network_error" is HttpClient's failure marker. No JSON is parsed then, and
					// a what-0 message is still sent.
					if(!responseStr.equals("network_error")){
						JSONObject jsonObj =Parser.asJSONObject(responseStr);
						if (CString.isNullOrEmpty(jsonObj)) {
							MeLog.e(TAG,"response is null !!!");
						}else{
							boolean resultCode = Parser.getBoolean("success", jsonObj);
							if(resultCode == true){
								String data = Parser.getRawString("data", jsonObj);
								JSONObject obj = Parser.asJSONObject(data);
								try {
									// Reads data.version from the nested JSON string under "data".
									lastestVersion = obj.getString("version");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(showAlert){
									msg.what = 145;
								}else{
									if(!lastAlertVersion.equals(lastestVersion))
										msg.what = 145;
								}
							}															
						}
					}
					mHandler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(r).start();
	}
	

	
	@Override
	public void onClick(View v) {
		// A transaction begins on every click but is committed only in the three tab cases.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();
		switch (v.getId()) {
		case R.id.btn_setting:
			mDrawerLayout.openDrawer(Gravity.LEFT);
			break;
		//车机连接
		case R.id.ConStatu:
			MeLog.d(TAG, "=== begin to connect car");
			if(!mCar.bConnectedCar()){
				// The access point is joined only when current Wi-Fi isn't on it. toConnectCar
				// runs either way, and fragment shows the connecting state.
				if (!isOnCarboxAP(mContext)) {
					connectCarboxAp();
				} 
				mCar.toConnectCar(mHandler);
				mfragmentCarbox.displayConnect();
			}
			break;
		case R.id.cancel://搜索框取消
			mEditText.setText("");
			mEditText.clearFocus();
			break;
		// Each tab case marks its own icon with the _on drawable and titlebar_color and the other
		// two with numeric_col. Only tab two shows the search box.
		case R.id.tab1:
			mMyCarImg.setImageResource(R.drawable.foot_home_bg_on);
			mMyCarTv.setTextColor(getResources().getColor(R.color.titlebar_color));
			mMarketImg.setImageResource(R.drawable.foot_market_bg);
			mMarketTv.setTextColor(getResources().getColor(R.color.numeric_col));
			mMyDownloadImg.setImageResource(R.drawable.foot_download_bg);
			mMyDownloadTv.setTextColor(getResources().getColor(R.color.numeric_col));
			mAppName.setVisibility(View.VISIBLE);
			mEditText.setVisibility(View.GONE);
			mCancelTv.setVisibility(View.GONE);
			// Same pending-change reload as onResume, so returning to tab one shows apps added
			// from the other tabs.
			if(mCar.mIsAppAdded || mCar.mIsModelAdded){
				refreshCarAppList();
				mCar.mIsAppAdded = false;
				mCar.mIsModelAdded = false;
			}
	 		tx.hide(mfragmentMarket);
	 		if(mFragmentMyDownload.isAdded()){
	 			tx.hide(mFragmentMyDownload);
	 		}
	 		if(!mfragmentCarbox.isVisible()){
		 		tx.show(mfragmentCarbox);
	 		}
	 		tx.commit();
			break;
		case R.id.tab2:
			mMyCarImg.setImageResource(R.drawable.foot_home_bg);
			mMyCarTv.setTextColor(getResources().getColor(R.color.numeric_col));
			mMarketImg.setImageResource(R.drawable.foot_market_bg_on);
			mMarketTv.setTextColor(getResources().getColor(R.color.titlebar_color));
			mMyDownloadImg.setImageResource(R.drawable.foot_download_bg);
			mMyDownloadTv.setTextColor(getResources().getColor(R.color.numeric_col));
			mAppName.setVisibility(View.GONE);
			mEditText.setVisibility(View.VISIBLE);
			mCancelTv.setVisibility(View.GONE);
			// Lazy add on first selection; afterwards the fragment is only shown or hidden, so it
			// keeps its state.
			if(!mfragmentMarket.isAdded()){
				tx.add(R.id.mycar_content,mfragmentMarket);
				
			}
	 		tx.hide(mfragmentCarbox);
	 		if(mFragmentMyDownload.isAdded()){
	 			tx.hide(mFragmentMyDownload);
	 		}
	 		if(!mfragmentMarket.isVisible()){
		 		tx.show(mfragmentMarket);
		 		
	 		}
	 		tx.commit();
			break;
		case R.id.tab3:
			mMyCarImg.setImageResource(R.drawable.foot_home_bg);
			mMyCarTv.setTextColor(getResources().getColor(R.color.numeric_col));
			mMarketImg.setImageResource(R.drawable.foot_market_bg);
			mMarketTv.setTextColor(getResources().getColor(R.color.numeric_col));
			mMyDownloadImg.setImageResource(R.drawable.foot_download_bg_on);
			mMyDownloadTv.setTextColor(getResources().getColor(R.color.titlebar_color));
			mAppName.setVisibility(View.VISIBLE);
			mEditText.setVisibility(View.GONE);
			mCancelTv.setVisibility(View.GONE);
	 		if(!mFragmentMyDownload.isAdded()){
	 			tx.add(R.id.mycar_content,mFragmentMyDownload);
	 		}
	 		tx.hide(mfragmentCarbox);
	 		tx.hide(mfragmentMarket);
	 		if(!mFragmentMyDownload.isVisible()){
		 		tx.show(mFragmentMyDownload);
	 		}
	 		tx.commit();
			break;
		default:
			break;
		}
		
	}
	
	
	private void connectCarboxAp(){
		String ssid = "";
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);
		// startScan only requests a scan. getScanResults returns the most recent results available
		// right now, which may predate this request.
		boolean isStart = wifiManager.startScan();
		if(isStart){
			List<ScanResult> scanResultList = wifiManager.getScanResults();  
			for (int i = 0; i < scanResultList.size(); i++) {  
				ScanResult scanRet = scanResultList.get(i);  
				// The first SSID containing "CarboxAP" is used; the break below stops the search
				// after it.
				if(scanRet.SSID.contains("CarboxAP")){  
					ssid = scanRet.SSID;
					WifiConfiguration config = new WifiConfiguration();  
					// WifiConfiguration expects a plain-text SSID and passphrase wrapped in double
					// quotes.
					config.SSID = "\"" + ssid + "\"";
					config.preSharedKey = "\"" + "YOUR_AP_PASSWORD" + "\"";
					config.hiddenSSID = true;  	//includeing a HiddenSSID
					config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
					config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
					config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
					config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					config.status = WifiConfiguration.Status.ENABLED;  
					int netID = wifiManager.addNetwork(config);
					wifiManager.enableNetwork(netID, true);
					// Polls every 200 ms, at most 20 times (4 s, within the 5 s Android gives a
					// tap), for the network to become current; the connect then goes ahead.
					int polls = 0;
					do{
						// Starts as CURRENT. If netID is not found among configured networks, the
						// loop ends at once.
						int status = WifiConfiguration.Status.CURRENT;
						// 按 networkId 查找刚添加的网络
						for (WifiConfiguration conf : wifiManager.getConfiguredNetworks()) {
							if (conf.networkId == netID) {
								status = conf.status;
							}
						}
						if(status==WifiConfiguration.Status.CURRENT){
							break;
						}
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							break;
						}
					}while(++polls < 20);
					// Leaves the scan loop after the first match, whether or not it became current
					// within the polls.
					break;  
				}
			}
		}
	}
	
    /**
     * 当前是否连接到 CarboxAP
     */
    private boolean isOnCarboxAP(Context context)
    {
    	// True only when mobile or Wi-Fi is connected and the Wi-Fi SSID contains "CarboxAP". With
    	// no connection, the SSID is never read and the result is false.
    	boolean isNetworkAvailable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mobNetInfo != null && mobNetInfo.isConnected()) {
        	isNetworkAvailable = true; // 3g
        }
        if (wifiNetInfo.isConnected()) {
        	isNetworkAvailable = true;  // wifi
        }
        
        if(isNetworkAvailable == true){
            WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiMgr.getConnectionInfo();
            String wifiId = null;
            if (info != null) {
            	wifiId = info.getSSID();
            }
            MeLog.d(TAG,"wifiId = "+wifiId);
            // contains, not equals, so quotes around the SSID returned by getSSID do not affect
            // the match.
            if(wifiId != null && wifiId.contains("CarboxAP")){
            	isNetworkAvailable = true;
            }else{
            	isNetworkAvailable = false;
            }
        }
        
        return isNetworkAvailable;
    }
    /**
     * 当前是否连接到非 CarboxAP 的网络
     */
    private boolean isNetworkAvailable(Context context)
    {
    	// Same checks as isOnCarboxAP with the SSID test inverted: connected with SSID "\"Home\""
    	// gives true, connected on a "CarboxAP" SSID gives false, and no connection gives false.
    	boolean isNetworkAvailable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mobNetInfo != null && mobNetInfo.isConnected()) {
        	isNetworkAvailable = true; // 3g
        }
        if (wifiNetInfo.isConnected()) {
        	isNetworkAvailable = true;  // wifi
        }
        
        if(isNetworkAvailable == true){
            WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiMgr.getConnectionInfo();
            String wifiId = null;
            if (info != null) {
            	wifiId = info.getSSID();
            }
            MeLog.d(TAG,"wifiId = "+wifiId);
            if(wifiId != null && !wifiId.contains("CarboxAP")){
            	isNetworkAvailable = true;
            }else{
            	isNetworkAvailable = false;
            }
        }
        
        return isNetworkAvailable;
    }
    
	/*** 
	 * @description 删除不在可更新列表中的旧升级包
	 * 
	 */
	public void deleteOldPackage(){
		Runnable r = new Runnable() {
			public void run() {
 

				// 获取可更新APP列表
				ArrayList<UpdateVO> availUpdates = mDownloadManager.getAvailableUpdates();
				int availCount = 0;
				if(availUpdates!=null && availUpdates.size()>0){
					availCount = availUpdates.size();
				}
				UpdateVO temp = null;
				MeLog.d(TAG, "YZH-- availCount: " +availCount );
				// Only direct children of FILE_SYSTEM_PATH ending in ".zip" are examined. The work
				// runs on a worker thread since it opens each zip.
				File dir = new File(Constant.FILE_SYSTEM_PATH);
				if(dir.exists() && dir.isDirectory()){
					File[] zips = dir.listFiles();
					if(zips != null && zips.length >0){
						for(int i = 0;i <zips.length;i ++){
							File f = zips[i];
							if(f.getName().endsWith(".zip")){
								CarInfo zipVer = FileHelper.checkZipVersion(f);
								// A zip whose version can't be read is always kept.
								if(zipVer!=null){
									boolean find = false;
									// A zip survives if any update matches its type, name and
									// version. A zip with sysName "A" and sysVer "1.2" is kept by
									// a UPDATE_TYPE_SYS entry named "A" whose verNumber compares
									// equal to "1.2".
									for(int h =0;h < availCount; h++){
										temp= availUpdates.get(h);
										MeLog.d(TAG, "YZH-- availUpdate: " + h );
										MeLog.d(TAG, "YZH-- type: " + temp.type + " ,name:"+temp.verName+" version:"+temp.verNumber );
										
										if(temp != null){
											// 车机系统包
											if(zipVer.sysName != null && !zipVer.sysName.equals("") && temp.type == Constant.UPDATE_TYPE_SYS){
												 if(temp.verName != null && !temp.verName.equals("") && temp.verName.equals(zipVer.sysName)){
													 if(Utils.comparaVersion(temp.verNumber, zipVer.sysVer) == 0){
															find = true;
															MeLog.d(TAG, "YZH-- find 1" );
													 }
												 }
											 }
											// app包名
											if(zipVer.carName != null && !zipVer.carName.equals("") && temp.type == Constant.UPDATE_TYPE_CAR){
												 if(temp.verName != null && !temp.verName.equals("") && temp.verName.equals(zipVer.carName)){
													 if(Utils.comparaVersion(temp.verNumber, zipVer.carVer) == 0){
														 find = true;
														 MeLog.d(TAG, "YZH-- find 2" );
													 }
												 }
											 }
										}
									}
									
									
									if (!find){
										MeLog.d(TAG, "YZH-- delete file: " + f.getAbsolutePath());
										f.delete();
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
	
	/**
	 * Clears focus and any typed text before setting the hint, so the new hint is visible at once.
	 * The value is also kept for onFocusChange to restore.
	 */
	public void setSearchContext(String content){
		mEditTextContent = content;
		mEditText.clearFocus();
		if(!mEditText.getText().toString().equals("")){
			mEditText.setText("");
		}
		mEditText.setHint(mEditTextContent);
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// While editing, the setting and connection buttons are replaced by the cancel link;
		// losing focus reverses this, restores the hint and hides the keyboard.
		mEditText.setClearIcon(hasFocus);
        if (hasFocus) {//start editting
        	mBtnSetting.setVisibility(View.GONE);
        	mConnStatus.setVisibility(View.GONE);

        	mCancelTv.setVisibility(View.VISIBLE);	
        } else {//finish editting
        	mBtnSetting.setVisibility(View.VISIBLE);
        	mConnStatus.setVisibility(View.VISIBLE);
        	mCancelTv.setVisibility(View.GONE);
        	mEditText.setHint(mEditTextContent);
        	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // The keyboard is hidden through the token of the view that lost focus.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
        }
	}
}
