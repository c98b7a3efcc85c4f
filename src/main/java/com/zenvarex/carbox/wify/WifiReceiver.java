/*
 * Listens for connectivity-change broadcasts once RegisterBroadcast is called and reports the
 * Wi-Fi state to the Handler given at construction. On each change it asks ConnectivityManager for
 * the Wi-Fi network. If that network is connected it sends RESULT_WIFINET_AVALIBALE with the DHCP
 * server address in arg1, and otherwise RESULT_WIFINET_UNAVALIBALE. UnRegisterBroadcast should
 * follow a registration, because Android throws when unregistering a receiver it does not hold.
 */
package com.zenvarex.carbox.wify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvarex.carbox.utils.Constant;

public class WifiReceiver extends BroadcastReceiver {
    private static final String TAG = "WifiReceiver";

    private Context mContext = null;
    private ConnectivityManager connectivityManager;    
    private NetworkInfo info; 
    private Handler mHandler=null;
    /**
     * Leaves mContext and mHandler null; RegisterBroadcast and onReceive both dereference
     * mContext, so they need an instance built with the two-argument constructor.
     */
    public WifiReceiver(){
    	
    }
    public WifiReceiver(Context context,Handler handler){
    	
        mContext = context;
        mHandler=handler;
    }
    
    /**
     * Registers only for CONNECTIVITY_ACTION and always returns 0.
     */
    public int RegisterBroadcast(){
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(this, mIntentFilter);
        return 0;
    }
    
    /**
     * With a null mContext it only logs and skips; it returns -1 in both branches.
     */
    public int UnRegisterBroadcast(){
        if( mContext == null )
        {
            Log.d(TAG, "UnRegisterBroadcast, m_Context==null");   
        }
        else
        {
            Log.d(TAG, ">>>> UnRegisterBroadcast, unregisterReceiver"); 
            mContext.unregisterReceiver(this);
        }
        return -1;
    }
    
    
    @Override  
    public void onReceive(Context context, Intent intent) {  
        String action = intent.getAction();
        if( ConnectivityManager.CONNECTIVITY_ACTION.equals(action) )
        {
        	Log.e(TAG, "==============Wifi BroadcastReceiver CONNECTIVITY_ACTION");
            
            intent.getIntExtra("extraInfo", -1);   
            
            // Uses the stored mContext rather than the context argument, so the constructor's
            // context must still be valid whenever a broadcast arrives.
            connectivityManager=(ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            info=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
          
            WifiManager mw=(WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
                
            // info is null when the device has no Wi-Fi network type, and that case also takes the
            // unavailable branch.
            if(info!=null&&info.isConnected())    
             {
            	
            	if(mHandler!=null){
            		DhcpInfo di=mw.getDhcpInfo(); 
            		  Message msg = new Message();
                      // 通知已连接，附带服务器地址
                      msg.what = Constant.RESULT_WIFINET_AVALIBALE;
                      msg.arg1=di.serverAddress;
                      mHandler.sendMessage(msg);
            	}
             }
            else
            {
            	Log.e("mark", "==============没有可用网络");
            	// The handler is notified on every connectivity change while Wi-Fi is down, for
            	// example when mobile data connects with Wi-Fi off.
            	if(mHandler!=null){
            		  Message msg = new Message();
                      // 通知网络不可用
                      msg.what = Constant.RESULT_WIFINET_UNAVALIBALE;
                      mHandler.sendMessage(msg);
            	}
            	
            }
          
        }
        
    }
}
