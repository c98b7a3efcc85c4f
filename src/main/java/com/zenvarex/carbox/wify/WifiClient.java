/*
 * Sends test traffic over TCP to the inherited mIp on the port Constant.KEY_SOCKET. testConnect
 * writes a greeting line, then up to 1023 rounds of a 10240-char block plus a timestamped line,
 * then a "dataend" line before closing. stopClient can end the rounds early. Because it does
 * network I/O, testConnect cannot run on Android's main thread.
 */
package com.zenvarex.carbox.wify;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvarex.carbox.utils.BaseClientSocket;
import com.zenvarex.carbox.utils.Constant;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

public class WifiClient extends BaseClientSocket {

	private static final String TAG = "Sender";

	private PrintWriter out = null;
	private Handler mhandler;
	private boolean isStoped=false;
	private Socket mSocket=null;
	
	public WifiClient(){
		mSockType=SOCKET_TYPE_WIFI;
	}
	

	public void stopClient(){
		
		// Only sets the flag; the loop checks it once per round, so sending stops before the next
		// round, and "dataend" is still written and the socket closed.
		isStoped=true;
	}
	public int createConnection(String serverIp)
			throws IOException {
	
		// Delegates to the base-class overload with the fixed port.
		return createConnection(serverIp, Constant.KEY_SOCKET);
	}
	public void testConnect() {
		
		// Fills the block with chars 0 to 10239, the same pattern sent on every round after the
		// first.
		char []data=new char[10240];
		for(int i=0;i<data.length;i++){
			data[i]=(char)i;
		}
		try {   
		        //如果连接上
		     mSocket = new Socket(mIp, Constant.KEY_SOCKET);
		     if(mSocket!=null){
		            Log.d(TAG, "try to writer>>>>>>>>>>>>>>>>>>>>>>>");  
		           // Auto-flush is on, so each println flushes the stream, while write(data) on
		           // its own does not.
		           out = new PrintWriter(mSocket.getOutputStream(),true);
		            StringBuffer strBuffer = new StringBuffer();
		            String str="";
		            strBuffer.append("Hello,this is demo!!");
		            str=strBuffer.toString();
		            for(int i=0;i<1024;i++){
			            if(isStoped)
			            	break;	
			            // Round 0 sends only the greeting line; each later round sends the block
			            // first, then the greeting followed by the current time in milliseconds
			            // and a '|'.
			            if(i!=0){
					    str = strBuffer.toString()+ System.currentTimeMillis()+ "|";
					    out.write(data);
			            }
					    out.println(str);
					    // With mhandler set, progress goes out at i=0 and at 100 through 1000,
					    // giving 11 messages.
					    if(i==0){
							Message msg=new Message();
							msg.what=0;
							msg.obj="send message....</br>";
							if (mhandler != null) mhandler.sendMessage(msg);
					    }else if(i%100 == 0){
					    	Message msg=new Message();
							msg.what=0;
							msg.obj="send message "+i+" success!</br>";
							if (mhandler != null) mhandler.sendMessage(msg);
					    }
			   
				    if (strBuffer.length() > 1024)
				    strBuffer.delete(0, strBuffer.length());
		            }
		        // Sent after the loop whether it ran all rounds or stopped early.
		        out.println("dataend");
	
			  	out.flush();
			    out.close();
			    mSocket.close();
		     }
		} catch (IOException e) { 
			e.printStackTrace();
		} catch (Exception e) { 
			e.printStackTrace();
        }
	}
}
