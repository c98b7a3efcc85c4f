/*
 * Pushes a local file to a car unit over a socket and reports progress and outcome to a caller's
 * Handler. DoActionPushApp starts a worker thread that builds a text command from the AppSoft's
 * group id and file size, then DoActionAppUpdate sends it through BaseClientSocket and reads a
 * JSON reply. When the reply echoes the expected cmdId and allows the upload, transportAppToCar
 * checks that the file exists and sendAppFileEx streams it on the reply's socket, from the offset
 * the unit reports. The stopDownload flag, read by the streaming loop, lets another thread end a
 * push early.
 */
package com.zenvarex.carbox.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvarex.carbox.utils.BaseClientSocket;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.FileUtil;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.utils.Parser;
import com.zenvarex.carbox.vo.AppSoft;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AppUpdater {
	private static final String TAG = "FileDownloader";
	private final String COMMAND_PRE ="Action?cmdId=";
	public File saveFile;
	public Map<Integer, Integer> data = new ConcurrentHashMap<Integer, Integer>();
	private int downloadSize = 0;
	public Context context;
	private DownloadThread[] threads;
	private int fileSize = 0;
	private int block;
	private String downloadUrl;
	/**
	 * Read on each pass of the loop in sendAppFileEx, and nothing in this class clears it. Once
	 * stopDownloadThread runs, later pushes on the same instance send no file bytes and return -1
	 * whenever bytes remain to be sent.
	 */
	private boolean stopDownload = false;

	public AppUpdater(Context ctx) {
		context = ctx;
	}

	public void stopDownloadThread(){
		stopDownload =true;
	}
	public int getFileSize() {
		return fileSize;
	}

	/**
	 * Synchronized because += on an int field is a read-modify-write that concurrent callers could
	 * interleave and lose.
	 */
	protected synchronized void append(int size) {
		downloadSize += size;
	}

	/**
	 * Keeps the latest position for each thread id, and a repeated id overwrites its earlier
	 * value. The ConcurrentHashMap lets several threads call this without extra locking.
	 */
	protected void update(int threadId, int pos) {
		this.data.put(threadId, pos);
	}
	/**
	 * 开上传车机文件
	 */
	public void DoActionPushApp(final AppSoft soft,final Handler handler){
		// A null soft is ignored: no thread starts and the handler gets no message.
		if(soft!=null){
			// The whole exchange, socket I/O included, runs on this new thread, so the caller does
			// not wait. Results come back only as Handler messages.
			Runnable action =new Runnable() {
				public void run() {
					MeLog.d(TAG, "===DO ACTION: send app");
					String req = packAppCommand(soft);
					Log.d(TAG, "DoActionPushApp()>>>>>>request="+req);
					if(req==null) {
						MeLog.d("CARBOX", "=== pcak command failed=== ");
					}else{
						// The return value is only logged here. Success or failure reaches the
						// caller through the messages DoActionAppUpdate sends.
						int retAction = DoActionAppUpdate(soft.apkPath, req,handler,soft);
						Log.d(TAG, "DoActionPushApp()>>>>>>soft.apkPath="+soft.apkPath);
						if(retAction != 0) {
							MeLog.e(TAG, "=== send file error !!!===");
						}
					}
				}
			};
			new Thread(action).start();
		}
	}
	
	
	/**
	 * 发送音频数据
	 */
	public void DoActionSendAudioData(final int paramId, final byte[] value,final Handler handler){
			// Sends on a fresh thread so the caller does not wait on socket I/O. No result or
			// error is reported back.
			Runnable action =new Runnable() {
				public void run() {
					BaseClientSocket.sendAudioData(paramId,value);
				}
			};
			new Thread(action).start();
	}
	
	/**
	 * 根据上传的文件类型，封装不同的命令
	 * @param vo
	 * @return
	 */
	private String packAppCommand(AppSoft vo){
		if(vo ==null){
			return null;
		} else {
			String fileName;
			String cmdStr;
			// The group id picks the command number: 0 gives 30, 2 gives 53, 5 gives 50 and any
			// other gives 10. For example, group 2 with size 4096 yields
			// Action?cmdId=53:dataKind=0:fname=<name>:fsize=4096. Groups 0, 2 and 5 take the name
			// from Download.getNodelName, the rest from Download.getFileName.
			if (vo.getGroupId() == 0){ // for aui file
				fileName = Download.getNodelName(vo.apkPath);
				cmdStr = COMMAND_PRE + "30" +":dataKind=0:fname="+fileName+":fsize="+ vo.size;
			} else	if(2 == vo.getGroupId()){//设置界面音效
				fileName = Download.getNodelName(vo.apkPath);
				cmdStr =	COMMAND_PRE + "53" +":dataKind=0:fname="+fileName+":fsize="+ vo.size;
			} else if(5 == vo.getGroupId()) {//自定义铃声
				fileName = Download.getNodelName(vo.apkPath);
				cmdStr =	COMMAND_PRE + "50" +":dataKind=0:fname="+fileName+":fsize="+ vo.size;
			} else {
				fileName = Download.getFileName(vo.apkPath);
				cmdStr =	COMMAND_PRE + "10" +":dataKind=0:fname="+fileName+":fsize="+ vo.size;
		    }
			return cmdStr;
		}
	}
	

	/**
	 * 开上传车机文件
	 */
	public int DoActionAppUpdate(String filename,String request,Handler handler,AppSoft soft){
		int ret = 0;
		// One Message is filled and sent once, on whichever branch runs. Android rejects a Message
		// that is sent again while still in use.
		Message msg = new Message();
		// Sends the command and blocks for the reply. The returned object carries the reply text,
		// the request id and the open socket that sendAppFileEx later writes the file to.
		BaseClientSocket.sendResponse sendParam = BaseClientSocket.sendAndRecvReserve(request);
		// This is the only path that returns -1. Every other failure is reported through the
		// handler alone, while the method returns 0.
		if(sendParam==null){
			MeLog.d(TAG, "=== send command and recv response failed!!");
			msg.what = Constant.HANDLER_PUSH_APP_FAILED;
			msg.obj = soft;
			ret = -1;
			handler.sendMessage(msg);
		}else{
			JSONObject jsonObj = Parser.asJSONObject(sendParam.respStr);	
			String cmdID = Parser.getRawString("cmdId", jsonObj);//命令id
			String success = Parser.getRawString("success", jsonObj);//是否允许上传
			Parser.getRawString("message", jsonObj);
			// lastpos is the offset the unit says it already holds. Only group 0 and the default
			// group resume from it; groups 2 and 5 always restart at 0.
			long start = Parser.getLong("lastpos", jsonObj);//起始位置
			Log.d(TAG, "DoActionAppUpdate()>>>>>>cmdID="+cmdID);
			if(soft.getGroupId()==0){ // for aui file
				String baseName = Download.getNodelName(filename);
				// The reply must echo the command number of the request. A mismatch, or a success
				// value other than the string true, fails without sending any file data.
				if(!cmdID.equals("30")){
					MeLog.i("", "it's not command that to do may action");
					msg.what = Constant.HANDLER_PUSH_APP_FAILED;
					msg.obj = soft;
					handler.sendMessage(msg);
				}else{//命令相同,接收下一步命令
					if(success.equals("true")){// 表示车机端允许传输文件
						//做上传文件到车机
						if(transportAppToCar(Constant.FILE_MODEL_PATH + baseName,start,sendParam,soft,handler) !=0){
							msg.what = Constant.HANDLER_PUSH_APP_FAILED;
							msg.obj = soft;
						}else{
							msg.what = Constant.HANDLER_PUSH_APP_FINISH;
							msg.obj = soft;
						}
						handler.sendMessage(msg);
					}else{
						msg.what = Constant.HANDLER_PUSH_APP_FAILED;
						msg.obj = soft;
						handler.sendMessage(msg);
					}
				}
			}else if(2 == soft.getGroupId()){//设置界面音效
				String baseName = Download.getNodelName(filename);
				Log.d(TAG, "DoActionAppUpdate()>>>>>>filename="+baseName);
				if(!cmdID.equals("53")){
					Log.i("", "it's not command that to do may action");
					msg.what = Constant.HANDLER_PUSH_APP_FAILED;
					msg.obj = soft;
					handler.sendMessage(msg);
				}else{//命令相同,接收下一步命令
					if(success.equals("true")){// 表示车机端允许传输文件
						//做上传文件到车机
						if(transportAppToCar(Constant.FILE_AUDIO_PATH + baseName,0,sendParam,soft,handler) !=0){
							msg.what = Constant.HANDLER_PUSH_APP_FAILED;
							msg.obj = soft;
						}else{
							msg.what = Constant.HANDLER_PUSH_APP_FINISH;
							msg.obj = soft;
						}
						handler.sendMessage(msg);
					}else{
						msg.what = Constant.HANDLER_PUSH_APP_FAILED;
						msg.obj = soft;
						handler.sendMessage(msg);
					}
				}
			}  else if(5 == soft.getGroupId()) {//自定义铃声
				if(!cmdID.equals("50")){
					Log.i("", "it's not command that to do may action");
					msg.what = Constant.HANDLER_PUSH_APP_FAILED;
					msg.obj = soft;
					handler.sendMessage(msg);
				}else{//命令相同,接收下一步命令
					if(success.equals("true")){// 表示车机端允许传输文件
						//做上传文件到车机
						if(transportAppToCar(Constant.CUSTOM_AUDIO_PATH + filename, 0,sendParam,soft,handler) !=0){
							msg.what = Constant.HANDLER_PUSH_APP_FAILED;
							msg.obj = soft;
						}else{
							msg.what = Constant.HANDLER_PUSH_APP_FINISH;
							msg.obj = soft;
						}
						handler.sendMessage(msg);
					}else{
						msg.what = Constant.HANDLER_PUSH_APP_FAILED;
						msg.obj = soft;
						handler.sendMessage(msg);
					}
				}
			} else {
				String baseName = Download.getFileName(filename);			
				if(!cmdID.equals("10")){
					MeLog.i("", "it's not command that to do may action");
					msg.what = Constant.HANDLER_PUSH_APP_FAILED;
					msg.obj = soft;
					handler.sendMessage(msg);
				}else{//命令相同,接收下一步命令
					if(success.equals("true")){// 表示车机端允许传输文件
							//做上传文件到车机
						if(transportAppToCar(Constant.FILE_APP_PATH + baseName, start,sendParam,soft,handler) !=0){
							msg.what = Constant.HANDLER_PUSH_APP_FAILED;
							msg.obj = soft;
						}else{
							msg.what = Constant.HANDLER_PUSH_APP_FINISH;
							msg.obj = soft;
						}
						handler.sendMessage(msg);
					}else{
						msg.what = Constant.HANDLER_PUSH_APP_FAILED;
						msg.obj = soft;
						handler.sendMessage(msg);
					}
				}
			}
			
		}
		
	return ret;
	}

	/**执行传输文件到车机
	 * 
	 * @param filepath
	 * @param startindex
	 * @param sendParam
	 * @param soft
	 * @param handler
	 * @return
	 */
	public int transportAppToCar(String filepath,long startindex,BaseClientSocket.sendResponse sendParam,AppSoft soft,Handler handler){

		if(filepath==null||!FileUtil.isFileExist(filepath)){
			MeLog.e(TAG, "### parameter is error");
			return -1;
		}

		return sendAppFileEx(filepath,startindex,sendParam,handler,soft);
	}
	
	/**
	 * Writes a header and then the file bytes. The header is a short request id, a short byte
	 * length of the UTF-8 file name, the name bytes, and an int count of bytes still to send. The
	 * data follows in 20480-byte chunks. For example, a 50000-byte file with startindex 20000
	 * skips 20000, sends 30000 as the count, and posts progress 40480 and then 50000. The finally
	 * block closes the stream, the file and the socket.
	 */
	public int sendAppFileEx(String sendfile,long startindex,BaseClientSocket.sendResponse param,Handler hander,AppSoft soft){
		Socket sock = param.sock;
		DataOutputStream socket_out = null;
		FileInputStream file_in = null;
		long curtotal = 0;
			File inputfile = new File(sendfile);
			try
			{			
				file_in = new FileInputStream(inputfile);
				// skip may move less than asked. That is why real_skip, not startindex, sets the
				// count in the header and the starting progress value.
				long real_skip = file_in.skip(startindex);
				socket_out = new DataOutputStream(sock.getOutputStream());

				
				byte[] send_bytes = new byte[20480];
				   String sendFileName = FileUtil.getFileName(sendfile);
					   MeLog.d(TAG, "=== send file name: "+sendFileName);
				       byte[] bytes = sendFileName.getBytes("UTF8");
				       int sendFileNameLen = bytes.length;
				       socket_out.writeShort(param.reqId);	  
				       socket_out.writeShort(sendFileNameLen);	  
				       socket_out.write(bytes);		       
				//send file length to client
				 socket_out.writeInt((int) (inputfile.length() - real_skip));		    	
				 MeLog.d(TAG, "=== send request ID: "+param.reqId);
			     MeLog.d(TAG, "=== send fname len: "+sendFileNameLen);
			     MeLog.d(TAG, "=== send fname : "+sendFileName);
			     long sendSize_temp = inputfile.length() - real_skip;
			     
				 MeLog.d(TAG, "=== send file len: "+sendSize_temp);
				// curtotal includes the skipped bytes, so the progress values and the final check
				// are measured against the whole file length, not just this push.
				curtotal += real_skip;
				MeLog.d(TAG, "===Total size: "+inputfile.length());
				MeLog.d(TAG, "===Skip size: "+real_skip);
				

				int length = 0;
				// With nothing left to send, one progress message still reports the skipped total,
				// so the caller sees the file as complete.
				if(sendSize_temp>0){
				while (!stopDownload && (length = file_in.read(send_bytes, 0, send_bytes.length)) != -1)
				{
					socket_out.write(send_bytes, 0, length);
					curtotal += length;
					// Message.obtain takes a pooled Message. One is posted per chunk, each
					// carrying the running byte count under the key size.
					Message msg = Message.obtain();
					msg.what = Constant.HANDLER_PUSH_APP_PROGRESS;
					msg.obj = soft;
					msg.getData().putInt("size", (int)curtotal);
					hander.sendMessage(msg);//发送消息 通知进度
					
				}	
				}else{
					Message msg = Message.obtain();
					msg.what = Constant.HANDLER_PUSH_APP_PROGRESS;
					msg.obj = soft;
					msg.getData().putInt("size", (int)curtotal);
					hander.sendMessage(msg);//发送消息 通知进度					
				}
				MeLog.i(TAG, "socket执行完成, sent size: " + curtotal);
				socket_out.flush();

				// Half-closes the socket so the unit reads end of stream after the file bytes,
				// while the input side stays open until close.
				sock.shutdownOutput();


			}
			catch (Exception e)
			{
				// Errors are only logged here. The length check at the end turns a short transfer
				// into -1.
				MeLog.i(TAG, "socket执行异常：" + e.toString());
			}
			finally
			{
				try
				{
					socket_out.close();
					file_in.close();
					sock.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}

		// A push stopped, or cut off by a failed write, sent less than the file holds: a failure.
		return curtotal < inputfile.length() ? -1 : 0;
	}

	
	
	
}
