/*
 * Downloads one file with resume support. download() reads the saved offset and opens one
 * connection, adding a Range header when resuming. It sizes or reuses the target file, then starts
 * a DownloadThread on that connection. The thread feeds update and append, while download() wakes
 * every 300 ms to save progress through saveLogFile and report size and rate to the listener.
 * After the thread ends, download() deletes the records on success or rethrows the thread's error.
 * stopDownloadThread may be called from another thread, because stopDownload is volatile.
 */
package com.zenvarex.carbox.base;

import android.content.Context;

import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.utils.StroeProvider;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads one URL into saveDir under the URL's last path segment, with one DownloadThread.
 * Progress is kept in StroeProvider's download records (keyed by the URL) while the download runs
 * or is stopped, so a later FileDownloader for the same URL resumes with a Range request. The
 * records are deleted when the file is complete.
 */
public class FileDownloader {
	private static final String TAG = "FileDownloader";
	private static final int THREAD_ID = 1;
	private Context context;
	private String downloadUrl;
	private File saveFile;
	private int fileSize = 0;
	/**
	 * Bytes held so far, including a resumed part; the worker adds to it through append and the
	 * polling loop reads it.
	 */
	private volatile int downloadSize = 0;
	/** Bytes held per thread id, as saved in StroeProvider's records. */
	private Map<Integer, Integer> data = new ConcurrentHashMap<Integer, Integer>();
	private volatile boolean stopDownload = false;

	/**
	 * threadNum is always 1 at the call sites, so one thread does the whole file.
	 */
	public FileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadNum) {
		this.context = context;
		this.downloadUrl = downloadUrl;
		if (!fileSaveDir.exists()) {
			fileSaveDir.mkdirs();
		}
		this.saveFile = new File(fileSaveDir, Download.getFileName(downloadUrl));
	}

	/**
	 * Ends the running download soon; the partial file and its records are kept.
	 */
	public void stopDownloadThread() {
		stopDownload = true;
	}

	public boolean isStop() {
		return stopDownload;
	}

	public int getFileSize() {
		return fileSize;
	}

	protected synchronized void append(int size) {
		downloadSize += size;
	}

	protected void update(int threadId, int pos) {
		this.data.put(threadId, pos);
	}

	protected synchronized void saveLogFile() {
		StroeProvider.update(context, this.downloadUrl, this.data);
	}

	/**
	 * Blocks until the file is complete, stopped or failed. listener gets the bytes of the file
	 * held so far a few times a second, and the exact file size once at the end. A failure throws
	 * and keeps what was written for a later resume.
	 */
	public void download(DownloadProgressListener listener) throws Exception {
		Map<Integer, Integer> logdata = StroeProvider.getData(context, downloadUrl);
		int done = 0;
		// The saved offset is used only while the partial file still exists; otherwise the
		// download restarts from 0.
		if (logdata.containsKey(THREAD_ID) && saveFile.exists()) {
			done = logdata.get(THREAD_ID);
		}
		// A fresh download sets the file to its full length, so the length is the total.
		if (done >= saveFile.length()) {
			done = 0;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		// Example: for a 1000-byte file with 400 bytes saved, this asks for bytes=400-999. A 206
		// reply with content length 600 then gives fileSize 400 + 600 = 1000.
		if (done > 0) {
			conn.setRequestProperty("Range", "bytes=" + done + "-" + (saveFile.length() - 1));
		}
		int code = conn.getResponseCode();
		// A 206 counts only when a range was requested. A 200 means the whole file is coming, so
		// any saved offset is dropped and writing starts at 0.
		if (code == HttpURLConnection.HTTP_PARTIAL && done > 0) {
			fileSize = done + conn.getContentLength();
		} else if (code == HttpURLConnection.HTTP_OK) {
			done = 0;
			fileSize = conn.getContentLength();
		} else {
			conn.disconnect();
			throw new RuntimeException("server response code: " + code);
		}
		// A fresh start sizes the file to its full length and saves offset 0 before any byte
		// arrives; that length is what the resume check compares against next time.
		if (done == 0) {
			RandomAccessFile randOut = new RandomAccessFile(saveFile, "rw");
			randOut.setLength(fileSize);
			randOut.close();
			data.put(THREAD_ID, 0);
			StroeProvider.save(context, downloadUrl, data);
		}
		// Set again here because a resumed download skips the block above.
		data.put(THREAD_ID, done);
		downloadSize = done;
		MeLog.d(TAG, "=== download " + downloadUrl + " from " + done + " of " + fileSize);

		DownloadThread thread = new DownloadThread(this, conn, saveFile, THREAD_ID, done);
		thread.start();
		long lastTime = System.currentTimeMillis();
		int lastSize = done;
		String rate = "0KB/s";
		// join(300) returns after at most 300 ms, or as soon as the thread ends, so progress is
		// saved and reported at that pace.
		while (thread.isAlive()) {
			thread.join(300);
			long now = System.currentTimeMillis();
			int size = downloadSize;
			if (now > lastTime) {
				// Example: 153600 more bytes in 300 ms gives 153600 * 1000 / 300 / 1024 = 500KB/s.
				// The now > lastTime check avoids dividing by zero.
				rate = ((size - lastSize) * 1000L / (now - lastTime) / 1024) + "KB/s";
			}
			lastTime = now;
			lastSize = size;
			saveLogFile();
			// Only sizes below the full size are reported here, and nothing is reported after a
			// stop; the full size is reported once, after the thread ends.
			if (!stopDownload && size < fileSize) {
				listener.onDownloadSize(size, rate);
			}
		}
		if (thread.isFinish()) {
			StroeProvider.delete(context, downloadUrl);
			listener.onDownloadSize(fileSize, rate);
		} else {
			// Saved once more so that chunks read after the last poll are in the records. On a
			// stop the error is null, so nothing is thrown and the records remain for a resume.
			saveLogFile();
			if (!stopDownload) {
				throw thread.getError();
			}
		}
	}
}
