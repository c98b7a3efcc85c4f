/*
 * Shares a header, with a connection status button, a settings button and title views, across the
 * app's screens. A subclass that wants the header calls onCreateWithCustomHeader with a layout id.
 * That call sets the layout, binds the views and registers a receiver for connection alive and
 * died broadcasts, and onDestroy unregisters it. The receiver updates the status button. On a lost
 * connection it also stops the application's keepalive and forwards a disconnect message to the
 * Handler given to setHandler. The class also adds page transition animations, toast helpers and
 * token access through the application object.
 */
package com.zenvarex.carbox.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.utils.Tools;
import com.zenvarex.carboxlink.R;

/**
 * 基本Activity
 */
public class BaseActivity extends Activity {

	private CarBoxApplication mBaseApp;
	protected TextView mAppName;

	protected LinearLayout layoutFooter;
	protected FrameLayout frameHome;
	protected FrameLayout frameMarket;
	protected FrameLayout frameDownload;
	protected RelativeLayout layoutTitle;
	protected TextView lblTitle;
	protected TextView subtitleReturn;
	protected TextView subtitleMap;
	protected Button ConnectStatus;
	protected Button btnSetting;

	protected View lastClickView;
	protected long lastClickTime; 
	/**
	 * Null until setHandler is called. While it is null, the receiver skips the disconnect
	 * message.
	 */
	private Handler mSubHandler=null;//为子窗口的handler 传递信息用
	
	public void  setHandler(Handler handler){
		mSubHandler =handler;
	}

	/**
	 * Runs on the main thread, so it relies on ConnectStatus and mBaseApp from
	 * onCreateWithCustomHeader.
	 */
	protected BroadcastReceiver mOnReceiver = new BroadcastReceiver() {
	      @Override
	      public void onReceive(Context context, Intent intent) {
	    	  MeLog.d("CARBOX", "===receiver broadcast: " + intent.getAction());
	    	  // Only the two actions added in registerMyReceiver arrive here. The died action
	    	  // calls stopSendAlive on the application before notifying the sub handler.
	    	  if(intent.getAction().equals("com.carbox.connection.died")){
	    			ConnectStatus.setBackgroundResource(R.drawable.connect);
	    			mBaseApp.stopSendAlive();
	    			if(mSubHandler!=null){	
	    			Message msg = new Message();
					msg.what = Constant.RESULT_DEVICE_DISCONNECT;
					mSubHandler.sendMessage(msg);
	    			}

	    	  }else if(intent.getAction().equals("com.carbox.connection.alive")){
	    			ConnectStatus.setBackgroundResource(R.drawable.disconnect);
	    	  }

	      }
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	protected void onCreateWithCustomHeader(Bundle savedInstanceState, int id) {
		// Calls Activity.onCreate directly, so BaseActivity.onCreate does not run on this path.
		// setContentView must come before initFooter, because findViewById only finds views of the
		// loaded layout.
		super.onCreate(savedInstanceState);
		this.setContentView(id);
		initFooter();
		registerMyReceiver(); //注册广播事件
		// The receiver runs on the main thread, which is still busy in this method. So the
		// receiver cannot see mBaseApp as null, even though registration happens first.
		mBaseApp = (CarBoxApplication) getApplication();
	}
	/**
	 * 显示快速吐出
	 * 
	 * @param msg
	 */
	protected void showShortToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 覆盖Activity切页动画
	 */
	public void startActivity(Intent intent) {
		// Every startActivity call from a subclass gets the transition set by startAnim right
		// after the launch, which is when overridePendingTransition has to be called.
		super.startActivity(intent);
		startAnim();
	}

	/**
	 * 显示慢速吐出
	 * 
	 * @param msg
	 */
	protected void showLongToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 覆盖Activity切页动画
	 */
	protected void startAnim() {
		// anim[0] is passed as the enter animation and anim[1] as the exit animation.
		int anim[] = Tools.getAnimType();
		overridePendingTransition(anim[0], anim[1]);
	}

	protected void setToken(String token) {
		// The token lives on the application object, so every activity in the process shares it
		// rather than each screen keeping its own.
		CarBoxApplication mCarboxApplication = (CarBoxApplication) getApplication();
		mCarboxApplication.setToken(token);		
	}
	
	protected String getToken()
	{
		CarBoxApplication mCarboxApplication = (CarBoxApplication) getApplication();
		return mCarboxApplication.getToken();
	}

	protected void registerMyReceiver() {
	       IntentFilter filter = new IntentFilter();
	       filter.addAction("com.carbox.connection.alive");
	       filter.addAction("com.carbox.connection.died");
	       registerReceiver(mOnReceiver, filter);
	}

	/**
	 * Assumes onCreateWithCustomHeader registered the receiver; unregisterReceiver throws
	 * IllegalArgumentException for a receiver never registered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mOnReceiver);
	}

	protected void initFooter() {
		// These views can only be found after setContentView. If the layout lacks one of these
		// ids, that field stays null.
		mAppName = (TextView) findViewById(R.id.textView1);
		subtitleReturn = (TextView) findViewById(R.id.btnReturn);
		subtitleMap = (TextView) findViewById(R.id.btnMap);
		ConnectStatus=(Button) findViewById(R.id.ConStatu);		
		btnSetting=(Button) findViewById(R.id.btn_setting);
	}


	/**
	 * 设置底部栏点击样式
	 */
	protected void setFootClickStyle(int viewId) {
		// Clears all three tabs first so only the chosen one shows the focus background, and an
		// unknown id leaves all three cleared. frameHome, frameMarket and frameDownload are not
		// bound in this class and must be non-null before this runs.
		frameHome.setBackgroundResource(0);
		frameMarket.setBackgroundResource(0);
		frameDownload.setBackgroundResource(0);

		switch (viewId) {
		case R.id.footHome:
			frameHome.setBackgroundResource(R.drawable.foot_bg_focus);
			frameHome.setPadding(0, 2, 0, 0);
			break;
		case R.id.footZenvarexMarket:
			frameMarket.setBackgroundResource(R.drawable.foot_bg_focus);
			frameMarket.setPadding(0, 2, 0, 0);
			break;
		case R.id.footMydownload:
			frameDownload.setBackgroundResource(R.drawable.foot_bg_focus);
			frameDownload.setPadding(0, 2, 0, 0);
			break;

		default:
			break;
		}
	}
	/**
	 * 设置标题栏点击样式
	 */
	protected void setSubtitleClickStyle(int viewId) {
		
		// Only the map subtitle has a focus style. Any other id just clears it.
		subtitleMap.setBackgroundResource(0);

		switch (viewId) {
		case R.id.btnMap:
			subtitleMap.setBackgroundResource(R.drawable.foot_bg_focus);
			subtitleMap.setPadding(0, 2, 0, 0);
			break;
		
		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and stops the application's keepalive. It returns true to
		// consume the event, so the default back handling does not also run. Other keys go to
		// Activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			CarBoxApplication App = (CarBoxApplication) getApplication();
			App.stopSendAlive();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	
	}

	
}
