/*
 * Loads image Drawables either over HTTP or from a device over a raw socket, holding results in a
 * soft-referenced cache keyed by URL or file name. loadDrawable and loadDrawableFromCar return a
 * cached drawable at once, or return null and queue the fetch on a shared ten-thread pool. When
 * that fetch succeeds, the result is cached and the callback is posted to the Handler of the
 * thread that built the loader. loadImageFromUrl adds a disk cache under filePath with size-based
 * subsampling, and readStream and downloadFile are standalone stream and HTTP-status helpers.
 */
package com.zenvarex.carbox.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LazyImageLoader {
	private final static String TAG = "LazyImageLoader";
	
	/**
	 * True-图片下载到本地
	 */
	private boolean isLocalSave = true;
	/**
	 * Static, so every new instance overwrites the directory used by all instances.
	 */
	private static String filePath = "";
	/**
	 * Soft references let the collector drop images under memory pressure; the map is synchronized
	 * because pool threads write to it while callers read.
	 */
	private Map<String, SoftReference<Drawable>> imageCache;

	public LazyImageLoader(boolean isSave,String fPath) {
		isLocalSave = isSave;
		filePath = fPath;
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	}

	public interface LazyImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Bound to the Looper of the thread that constructs the loader, which is where callbacks are
	 * delivered; that thread must have a Looper.
	 */
	final Handler handler = new Handler();
	/**
	 * Shared by both load methods, so at most 10 fetches run at once and the rest wait in the
	 * queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(10);

	/**
	 * A hit needs both a map entry and a live referent; otherwise null is returned and the
	 * callback fires later only on success, and repeated calls for the same URL before it finishes
	 * each queue another download.
	 */
	public Drawable loadDrawable(final String imageUrl,
			final LazyImageCallback imageCallback) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					final Drawable drawable = loadImageFromUrl2(imageUrl);
					if (drawable != null) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(
								drawable));
						handler.post(new Runnable() {
							@Override
							public void run() {
								imageCallback.imageLoaded(drawable, imageUrl);
							}
						});
					}
				}  catch (Exception ex) {
					// submit keeps this exception in the returned Future, which is discarded, so
					// the failure only ends the task and no callback is made.
					throw new RuntimeException(ex);
				} 
			}
		});
		return null;
	}
	
	/**
	 * 从服务器加载Drawable
	 * @param imageFileName 文件名
	 */
	public Drawable loadDrawableFromCar(final String imageFileName, 
			final LazyImageCallback imageCallback) {
       
	    // Same cache-first flow as loadDrawable, but keyed by file name and fetched through
	    // loadImageFromSock, which handles its own exceptions.
	    if (imageCache.containsKey(imageFileName)) {
            SoftReference<Drawable> softReference = imageCache.get(imageFileName);
            Drawable drawable = softReference.get();
            if (drawable != null) {
                return drawable;
            }
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
            	final Drawable drawable = loadImageFromSock(imageFileName);
            	if(drawable!=null) {
                	imageCache.put(imageFileName, new SoftReference<Drawable>(
                            drawable));
                	handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageCallback.imageLoaded(drawable, imageFileName);
                        }
                    });
            	}
            }
        });
        return null;
	}
	
	/**
	 * 将输入流转为兑换成byte数组
	 */
    public static byte[] readStream(InputStream inStream) {
        // Copies in 1 KB chunks until read returns -1; on an IOException it returns the bytes
        // gathered so far, and it closes the caller's stream in every case.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        try {
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                outStream.close();
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return outStream.toByteArray();
    }

	/**
	 * If the target file already exists under filePath it is decoded from disk; otherwise it is
	 * downloaded, and a blank URL returns null.
	 */
	public Drawable loadImageFromUrl(String url) {
		InputStream temp = null;
		boolean tempState = false;
		InputStream is = null;
		Drawable d = null;
		try {
			if (url.trim().length() > 0) {
	 			if(!FileUtil.isFileExist(filePath + FileUtil.getFileName(url))){
	 				URL m = new URL(url); //读取目标图片
	 				if (m != null) {
	                 	HttpURLConnection conn = (HttpURLConnection) m
	                         .openConnection();// 直连
	                 	conn.setDoInput(true);
	                 	conn.connect();
	                 	is = (InputStream) conn.getContent();
	                 	//计算图片大小
	                 	if(is != null){
	                 		// This first stream is read to the end only to measure it, so decoding
	                 		// below has to fetch the URL again.
	                 		int imageSize = 0;
	                 		byte[] buffer = new byte[10240];
	                 		while (true) {
	 	                        int nread = is.read(buffer);
	 	                        if (nread == -1) {
	 	                            break;
	 	                        }
	 	                        imageSize += nread;
	 	                    }
	                 		
	                 		// Integer division to whole KB, for example 300,000 bytes gives 292.
	                 		imageSize = imageSize / 1024;
	                 		final BitmapFactory.Options options = new BitmapFactory.Options();
	                 		// Bigger files get a larger inSampleSize: 292 KB falls in the 256–512
	                 		// band and gets 3, and anything over 2048 KB gets 6.
	                 		if(imageSize <= 128){
	                 			options.inSampleSize = 1;
	                 		}else if(imageSize > 128 && imageSize <= 256){
	                 			options.inSampleSize = 2;
	                 		}else if(imageSize > 256 && imageSize <= 512){
	                 			options.inSampleSize = 3;
	                 		}else if(imageSize > 512 && imageSize <= 1024){
	                 			options.inSampleSize = 4;
	                 		}else if(imageSize > 1024 && imageSize <= 2048){
                                options.inSampleSize = 5;
                            }else{
	                 			options.inSampleSize = 6;
	                 		}
	                 		
	                 		// Decoding needs a fresh m.getContent() because the stream above is
	                 		// already drained.
	                 		Bitmap mbitmap = BitmapFactory.decodeStream(
	                 				(InputStream) m.getContent(), null, options);
	                 		d = new BitmapDrawable(mbitmap);

	                 		// 保存到SD卡
	                 		if (FileUtil.isSDCardReady() && isLocalSave) {
	                 			is = (InputStream) m.getContent();
	                 			if (FileUtil.isSDCardReady() && isLocalSave) {
	                 				FileUtil.writeFileToSDCard(filePath, FileUtil.getFileName(url), is);
	                 			}
	                 		}
	                 	}
	 				}
 				}else{
 					Bitmap bm=Tools.decodeFromPath(filePath + FileUtil.getFileName(url)); 
 					d=new BitmapDrawable(bm); 
 				}
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (tempState) {
					temp.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return d;
	}
	
	/**
	 * Has no disk cache or subsampling; any error is logged and leaves is null before it reaches
	 * createFromStream.
	 */
	public static Drawable loadImageFromUrl2(String url) {
        InputStream is = null;
        try {
            URL fileUrl = new URL(url); // 读取目标图片
            is = (InputStream) fileUrl.getContent();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
        	MeLog.e("000------000", "loader:" + url);
            e.printStackTrace();
        }
        
        Drawable d = Drawable.createFromStream(is, "src");
        
        return d;
    }

	/**
	 * 通过socket获取服务器上面的图片
	 * @param filename 文件名
	 */
	public Drawable loadImageFromSock(String filename){
	    
	    // Request text written as-is over the socket, with no terminator; the reply's first byte
	    // is read as a status.
	    String request = "Get?cmdId=11:fname=" + filename;
		
		Drawable d = null;
		// A new socket per call, connecting to BaseClientSocket.mIp on Constant.KEY_SOCKET with a
		// 2000 ms timeout.
		Socket Sock = new Socket();
		String filepath = Constant.FILE_ICON_PATH+filename;

		try {
		    Sock.connect(new InetSocketAddress(BaseClientSocket.mIp, Constant.KEY_SOCKET), 2000);
			InputStream in = Sock.getInputStream();
			OutputStream out = Sock.getOutputStream();
			BufferedOutputStream ByteOut = new BufferedOutputStream(out);
			ByteOut.write(request.getBytes());
			ByteOut.flush();
			
			int data = in.read();
            // Only status 1 means file data follows; the rest of the stream is saved only if no
            // file with that name exists, and the image is then read back from disk.
            if (data == 1) {
                File file = new File(filepath);
                if(!file.exists()){
                    FileUtil.writeFileToSDCard(Constant.FILE_ICON_PATH, filename, in);
                }
                MeLog.d(TAG, "load1 from path: "+filepath);
                d = Drawable.createFromPath(filepath);
            }
		} catch (Exception e) {
			// On any error it falls back to a previously saved icon at filepath if one is there.
			e.printStackTrace();
			MeLog.d(TAG, "load2 from path: "+filepath);
			d = Drawable.createFromPath(filepath);
		} finally {
			// Closing the socket also closes the in and out streams obtained from it.
			try { Sock.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		
		return d;
	}
	
	
	/**
	 * 读取连接返回的内容
	 * 
	 * @return 0 为成功 1为失败
	 */
	public static int downloadFile(HttpURLConnection conn, File outputFile) {
		// Returns 0 after reading a 200 response body line by line and returns 1 for any other
		// code or an I/O failure; FileNotFoundException is caught first because it is a subclass
		// of IOException.
		HttpURLConnection httpConn = conn;
		int flag = 0;
		try {
			StringBuffer sb = new StringBuffer();
			String line = "";
			int code = httpConn.getResponseCode();
			
			if (code == 200) {
				BufferedReader bf = new BufferedReader(new InputStreamReader(
						httpConn.getInputStream()));
				while ((line = bf.readLine()) != null) {
					sb.append(line);
				}
			} else {
				flag = 1;
			}
		} catch (FileNotFoundException e) {
			flag = 1;
		} catch (IOException e) {
			flag = 1;
		}
		return flag;
	}
	
	
}
