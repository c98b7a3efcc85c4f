package com.zenvarex.carbox.usb;

import com.zenvarex.carbox.utils.BaseClientSocket;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.FileHelper;
import com.zenvarex.carbox.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class UsbClient extends BaseClientSocket 
{	
	public UsbClient() {
		super();
		// Marks the instance as USB so getSocketType returns SOCKET_TYPE_USB.
		mSockType = SOCKET_TYPE_USB;
	}

    /**
     * Returns 0 whenever no exception is thrown. Runtime.exec starts each adb process without
     * waiting for it, so the fixed three-second sleeps are what keep the stop, forward and start
     * steps in order, about nine seconds in all.
     */
    public int prepareConnection() throws IOException, InterruptedException
    {
        Runtime.getRuntime().exec("adb shell am broadcast -a NotifyServiceStop");
        Thread.sleep(3000);
        // The forward is set up after the stop broadcast and before the start broadcast, so the
        // service starts again with the forward already in place.
        Runtime.getRuntime().exec("adb forward tcp:12580 tcp:10086");
        Thread.sleep(3000);
        // 通知手机端启动服务
        Runtime.getRuntime().exec("adb shell am broadcast -a NotifyServiceStart");
        Thread.sleep(3000);
        
        return 0;
    }
    
	public int createConnection() throws UnknownHostException, IOException
	{
		return super.createConnection("127.0.0.1", Constant.KEY_SOCKET);
	}
	
	public int testConnectd() throws InterruptedException
	{
        try
        {

	        // The console talks over its own socket to the port createConnection uses.
	        InetAddress serverAddr = InetAddress.getByName("127.0.0.1");
	        System.out.println("TCP 1111C: " + "Connecting...");
	        Socket socket = new Socket(serverAddr, Constant.KEY_SOCKET);
	        mOut = new BufferedOutputStream(socket.getOutputStream());
	        mIn = new BufferedInputStream(socket.getInputStream());
	        System.out.println("TCP 221122C:" + "RECEIVE");
	        // Commands come from the console. Each branch writes one command and flushes so it
	        // leaves the buffer at once, then blocks in readFromSocket until the reply stops
	        // growing.
	        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
	        boolean flag = true;
	        while(flag)
	        {
	            String strWord = null;
	            System.out.print("请输入1~6的数字,退出输入exit：");
	            strWord = br.readLine();
	            // Input matching no branch sends nothing and the prompt simply repeats.
	            if(strWord.equals("1"))
	            {
	                mOut.write("1".getBytes());
	                mOut.flush();
	                System.out.println("1 finish sending the data");
	                
	                String strFormsocket = readFromSocket(mIn);
	                System.out.println("the data sent by server is:\r\n" + strFormsocket);
	                System.out.println("=============================================");
	            }
	            else if(strWord.equals("2"))
	            {
	                mOut.write("2".getBytes());
	                mOut.flush();
	                System.out.println("2 finish sending the data");
	                
	                String strFormsocket = readFromSocket(mIn);
	                System.out.println("the data sent by server is:\r\n" + strFormsocket);
	                System.out.println("=============================================");
	            }
	            else if(strWord.equals("3"))
	            {
	                mOut.write("3".getBytes());
	                mOut.flush();
	                System.out.println("3 finish sending the data");
	                
	                String strFormsocket = readFromSocket(mIn);
	                System.out.println("the data sent by server is:\r\n" + strFormsocket);
	                System.out.println("=============================================");
	            }
	            else if(strWord.equals("4"))
	            {
	                mOut.write("4".getBytes());
	                mOut.flush();
	                System.out.println("send file finish sending the CMD：");
	                
	                String strFormsocket = readFromSocket(mIn);
	                System.out.println("service ready receice data:UPDATE_CONTACTS:" + strFormsocket);

	                // Command 4 is a three-step handshake: after the reply to the command, the
	                // file length is sent and acknowledged, and only then are the file bytes
	                // written, so the receiver knows how many bytes to expect.
	                byte[] filebytes = FileHelper.readFile("R0013340.JPG");
	                System.out.println("file size=" + filebytes.length);
	                byte[] filelength = Utils.intToByte(filebytes.length);
	                byte[] fileformat = ".apk".getBytes();
	                System.out.println("fileformat length=" + fileformat.length);
	                
	                mOut.write(filelength);
	                mOut.flush();
	                String strok1 = readFromSocket(mIn);
	                System.out.println("service receive filelength :" +  strok1);
	                
	                System.out.println("write data to android");
	                mOut.write(filebytes);
	                mOut.flush();
	                System.out.println("*********");
	                String strread = readFromSocket(mIn);
	                System.out.println(" send data success:" + strread);
	                System.out.println("=============================================");
	            }
	            else if (strWord.equalsIgnoreCase("EXIT"))
	            {
	                mOut.write("EXIT".getBytes());
	                mOut.flush();
	                System.out.println("EXIT finish sending the data");
	                
	                String strFormsocket = readFromSocket(mIn);
	                System.out.println("the data sent by server is:\r\n" + strFormsocket);
	                // The loop ends only after the reply to EXIT has been read.
	                flag = false;
	                System.out.println("=============================================");
	            }
	        }
	        socket.close();

        } catch (UnknownHostException e1)
        {
            System.out.println("TCP 331133ERROR:" + e1.toString());
            return -1;
        } catch (Exception e2)
        {
            System.out.println("TCP 441144ERROR:" + e2.toString());
            return -1;
        }

        return 0;
	}

}
