/*
 * Callback receiving a download's current size and a rate string.
 */
package com.zenvarex.carbox.base;

public interface DownloadProgressListener {
	public void onDownloadSize(int size, String rate);
}
