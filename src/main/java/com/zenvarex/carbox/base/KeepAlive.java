/*
 * Keeps a server connection alive with a heartbeat and broadcasts an intent when no reply comes.
 * startKeepLive schedules ConnectServerTask, which opens the socket, starts ReceiveThread and
 * repeats SendAliveTask on mTimer. Each SendAliveTask arms a CheckResponseTask on mCheckTimer.
 * ReceiveThread disarms it by cancelling mCheckTimer when the server echoes the alive message.
 * stopKeepLive cancels both timers and closes the socket.
 */
package com.zenvarex.carbox.base;

import android.content.Context;
import android.content.Intent;

import com.zenvarex.carbox.utils.BaseClientSocket;
import com.zenvarex.carbox.utils.MeLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class KeepAlive {
	private static final String TAG = "KeepAlive";
	private Context mCtx;
	private Socket mSock;
	private BufferedReader mInStream;
	private PrintWriter mOutStream;
	private Timer mTimer;
	private Timer mCheckTimer;
	private final String ALIVE_CMD = "KeepAlive?live=1";
	private ReceiveThread mReceiveThread;
	private boolean mReceiveExit;
	private final String ALIVE_MESSAGE = "KeepAlive";

	
	public KeepAlive(Context ctx)
	{
		mCtx = ctx;
		mTimer = new Timer();
		mCheckTimer = new Timer();
	}
	
	public int startKeepLive()
	{
    	// The connection runs on the timer thread after 500 ms, so the 0 result only means it was
    	// scheduled.
    	mTimer.schedule(new ConnectServerTask(), 500);
		return 0;
	}
	
	class ConnectServerTask extends TimerTask 
	{
		@Override
		public void run(){
			// A null result leaves mSock with whatever it already held.
			BaseClientSocket.sendResponse ret = BaseClientSocket.sendAndRecvReserve(ALIVE_CMD);
			if (ret != null) {
				mSock = ret.sock;
			}
			if (mSock != null && mSock.isConnected()) {
				try {
					// Autoflush is on, but sendmessage still flushes after print, which does not
					// autoflush.
					mOutStream = new PrintWriter(new BufferedWriter(
		            		new OutputStreamWriter(mSock.getOutputStream())), true);
					
					mInStream = new BufferedReader(
							new InputStreamReader(mSock.getInputStream()));
				} catch (Exception e) {	
					e.printStackTrace();
				}
				
				// stopKeepLive may have nulled mTimer while connecting; then no receiver or
				// heartbeat starts.
				if (mTimer != null){
					mReceiveThread = new ReceiveThread();
					mReceiveExit = false;
					mReceiveThread.start();
					// The first heartbeat goes out 1 s after connecting, then one every 6 s.
					mTimer.schedule(new SendAliveTask(), 1000, 6 * 1000);
				}
			}else
			{
				MeLog.e(TAG, "=== socket is error !!!");
			}
		}
	}	
		
	class SendAliveTask extends TimerTask
	{
		@Override
		public void run()
		{
			// ReceiveThread cancels and nulls mCheckTimer on each reply, and a cancelled Timer
			// accepts no new tasks, so a fresh one is made here.
			if (mCheckTimer == null){
				mCheckTimer = new Timer();
			}
			if (mCheckTimer != null){
				// The 4 s deadline ends before the next 6 s send, so each check normally covers a
				// single heartbeat.
				mCheckTimer.schedule(new CheckResponseTask(), 4 * 1000);
			}
			sendmessage(ALIVE_MESSAGE);
		}
	}
	
	public int stopKeepLive(){		
		if (mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		if (mCheckTimer != null){
			MeLog.d(TAG, "stopKeepLive: mCheckTimer.cancel()");
			mCheckTimer.cancel();
			mCheckTimer = null;
		}

        // Set the exit flag before closing the socket. The close makes a blocked readLine throw,
        // which ends the loop; the flag ends it between reads.
        mReceiveExit = true;
        try {
            if (mReceiveThread != null) mReceiveThread.interrupt();
            if (mSock != null) mSock.close();
        } catch (Exception e) {
        	e.printStackTrace();
        }
		return 0;		
	}
	
	public void sendmessage(String message) {
		// The urgent-data probe runs before each write; a dead socket skips the send without an
		// exception.
		if (!checkIsAlive()) {
			MeLog.d(TAG, "socket is not alive");
			return;
		}
        MeLog.d(TAG, "send alive:" + message);
        
        try {
	        if (mSock != null && mSock.isConnected() && !mSock.isOutputShutdown()) {
			    // The CRLF ending lets a line-based reader on the peer split messages.
			    mOutStream.print(message + '\r' + '\n');
			    mOutStream.flush();
	        }
			MeLog.d(TAG, "send alive succeed");
        } catch (Exception e) {
        	e.printStackTrace();
        	MeLog.d(TAG, "send alive failed");
        }
    }
	
	private class ReceiveThread extends Thread {
		@Override
		public void run(){
			while (!mReceiveExit) {
				try {
					if (mSock  != null && mSock.isConnected() 
							&& !mSock.isInputShutdown()) {
						String content = mInStream.readLine();
						if (content != null) {
							MeLog.e(TAG, "recevie:" + content );
							MeLog.e(TAG, "message len:" + content.length());

 						    // Only an exact match disarms the check; any other line is just
 						    // logged.
 						    if (content.equals(ALIVE_MESSAGE)) {
							    MeLog.e(TAG, "recevie server KEEPLIVE");
							    if (mCheckTimer != null){
							    	MeLog.e(TAG, "cancel timer");
							    	// Cancelling drops every pending CheckResponseTask on this
							    	// timer, not just the latest one.
							    	mCheckTimer.cancel();
							    	mCheckTimer = null;
							    }
						    }
						} else {
							// End of stream: the peer closed the link.
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed read ends the loop too; the link is gone.
					break;
	       		}
			}
		}
	}
	
	boolean checkIsAlive() {
	    boolean isAlive = false;
	    if (mSock != null) {
	        try {
	            // Writing one urgent byte counts as alive; an IOException means the socket is
	            // treated as dead.
	            mSock.sendUrgentData(255);
	            isAlive = true;
	        } catch (IOException ex) {
	        }
	    }
	    return  isAlive;
	}
	
	class CheckResponseTask extends TimerTask{
		@Override
		public void run(){
			// No keep-alive reply arrived in time: report the connection as died
	    	Intent intent = new Intent();
	    	intent.setAction("com.carbox.connection.died");
			mCtx.sendBroadcast(intent);
		}
	}
}
