/*
 * Names a locally stored download by passing its URL straight to Download.getFileName.
 */
package com.zenvarex.carbox.utils;

import com.zenvarex.carbox.base.Download;

public class LocalFileTools {

	/**
	 * The name a download is saved under in Constant.FILE_APP_PATH; the same rule as
	 * Download.getFileName.
	 */
	public static String getFileName(String url) {
		return Download.getFileName(url);
	}
}
