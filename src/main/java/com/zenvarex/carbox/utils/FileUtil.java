/*
 * Static file helpers for the app: copying, listing and deleting files and folder trees, writing
 * streams and strings to storage, HTTP downloads that report progress through a Handler, zip
 * extraction kept inside a target folder, and saving an audio tuning model to a fixed binary
 * layout and reading it back. dowmLoadFileFromURLWithStatus stores the response length in the
 * static fileSize before calling writeToSDFromInputWithStatus, which reads that field for
 * percentages, so the two share state and run in that order. The writers create the folder with
 * createSDDir or createSDDirEx and the file with createSDFile before opening an output stream.
 * saveBuff and readFile(String) must walk the same field order, four little-endian bytes per
 * field, through intToBytes/bytesToInt and floatToBytes/byteToFloat. Many methods catch I/O
 * errors, print them and return null, false, 0 or -1 rather than throwing.
 */
package com.zenvarex.carbox.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvarex.carbox.audio.AudioModel;
import com.zenvarex.carbox.vo.AudioParams;
import com.zenvarex.carbox.vo.FileVO;
import com.zenvarex.carbox.vo.PackageVO;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class FileUtil {
    private static final String TAG = "FileUtil";
    /**
     * Overwritten by each dowmLoadFileFromURLWithStatus call; getInputStreamFromUrl declares its
     * own local url and does not touch this one.
     */
    private static URL url = null;
    /**
     * Set from Content-Length by dowmLoadFileFromURLWithStatus and read by
     * writeToSDFromInputWithStatus to turn bytes written into a percentage; 0 turns progress off.
     * Being static, two downloads running at once share this single value.
     */
    private static int fileSize = 0;
    public static final int CMD_CONNECT_FAIL = 0x37;
    
    public static final int CREATE_FILE_PATH_TYPE_INAND = 0;
    public static final int CREATE_FILE_PATH_TYPE_CDCARD = 1;
    
	/**
	 * An instance is only needed to call the non-static methods such as isFileEmpty, downLoadFile,
	 * upZipFile and resJSON; downLoadFile makes one itself.
	 */
	public FileUtil() {

	}

	/**
	 * Copies each entry whose check flag is set from Constant.KEY_SAVEPATH plus its url into the
	 * targetPath folder; entries that are not checked are skipped. Because copy puts the source
	 * inside the target under its own name, targetPath names the folder, not the resulting file.
	 */
	public static void saveFileAS(List<FileVO> mFileSource, String targetPath) {
		FileVO vo;
		File sourcePath;
		File targetFile;
		for (int i = 0; i < mFileSource.size(); i++) {
			vo = mFileSource.get(i);
			if (vo.isIscheck()) {
				sourcePath = new File(Constant.KEY_SAVEPATH + vo.getUrl());
				targetFile = new File(targetPath);
				copy(sourcePath, targetFile);
			}
		}
	}

	/**
	 * Result lands at target/source.getName(), so target must be an existing folder. Example:
	 * copy(/a/b.txt, /x) writes /x/b.txt, and copy(/a/d, /x) creates /x/d and then copies each
	 * child of /a/d into /x/d by recursion.
	 */
	public static void copy(File source, File target) {
		// 获取源文件的名字
		MeLog.d(TAG, "copy>>>>>>>>>>>>>>>>>>>>>>>>source:" + source + ";target:"+ target);
		File tarpath = new File(target, source.getName());

		if (source.isDirectory()) {
			// mkdir creates one level only, which works because the parent, target, already exists
			// by the rule above; an existing tarpath is reused and its files are overwritten.
			tarpath.mkdir();
			// 获取源文件夹当前下的文件或目录
			File[] dir = source.listFiles();
			for (int i = 0; i < dir.length; i++) {
				copy(dir[i], tarpath);
			}
		} else {
			try {
				// 准备读取源文件
				InputStream is = new FileInputStream(source);
				// 准备写入到目标文件夹
				OutputStream os = new FileOutputStream(tarpath);
				// Copies in 1 KB chunks until read returns -1 at end of stream; each write uses
				// len so a short last chunk adds no stray bytes.
				byte[] buf = new byte[1024];
				int len;
				while ((len = is.read(buf)) != -1) {
					os.write(buf, 0, len);
				}
				is.close();
				os.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
    
   /**
    * Empties the icon and data cache folders through deleteFile(File); the two folders themselves
    * stay, because that method removes only what a folder contains.
    */
   public static void deleteCache(){
	   File file = new File(Constant.FILE_ICON_PATH);
	   if(file.exists()){
		   MeLog.d("delete icon cache>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>",file.getName());
		   deleteFile(file);
	   }
	   file = new File(Constant.FILE_DATA_PATH);
	   if(file.exists()){
		   MeLog.d("delete data cache>>>>>>>>>>>>>>>>>>>>>>>>>>>",file.getName());
		   deleteFile(file);
	   }
   }
   
	/**
	 * For a folder, removes everything inside it but keeps the folder itself; for a file, deletes
	 * it. Example: with /c/d/e.txt, deleteFile(/c) recurses into /c/d and deletes e.txt, then
	 * deletes the now empty /c/d, and leaves /c. The booleans from delete are ignored, so failures
	 * are silent.
	 */
	public static void deleteFile(File file) { 
	    if (file.isDirectory()) {
	        File[] files = file.listFiles();  
	        for (int i = 0; i < files.length; i++) {  
	        	deleteFile(files[i]);  
	        	// Runs after the recursive call because File.delete fails on a folder that still
	        	// has content.
	        	files[i].delete();  
	      }  	 
	   }else{
		      file.delete();
	    }
	}

	//直接打开文件最关键的便是要知道文件的MIME Type，  
	   public static void openFile(Context mContext, File f){  
		   getFileExtension(f.getName());
		   Intent it = new Intent();  
		      // Needed when mContext is not an Activity, since starting an activity from another
		      // kind of Context requires a new task.
		      it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		      it.setAction(android.content.Intent.ACTION_VIEW);  
		      String type = getMIMEType(f);  
		      // The type comes from getMIMEType; if no installed app handles this type and URI,
		      // startActivity throws ActivityNotFoundException, which is not caught here.
		      it.setDataAndType(Uri.fromFile(f),type);  
		      mContext.startActivity(it);   
	   } 
	// 获得文件后缀名
	   public static String getFileExtension(String fileName) {
	   if (fileName == null || fileName.trim().length() <= 0) {
	    return "";
	   }
	  
	   int i = fileName.lastIndexOf(".");
	   if (i > -1 && i < fileName.length() - 1) {
	   return fileName.substring(i + 1);
	   } else
	  
	   return "";
	   }

	 //判断文件MimeType的方法 
	   private static String getMIMEType(File f) { 
	          String type="";
	          String fName=f.getName();
	          //取得扩展名  
	          String end=fName.substring(fName.lastIndexOf(".") 
	  
	                      +1,fName.length()).toLowerCase();   
	          //按扩展名的类型决定MimeType  
	  
	          if(end.equals("m4a")||end.equals("mp3")||end.equals("mid")|| 
	  
	                  end.equals("xmf")||end.equals("ogg")||end.equals("wav")){ 
	                 type = "audio";
	          }else if(end.equals("3gp")||end.equals("mp4")){ 
	                 type = "video"; 
	          }else if(end.equals("jpg")||end.equals("gif")|| 
	  
	                  end.equals("png")||end.equals("jpeg")||end.equals("bmp")){ 
	                type = "image";
	          }else if(end.equals("apk")){ 
	                type = "application/vnd.android.package-archive"; 
	          }else{ 
	                type="*"; 
	          } 
	          //如果无法直接打开，跳出列表让用户选择   
	          if(end.equals("apk")){
	        	  
	          }else{
	        	  // The apk case already holds a full type; every other case gets a wildcard
	        	  // subtype so any app registered for that major type, or for any type, can be
	        	  // offered.
	        	  type += "/*";   
	          }
	          return type; 
	   }




    // 判断SD卡是否存在
    public static boolean isSDCardReady() {
        // True only for MEDIA_MOUNTED; storage mounted read-only, removed or shared reports a
        // different state and gives false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Creates the whole folder chain with mkdirs when missing and returns the File either way; a
     * failed mkdirs is not reported, so callers find out only when a later file create fails.
     */
    public static File createSDDir(String dirName) throws IOException {
        File dir = new File(dirName);

        if ((dir != null) && (!dir.exists())) {
            MeLog.d(TAG, "createSDDir>>>>>>>>>>>" + dirName);
            dir.mkdirs();
        }
        return dir;
    }
    
    /**
     * Returns true only when the folder was missing and mkdirs created it; a folder that already
     * exists also returns false, so false alone does not mean failure.
     */
    public static boolean createSDDirEx(String dirName) throws IOException {
        File dir = new File(dirName);
        boolean isDir = false;
        boolean res = false;
        if ((dir != null) && (!dir.exists())) {
            MeLog.d(TAG, "createSDDir>>>>>>>>>>>" + dirName);
            res = dir.mkdirs();
            isDir = dir.isDirectory();
            if (isDir) {
                MeLog.d(TAG, "=== create dir succeed");
            }
        }
        return res;
    }

    /**
     * Opens the URL, sends the cookie when given, and for a 200 or 206 reply hands the body to
     * writeToSDFromInputWithStatus and returns the written file. A different status posts
     * HANDLER_NETWORK_ERROR with no text; thrown errors post HANDLER_FAILD_MESSAGE with a text in
     * obj. Those paths return null, so mHandler must be non-null whenever a failure can occur.
     */
    public static File dowmLoadFileFromURLWithStatus(Handler mHandler,String urlStr,
    		PackageVO vo,String path,String fileName,String cookie) {
        File file = null;
        InputStream inputStream = null;
        HttpURLConnection urlConn = null;

        try {
        	// Reset first so a failed connection does not leave the previous download's size in
        	// place for later progress math.
        	fileSize=0;
            url = new URL(urlStr);
            if (url != null) {
                urlConn = (HttpURLConnection) url.openConnection();
                if (cookie != null) {
                	urlConn.setRequestProperty("Cookie", cookie);
                }
                urlConn.setDoInput(true);
                // Connect and read timeouts are both 15 seconds; either one expiring surfaces as
                // SocketTimeoutException and is handled by its catch below.
                urlConn.setConnectTimeout(15000);
                urlConn.setReadTimeout(15 * 1000);
                urlConn.connect();
                int code = urlConn.getResponseCode();
                
                // Replies other than 200 and 206 are reported without reading the body, and file
                // stays null.
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                	Message msg; 
                	msg = new Message();
        			msg.what = Constant.HANDLER_NETWORK_ERROR;
    				mHandler.sendMessage(msg);
                } else {
                	inputStream = urlConn.getInputStream();
                	
                	// getContentLength returns -1 when the header is missing or does not fit in an
                	// int; only 0 turns progress off in the writer.
                	fileSize = urlConn.getContentLength();
                	MeLog.d(TAG, "=== TOTAL SIZE: " + fileSize);
                	// vo is passed through so the writer can set its progress text before each
                	// progress message.
                	file = FileUtil.writeToSDFromInputWithStatus(vo,mHandler,path,fileName,inputStream);
                }
            }
        } catch (MalformedURLException e) {
        	Message msg = new Message();
			msg.what = Constant.HANDLER_FAILD_MESSAGE;
			msg.obj ="网络出错了哦!";
			mHandler.sendMessage(msg);
        } catch (ConnectException e) {
        	Message msg = new Message();
			msg.what = Constant.HANDLER_FAILD_MESSAGE;
			msg.obj = "网络出错了哦!";
			mHandler.sendMessage(msg);
        } catch (SocketTimeoutException e) {
        	Message msg = new Message();
			msg.what = Constant.HANDLER_FAILD_MESSAGE;
			msg.obj ="网络出错了哦!";
			mHandler.sendMessage(msg);
        } catch (UnknownHostException e) {
        	Message msg = new Message();
			msg.what = Constant.HANDLER_FAILD_MESSAGE;
			msg.obj = "网络出错了哦!";
			mHandler.sendMessage(msg);
        } catch (SocketException e) {
        	Message msg = new Message();
			msg.what = Constant.HANDLER_FAILD_MESSAGE;
			msg.obj = "网络出错了哦!";
			mHandler.sendMessage(msg);
        } catch (OutOfMemoryError e) {
        	Message msg = new Message();
			msg.what = Constant.HANDLER_FAILD_MESSAGE;
			msg.obj = "内存溢出了哦!";
			mHandler.sendMessage(msg);
        } catch (Exception e) {
        	Message msg = new Message();
			msg.what = Constant.HANDLER_FAILD_MESSAGE;
			msg.obj ="网络出错了哦!";
			mHandler.sendMessage(msg);
        } finally {
            try {
                // The writer does not close its input, so this finally block is where the response
                // stream is closed, followed by the connection.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    
    /**
     * Writes input to path + fileName; the two are joined with no separator, so path must end with
     * one. Copies in 20 KB chunks and posts HANDLER_UPDATE_LOADTEXT messages carrying vo. Returns
     * the file, or null if anything threw.
     */
    public static File writeToSDFromInputWithStatus(PackageVO vo,Handler mHandler,String path, 
    		String fileName,InputStream input) {
        File file = null;
        OutputStream output = null;
        try {
            // The boolean from createSDDirEx is ignored; false is also returned when the folder
            // already exists, and createSDFile fails next if the folder really is missing.
            createSDDirEx(path);
            file = createSDFile(path + fileName);
            output = new FileOutputStream(file);
            int downLoadFilePosition = 0;
            byte[] buffer = new byte[20480];
            int numread;
            
            Message msg = new Message();
			msg.what = Constant.HANDLER_UPDATE_LOADTEXT;
			// The first message always reports 0% before any byte is read.
			vo.setLoadTextMessage("已下载:0%");
			// Every message carries the same vo object, so the handler sees whatever progress text
			// vo holds when it runs, not necessarily the text set for that message.
			msg.obj = vo;
			mHandler.sendMessage(msg);
            
            while (true) {
                numread = input.read(buffer);
                if (numread == -1) {
                    break;
                }
                output.write(buffer, 0, numread);

                downLoadFilePosition += numread;// 累计下载进度
                // fileSize is the static field set by the caller; 0 means no progress messages
                // beyond the first.
                if (fileSize != 0) {
                	// The 100L makes the product a long; with int math, more than about 21,474,836
                	// bytes written times 100 would pass the int maximum of 2,147,483,647.
                	// Example: fileSize 1,000,000 and 204,800 bytes written gives 20, a multiple
                	// of 10, so a message is sent; 215,040 bytes gives 21 and sends nothing.
                	int percen=(int) (downLoadFilePosition*100L/fileSize);
					if(percen%10==0){
						msg = new Message();
						msg.what = Constant.HANDLER_UPDATE_LOADTEXT;
						vo.setLoadTextMessage("已下载: "+percen+"%");
						msg.obj = vo;
						mHandler.sendMessage(msg);
					}
                }
                
            }
            MeLog.d(TAG, "=== FILE download size: " + downLoadFilePosition);
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure returns null, but the partly written file stays on disk.
            file = null;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Same copy as writeToSDFromInputWithStatus without progress messages, using 1 KB chunks; path
     * and fileName are joined with no separator, the input is left open for the caller, and null
     * is returned on any exception.
     */
    public static File writeToSDFromInput(String path, String fileName,
            InputStream input) {
        File file = null;
        OutputStream output = null;
        try {
            createSDDir(path);
            file = createSDFile(path + fileName);
            output = new FileOutputStream(file);
            int downLoadFilePosition = 0;
            byte[] buffer = new byte[1024];
            int numread;
            while (true) {
                numread = input.read(buffer);
                if (numread == -1) {
                    break;
                }
                output.write(buffer, 0, numread);

                downLoadFilePosition += numread;// 累计下载进度
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

	/**
	 * Creates an empty file only when none exists; an existing file is returned as it is, and the
	 * FileOutputStream that callers open next truncates it. If the parent folder is missing,
	 * createNewFile throws IOException to the caller.
	 */
	public static File createSDFile(String fileName) throws IOException {
        File file = new File(fileName);

        if (file != null && !file.exists()) {
            MeLog.d(TAG, "createSDFile>>>>>>>>>>>" + fileName);            
            file.createNewFile();
        }
        return file;
    }

    public static String getFileName(String fileUrl) {
        if (CString.isNullOrEmpty(fileUrl)) {
            return "";
        }
        String fileEx = "";
        String fileNa = "";
        if (fileUrl != null && fileUrl.trim().length() > 0) {
            // This check also covers the no-dot case, where lastIndexOf(".") is -1 and so is never
            // greater than the slash index.
            if (fileUrl.lastIndexOf(".") <= fileUrl.lastIndexOf("/")) {
                return fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
            }
            fileEx = fileUrl.substring(fileUrl.lastIndexOf(".") + 1,
                    fileUrl.length()).toLowerCase();
            fileNa = fileUrl.substring(fileUrl.lastIndexOf("/") + 1,
                    fileUrl.lastIndexOf("."));
        }
        return fileNa + "." + fileEx;
    }

    /**
     * Reports false whenever external storage is not mounted, even for a path on internal storage
     * that does exist.
     */
    public static boolean isFileExist(String fileInfo) {
        boolean fileIsExists = false;

        if (!isSDCardReady()) {
            fileIsExists = false;
        } else {
            File file = new File(fileInfo);
            fileIsExists = file.exists();
        }
        return fileIsExists;
    }

    /**
     * A missing file and a zero-length file both count as empty.
     */
    public boolean isFileEmpty(String fileInfo) {
        File file = new File(fileInfo);
        if (!file.exists()) {
            return true;
        } else if (file.length() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * 
     * @param filePath
     * @return 存在删除成功返回true；存在删除失败和不存在都返回false
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        boolean flag = false;
        if (file.exists()) {
            MeLog.d(TAG, "deleteFile>>>>>>>>>>>>>>>>>>>>>>>>>" + filePath);
            flag = file.delete();
        }
        return flag;
    }
    
    public static File writeFileToSDCard(String path, String fileName,
            InputStream is) {
        File file = null;
        OutputStream os = null;

        // Returns null when path, fileName or is is null, or when the copy stopped midway.
        // Otherwise it returns the created file.
        if ((path != null) && (fileName != null)) {
            if (is != null) {
                try {
                    // The file path is path + fileName with no separator added, so path must end
                    // with one.
                    createSDDir(path);
                    MeLog.v("TAG", "writeFileToSDCard>>>>>>>>>>>>" + path + "fileName:" + fileName);                    
                    file = createSDFile(path + fileName);

                    if (file.exists()) {
                        os = new FileOutputStream(file);

                        // Copies in 10 KB chunks; the input stream is closed in the finally block
                        // below, so callers get it back closed.
                        byte[] buf = new byte[10240];
                        int numread;

                        while (true) {
                            numread = is.read(buf);

                            if (numread == -1) {
                                break;
                            }
                            os.write(buf, 0, numread);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    file = null;
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }

                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return file;
    }

	/**
	 * Writes content to path + fileName, replacing any existing content, through an
	 * OutputStreamWriter with no charset given, so the platform default charset is used. Errors
	 * are printed and not passed back to the caller.
	 */
	public static void writeFileUseWriter(String path, String fileName,
			String content) {

		Writer out = null;

		try {
			File file;
			createSDDir(path);
			MeLog.v("writeFileUseWriter", "path:" + path + "fileName:" + fileName);
			file = createSDFile(path + fileName);
			MeLog.v("writeFileUseWriter", "path:" + path + "fileName:" + fileName);
			out = new OutputStreamWriter(
					new FileOutputStream(file));
			out.write(content);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * Reads the whole file as text with the platform default charset, ten chars at a time. A
     * missing file gives ""; a read error gives whatever was read before it.
     */
    public static String readFileFromJson(String path, String fileName) {
        StringBuffer buffer = new StringBuffer();
        Reader reader = null;
        File file = new File(path + fileName);
        try {
            if (file.exists()) {
                reader = new InputStreamReader(new FileInputStream(file));
                char[] temp = new char[10];
                int len;
                while ((len = reader.read(temp)) != -1) {
                    String str = new String(temp, 0, len);
                    buffer.append(str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer.toString();
    }

	/**
	 * Appends content to fileName only when external storage is mounted; the FileWriter is opened
	 * in append mode, so earlier content is kept. The parent folder must exist or createNewFile
	 * throws and the error is printed.
	 */
	public static void logCat2File(String fileName, String content) {

		if (isSDCardReady()) {
			try {
				File file = new File(fileName);
				if (file != null && !file.exists()) {
					MeLog.d(TAG, "logCat2File>>>>>>>>>>>>>>fileName:" + fileName);
					file.createNewFile();
				}
				FileWriter writer = new FileWriter(fileName, true);
				writer.write(content);
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Thresholds are strict greater-than. Examples: 1536 gives "1.50 k"; exactly 1024 gives "1024
     * byte"; 1048576 gives "1024.00 k"; 3221225472 gives "3.00 g". DecimalFormat uses the default
     * locale's decimal separator.
     */
    public static String changeByteToM(long b) {
        String filesize;
        if (b > 1073741824) {
            float size = b / 1073741824f;
            DecimalFormat df = new DecimalFormat("0.00");
            filesize = df.format(size) + " g";
        } else if (b > 1048576) {
            float size = b / 1048576f;
            DecimalFormat df = new DecimalFormat("0.00");
            filesize = df.format(size) + " m";
        } else if (b > 1024) {
            float size = b / 1024f;
            DecimalFormat df = new DecimalFormat("0.00");
            filesize = df.format(size) + " k";
        } else {
            filesize = String.valueOf(b) + " byte";
        }

        return filesize;
    }
     /**
      * Returns null, not an exception, when getInputStream throws IOException, which
      * HttpURLConnection does for error replies such as 404. Malformed URLs and failures from
      * openConnection still throw.
      */
     public InputStream getInputStreamFromUrl(String urlStr)
        throws MalformedURLException, IOException {
        URL url = new URL(urlStr);
        HttpURLConnection urlConn = (HttpURLConnection) url
                .openConnection();
        InputStream inputStream = null;
        try {
            inputStream = urlConn.getInputStream();
        } catch (IOException e) {
        }
        return inputStream;
    }
     /**
      * Decides from isFileExist and isFileEmpty whether a download is needed, then streams the URL
      * into writeFileToSDCard.
      */
     public int downLoadFile(String urlStr,String path, String fileName, boolean isReplace) {
     	int returnCode = 0;
         InputStream inputStream = null;
         boolean fileType = false;
         FileUtil fu = new FileUtil();
         String fileInfo = path + fileName;
         // isFileExist returns false when external storage is not mounted, so in that state the
         // file is downloaded again even if it exists.
         boolean fileIsExists = fu.isFileExist(fileInfo);
         // Returns 1 without downloading when a non-empty file is already there, 0 after a
         // successful write, and -1 when the URL is malformed, the connection fails or the write
         // failed or stopped midway.
         if(fileIsExists && !fu.isFileEmpty(fileInfo)){
         	returnCode = 1;
         }else{
         	try {
                 // A null stream from a failed request makes writeFileToSDCard return null, which
                 // becomes -1 below.
                 inputStream = getInputStreamFromUrl(urlStr);
                 File resultFile = FileUtil.writeFileToSDCard(path, fileName,inputStream);
                 if(resultFile == null){
                     returnCode = -1;
                 }
              } catch (MalformedURLException e1) {
             	 returnCode = -1;
              }catch (IOException e) {
                 returnCode = -1;
              }finally{
                  try {
                      if (inputStream != null) {
                          inputStream.close();
                      }
                  }catch(IOException e){
                      e.printStackTrace();
                  }
              }
              if(returnCode == -1 && !fileType){
      	 		returnCode = -1;
      	 	}
         }
     	
         return returnCode;
     }
     
     /**
      * Loads an icon saved under Constant.FILE_ICON_PATH; returns null for a missing file, and
      * Drawable.createFromPath also returns null when the file cannot be decoded.
      */
     public static Drawable getDrableIcon(String softName){
  	   String filePath = Constant.FILE_ICON_PATH + softName;
  	   File file = new File(filePath);
  	   boolean exist = file.exists();
  	   if(!exist){
  		   return null;
  	   }else{
  		   return Drawable.createFromPath(filePath);
  	   }
     }
     /**
      * Copies src over target in 4 KB chunks. The target is created before the source is checked,
      * so a missing source leaves an empty target file and no error. Errors while closing are
      * ignored.
      */
     public static void doCopyFile(String src, String target) throws IOException {
    	 
    	 File srcFile = new File(src);
    	 File destFile = new File(target);
    	 
    	 if(!destFile.exists()){
    		 destFile.createNewFile();
    	 }
    	 
         if(srcFile.exists()) {
        	 // The output is opened inside the try, so the input is still closed if opening the
        	 // output throws.
        	 FileInputStream input = new FileInputStream(srcFile);
              try {
                  FileOutputStream output = new FileOutputStream(destFile);
                  try {
                      int n = 0;
                      byte[] buffer = new byte[4096];
                      while (-1 != (n = input.read(buffer))) {
                          output.write(buffer, 0, n);
                      }
                  } finally {
                      if (output!= null) {
                          try {
                              output.close();
                          } catch (IOException e) {}
                      }
                  }
              } finally {
                  if (input != null) {
                      try {
                          input.close();
                      } catch (IOException e) {}
                  }
              }
          }
     }
     
 	public static String EncodUnicode(String gbString) {
		char[] utfBytes = gbString.toCharArray();
		String unicodeBytes = "";
		for (int byteIndex = 0; byteIndex < utfBytes.length; byteIndex++) {
			String hexB = Integer.toHexString(utfBytes[byteIndex]);
			if (hexB.length() <= 2) {
				hexB = "00" + hexB;
			}
			unicodeBytes = unicodeBytes + "\\u" + hexB;
		}
		System.out.println("unicodeBytes is: " + unicodeBytes);
		return unicodeBytes;
	}

	@SuppressWarnings("unused")
	public static String decodeUnicode(String dataStr) {
		int start = 0;
		int end = 0;
		final StringBuffer buffer = new StringBuffer();
		// end becomes -1 after the last escape and is copied into start, which ends the loop.
		while (start > -1) {
			end = dataStr.indexOf("\\u", start + 2);
			String charStr = "";
			if (end == -1) {
				charStr = dataStr.substring(start + 2, dataStr.length());
			} else {
				charStr = dataStr.substring(start + 2, end);
			}
			char letter = (char) Integer.parseInt(charStr, 16);
			buffer.append(new Character(letter).toString());
			start = end;
		}
		return buffer.toString();
	}
	
	// 解析响应中的status字段，结果未使用
	public void resJSON(String json,Context context) {
		try {
			JSONObject root = new JSONObject(json);
			root.getString("status");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws the drawable at its intrinsic size; ARGB_8888 keeps alpha for drawables that are not
	 * opaque, and opaque ones use the smaller RGB_565. A drawable with no intrinsic size reports
	 * -1, and createBitmap then throws IllegalArgumentException.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
				.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Saves bm as PNG to Constant.FILE_ICON_PATH + filename, creating the folder first. Returns
	 * false if the folder cannot be created or anything throws, true once the stream is closed.
	 */
	public static boolean copyImage2File(Bitmap bm, String filename) {

		FileOutputStream fos;
		boolean flag = false;
		MeLog.d(TAG, "Copy image to file: " + Constant.FILE_ICON_PATH + filename);
		try {
			String LogoFilePath = Constant.FILE_ICON_PATH + filename;
			File dir = new File(Constant.FILE_ICON_PATH);
			if (!dir.exists()) {

				MeLog.d(TAG, "mythou copyImage2Data----->dir not exist");
				boolean result = dir.mkdirs();
				MeLog.d(TAG, "dir.mkdirs()----->result = " + result);
				if (!result)
					return flag;
			}
			fos = new FileOutputStream(LogoFilePath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 does not change the output.
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			fos.write(baos.toByteArray());
			baos.writeTo(fos);
			fos.close();
			baos.close();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * Extracts every entry of zipFile under folderPath and returns 0 once all entries are written.
	 * Each entry is checked with isEntryInside before anything is written for it; an entry that
	 * resolves outside folderPath closes the zip and throws IOException, leaving entries already
	 * extracted on disk.
	 */
	public int upZipFile(File zipFile, String folderPath) throws ZipException,IOException {  
		   
		ZipFile zfile = new ZipFile(zipFile);  
		   
		Enumeration zList = zfile.entries();  
		ZipEntry ze = null;  
		byte[] buf = new byte[1024];  
		   
		while (zList.hasMoreElements()) {  
		ze = (ZipEntry) zList.nextElement();    //取得Zip文件给定项 
		if (!isEntryInside(folderPath, ze.getName())) {
			zfile.close();
			throw new IOException("Zip entry outside target folder: " + ze.getName());
		}
		if (ze.isDirectory()) {    
		MeLog.d("upZipFile","ze.getName() = "+ze.getName());  
		// Folder entries are built by joining strings, so folderPath needs a trailing separator
		// here, while file entries go through getRealFileName, which joins with File.
		String dirstr = folderPath + ze.getName();    
		
		// Takes the chars of the name as ISO-8859-1 bytes and decodes those bytes as GB2312; chars
		// above 0xFF become '?' in getBytes.
		String str=new String( dirstr.getBytes("8859_1"), "GB2312");
		MeLog.d("upZipFile","str = "+str);  
		
		File f = new File(str);    
		// mkdir creates one level; this relies on the parent folder having been created by an
		// earlier entry.
		f.mkdir();
		
		continue;    
		}
		   
		MeLog.d("upZipFile","ze.getName() = "+ze.getName());  
		   
		// getRealFileName also creates any missing parent folders of the entry, so file entries
		// work even when the zip lists no folder entries.
		OutputStream os = new BufferedOutputStream(new FileOutputStream(getRealFileName(folderPath, ze.getName())));   
		InputStream is = new BufferedInputStream(zfile.getInputStream(ze));  
		
		int readLen = 0;  
		// 进行一些内容复制操作 
		while ((readLen = is.read(buf, 0, 1024)) != -1) {    
		os.write(buf, 0, readLen);        
		}   
		   
		is.close();    
		os.close();    
		   
		}   
		zfile.close();
		MeLog.d("upZipFile", "finishssssssssssssssssssss");
		return 0;    
		}
	
	
	/**
	 * Canonicalizes both the base folder and base joined with entryName, resolving ".." and links,
	 * and accepts the entry only when it equals the base or starts with base plus a separator.
	 * Example: base /data/x with "a/b.txt" gives /data/x/a/b.txt and passes; "../y" gives /data/y
	 * and fails. The separator suffix stops /data/xy from matching /data/x. A canonicalization
	 * error counts as outside.
	 */
	private static boolean isEntryInside(String baseDir, String entryName) {
		try {
			File root = new File(baseDir);
			String base = new File(root, ".").getCanonicalPath();
			String target = new File(root, entryName).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Splits the entry name on "/", re-decodes each part as in upZipFile, creates the folders for
	 * all parts but the last, and returns the file for the last part. Example: base "/sd/out" and
	 * "a/b/c.txt" create /sd/out/a/b and return /sd/out/a/b/c.txt.
	 */
	public static File getRealFileName(String baseDir, String absFileName){ 
		File ret = null;
		String[] dirs = absFileName.split("/");
		ret = new File(baseDir);
		
		// split drops trailing empty strings, so a name made only of slashes gives length 0 and
		// the base folder is returned unchanged.
		if(dirs.length>0){
			String substr; 
			
	    for (int i = 0; i < dirs.length-1; i++){ 
	    	substr = dirs[i];
		try {
			substr = new String(substr.getBytes("8859_1"), "GB2312");	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	    ret = new File(ret, substr); 
	    
	    }

	    MeLog.d("upZipFile", "1ret = "+ret); 
	   
	    if(!ret.exists()) 
	    ret.mkdirs();
	    substr = dirs[dirs.length-1];
    		try {
		substr = new String(substr.getBytes("8859_1"), "GB2312");
		MeLog.d("upZipFile", "substr = "+substr); 
		} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}
		
	    ret = new File(ret,   substr);
	    MeLog.d("upZipFile", "2ret = "+ret); 
	    return ret; 
		    }
		
	return ret;
	}
     
	/**
	 * Returns null when f is null or missing; otherwise sizes the array from available() and fills
	 * it with a single read call. The len argument does not affect the result.
	 */
	public static byte[] readFile(File f, int len) throws IOException {

		byte[] b = null;

		if (null != f && f.exists()) {

			FileInputStream fis = new FileInputStream(f);
			BufferedInputStream bis = new BufferedInputStream(fis);


			int leng;
			leng = bis.available();


			b = new byte[leng];
			bis.read(b, 0, leng);


			bis.close();
		}

		return b;

	}
	
	/**
	 * 保存文件
	 * @param path 文件路径
	 * @param fileName 文件名称	
	 * @throws IOException
	 */
	public static void saveFile(String path, String fileName,AudioModel audio) throws IOException {
		if(path != null && fileName != null){
			createSDDir(path);
			File f = createSDFile(path+File.separator+fileName);  			
				FileOutputStream fos = new FileOutputStream(f);
				BufferedOutputStream tm = new BufferedOutputStream(fos);
				byte[] b = saveBuff(audio);
				tm.write(b, 0, b.length);
				tm.flush();
				tm.close();
		}
	}
	
	/**
	 * Each of the four doubles becomes four bytes: a 16-bit integer part then the first four
	 * fraction digits as a 16-bit number, each written high byte first. Example: 12.5 prints as
	 * "12.5", giving integer 12 as {0, 12} and fraction "5000", which is 0x1388, as {0x13,
	 * (byte)0x88}. Only the low 16 bits of each number are kept.
	 */
	public static AudioParams getParams(int id,double value0,double value1,double value2,double value3){
    	AudioParams params = new AudioParams();
    	
    	params.setParamsId(id);
    	
    	String temp0 = getIntegerPart(String.valueOf(value0));
    	String temp1 = getFractionDigits(String.valueOf(value0));
    	byte[] b0 = {(byte)(Integer.parseInt(temp0) >> 8),(byte)Integer.parseInt(temp0)};
    	params.setValue0(b0[0]);
    	params.setValue1(b0[1]);
    	byte[] b1 = {(byte)(Integer.parseInt(temp1) >> 8),(byte)Integer.parseInt(temp1)};
    	params.setValue2(b1[0]);
    	params.setValue3(b1[1]);
    	
    	String temp2 = getIntegerPart(String.valueOf(value1));
    	String temp3 = getFractionDigits(String.valueOf(value1));
    	byte[] b2 = {(byte)(Integer.parseInt(temp2) >> 8),(byte)Integer.parseInt(temp2)};
    	params.setValue4(b2[0]);
    	params.setValue5(b2[1]);
    	byte[] b3 = {(byte)(Integer.parseInt(temp3) >> 8),(byte)Integer.parseInt(temp3)};
    	params.setValue6(b3[0]);
    	params.setValue7(b3[1]);
    	
    	String temp4 = getIntegerPart(String.valueOf(value2));
    	String temp5 = getFractionDigits(String.valueOf(value2));
    	byte[] b4 = {(byte)(Integer.parseInt(temp4) >> 8),(byte)Integer.parseInt(temp4)};
    	params.setValue8(b4[0]);
    	params.setValue9(b4[1]);
    	byte[] b5 = {(byte)(Integer.parseInt(temp5) >> 8),(byte)Integer.parseInt(temp5)};
    	params.setValue10(b5[0]);
    	params.setValue11(b5[1]);
    	
    	String temp6 = getIntegerPart(String.valueOf(value3));
    	String temp7 = getFractionDigits(String.valueOf(value3));
    	byte[] b6 = {(byte)(Integer.parseInt(temp6) >> 8),(byte)Integer.parseInt(temp6)};
    	params.setValue12(b6[0]);
    	params.setValue13(b6[1]);
    	byte[] b7 = {(byte)(Integer.parseInt(temp7) >> 8),(byte)Integer.parseInt(temp7)};
    	params.setValue14(b7[0]);
    	params.setValue15(b7[1]);
    	
    	return params;
	}
	
	/**
	 * Double.toString prints magnitudes below 10^-3 or at least 10^7 in E notation; such strings
	 * take the "0" branch, and any other string gets everything before its last dot.
	 */
	public static String getIntegerPart(String str){
		String result;
		if(str.contains("E")){
			result = "0";
		}else{
			result = str.substring(0, str.lastIndexOf("."));
		}
		return result;
	}
	
	/**
	 * E-notation strings take their first char; others go to formateRate for four fraction digits.
	 */
	public static String getFractionDigits(String str){
		String result;
		if(str.contains("E")){
			result = str.substring(0, 1);
		}else{
			result = formateRate(str);
		}
		return result;
	}
	
    /**
     * 返回小数点后的前四位数字，不足补0
     */
    public static String formateRate(String rateStr) {
        String str = rateStr;
        // 将100格式成100.0格式
        if (str.indexOf(".") == -1) {
            str = String.valueOf(Double.parseDouble(str));
        }
        String beforePoint = str.substring(0, str.indexOf(".") + 1); // 点之前
        String afterData = str.replace(beforePoint, ""); // 点之后
        if (afterData.length() == 0) {
            afterData = afterData + "0000";
        } else if (afterData.length() == 1) {
            afterData = afterData + "000";
        } else if (afterData.length() == 2) {
            afterData = afterData + "00";
        } else if (afterData.length() == 3) {
            afterData = afterData + "0";
        }
        return afterData.substring(0, 4);
    }
	
	/**
	 * Writes the 20-byte record from saveParams(AudioParams) to path, File.separator and fileName,
	 * replacing any earlier content.
	 */
	public static void saveParams(String path, String fileName,AudioParams params) throws IOException {
		if(path != null && fileName != null){
			createSDDir(path);
			File f = createSDFile(path+File.separator+fileName);  			
				FileOutputStream fos = new FileOutputStream(f);
				BufferedOutputStream tm = new BufferedOutputStream(fos);
				byte[] b = saveParams(params);
				tm.write(b, 0, b.length);
				tm.flush();
				tm.close();
		}
	}
	
	/**
	 * Lays out the id as four little-endian bytes from intToBytes followed by the sixteen value
	 * bytes in order: 4 + 16 = 20, exactly the buffer size, so one more put would throw
	 * BufferOverflowException.
	 */
	public static byte[] saveParams(AudioParams params){
		ByteBuffer buffer = ByteBuffer.allocate(20);
		buffer.put(intToBytes(params.getParamsId()));
        buffer.put(params.getValue0());
        buffer.put(params.getValue1());
        buffer.put(params.getValue2());
        buffer.put(params.getValue3());
        buffer.put(params.getValue4());
        buffer.put(params.getValue5());
        buffer.put(params.getValue6());
        buffer.put(params.getValue7());
        buffer.put(params.getValue8());
        buffer.put(params.getValue9());
        buffer.put(params.getValue10());
        buffer.put(params.getValue11());
        buffer.put(params.getValue12());
        buffer.put(params.getValue13());
        buffer.put(params.getValue14());
        buffer.put(params.getValue15());
		return buffer.array();
	}
	/**
	 * 获取byte
	 * @param audio
	 * @return
	 */
	public static byte[] saveBuff(AudioModel audio){
		// 592 bytes is 148 fields of four bytes: 4 header ints, 7 crossover groups of 4, 6 delays,
		// 14 eq bands of 4 and 54 init ints.
		ByteBuffer buffer = ByteBuffer.allocate(592);
        buffer.put(intToBytes(audio.carId));
        buffer.put(intToBytes(audio.carLevel));
        buffer.put(intToBytes(audio.carSource));
        buffer.put(intToBytes(audio.audioPosition));
        
        // Seven crossover groups of enable, biquadtype, fc and q, 16 bytes each, occupy offsets 16
        // to 127.
        buffer.put(intToBytes(audio.xoverParam.xover11.enable));
        buffer.put(intToBytes(audio.xoverParam.xover11.biquadtype));
        buffer.put(intToBytes(audio.xoverParam.xover11.fc));
        buffer.put(floatToBytes(audio.xoverParam.xover11.q));
        
        buffer.put(intToBytes(audio.xoverParam.xover12.enable));
        buffer.put(intToBytes(audio.xoverParam.xover12.biquadtype));
        buffer.put(intToBytes(audio.xoverParam.xover12.fc));
        buffer.put(floatToBytes(audio.xoverParam.xover12.q));
        
        buffer.put(intToBytes(audio.xoverParam.xover13.enable));
        buffer.put(intToBytes(audio.xoverParam.xover13.biquadtype));
        buffer.put(intToBytes(audio.xoverParam.xover13.fc));
        buffer.put(floatToBytes(audio.xoverParam.xover13.q));
        
        buffer.put(intToBytes(audio.xoverParam.xover21.enable));
        buffer.put(intToBytes(audio.xoverParam.xover21.biquadtype));
        buffer.put(intToBytes(audio.xoverParam.xover21.fc));
        buffer.put(floatToBytes(audio.xoverParam.xover21.q));
        
        buffer.put(intToBytes(audio.xoverParam.xover22.enable));
        buffer.put(intToBytes(audio.xoverParam.xover22.biquadtype));
        buffer.put(intToBytes(audio.xoverParam.xover22.fc));
        buffer.put(floatToBytes(audio.xoverParam.xover22.q));
        
        buffer.put(intToBytes(audio.xoverParam.xover31.enable));
        buffer.put(intToBytes(audio.xoverParam.xover31.biquadtype));
        buffer.put(intToBytes(audio.xoverParam.xover31.fc));
        buffer.put(floatToBytes(audio.xoverParam.xover31.q));
        
        buffer.put(intToBytes(audio.xoverParam.xover32.enable));
        buffer.put(intToBytes(audio.xoverParam.xover32.biquadtype));
        buffer.put(intToBytes(audio.xoverParam.xover32.fc));
        buffer.put(floatToBytes(audio.xoverParam.xover32.q));
        
        // Six delay floats occupy offsets 128 to 151.
        buffer.put(floatToBytes(audio.delayParam.FrontL1));
        buffer.put(floatToBytes(audio.delayParam.FrontR1));
        buffer.put(floatToBytes(audio.delayParam.RearL2));
        buffer.put(floatToBytes(audio.delayParam.RearR2));
        buffer.put(floatToBytes(audio.delayParam.SWL3));
        buffer.put(floatToBytes(audio.delayParam.SWR3));
        
        // Fourteen eq bands of enable, fc, q and gain, 16 bytes each, occupy offsets 152 to 375; q
        // is the third field here, unlike the crossover groups where it is the fourth.
        buffer.put(intToBytes(audio.eqParam.eqBaseData1.enable));
        buffer.put(intToBytes(audio.eqParam.eqBaseData1.fc));
        buffer.put(floatToBytes(audio.eqParam.eqBaseData1.q));
        buffer.put(intToBytes(audio.eqParam.eqBaseData1.gain));
        
        buffer.put(intToBytes(audio.eqParam.eqBaseData2.enable));
        buffer.put(intToBytes(audio.eqParam.eqBaseData2.fc));
        buffer.put(floatToBytes(audio.eqParam.eqBaseData2.q));
        buffer.put(intToBytes(audio.eqParam.eqBaseData2.gain));
        
        buffer.put(intToBytes(audio.eqParam.eqBaseData3.enable));
        buffer.put(intToBytes(audio.eqParam.eqBaseData3.fc));
        buffer.put(floatToBytes(audio.eqParam.eqBaseData3.q));
        buffer.put(intToBytes(audio.eqParam.eqBaseData3.gain));
        
        buffer.put(intToBytes(audio.eqParam.eqBaseData4.enable));
        buffer.put(intToBytes(audio.eqParam.eqBaseData4.fc));
        buffer.put(floatToBytes(audio.eqParam.eqBaseData4.q));
        buffer.put(intToBytes(audio.eqParam.eqBaseData4.gain));
        
        buffer.put(intToBytes(audio.eqParam.eqBaseData5.enable));
        buffer.put(intToBytes(audio.eqParam.eqBaseData5.fc));
        buffer.put(floatToBytes(audio.eqParam.eqBaseData5.q));
        buffer.put(intToBytes(audio.eqParam.eqBaseData5.gain));
        
        buffer.put(intToBytes(audio.eqParam.eqBaseData6.enable));
        buffer.put(intToBytes(audio.eqParam.eqBaseData6.fc));
        buffer.put(floatToBytes(audio.eqParam.eqBaseData6.q));
        buffer.put(intToBytes(audio.eqParam.eqBaseData6.gain));
        
        buffer.put(intToBytes(audio.eqParam.eqBaseData7.enable));
        buffer.put(intToBytes(audio.eqParam.eqBaseData7.fc));
        buffer.put(floatToBytes(audio.eqParam.eqBaseData7.q));
        buffer.put(intToBytes(audio.eqParam.eqBaseData7.gain));
        
        buffer.put(intToBytes(audio.eqParam.eqBaseData8.enable));
        buffer.put(intToBytes(audio.eqParam.eqBaseData8.fc));
        buffer.put(floatToBytes(audio.eqParam.eqBaseData8.q));
        buffer.put(intToBytes(audio.eqParam.eqBaseData8.gain));
        
        buffer.put(intToBytes(audio.eqParam.eqBaseData9.enable));
        buffer.put(intToBytes(audio.eqParam.eqBaseData9.fc));
        buffer.put(floatToBytes(audio.eqParam.eqBaseData9.q));
        buffer.put(intToBytes(audio.eqParam.eqBaseData9.gain));
        
        buffer.put(intToBytes(audio.eqParam.eqBaseData10.enable));
        buffer.put(intToBytes(audio.eqParam.eqBaseData10.fc));
        buffer.put(floatToBytes(audio.eqParam.eqBaseData10.q));
        buffer.put(intToBytes(audio.eqParam.eqBaseData10.gain));
        
        buffer.put(intToBytes(audio.eqParam.eqBaseData11.enable));
        buffer.put(intToBytes(audio.eqParam.eqBaseData11.fc));
        buffer.put(floatToBytes(audio.eqParam.eqBaseData11.q));
        buffer.put(intToBytes(audio.eqParam.eqBaseData11.gain));
        
        buffer.put(intToBytes(audio.eqParam.eqBaseData12.enable));
        buffer.put(intToBytes(audio.eqParam.eqBaseData12.fc));
        buffer.put(floatToBytes(audio.eqParam.eqBaseData12.q));
        buffer.put(intToBytes(audio.eqParam.eqBaseData12.gain));
        
        buffer.put(intToBytes(audio.eqParam.eqBaseData13.enable));
        buffer.put(intToBytes(audio.eqParam.eqBaseData13.fc));
        buffer.put(floatToBytes(audio.eqParam.eqBaseData13.q));
        buffer.put(intToBytes(audio.eqParam.eqBaseData13.gain));
        
        buffer.put(intToBytes(audio.eqParam.eqBaseData14.enable));
        buffer.put(intToBytes(audio.eqParam.eqBaseData14.fc));
        buffer.put(floatToBytes(audio.eqParam.eqBaseData14.q));
        buffer.put(intToBytes(audio.eqParam.eqBaseData14.gain));
        
        // The 54 init ints, read in this same order by readFile(String), fill offsets 376 to 591.
        buffer.put(intToBytes(audio.initParam.reg1Param.cont01Param.fchaD4));
        buffer.put(intToBytes(audio.initParam.reg1Param.cont01Param.pmadcmD3));
        buffer.put(intToBytes(audio.initParam.reg1Param.cont01Param.pmadcD2));
        buffer.put(intToBytes(audio.initParam.reg1Param.cont01Param.pmadcD1));
        buffer.put(intToBytes(audio.initParam.reg1Param.cont01Param.rstn));
        
        buffer.put(intToBytes(audio.initParam.reg1Param.cont02Param.dzd3));
        buffer.put(intToBytes(audio.initParam.reg1Param.cont02Param.dzd2));
        buffer.put(intToBytes(audio.initParam.reg1Param.cont02Param.dzd1));
        buffer.put(intToBytes(audio.initParam.reg1Param.cont02Param.dzlh));
        buffer.put(intToBytes(audio.initParam.reg1Param.cont02Param.dif));
        buffer.put(intToBytes(audio.initParam.reg1Param.cont02Param.mcont));
        buffer.put(intToBytes(audio.initParam.reg1Param.cont02Param.smute));
        
        buffer.put(intToBytes(audio.initParam.reg1Param.cont03Param.momute));
        buffer.put(intToBytes(audio.initParam.reg1Param.cont03Param.fmute));
        buffer.put(intToBytes(audio.initParam.reg1Param.cont03Param.rmute));
        buffer.put(intToBytes(audio.initParam.reg1Param.cont03Param.swmute));
        buffer.put(intToBytes(audio.initParam.reg1Param.cont03Param.idif4));
        buffer.put(intToBytes(audio.initParam.reg1Param.cont03Param.idif));
        
        buffer.put(intToBytes(audio.initParam.reg1Param.cont04Param.lrck));
        buffer.put(intToBytes(audio.initParam.reg1Param.cont04Param.brck));
        buffer.put(intToBytes(audio.initParam.reg1Param.cont04Param.mcko));
        buffer.put(intToBytes(audio.initParam.reg1Param.cont04Param.do2));
        buffer.put(intToBytes(audio.initParam.reg1Param.cont04Param.do1));
        
        buffer.put(intToBytes(audio.initParam.reg2Param.cont05Param.sel1));
        buffer.put(intToBytes(audio.initParam.reg2Param.cont05Param.sel0));
        
        buffer.put(intToBytes(audio.initParam.reg2Param.attControl.lout1Vol));
        buffer.put(intToBytes(audio.initParam.reg2Param.attControl.rout1Vol));
        buffer.put(intToBytes(audio.initParam.reg2Param.attControl.lout2Vol));
        buffer.put(intToBytes(audio.initParam.reg2Param.attControl.rout2Vol));
        buffer.put(intToBytes(audio.initParam.reg2Param.attControl.lout3Vol));
        buffer.put(intToBytes(audio.initParam.reg2Param.attControl.rout3Vol));
        buffer.put(intToBytes(audio.initParam.reg2Param.attControl.monolVol));
        buffer.put(intToBytes(audio.initParam.reg2Param.attControl.monorVol));
        
        buffer.put(intToBytes(audio.initParam.reg3Param.cont0eParam.sw5));
        buffer.put(intToBytes(audio.initParam.reg3Param.cont0eParam.sw4));
        buffer.put(intToBytes(audio.initParam.reg3Param.cont0eParam.sw3));
        buffer.put(intToBytes(audio.initParam.reg3Param.cont0eParam.sw2));
        buffer.put(intToBytes(audio.initParam.reg3Param.cont0eParam.sw1));
        
        buffer.put(intToBytes(audio.initParam.reg3Param.cont0fParam.swsw));
        buffer.put(intToBytes(audio.initParam.reg3Param.cont0fParam.rsw));
        buffer.put(intToBytes(audio.initParam.reg3Param.cont0fParam.fsw));
        buffer.put(intToBytes(audio.initParam.reg3Param.cont0fParam.eqsw));
        
        buffer.put(intToBytes(audio.initParam.equalizerParam.lg1));
        buffer.put(intToBytes(audio.initParam.equalizerParam.rg1));
        buffer.put(intToBytes(audio.initParam.equalizerParam.lg2));
        buffer.put(intToBytes(audio.initParam.equalizerParam.rg2));
        buffer.put(intToBytes(audio.initParam.equalizerParam.eqGain1));
        buffer.put(intToBytes(audio.initParam.equalizerParam.eqGain2));
        buffer.put(intToBytes(audio.initParam.equalizerParam.frontL));
        buffer.put(intToBytes(audio.initParam.equalizerParam.frontR));
        buffer.put(intToBytes(audio.initParam.equalizerParam.RearL));
        buffer.put(intToBytes(audio.initParam.equalizerParam.RearR));
        buffer.put(intToBytes(audio.initParam.equalizerParam.swL));
        buffer.put(intToBytes(audio.initParam.equalizerParam.swR));
        
		return buffer.array();
		
	}
	
	/**
	 * 把int(4byte)转byte[]
	 * @param i
	 * @return
	 */
	public static byte[] intToBytes(int i) {
        byte[] src = new byte[4];
        src[3] = (byte) ((i >> 24) & 0xFF);
        src[2] = (byte) ((i >> 16) & 0xFF);
        src[1] = (byte) ((i >> 8) & 0xFF);
        src[0] = (byte) (i & 0xFF);
        return src;
    }
	/**
	 * 把byte[](4byte)转int
	 * @param input
	 * @param offset
	 * @return
	 */
	public static int bytesToInt(byte[] input, int offset) {
		int ret = 0;
		try{
			int addr=0;
			addr = (input[offset + 0] & 0x000000FF);
			addr |= ((input[offset + 1] << 8) & 0x0000FF00);
			addr |= ((input[offset + 2] << 16) & 0x00FF0000);
			addr |= ((input[offset + 3] << 24) & 0xFF000000);
			
			ret= addr;
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * 把float转byte[]
	 * @param f
	 * @return
	 */
	public static byte[] floatToBytes(float f) {
 
 
        byte[] src = new byte[4];
        int i=Float.floatToIntBits(f); 
        for(int j=0;j<src.length;j++)
        {
        	src[j]=new Integer(i).byteValue(); 
            i=i>>8; 
        }
        return src;
    }
	/**
	 * 把byte[]转float
	 * @param b
	 * @param off
	 * @return
	 */
	public static float byteToFloat(byte[] b, int off) {
		float value=0;
		int addr=0;
		addr= (b[off + 0] & 0x000000FF);
		addr|= (b[off + 1]<< 8) & 0x0000FF00;
		addr|= (b[off + 2]<< 16) & 0x00FF0000;
		addr|= (b[off + 3]<< 24) & 0xFF000000;
		value=Float.intBitsToFloat(addr);
		return value;
    }
	/**
	 * 读取文件
	 * @param filename 文件路径
	 * @return
	 * @throws IOException
	 */
	public static AudioModel readFile(String filename) throws IOException {
		AudioModel audio = new AudioModel();
		audio.xoverParam = new AudioModel.XoverValue();
		audio.delayParam = new AudioModel.DelayValue();
		audio.eqParam = new AudioModel.EqValue();
		audio.initParam = new AudioModel.InitValue();
		//文件对象
		File file = new File(filename);
		//文件流
		FileInputStream fis = new FileInputStream(file);
		// 给文件流加上缓冲区
		BufferedInputStream bis = new BufferedInputStream(fis);
		// 数组长度
		int leng;
		// The array is sized from available() and filled with one read call.
		leng = bis.available();
		// 创建数组
		byte[] b = new byte[leng];
		// 读取数组
		bis.read(b, 0, leng);
		// 关闭文件流
		bis.close();
		
		//调音效果
		int position=0;
		// position advances four bytes after every field, giving the same offsets saveBuff writes.
		audio.carId = bytesToInt(b,position);
		position=position+4;
		audio.carLevel= bytesToInt(b,position);
		position=position+4;
		audio.carSource = bytesToInt(b,position);
		position=position+4;
		audio.audioPosition= bytesToInt(b,position);
		position=position+4;
		
		//分频
		//11
		audio.xoverParam.xover11 = new AudioModel.XoverBaseData();
		audio.xoverParam.xover11.enable =bytesToInt(b,position);
		position=position+4;
		audio.xoverParam.xover11.biquadtype =bytesToInt(b,position);
		position=position+4;
		audio.xoverParam.xover11.fc =bytesToInt(b,position);
		position=position+4;
		audio.xoverParam.xover11.q =byteToFloat(b,position);
		position=position+4;
		
		//12
		audio.xoverParam.xover12 = new AudioModel.XoverBaseData();
		audio.xoverParam.xover12.enable =bytesToInt(b,position);
		position=position+4;
		audio.xoverParam.xover12.biquadtype =bytesToInt(b,position);
		position=position+4;
		audio.xoverParam.xover12.fc =bytesToInt(b,position);
		position=position+4;
		audio.xoverParam.xover12.q =byteToFloat(b,position);
		position=position+4;
		
		//13
		audio.xoverParam.xover13 = new AudioModel.XoverBaseData();
		audio.xoverParam.xover13.enable =bytesToInt(b,position);
		position=position+4;
		audio.xoverParam.xover13.biquadtype =bytesToInt(b,position);
		position=position+4;
		audio.xoverParam.xover13.fc =bytesToInt(b,position);
		position=position+4;
		audio.xoverParam.xover13.q =byteToFloat(b,position);
		position=position+4;
		
		//21
		audio.xoverParam.xover21 = new AudioModel.XoverBaseData();
		audio.xoverParam.xover21.enable =bytesToInt(b,position);
		position=position+4;
		audio.xoverParam.xover21.biquadtype =bytesToInt(b,position);
		position=position+4;
		audio.xoverParam.xover21.fc =bytesToInt(b,position);
		position=position+4;
		audio.xoverParam.xover21.q =byteToFloat(b,position);
		position=position+4;
		
		//22
		audio.xoverParam.xover22 = new AudioModel.XoverBaseData();
		audio.xoverParam.xover22.enable =bytesToInt(b,position);
		position=position+4;
		audio.xoverParam.xover22.biquadtype =bytesToInt(b,position);
		position=position+4;
		audio.xoverParam.xover22.fc =bytesToInt(b,position);
		position=position+4;
		audio.xoverParam.xover22.q =byteToFloat(b,position);
		position=position+4;
		
		//31
		audio.xoverParam.xover31 = new AudioModel.XoverBaseData();
		audio.xoverParam.xover31.enable =bytesToInt(b,position);
		position=position+4;
		audio.xoverParam.xover31.biquadtype =bytesToInt(b,position);
		position=position+4;
		audio.xoverParam.xover31.fc =bytesToInt(b,position);
		position=position+4;
		audio.xoverParam.xover31.q =byteToFloat(b,position);
		position=position+4;
		
		//32
		audio.xoverParam.xover32 = new AudioModel.XoverBaseData();
		audio.xoverParam.xover32.enable =bytesToInt(b,position);
		position=position+4;
		audio.xoverParam.xover32.biquadtype =bytesToInt(b,position);
		position=position+4;
		audio.xoverParam.xover32.fc =bytesToInt(b,position);
		position=position+4;
		audio.xoverParam.xover32.q =byteToFloat(b,position);
		position=position+4;
		

		//延时
		audio.delayParam.FrontL1= byteToFloat(b,position);
		position=position+4;
		audio.delayParam.FrontR1= byteToFloat(b,position);
		position=position+4;
		audio.delayParam.RearL2= byteToFloat(b,position);
		position=position+4;
		audio.delayParam.RearR2= byteToFloat(b,position);
		position=position+4;
		audio.delayParam.SWL3= byteToFloat(b,position);
		position=position+4;
		audio.delayParam.SWR3= byteToFloat(b,position);
		position=position+4;
		
		//eq
		audio.eqParam.eqBaseData1 = new AudioModel.EqBaseData();
		// The eq bands start at offset 152.
		audio.eqParam.eqBaseData1.enable=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData1.fc=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData1.q=byteToFloat(b,position);
		position=position+4;
		audio.eqParam.eqBaseData1.gain=bytesToInt(b,position);
		position=position+4;
		
		audio.eqParam.eqBaseData2 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData2.enable=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData2.fc=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData2.q=byteToFloat(b,position);
		position=position+4;
		audio.eqParam.eqBaseData2.gain=bytesToInt(b,position);
		position=position+4;
		
		audio.eqParam.eqBaseData3 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData3.enable=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData3.fc=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData3.q=byteToFloat(b,position);
		position=position+4;
		audio.eqParam.eqBaseData3.gain=bytesToInt(b,position);
		position=position+4;
		
		audio.eqParam.eqBaseData4 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData4.enable=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData4.fc=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData4.q=byteToFloat(b,position);
		position=position+4;
		audio.eqParam.eqBaseData4.gain=bytesToInt(b,position);
		position=position+4;
		
		audio.eqParam.eqBaseData5 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData5.enable=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData5.fc=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData5.q=byteToFloat(b,position);
		position=position+4;
		audio.eqParam.eqBaseData5.gain=bytesToInt(b,position);
		position=position+4;
		
		audio.eqParam.eqBaseData6 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData6.enable=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData6.fc=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData6.q=byteToFloat(b,position);
		position=position+4;
		audio.eqParam.eqBaseData6.gain=bytesToInt(b,position);
		position=position+4;
		
		audio.eqParam.eqBaseData7 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData7.enable=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData7.fc=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData7.q=byteToFloat(b,position);
		position=position+4;
		audio.eqParam.eqBaseData7.gain=bytesToInt(b,position);
		position=position+4;
		
		audio.eqParam.eqBaseData8 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData8.enable=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData8.fc=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData8.q=byteToFloat(b,position);
		position=position+4;
		audio.eqParam.eqBaseData8.gain=bytesToInt(b,position);
		position=position+4;
		
		audio.eqParam.eqBaseData9 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData9.enable=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData9.fc=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData9.q=byteToFloat(b,position);
		position=position+4;
		audio.eqParam.eqBaseData9.gain=bytesToInt(b,position);
		position=position+4;
		
		audio.eqParam.eqBaseData10 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData10.enable=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData10.fc=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData10.q=byteToFloat(b,position);
		position=position+4;
		audio.eqParam.eqBaseData10.gain=bytesToInt(b,position);
		position=position+4;
		
		audio.eqParam.eqBaseData11 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData11.enable=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData11.fc=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData11.q=byteToFloat(b,position);
		position=position+4;
		audio.eqParam.eqBaseData11.gain=bytesToInt(b,position);
		position=position+4;
		
		audio.eqParam.eqBaseData12 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData12.enable=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData12.fc=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData12.q=byteToFloat(b,position);
		position=position+4;
		audio.eqParam.eqBaseData12.gain=bytesToInt(b,position);
		position=position+4;
		
		audio.eqParam.eqBaseData13 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData13.enable=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData13.fc=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData13.q=byteToFloat(b,position);
		position=position+4;
		audio.eqParam.eqBaseData13.gain=bytesToInt(b,position);
		position=position+4;
		
		audio.eqParam.eqBaseData14 = new AudioModel.EqBaseData();
		audio.eqParam.eqBaseData14.enable=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData14.fc=bytesToInt(b,position);
		position=position+4;
		audio.eqParam.eqBaseData14.q=byteToFloat(b,position);
		position=position+4;
		audio.eqParam.eqBaseData14.gain=bytesToInt(b,position);
		position=position+4;
		
		//init:
		//reg1
		audio.initParam.reg1Param = new AudioModel.Reg1();
		audio.initParam.reg1Param.cont01Param = new  AudioModel.Cont01();
		// The init block starts at offset 376.
		audio.initParam.reg1Param.cont01Param.fchaD4=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg1Param.cont01Param.pmadcmD3=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg1Param.cont01Param.pmadcD2=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg1Param.cont01Param.pmadcD1=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg1Param.cont01Param.rstn=bytesToInt(b,position);
		position=position+4;
		
		audio.initParam.reg1Param.cont02Param = new  AudioModel.Cont02();
		audio.initParam.reg1Param.cont02Param.dzd3=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg1Param.cont02Param.dzd2=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg1Param.cont02Param.dzd1=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg1Param.cont02Param.dzlh=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg1Param.cont02Param.dif=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg1Param.cont02Param.mcont=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg1Param.cont02Param.smute=bytesToInt(b,position);
		position=position+4;
		
		audio.initParam.reg1Param.cont03Param = new AudioModel.Cont03();
		audio.initParam.reg1Param.cont03Param.momute=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg1Param.cont03Param.fmute=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg1Param.cont03Param.rmute=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg1Param.cont03Param.swmute=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg1Param.cont03Param.idif4=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg1Param.cont03Param.idif=bytesToInt(b,position);
		position=position+4;
		
		audio.initParam.reg1Param.cont04Param = new AudioModel.Cont04();
		audio.initParam.reg1Param.cont04Param.lrck=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg1Param.cont04Param.brck=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg1Param.cont04Param.mcko=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg1Param.cont04Param.do2=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg1Param.cont04Param.do1=bytesToInt(b,position);
		position=position+4;
		
		//reg2
		audio.initParam.reg2Param = new AudioModel.Reg2();
		audio.initParam.reg2Param.cont05Param = new AudioModel.Cont05();
		audio.initParam.reg2Param.cont05Param.sel1=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg2Param.cont05Param.sel0=bytesToInt(b,position);
		position=position+4;
		
		audio.initParam.reg2Param.attControl = new AudioModel.AttControl();
		audio.initParam.reg2Param.attControl.lout1Vol=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg2Param.attControl.rout1Vol=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg2Param.attControl.lout2Vol=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg2Param.attControl.rout2Vol=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg2Param.attControl.lout3Vol=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg2Param.attControl.rout3Vol=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg2Param.attControl.monolVol=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg2Param.attControl.monorVol=bytesToInt(b,position);
		position=position+4;
		
		audio.initParam.reg3Param = new AudioModel.Reg3();
		audio.initParam.reg3Param.cont0eParam = new AudioModel.Cont0e();
		audio.initParam.reg3Param.cont0eParam.sw5=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg3Param.cont0eParam.sw4=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg3Param.cont0eParam.sw3=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg3Param.cont0eParam.sw2=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg3Param.cont0eParam.sw1=bytesToInt(b,position);
		position=position+4;
		
		audio.initParam.reg3Param.cont0fParam = new AudioModel.Cont0f();
		audio.initParam.reg3Param.cont0fParam.swsw=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg3Param.cont0fParam.rsw=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg3Param.cont0fParam.fsw=bytesToInt(b,position);
		position=position+4;
		audio.initParam.reg3Param.cont0fParam.eqsw=bytesToInt(b,position);
		position=position+4;
		
		audio.initParam.equalizerParam = new AudioModel.Equalizer();
		audio.initParam.equalizerParam.lg1=bytesToInt(b,position);
		position=position+4;
		audio.initParam.equalizerParam.rg1=bytesToInt(b,position);
		position=position+4;
		audio.initParam.equalizerParam.lg2=bytesToInt(b,position);
		position=position+4;
		audio.initParam.equalizerParam.rg2=bytesToInt(b,position);
		position=position+4;
		audio.initParam.equalizerParam.eqGain1=bytesToInt(b,position);
		position=position+4;
		audio.initParam.equalizerParam.eqGain2=bytesToInt(b,position);
		position=position+4;
		audio.initParam.equalizerParam.frontL= bytesToInt(b,position);
		position=position+4;
		audio.initParam.equalizerParam.frontR= bytesToInt(b,position);
		position=position+4;
		audio.initParam.equalizerParam.RearL= bytesToInt(b,position);
		position=position+4;
		audio.initParam.equalizerParam.RearR= bytesToInt(b,position);
		position=position+4;
		audio.initParam.equalizerParam.swL= bytesToInt(b,position);
		position=position+4;
		// Last field, at offset 588, so position is not advanced after it.
		audio.initParam.equalizerParam.swR= bytesToInt(b,position);
        return audio; 
	}
	
	/**
	 * 保存对象
	 * @param path 路径
	 * @param fileName 文件名称
	 * @param obj 对象
	 * @return
	 */
	public static File SaveFileToSDCard(String path, String fileName,Object obj) {
        File file = null;
        ObjectOutputStream os = null;
        FileOutputStream fos = null;

        if ((path != null) && (fileName != null)) {
            if (obj != null) {
                try {
                    createSDDir(path);
                    Log.v("TAG", "writeFileToSDCard>>>>>>>>>>>>" + path + "fileName:" + fileName);                    
                    file = createSDFile(path + File.separator +fileName);

                    if (file.exists()) {
                        fos= new FileOutputStream(file);
                        os = new ObjectOutputStream(fos);
                        os.writeObject(obj);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (os != null) {
                        	os.close();
                        }

                        if (fos != null) {
                        	fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return file;
    }
	/**
	 * 查询文件
	 * @param path
	 * @return
	 */
	public static List<File> searchFile(String path){
		List<File> result = new ArrayList<File>();
		File file = new File(path);
		if(file != null && file.exists() && file.isDirectory()){
			File[] list =  file.listFiles();
			for(int i  = 0; i < list.length;i ++){
				if(!list[i].getName().equals("params.bat") && !list[i].getName().equals("current.bat")){
					result.add(list[i]);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Only direct subfolders are returned; it does not descend into them.
	 */
	public static List<File> searchFolders(String path){
		List<File> result = new ArrayList<File>();
		File file = new File(path);
		if(file != null && file.exists() && file.isDirectory()){
			File[] list =  file.listFiles();
			for(int i  = 0; i < list.length;i ++){
				if(list[i].isDirectory()){
					result.add(list[i]);
				}
			}
		}
		
		return result;
	}
    
    /**
     * Always reports at least KB with one decimal, in the default locale's format. Examples: 512
     * bytes gives "0.5 KB"; 1,572,864 bytes is 1536 KB, which reaches 1024 and becomes "1.5 MB". A
     * missing file has length 0 and gives "0.0 KB".
     */
    public static String getFileSizeString(File file){
    	if(file == null || file.isDirectory()){
    		return "";
    	}

    	long size = file.length();
    	
    	String unit = " KB";
    	double r = size / 1024.0;
    	if(r >= 1024.0){
    		unit=" MB";
    		r/=1024.0;
    		if(r>=1024.0){
    			unit=" GB";
        		r/=1024.0;
    		}
    	}
    	return String.format("%.1f", r) + unit;
    }
    
    /**
     * target is a folder; the copy goes to target/source.getName(), created first when missing.
     * Null arguments or a failed create are logged and the method returns without copying.
     */
    public static void copyFileToDir(File source, File target){
    	
    	log("copyFileToDir() >>>>> src : " + source + " ---> tar : " + target);
    	
    	if(source == null || target == null){
    		log("copyFileToDir() >>>>> source or target is null");
    		return;
    	}
    	File src = source;
    	File tar = new File(target, src.getName());
    	
    	if(!tar.exists()){
    		try {
				tar.createNewFile();
			} catch (IOException e) {
				log("copyFileToDir() >>>>> IOException");
				return;
			}
    	}
    	copyFileChannel(src, tar);
    }
    
    /**
     * Copies the whole source through FileChannel.transferFrom starting at position 0; opening the
     * target stream truncates any earlier content. Errors are logged, not thrown, so callers
     * cannot tell that a copy failed.
     */
    public static void copyFileChannel(File source, File target){
    	
    	log("copyFileChannel() >>>>> src : " + source + " ---> tar : " + target);
    	
    	if(source == null || target == null){
    		log("copyFileChannel() >>>>> source or target is null");
    		return;
    	}
    	
		try {
			FileChannel inC = new FileInputStream(source).getChannel();
			FileChannel outC = new FileOutputStream(target).getChannel();
			outC.transferFrom(inC, 0, inC.size());
			outC.close();
			inC.close();
		} catch (FileNotFoundException e) {
			log("copyFileChannel() >>>>> FileNotFoundException");
		} catch (IOException e) {
			log("copyFileChannel() >>>>> IOException");
		}
    }
    
    /**
     * Logs through android.util.Log under TAG, not through MeLog.
     */
    private static void log(String message){
    	Log.d(TAG, message);
    }
    
	/**
	 * Unlike deleteFile(File), this also removes the folder itself once its content is gone. Only
	 * the top-level delete result is returned; a child that cannot be deleted leaves the folder
	 * non-empty, so the top-level delete then returns false.
	 */
	public static boolean deleteRecursively(File file) {
		
		log("deleteFile(file) >>>>> " + file);
		
		boolean ret = false;
		if(file == null){
			log("deleteFile(file) >>>>> file is null");
			return ret;
		}
		if (file.isDirectory()) {
	        File[] files = file.listFiles();
	        for (File theFile : files) {
	        	deleteRecursively(theFile);
	      	}
	        ret = file.delete();
	   }else{
		   ret = file.delete();
	    }
		return ret;
	}
}
