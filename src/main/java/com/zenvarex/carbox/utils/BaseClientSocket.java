/*
 * Socket helpers for clients such as UsbClient. createConnection stores the server address in the
 * static mIp. sendAndRecvOnce, sendAndRecvReserve and ReadCarData then each open a fresh socket to
 * mIp on Constant.KEY_SOCKET, write one request string and read the reply. Replies are read in one
 * of three ways: a single read, reading until the data stops growing, or reading lines to end of
 * stream. sendAndRecvOnce and ReadCarData close their socket after a reply, while
 * sendAndRecvReserve hands the open socket to its caller.
 */
package com.zenvarex.carbox.utils;

import android.os.Build;

import com.zenvarex.carbox.base.CarBoxApplication;
import com.zenvarex.carbox.vo.AudioParams;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONObject;

public class BaseClientSocket 
{
	public static final String TAG = "BaseClientSocket";

	public final int SOCKET_TYPE_USB = 1;
	public final int SOCKET_TYPE_WIFI = 2;
	
	protected int mSockType = 0;	// 0:none 1:USB 2:wifi
	/**
	 * Set by a subclass before the file copy methods run, since those methods read and write
	 * through these streams.
	 */
	protected BufferedOutputStream mOut = null;
	protected BufferedInputStream mIn   = null;
	
    /**
     * Built once at class load and includes the device model, so the server sees which phone is
     * connecting.
     */
    public static final String CLINET_REQUEST_OPEN_INN = "Connect?connected=true:dname=" + Build.MODEL;
    
    public static final String CLIENT_REQUEST_CLOSE_INN = "Connect?connected=close:dname=" + Build.MODEL;
    
    public final String SERVER_RESPONSE_INN = null;
    /**
     * Static, so it is shared by every instance; written by createConnection and read by the
     * static request helpers.
     */
    public static String mIp = null;
	
	public Socket getSocket() {
		
		return null;
	}
	
	public int getSocketType() {
		return mSockType;
	}
	
	/**
	 * The reply comes from sendAndRecvOnce, which connects to mIp on Constant.KEY_SOCKET. Returns
	 * 0 only when a reply arrives and its success field is the string true, after which the
	 * deviceID field is saved on the application. A failed connect or send gives a null reply and
	 * -1.
	 */
	public int createConnection(String ip, int port) throws UnknownHostException, IOException {
		int ret = -1;
		// Must be set before the request, since sendAndRecvOnce reads the address from mIp.
		mIp = ip;
		String ServerRes = null;
        
		//发送连接请求，获取设备ID
        ServerRes = sendAndRecvOnce(CLINET_REQUEST_OPEN_INN);
        if (ServerRes != null) {
            JSONObject jsubObj = Parser.asJSONObject(ServerRes);
            String subvalue = Parser.getRawString("success", jsubObj);
            String deviceID = Parser.getRawString("deviceID", jsubObj);
            if (subvalue.equals("true")) {
                CarBoxApplication.getInstance().setCarDeviceID(deviceID);
                ret = 0;
            }
        }
        
        return ret;
	}
	
	public void closeSocket() throws IOException{
	
	}
	
	public String readStringFromSocket() {
		return "";
	}
	
	/**
	 * Copies the file as text: bytes are decoded and re-encoded with the default charset, 4000
	 * characters at a time. The writer is flushed rather than closed, so mOut stays open;
	 * exceptions are printed and the empty string is returned.
	 */
	public String writeToSocketFromFile(File file) {
		
	    String msg = "";
		final int MAX_BUFFER_BYTES = 4000;
	    char[] tempbuffer = new char[MAX_BUFFER_BYTES];
	    try {
	        
	        BufferedReader in = null;
	        in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));	        
	        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(mOut));
	        int len;
	        while ((len = in.read(tempbuffer)) != -1) {
	            out.write(tempbuffer, 0, len);
	        }
	        // 缓冲的数据需要写入socket
	        out.flush();
	        in.close();
	    } 
	    catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	    return msg;
	}

	/**
	 * Reads mIn until end of stream, so it returns only once the sender closes its side. Closing
	 * the file writer flushes its buffer.
	 */
	public String writeToFileFromSocket(File file) {
		
	    final int MAX_BUFFER_BYTES = 4000;
	    String msg="";
	    char[] tempbuffer = new char[MAX_BUFFER_BYTES];
	    try {
	        BufferedReader in = null;
	        in = new BufferedReader(new InputStreamReader(mIn));

	        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
	        int len;
	        while ((len = in.read(tempbuffer,0,tempbuffer.length)) != -1) {
	            out.write(tempbuffer, 0, len);
	        } 
	        // 关闭文件，写入缓冲的数据
	        out.close();
	    } 
	    catch (Exception e) {
	        e.printStackTrace();
	    }
	    return msg;
	}
	
	/**
	 * 从Socket读数据出来
	 * 
	 * @param in
	 * @return
	 */
	public static String readFromSocket(InputStream in) {
		
		StringBuilder sb=new StringBuilder();
	    try {
	        // Polls available() every 200 ms and reads once the count is nonzero and unchanged
	        // between two polls, taken as the end of a reply. Example: 0 at entry, 5 after the
	        // first poll and still 5 after the second, so 5 bytes are read as UTF-8. While nothing
	        // arrives it keeps polling.
	        int before = in.available();
	        while(true){
	            Thread.sleep(200);
	            int ava = in.available();
	            if(ava == before && ava != 0) {
	                byte[] buffer = new byte[in.available()];
	                in.read(buffer);
	                String msg = new String(buffer,0,buffer.length,"utf-8");
	                sb.append(msg);
	                break;
	            }
	            before = ava;
	        }
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	    }
	    return sb.toString();
	}
	
	   /**
     * 从Socket读数据出来
     * 
     * @param in
     * @return
     */
    public static String readAppOrModel(InputStream in) {
        StringBuffer sb = new StringBuffer();

        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        try {
            String content = null;
            // Joins lines without their line breaks and stops only at end of stream, so the server
            // has to close the connection for this to return.
            while ((content = br.readLine()) != null) {
                sb.append(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }
    
    /**
     * 从Socket读数据出来
     * 
     * @param in
     * @return
     */
    public static String readServerRes(InputStream in) {
        final int MAX_BUFFER_BYTES = 4096;
        StringBuilder sb = new StringBuilder();

        byte[] tempbuffer = new byte[MAX_BUFFER_BYTES];
        try {
            // One read of at most 4096 bytes, so a reply that is longer, or that arrives in
            // several pieces, comes back cut to its first chunk. End of stream or an exception
            // yields the empty string.
            int numReadedBytes = in.read(tempbuffer, 0, tempbuffer.length);
            if (numReadedBytes != -1) {
                String msg = new String(tempbuffer, 0, numReadedBytes, "utf-8");
                sb.append(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Holder for a connection that sendAndRecvReserve leaves open; whoever receives it owns sock,
     * out and in and must close them.
     */
    public static class sendResponse 
    {
        public Socket sock;
        public OutputStream out;
        public InputStream in;
        public short reqId;
        public String respStr;
    }
	
	/**
	 * 向Socket写数据
	 * 
	 * @param out
	 * @param str
	 * @return
	 */
	public static int writeToSocket(OutputStream out, String str) {
        int ret = -1;
		// The cast runs outside the try, so the stream passed must be a BufferedOutputStream.
		// Returns 0 after a write and flush, otherwise -1; the string is encoded with the default
		// charset.
		BufferedOutputStream Out = (BufferedOutputStream)out;
		if (Out!=null) {
			try {
				Out.write(str.getBytes());
				Out.flush();
				ret = 0;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
        return ret;	
	}
	
	/**
	 * 创建socket连接，发送、接收数据
	 * 
	 * @param
	 * @return
	 */
	public static String sendAndRecvOnce(String request)
	{
	    // 定义变量
        String strServerRes = null;
        int ret = -1;
        Socket Sock = new Socket();
        BufferedOutputStream Out;	//输入输出流 
        BufferedInputStream  In;
        
        try {
            // Connects to the shared mIp with an 800 ms timeout; on a failed write or any
            // exception the method returns null.
            Sock.connect(new InetSocketAddress(mIp, Constant.KEY_SOCKET), 800);
            //创建输出流：对socket的输出流进行包装
            Out = new BufferedOutputStream(Sock.getOutputStream());
            In = new BufferedInputStream(Sock.getInputStream());
            MeLog.d("CARBOX", "==== create socket connection: " + Sock.toString());

            // 发送消息
            ret = writeToSocket(Out, request);
            if (ret != 0) {
                MeLog.d(TAG, "=== send request failed!!====");
            } else {
                // 接收服务器消息
                strServerRes = readServerRes(In);
                //关闭读流
                Out.close();
                In.close();
                // 关闭Sock
                Sock.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return strServerRes;
	}
	
	/**
	 * 创建socket连接，发送请求，并保持SOCKET链接
	 * 
	 * @param
	 * @return
	 */
	public static sendResponse sendAndRecvReserve(String request)
	{
	    // 定义变量
        String strServerRes = null;
        sendResponse res = null;
        int ret = -1;
        Socket Sock = new Socket();
        BufferedOutputStream Out;	// 输入输出流 
        BufferedInputStream  In;
        
       // Returns null before connecting when createConnection has stored no address.
       if(mIp == null) {
           return null;
       }
        
        try {
            Sock.connect(new InetSocketAddress(mIp, Constant.KEY_SOCKET), 2000);
            //创建输出流：对socket的输出流进行包装
            Out = new BufferedOutputStream(Sock.getOutputStream());
            In = new BufferedInputStream(Sock.getInputStream());
            MeLog.d("CARBOX", "==== create socket connection: " + Sock.toString());

            // 发送消息
            ret = writeToSocket(Out, request);
            if (ret != 0) {
                MeLog.d(TAG, "=== send request failed!!====");
                return null;
            } 
            // 接收服务器消息
            strServerRes = readServerRes(In);
            res = new sendResponse();
            res.respStr = strServerRes;
            res.sock = Sock;
            res.out = Out;
            res.in = In;
            res.reqId = Tools.generateReqID();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        
        return res;
	}

	
	/**
     * 音效参数传输服务
     * @param paramId
     * @param value
     */
   
    public static void sendAudioData(int paramId, byte[] value) {
        Socket Sock = new Socket();
        ObjectOutputStream Out;
        BufferedInputStream  In;
        try {
            Sock.connect(new InetSocketAddress(mIp, Constant.KEY_SOCKET), 2000);
            Out = new ObjectOutputStream(Sock.getOutputStream());
            In = new BufferedInputStream(Sock.getInputStream());
            
            
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public static AudioParams updateParams(int paramId, byte[] value) {
        AudioParams params = new  AudioParams();
        params.setParamsId(paramId);
        return params;
    }
    
    /**
     * 从车机获取数据
     * @param request
     * @return
     */
    public static String ReadCarData(String request) {
        // The same exchange as sendAndRecvOnce with an 800 ms connect timeout, but the reply is
        // read with readAppOrModel, so this returns only after the server closes the connection;
        // null on failure.
        String strServerRes = null;
        int ret = -1;
        Socket Sock = new Socket();
        BufferedOutputStream Out;   // 输入输出流 
        BufferedInputStream  In;
        
        try {
            Sock.connect(new InetSocketAddress(mIp, Constant.KEY_SOCKET), 800);
            //创建输出流：对socket的输出流进行包装
            Out = new BufferedOutputStream(Sock.getOutputStream());
            In = new BufferedInputStream(Sock.getInputStream());
            MeLog.d("CARBOX", "==== create socket connection: " + Sock.toString());

            // 发送消息
            ret = writeToSocket(Out, request);
            if (ret != 0) {
                MeLog.d(TAG, "=== send request failed!!====");
            } else {
                // 接收服务器消息
                strServerRes = readAppOrModel(In);
                //关闭读流
                Out.close();
                In.close();
                // 关闭Sock
                Sock.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return strServerRes;
    }
}
