/*
 * Static helpers: decoding an icon from the icon folder, a process-wide request counter, a long
 * toast and the pair of push-left animations.
 */
package com.zenvarex.carbox.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.zenvarex.carboxlink.R;

import java.io.File;

public class Tools {
	/**
	 * Shared by every caller; generateReqID is synchronized, so two threads never get the same
	 * value from one increment.
	 */
	private static short mReqID = 0;

	/**
	 * A bare file name is looked up in Constant.FILE_ICON_PATH. Null when the file is absent or
	 * cannot be decoded.
	 */
	public static Bitmap decodeFromPath(String path) {
		File file = new File(path);
		if (!file.isAbsolute()) {
			file = new File(Constant.FILE_ICON_PATH, path);
		}
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * Request id of a file push header: a counter that goes up by one per request.
	 */
	public static synchronized short generateReqID() {
		// The first call gives 1, and after 32767 the short wraps to -32768.
		mReqID++;
		return mReqID;
	}

	public static void showLongToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * {enter, exit} animations for overridePendingTransition.
	 */
	public static int[] getAnimType() {
		return new int[] { R.anim.push_left_in, R.anim.push_left_out };
	}
}
