/*
 * Pushes a list of files to a peer over a socket and reports progress and the outcome to an
 * Android Handler. doSystemUpdate adds up the file sizes into fileTotalSize, builds the command
 * text with composeRequest and starts a thread that runs doActionSystemUpdate. That method sends
 * the command, reads per-file resume offsets from the JSON reply and calls sendFileList, which
 * streams each file from its offset over the same socket. updatedSize, fileTotalSize and
 * stopDownload are shared between the caller and that thread, and stopUpdate sets the flag that
 * the streaming loop checks.
 */
package com.zenvarex.carbox.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenvarex.carbox.utils.BaseClientSocket;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.utils.Parser;
import com.zenvarex.carbox.utils.StroeProvider;
import com.zenvarex.carbox.vo.UpdateVO;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

// This class is for transport files.
public class FileUpdater
{
    private static final String TAG = "FileUpdater";
    
    private int block;// 每条线程下载的大小
    private String downloadUrl;// 下载路径

    /**
     * Counts the bytes treated as delivered. It starts from the resume offsets the peer reports,
     * grows with each chunk written, and is sent as pushedsize in progress messages.
     */
    private long updatedSize = 0;// 已下载的文件大小
    /**
     * Sum of the sizes of every file in the batch. doSystemUpdate adds to it with +=, and each
     * progress message sends it as total.
     */
    private long fileTotalSize = 0;// 下载的文件大小，只是总文件大小
    
    private Handler mHandler = null;
    private ArrayList<UpdateVO> updateVOs = null;
    
    /**
     * Only stopUpdate sets this, and nothing in this class clears it. sendFileList checks it
     * before each file and after each read.
     */
    private boolean stopDownload = false;
    
    public FileUpdater(Handler handler)
    {
        mHandler = handler;
        updateVOs = new ArrayList<UpdateVO>();
    }
    
    /**
     * Only raises the flag, so the transfer ends at its next check. sendFileList then returns 1,
     * and the handler gets a message whose what field is still at its default of 0.
     */
    public void stopUpdate()
    {
        stopDownload = true;
        MeLog.d(TAG, "=== stop update transport ===");
    }
    
    public long getFileSize()
    {
        return fileTotalSize;
    }
    
    public Context context;
    public File saveFile;
    /**
     * 缓存各线程下载的长度
     */
    public Map<Integer, Integer> data = new ConcurrentHashMap<Integer, Integer>();
 
    /**
     * 累计更新每次接收完毕的文件
     */
    protected synchronized void append(int size) {
        updatedSize += size;
    }

    /**
     * 每次收到指令的字节大小更新进度map
     */
    protected void update(int threadId, int pos) {
        this.data.put(threadId, pos);// 把制定线程ID的线程的长度加入Map集合中
    }
    
    /**
     * 保存各线程已传输的字节数
     */
    protected synchronized void saveLogFile() {
    	StroeProvider.update(context,this.downloadUrl, this.data);
    }

    /**
     * Returns Constant.RESULT_OK as soon as the worker thread starts; the real outcome arrives
     * later on mHandler. The given list replaces updateVOs, and items without a positive size get
     * their size filled in from disk.
     */
    public int doSystemUpdate(final int type, ArrayList<UpdateVO> files)
    {
        updateVOs = files;
        final String request;
        
        for (UpdateVO item : files)
        {
            // A positive size is used as given, while zero or negative sizes are replaced by the
            // on-disk length. For example, items of 100 and 0 bytes, where the second is 50 bytes
            // on disk, give fileTotalSize 150.
            if(item.size != 0 && item.size >= 0)
            {
                fileTotalSize += item.size;
                continue;
            }
            File file = new File(Constant.FILE_SYSTEM_PATH + item.fileName);
            if(file != null)
            {
                item.size = (int)file.length();
                fileTotalSize += item.size;
            }
        }
        
        MeLog.d(TAG, "==== files total size = " + fileTotalSize);
        
        request = composeRequest();
        if(request == null)
        {
            MeLog.d("CARBOX", "=== pcak command failed=== ");
            return -1;
        }
        // 开始在新线程中发送文件
        new Thread(new Runnable(){
			@Override
			public void run() {
				int res;
				
				res = doActionSystemUpdate(type, request);
				if(res != 0)
				{
				    MeLog.e(TAG, "=== send file error !!!===");
				}
			}
        }).start();

        return Constant.RESULT_OK;
    }
    
    /**
     * Joins names and sizes with commas in list order, with no trailing comma. For example, a.bin
     * of 10 bytes and b.bin of 20 bytes give
     * Action?cmdId=20:fname=a.bin,b.bin:fsize=10,20:fcount=2, and an empty list gives fcount=0.
     */
    public String composeRequest()
    {
        String fname = "";
        String fsize = "";
        int fcount;
        
        fcount = updateVOs.size();
        for(int i = 0; i < updateVOs.size(); i++)
        {
            UpdateVO item = updateVOs.get(i);
            if (i == updateVOs.size() - 1)
            {
                fname += item.fileName;
                fsize += item.size;
            }
            else
            {
                fname += item.fileName + ",";
                fsize += item.size + ",";
            }
        }
        
        return "Action?cmdId=20:fname=" + fname + ":fsize=" + fsize + ":fcount=" + fcount;
    }
    
    /**
     * Sends the command and reads a JSON reply holding cmdId, success, message and lastpos. A
     * handler message is posted only when cmdId is "20". It returns -1 only when no response
     * arrives, and 0 otherwise, whatever happens to the transfer.
     */
    public int doActionSystemUpdate(int type, String request)
    {
        String cmdID;
        String respCode;
        String message;
        int[] lastpos;
        String positions;
        
        if(updateVOs.size() <= 0)
            return 0;
        
        // The response keeps its socket open in response.sock together with reqId, and
        // sendFileList writes the file data on that same socket.
        BaseClientSocket.sendResponse response = BaseClientSocket.sendAndRecvReserve(request);
        if(response == null)
        {
            MeLog.d(TAG, "=== send command and recv response failed!!");
            return -1;
        }
        
        // 如果到此处，说明已经成功的接收到了返回数据，并且socket已经保持由SL不断释放数据
        // 下一步就是接收指令，确定指令所放心的传输状态
        MeLog.d(TAG, "=== receive response: " + response.respStr);
        
        JSONObject jsonObj = Parser.asJSONObject(response.respStr);
        cmdID = Parser.getRawString("cmdId", jsonObj);
        respCode = Parser.getRawString("success", jsonObj);
        message = Parser.getRawString("message", jsonObj);
        positions = Parser.getRawString("lastpos", jsonObj);
        

        // lastpos holds, in updateVOs order, the bytes the peer already has of each file. Their
        // sum seeds updatedSize; for example, "100,0" adds 100, so progress starts at 100.
        lastpos = getPositionList(positions);
        if(lastpos.length > 0)
        {
            for(int item : lastpos)
            {
                updatedSize += item;
            }
        }
        
        if (!cmdID.equals("20"))
        {
            MeLog.e("", "it's not command that to do may action");
        }
        else
        {
            Message msg = Message.obtain();
            
            if(respCode.equals("true"))
            {
                // sendFileList returns 0 when all files were sent, 1 when stopped, and -1 on an
                // exception.
                int ret = sendFileList(lastpos, response);
                if(ret == 0)
                {
                    msg.what = Constant.HANDLER_PUSH_FILE_SUCCESS;
                    msg.arg1 = type;
                }
                else if (ret == 1)
                {
                    // 传输被停止，不设置消息类型
                }
                else
                {
                    msg.what = Constant.HANDLER_PUSH_FILE_FAILED;
                    msg.arg1 = type;
                }
                
                mHandler.sendMessage(msg);
            }
            else
            {
                msg.what = Constant.HANDLER_PUSH_FILE_FAILED;
                msg.arg1 = type;
                msg.obj = message;
                mHandler.sendMessage(msg);
            }
        }
        
        return 0;
    }
    
    /**
     * Strips all whitespace from each comma-separated entry and parses it, turning blank entries
     * into 0; for example, " 5, ,7" gives [5, 0, 7]. Integer.parseInt throws NumberFormatException
     * on a non-numeric entry, and null input returns null.
     */
    private int[] getPositionList(String plists)
    {
        String[] poslist;
        int[] lastpos = null;
        
        if(plists != null)
        {
            poslist = plists.split(",");
            lastpos = new int[poslist.length];
            for(int i = 0; i < poslist.length; i++)
            {
                // 去除所有的空格、制表符、回车符、换页符等
                poslist[i] = poslist[i].replaceAll("\\s+", "");
                if(poslist[i] != null && !poslist[i].equals(""))
                {
                    lastpos[i] = Integer.parseInt(poslist[i]);
                }
                else
                {
                    lastpos[i] = 0;
                }
                        
            }
            return lastpos;
        }
        
        return lastpos;
    }
    
    /**
     * Streams every file in updateVOs, in order, each after its own header and starting at offset
     * lens[i], so lens needs an entry for each list index. Returns 0 when done, 1 if a stop was
     * requested, and -1 on any exception. The finally block closes the socket in every case.
     */
    public int sendFileList(int[] lens, BaseClientSocket.sendResponse response)
    {
        Socket socket = response.sock;
        byte[] buffer;
        DataOutputStream dos = null;
        byte[] fnameBytes;
        File f;
        FileInputStream fis = null;
        int read = 0;
        long skipByte = 0;
        long totalC = 0;
        
        try {
            dos = new DataOutputStream(socket.getOutputStream());// 获取socket的输出流
            for(int i = 0; i < updateVOs.size(); i++)
            {
                if(stopDownload)
                    break;
                
                UpdateVO item = updateVOs.get(i);
                MeLog.d(TAG, "=== send file name: " + Constant.FILE_SYSTEM_PATH + item.fileName);
                f = new File(Constant.FILE_SYSTEM_PATH + item.fileName);
                if(!f.exists() || !f.isFile())
                {
                    MeLog.e(TAG, "===file: " + f.getAbsolutePath() + " " + f.getName()
                            + "is not exist or not file");
                }
                fis = new FileInputStream(f);
                MeLog.d(TAG, "=== skip byte: " + lens[i]);
                // skip returns the number of bytes it actually skipped, and the length field
                // subtracts that count, not lens[i].
                skipByte = fis.skip(lens[i]);
                
                buffer = new byte[1024 * 1000];
                
                MeLog.d(TAG, "=== send file name: " + item.fileName);
                fnameBytes = item.fileName.getBytes("UTF8");
                int flen = fnameBytes.length;
                // Writes the per-file header in big-endian order, as DataOutputStream does: reqId
                // in 2 bytes, the name length in 2 bytes, the UTF-8 name, then the bytes left to
                // send in 4 bytes. For example, a.bin of 1000 bytes resumed at 200 gives reqId, 5,
                // a.bin, 800.
                dos.writeShort(response.reqId);
                dos.writeShort(flen);
                dos.write(fnameBytes);
                dos.writeInt((int) (f.length() - skipByte));
                MeLog.d(TAG, "=== send request ID: " + response.reqId);
                MeLog.d(TAG, "=== send fname len: " + flen);
                MeLog.d(TAG, "=== send fname : " + item.fileName);
                MeLog.d(TAG, "=== send file len: " + (f.length() - skipByte));
                
                MeLog.d(TAG, "===Total size: " + f.length());
                MeLog.d(TAG, "===Skip size: " + skipByte);
                    
                // The stop flag is checked after each read, so once a stop is requested the chunk
                // just read is not written.
                while ((read = fis.read(buffer, 0, buffer.length)) != -1) {
                    if(stopDownload)
                    {
                        break;
                    }
                    
                    MeLog.d(TAG, "=== begin to write: " + read + " byte.");
                    dos.write(buffer, 0, read);
                    MeLog.d(TAG, "=== write: " + read + " byte.");
                    totalC += read;
                    updatedSize += read;
                    
                    Message msg = Message.obtain();
                    msg.what = Constant.HANDLER_PUSH_SYSUPDATE_PROGRESS;
                    msg.getData().putInt("type", item.type);
                    msg.getData().putLong("total", fileTotalSize);
                    msg.getData().putLong("pushedsize", updatedSize);
                    mHandler.sendMessage(msg);
                    MeLog.d(TAG, "=== send message finish");
                }
                
                MeLog.i(TAG, "socket执行完成, sent once file size: "
                        + totalC);
            }
            
            dos.flush();
            // Half-closes the socket so the peer sees end of stream before the finally block
            // closes it.
            socket.shutdownOutput();
        } catch (Exception e) {
            MeLog.i(TAG, "传输执行异常："
                    + e.toString());
            return -1;
        } finally {
            try {
                MeLog.d(TAG, "close socket");
                if (dos != null)
                    dos.close();
                if (fis != null)
                    fis.close();
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stopDownload ? 1 : 0;
    }
    
    
    /**
     * Takes the text after the last '/' of downloadUrl. If that is blank, it returns whatever
     * follows filename= in a content-disposition header, lower-cased, and failing that, a random
     * UUID plus .tmp.
     */
    private String getFileName(HttpURLConnection conn) {
        String filename = this.downloadUrl.substring(this.downloadUrl.lastIndexOf('/') + 1);
        if(filename==null || "".equals(filename.trim())){//如果获取不到文件名称
            for (int i = 0;; i++) {
                String mine = conn.getHeaderField(i);
                if (mine == null) break;
                if("content-disposition".equals(conn.getHeaderFieldKey(i).toLowerCase())){
                    Matcher m = Pattern.compile(".*filename=(.*)").matcher(mine.toLowerCase());
                    if(m.find()) return m.group(1);
                }
            }
            filename = UUID.randomUUID()+ ".tmp";//默认取一个文件名
        }
        return filename;
    }
    
   /**
     * 获取Http响应头字段
     */
    public static Map<String, String> getHttpResponseHeader(HttpURLConnection http) {
        // LinkedHashMap keeps the headers in the order received, and a repeated key keeps only its
        // last value. The loop stops at the first index that has no value.
        Map<String, String> header = new LinkedHashMap<String, String>();
        for (int i = 0;; i++) {
            String mine = http.getHeaderField(i);
            if (mine == null) break;
            header.put(http.getHeaderFieldKey(i), mine);
        }
        return header;
    }
 
    /**
     * 打印Http头字段
     */
    public static void printResponseHeader(HttpURLConnection http){
        Map<String, String> header = getHttpResponseHeader(http);
        for(Map.Entry<String, String> entry : header.entrySet()){
            String key = entry.getKey()!=null ? entry.getKey()+ ":" : "";
            print(key+ entry.getValue());
        }
    }
 
    private static void print(String msg){
        MeLog.i(TAG, msg);
    }
}
