/*
 * Startup screen that starts the car connection and moves on to TableBaseActivity once a result
 * arrives. onCreate stores itself in a static field, shows the layout and passes its Handler and
 * the start time to MyCarbox.toConnectCar. The Handler runs on the main thread and reacts to the
 * result codes. It updates the shared MyCarbox state and the application's keep-alive, then opens
 * the main screen and finishes. The remaining helpers each start a thread that calls a MyCarbox or
 * AccessMeixing method and reports back through the same Handler.
 */
package com.zenvarex.carbox.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.vo.FileVO;
import com.zenvarex.carbox.vo.PackageVO;
import com.zenvarex.carboxlink.R;

public class InitActivity extends Activity {
	
	private static final String TAG = "InitActivity";
	/**
	 * Set again in each onCreate, and nothing in this class resets it.
	 */
	public static InitActivity minstance = null;
    private Context mContext; 
    private MyCarbox mCar;
    private CarBoxApplication mApp;
    private SharedPreferences mPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		MeLog.d(TAG, "onCreate>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		super.onCreate(savedInstanceState);
		this.mContext = this;
		minstance = this;
		
		SharedPreferences sp = getSharedPreferences(
				"connectstatus", Context.MODE_PRIVATE);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		// Read from the connectstatus preferences under LoadedMapInfo, defaulting to false, and
		// only written to the log.
		boolean bLoadedVerInfo = sp.getBoolean("LoadedMapInfo", false);
		long startTime = System.currentTimeMillis();
		
		mApp = (CarBoxApplication)this.getApplication();
		mCar = mApp.getMyCarbox();
		
		MeLog.d(TAG, "=== Once load map info: " + bLoadedVerInfo);

		this.setContentView(R.layout.init);
		
		// 连接车机
		mCar.toConnectCar(this.mHandler, startTime);
	}
	
	/**
	 * A Handler built without a Looper binds to the thread that builds the activity, which is the
	 * main thread. handleMessage therefore runs there even when worker threads post to it.
	 */
	private Handler mHandler = new Handler()
	{
	    @Override
        public void handleMessage(final Message msg)
        {
	        Intent it = new Intent();
	        
	        switch(msg.what)
	        {
            case Constant.RESULT_DEVICE_CONNECTED:
            {
				mCar.setConnStatus(MyCarbox.STATUS_CONNECTED);
				// 启动心跳包
				mApp.startSendAlive();
				mCar.setBoundValue(true);        

				// never_connect defaults to true, so only the first successful connection writes
				// false. commit writes synchronously on the main thread.
				if (mPreferences.getBoolean("never_connect", true))
				{
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putBoolean("never_connect", false);
					editor.commit();
				}
				it.setClass(mContext, TableBaseActivity.class);
				startActivity(it);
				// Drops any queued copies of this code, so a duplicate cannot start a second
				// TableBaseActivity.
				mHandler.removeMessages(Constant.RESULT_DEVICE_CONNECTED);
				finish();
            }
            break;
            
            case Constant.RESULT_DEVICE_DISCONNECT:
            {
				showShortToast(getString(R.string.connect_car_err));
				mCar.setConnStatus(MyCarbox.STATUS_DISCONNECT);
				mApp.stopSendAlive();
				it.setClass(mContext, TableBaseActivity.class);
				startActivity(it);
				mHandler.removeMessages(Constant.RESULT_DEVICE_DISCONNECT);
				finish();
            }
            break;
            
			// A network error only shows a toast; the activity stays open.
			case Constant.HANDLER_NETWORK_ERROR:
			{
				showShortToast(getString(R.string.network_error));
				this.removeMessages(Constant.HANDLER_NETWORK_ERROR);
			}
			break;

			case Constant.HANDLER_UPDATE_LOADTEXT:
			{
				// msg.obj must be a FileVO here, and its text is only logged.
				FileVO info = (FileVO) msg.obj;
				String strInfo = info.getLoadTextMessage();
				MeLog.d(TAG, strInfo);
				this.removeMessages(Constant.HANDLER_UPDATE_LOADTEXT);
			}
			break;
			
			case Constant.RESULT_MEIXING_LOGON_SUCCESS:
			{
	             MeLog.d(TAG, "===Meixing login succeed!!");
				mCar.mConnectedMeixing = true;
				it.setClass(mContext, TableBaseActivity.class);
				startActivity(it);
				mHandler.removeMessages(Constant.RESULT_MEIXING_LOGON_SUCCESS);
				finish();
			}
			break;
			
			case Constant.RESULT_MEIXING_ACCESS_FAILED:
			{
				// A failed access still opens the main screen; the two result codes differ only in
				// the mConnectedMeixing flag they set.
				mCar.mConnectedMeixing = false;
				it.setClass(mContext, TableBaseActivity.class);
				startActivity(it);
				mHandler.removeMessages(Constant.RESULT_MEIXING_ACCESS_FAILED);
				finish();
			}
			break;
			
			case Constant.RESULT_MEIXING_GETVER_SUCCESS:
			{
	             MeLog.d(TAG, "===Meixing get version succeed!!");
				this.removeMessages(Constant.RESULT_MEIXING_GETVER_SUCCESS);
			}
			break;
			
	        }
        }
	};
	
	protected void showShortToast(String msg) {
		Toast backToast = Toast.makeText(this, 
				msg, 
				Toast.LENGTH_SHORT);
			backToast.show();
	}

	public void toGetMap(){
		Runnable get_map_r =  new Runnable(){
 			@Override
 			public void run()
 			{
 				mCar.GetMapVersionInfo();
 			}
 		};
 		
 		// The call runs on a new thread so the main thread is not blocked, and nothing here waits
 		// for it to finish.
 		new Thread(get_map_r).start();
	}
	private void registerMeixing()
	{
		Runnable task =  new Runnable(){
 			@Override
 			public void run()
 			{
 				AccessMeixing.regsterMeiXing(mHandler);
 			}
 		};
 		
 		new Thread(task).start();
	}
	
	private void loginMeixing()
	{
		Runnable task =  new Runnable(){
 			@Override
 			public void run()
 			{
 				AccessMeixing.LoginMeiXing(mHandler);
 			}
 		};
 		
 		new Thread(task).start();
	}
	
	private void logoutMeixing()
	{
		Runnable task =  new Runnable(){
 			@Override
 			public void run()
 			{
 				AccessMeixing.LogoutMeiXing(mHandler);
 			}
 		};
 		
 		new Thread(task).start();
	}
	
	private void getMeixingVerinfo()
	{
		Runnable task =  new Runnable(){
 			@Override
 			public void run()
 			{
 				PackageVO pack = new PackageVO();
 				
				pack.setFullName("S10.0X.8003-08.03.90.XX_13autumn");
				pack.setVersion("EMG.14Q1.Scar_Gennal4G.041B_04N.01-1.1.0-01");
				pack.setUpdateType(1);
 				
 				AccessMeixing.GetVersionInfo(mHandler, pack);
 			}
 		};
 		
 		new Thread(task).start();
	}
	
	private void getMeixingDiffData()
	{
		Runnable task =  new Runnable(){
 			@Override
 			public void run()
 			{
 				// The diff request carries both a previous and a target data version, while the
 				// base-data request further down carries only a target.
 				AccessMeixing.MapUpdate info = new AccessMeixing.MapUpdate();
 				
				info.softVer = "S10.0X.8003-08.03.90.XX_13autumn";
				info.preDbVer = "SL.EMG.13Q4.140301-14.1.1-01";
				info.dstDbVer = "SL.EMG.13Q4.140301-14.1.2-01";
 				info.datakind = 0x08;
 				
 				AccessMeixing.GetMapDiffData(mHandler, info);
 			}
 		};
 		
 		new Thread(task).start();
	}
	
	private void getMeixingBaseData()
	{
		Runnable task =  new Runnable(){
 			@Override
 			public void run()
 			{
 				AccessMeixing.MapUpdate info = new AccessMeixing.MapUpdate();
 				
				info.softVer = "S10.0X.8003-08.03.90.XX_13autumn";
				info.dstDbVer = "EMG.14Q1.Scar_Gennal4G.041B_04N.01-1.1.2-01";
 				info.datakind = 0x40;
 				
 				AccessMeixing.GetMapBaseData(mHandler, info);
 			}
 		};
 		
 		new Thread(task).start();
	}
	
	
}
