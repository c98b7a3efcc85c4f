/*
 * Holds app-wide state for the car box client: a static instance reached through getInstance, the
 * car's device ID, IP and token, the phone IMEI, and helper objects built once in onCreate, so the
 * getters return null until onCreate has run. onCreate prepares the log directory, creates
 * MyCarbox, AccessMeixing, AccessMarket and MyDownloadManager, opens the packageMap preferences
 * and finally starts CarBoxService. sendKeepAlive holds a socket open to the car at mCarIp and,
 * through a watchdog posted on mHandler, broadcasts com.carbox.connection.died when replies stop.
 * The three launch flags decide whether the service may connect.
 */
package com.zenvarex.carbox.base;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.zenvarex.carbox.utils.BaseClientSocket;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.MeLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

public class CarBoxApplication extends Application{
	
	private final String TAG = "CarBoxApplication";
	
	/**
	 * Strings exchanged over the keepalive socket: BEGIN is sent once to open the exchange, and
	 * each reply from the car must equal CONNECTION_KEEPALIVE for the loop in sendKeepAlive to go
	 * on.
	 */
	public final String CONNECTION_KEEPALIVE_BEGIN = "KeepAlive-start";
	public final String CONNECTION_KEEPALIVE_END = "KeepAlive-end";
	public final String CONNECTION_KEEPALIVE = "KeepAlive";
	
	private static CarBoxApplication mInstance = null;
	private static String token = null;
	private MyCarbox mMyCarbox = null;
	private String mCarDeviceID = null;
	private AccessMeixing mMeixing = null;
	private AccessMarket mMarket = null;
	private MyDownloadManager mDownloadManager = null;
	private KeepAlive mKeepalive = null;

	SharedPreferences mSp = null;
	SharedPreferences.Editor mEditor = null;
	
	/**
	 * Setting any one of these to true makes beReadyToConnect return true, which the service
	 * checks before connecting over USB or Wi-Fi.
	 */
	public boolean bLaunchMyCar = false;
	public boolean bLaunchMyDownload = false;
	public boolean bLaunchZenvaRex = false;
	
	public String mIMEI = null;
	public String mCarIp = null;
	/**
	 * Created on the thread that builds the application object, so callbacks posted here,
	 * including m_KeepaliveCheck, run on that thread rather than on the socket thread.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				default:break;
			}
		}
		
	};
  
	/**
	 * Watchdog for sendKeepAlive: posted with a 10 second delay before each read and removed when
	 * a keepalive reply arrives, so it runs only when no reply came within 10 seconds or the loop
	 * ended on a different reply.
	 */
	private Runnable m_KeepaliveCheck = new Runnable() {

		@Override
		public void run() {
			MeLog.e(TAG, "===CONNECTION TIMEOUT !!!===");
			if(mThreadSendAlive != null && mThreadSendAlive.isAlive())
			{
				mThreadSendAlive.interrupt();
			}
			sendTimeoutBroadcast();
		}
	};
	
	public void sendTimeoutBroadcast()
	{
		Intent intent = new Intent();
		intent.setAction("com.carbox.connection.died");
		sendBroadcast(intent);
	}
  
	public void startSendAlive()
	{
    	// Passes this application to a new KeepAlive and starts it; stopSendAlive is the matching
    	// call that stops it and clears the field.
    	mKeepalive = new KeepAlive(this);
    	mKeepalive.startKeepLive();
    }
	
	public void stopSendAlive()
	{
		if(mKeepalive != null)
		{
			mKeepalive.stopKeepLive();
			mKeepalive = null;
		}
	}
    
    private Thread mThreadSendAlive = null;
	private Runnable m_SendAlive = new Runnable() {

		@Override
		public void run() {
			try{
				sendKeepAlive();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	public static CarBoxApplication getInstance() {
		return mInstance;
	}
	public void setCarDeviceID(String deviceid)
	{
		mCarDeviceID = deviceid;
	}
	public String getCarDeviceID()
	{
		return mCarDeviceID;
	}
	public String getCarIp()
	{
		return mCarIp;
	}
	public void setCarIp(String ip)
	{
		mCarIp = ip;
	}
	 public String getToken() {
			return token;
		}
		public void setToken(String token) {
			CarBoxApplication.token = token;
		}
	
	public AccessMeixing getMeixing()
	{
		return mMeixing;
	}
	public AccessMarket getMarket()
	{
		return mMarket;
	}
	public MyCarbox getMyCarbox()
	{
		return mMyCarbox;
	}
	public MyDownloadManager getDownloadManager()
	{
		return mDownloadManager;
	}
	public String getIMEI()
	{
		return mIMEI;
	}
	
	@Override
	public void onCreate(){

		super.onCreate();

		File logdir = new File(MeLog.MELOG_PATH_SDCARD_DIR);
		if (MeLog.isAvailCreateDir() && !logdir.exists()) {
		 logdir.mkdirs();
		}
		
		setLogHeader();
		MeLog.delFile();
		MeLog.d(TAG, "=====onCreate");
		mInstance = this;
		mIMEI = getAndroidIMEI();
		mMyCarbox = new MyCarbox(this);
		mMeixing = new AccessMeixing();
		mMarket = new AccessMarket();
		mDownloadManager = new MyDownloadManager();
		mSp = getSharedPreferences("packageMap", MODE_PRIVATE);
		mEditor = mSp.edit();
		// Started last, after the helpers exist, because the service's onCreate calls
		// getMyCarbox().setHandler on this application.
		startService(new Intent(this, CarBoxService.class));
	}

	public void setPackageMap(String key, String value)
	{
		mEditor.putString(key,value);
		mEditor.commit();
	}
	public String getPackageMap(String key)
	{
		// The key doubles as the default, so an unmapped key comes back unchanged:
		// getPackageMap("x") returns "x" when nothing was stored under "x".
		return mSp.getString(key, key);
	}
	public void setLoadedMapInfo(boolean val)
	{
		// Kept in a separate connectstatus preferences file rather than packageMap; commit writes
		// synchronously before returning.
		SharedPreferences sp = getSharedPreferences("connectstatus", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("LoadedMapInfo",val);
		editor.commit();
	}
	public boolean beReadyToConnect()
	{
		return (bLaunchMyCar || bLaunchMyDownload || bLaunchZenvaRex);
	}

	@Override
	public void onTerminate(){

		super.onTerminate();

		MeLog.d(TAG, "=====onTerminate");
	}
	
	public String getAndroidIMEI(){
	       TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	       String imeistring = telephonyManager.getDeviceId();
	       telephonyManager.getSubscriberId();
	       return imeistring;
	}
	
	/**
	 * Connects with a 5 second timeout to the car's keepalive port and returns -1 if writing the
	 * BEGIN message fails. Otherwise it loops: arm the 10 second watchdog, block on a read, and on
	 * a CONNECTION_KEEPALIVE reply cancel the watchdog and sleep 6 seconds. Any other reply, or
	 * null, ends the loop, closes the streams and returns 0 with the last watchdog still armed, so
	 * the timeout broadcast follows about 10 seconds later. mCarIp must be set first.
	 */
	public int sendKeepAlive()throws Exception
	{	
	Socket Sock = new Socket();
        Sock.connect(new InetSocketAddress(mCarIp, Constant.KEY_SOCKET), 5000);
        BufferedOutputStream Out = new BufferedOutputStream(Sock.getOutputStream());
        BufferedInputStream In = new BufferedInputStream(Sock.getInputStream());
        MeLog.d("CARBOX", "==== create socket connection: " + Sock.toString());
        //send start
        boolean aliveFlag = true;
        if(BaseClientSocket.writeToSocket(Out, CONNECTION_KEEPALIVE_BEGIN) == 0)
        {
			while (aliveFlag) {
				mHandler.postDelayed(m_KeepaliveCheck, 10*1000);
				String strServerRes = BaseClientSocket.readFromSocket(In);
				if (strServerRes != null && strServerRes.equals(CONNECTION_KEEPALIVE)) {
					MeLog.d(TAG, "===RECEIVE KEEP ALIVE===");
					mHandler.removeCallbacks(m_KeepaliveCheck);
					Thread.sleep(6 * 1000);
				} else {
					aliveFlag = false;
				}
        	}
        	Out.close();
        	In.close();
        	Sock.close();
        	return 0;
        }
        MeLog.d(TAG, "=== send request failed!!====");
        return -1;
	}
	
	private void setLogHeader()
	{
		 MeLog.d(TAG, "#######");
		 MeLog.d(TAG, "#######");
		 MeLog.d(TAG, "#######");
		 MeLog.d(TAG, "#######");
		 MeLog.d(TAG, "LOG START:");
	}
}
