/*
 * Forwards storage media broadcasts to a Handler. RegisterBroadcast subscribes this receiver on
 * the stored context, and each matching broadcast becomes one Handler message that tells connected
 * from disconnected. UnRegisterBroadcast undoes the registration, so it belongs after a successful
 * RegisterBroadcast.
 */
package com.zenvarex.carbox.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.MeLog;

/**
 * Turns media broadcasts into Handler messages whose what is 20 (inserted) or 21 (removed).
 */
public class UsbReceiver extends BroadcastReceiver
{
    public static final int USB_STATE_ON 	= 17;
    public static final int USB_STATE_OFF 	= 34;
	private Context mContext = null;
	private Handler mHandler = null;
	
	public UsbReceiver(Context context, Handler h)
	{
		mContext = context;
		mHandler = h;
	}
      
    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	// Without a handler the broadcast is dropped. Mounted and checking count as connected;
    	// every other action the filter admits, eject or removed, counts as disconnected.
    	if (mHandler != null)
    	{
        	Message msg = new Message();
        	if (intent.getAction().equals("android.intent.action.MEDIA_MOUNTED") ||
        		intent.getAction().equals("android.intent.action.MEDIA_CHECKING"))
        	{
        		MeLog.d("CARBOX", "==== USB inserted====");
        		msg.what = Constant.RESULT_USB_CONNECTED;
        	}
        	else
        	{
        		MeLog.d("CARBOX", "==== USB uninserted====");
        		msg.what = Constant.RESULT_USB_DISCONNECT;
        	}
        	mHandler.sendMessage(msg);
    	}
    }
    
    /**
     * 注册USB热插拔监听
     * 
     * @return
     */
    public int RegisterBroadcast()
    {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        mIntentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mIntentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        mIntentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media broadcasts carry a file: data URI, so without this scheme the filter would match
        // none of them.
        mIntentFilter.addDataScheme("file");
        mContext.registerReceiver(this, mIntentFilter);
        
        return 0;
    }

    /**
     * 取消注册USB热插拔监听
     * 
     * @return
     */
    public int UnRegisterBroadcast() {
        if (mContext == null) {
            MeLog.d("CARBOX", "UnRegisterBroadcast, m_Context==null");
        } else {
            MeLog.d("CARBOX", ">>>> UnRegisterBroadcast, unregisterReceiver");
            // Android throws IllegalArgumentException if this receiver was never registered on the
            // context.
            mContext.unregisterReceiver(this);
        }

        return -1;
    }
}
