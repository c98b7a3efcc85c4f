/*
 * Acts as FileDownloader's worker thread. It streams the response of an already opened connection
 * into the target file at the resume offset. After each chunk it reports the absolute position
 * through update and the chunk length through append. When it ends, it records whether the
 * position reached the downloader's file size, or else the exception that stopped it, for
 * FileDownloader to read after the thread finishes. In every case it closes the file and the
 * stream and disconnects.
 */
package com.zenvarex.carbox.base;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * Reads the body of an opened connection into saveFile from downLength on, until the stream ends
 * or the downloader is stopped.
 */
public class DownloadThread extends Thread {
	private FileDownloader downloader;
	private HttpURLConnection conn;
	private File saveFile;
	private int threadId;
	/** Bytes of the file this thread holds, counted from the start of the file */
	private int downLength;
	private boolean finish = false;
	private Exception error = null;

	public DownloadThread(FileDownloader downloader, HttpURLConnection conn, File saveFile,
			int threadId, int downLength) {
		this.downloader = downloader;
		this.conn = conn;
		this.saveFile = saveFile;
		this.threadId = threadId;
		this.downLength = downLength;
	}

	@Override
	public void run() {
		InputStream inStream = null;
		RandomAccessFile threadfile = null;
		try {
			inStream = conn.getInputStream();
			threadfile = new RandomAccessFile(saveFile, "rw");
			// Writes start where the previous run stopped, inside a file that FileDownloader has
			// already sized.
			threadfile.seek(downLength);
			byte[] buffer = new byte[8192];
			int len;
			// The stop flag is only checked between reads, so a read blocked on the network delays
			// a stop until it returns.
			while (!downloader.isStop() && (len = inStream.read(buffer)) != -1) {
				threadfile.write(buffer, 0, len);
				downLength += len;
				downloader.update(threadId, downLength);
				downloader.append(len);
			}
			// Example: with fileSize 1000, a stream ending at 1000 gives finish true. Ending at
			// 900 without a stop records an IOException. A stop at 900 leaves both finish false
			// and error null.
			finish = downLength == downloader.getFileSize();
			if (!finish && !downloader.isStop()) {
				error = new IOException("stream ended at " + downLength + " of " + downloader.getFileSize());
			}
		} catch (Exception e) {
			error = e;
		} finally {
			try {
				if (threadfile != null) {
					threadfile.close();
				}
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
			}
			conn.disconnect();
		}
	}

	public boolean isFinish() {
		return finish;
	}

	public Exception getError() {
		return error;
	}
}
