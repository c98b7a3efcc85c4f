/*
 * Background service that listens for USB and Wi-Fi changes through UsbReceiver and WifiReceiver
 * and reacts on mHandler, which is also handed to MyCarbox so connection results arrive in the
 * same place. When Wi-Fi becomes available and the application reports it is ready, it asks
 * MyCarbox to connect to the given IP; once a device is connected it requests map, app, model,
 * system and audio information. A separate thread runs an update check once a day until onDestroy
 * sets threadDisable.
 */
package com.zenvarex.carbox.base;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zenvarex.carbox.usb.UsbReceiver;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.utils.Tools;
import com.zenvarex.carbox.utils.Utils;
import com.zenvarex.carbox.wify.WifiReceiver;

public class CarBoxService extends Service{
	
	private CarBoxApplication mApp = null;
	private ProgressDialog mProgressDialog = null;
	private UsbReceiver mUsbReceiver = null;
	private WifiReceiver mWifiReceiver = null;
	private int mConnType = 0;
	@Override
	public void onCreate() {
		super.onCreate();
		mApp = (CarBoxApplication)getApplication();
		// Relies on the application's onCreate having built MyCarbox; the application starts this
		// service at the end of its onCreate, which keeps that order.
		mApp.getMyCarbox().setHandler(mHandler);
		mUsbReceiver = new UsbReceiver(this, mHandler);
		mWifiReceiver = new WifiReceiver(this, mHandler);
		mUsbReceiver.RegisterBroadcast();
		mWifiReceiver.RegisterBroadcast();
		
		//for update thread
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// The flag is tested only after each 24 hour sleep, and an interrupt cuts the
				// sleep short and still leads to a check.
				while (!threadDisable) {
					try {
						Thread.sleep(24 * 60 * 60 * 1000);   //24H
						
					} catch (InterruptedException e) {
					}
					count++;
					checkUpdate();
					MeLog.v(TAG, " Count is "+count);
				}
				
			}
		}).start();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case Constant.RESULT_USB_CONNECTED:
				Tools.showLongToast(getApplicationContext(), "usb connect");
				// Clears any further queued messages of the same kind so a burst of identical
				// events shows a single toast.
				removeMessages(Constant.RESULT_USB_CONNECTED);
				break;
			case Constant.RESULT_USB_DISCONNECT:
				Tools.showLongToast(getApplicationContext(), "usb disconnect");
				removeMessages(Constant.RESULT_USB_DISCONNECT);
				break;
			case Constant.RESULT_WIFINET_AVALIBALE:
				Tools.showLongToast(getApplicationContext(), "wif avaliable");
				// arg1 carries the IP as an int, converted to a string before it is passed on for
				// connecting.
				doWifiAvalible(Utils.IpInt2String(msg.arg1));
				removeMessages(Constant.RESULT_WIFINET_AVALIBALE);
				break;
			case Constant.RESULT_WIFINET_UNAVALIBALE:
				Tools.showLongToast(getApplicationContext(), "wif unavaliable");
				removeMessages(Constant.RESULT_WIFINET_UNAVALIBALE);
				break;
			case Constant.RESULT_DEVICE_CONNECTED:
				mApp.getMyCarbox().GetMapVersionInfo();
				mApp.getMyCarbox().GetAppVersionInfo();
				mApp.getMyCarbox().GetModelInfo();
				mApp.getMyCarbox().GetSysVersionInfo();
				mApp.getMyCarbox().GetAudioInfo();
				break;	
			default:break;
			}
		}
		
	};
	
	private void doUsbConnected()
	{
		
		if(mApp.beReadyToConnect())
		{
			MyCarbox car = mApp.getMyCarbox();
			car.connectCar(mHandler, Constant.CONN_USB, null);
		}
	}
	
	private void doUsbDisconnect()
	{
		
	}
	
	private void doWifiAvalible(String ip)
	{
		if(mApp.beReadyToConnect())
		{
			MyCarbox car = mApp.getMyCarbox();
			car.connectCar(mHandler, Constant.CONN_WIFI,ip);
		}
	}
	
	private void doWifiUnavalible()
	{
		
	}
	
	/**
	 * Runs doCheckUpdate on its own thread so the daily timer thread is not held while the check
	 * runs.
	 */
	private void checkUpdate()
	{
		Runnable r = new Runnable(){
			@Override
			public void run() {
				mApp = (CarBoxApplication)getApplication();
				mApp.getMyCarbox().doCheckUpdate();
				MeLog.d("CARBOX", "progressDialog dismiss>>>>>>>>...");
			}
    	};
    	new Thread(r).start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if( mUsbReceiver != null)
			mUsbReceiver.UnRegisterBroadcast();
		if( mWifiReceiver != null)
			mWifiReceiver.UnRegisterBroadcast();
		
		threadDisable = true;
		MeLog.v(TAG, " on destroy ");
	}
	
	private static final String TAG = " CountService ";
	private int count;
	private boolean threadDisable;
}
