/*
 * Helps with downloaded packages. Static methods derive file names by the same rule FileDownloader
 * uses to save files. Instance methods query the package manager, or pass install and uninstall to
 * the system installer through intents. The lazily created shared instance keeps whichever Context
 * the first getInstance call passed.
 */
package com.zenvarex.carbox.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * Names of downloaded files, and installing, removing and checking packages on the phone.
 */
public class Download {
	private static Download mInstance = null;
	private Context mContext;

	public Download(Context context) {
		mContext = context;
	}

	public static Download getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new Download(context);
		}
		return mInstance;
	}

	/**
	 * The name FileDownloader saves a URL under: the text after the last '/'. A bare name is
	 * returned as it is.
	 */
	public static String getFileName(String url) {
		// Example: a URL ending in /apps/nav.apk gives nav.apk. With no slash, lastIndexOf returns
		// -1 and the substring starts at 0. A URL ending in '/' gives an empty name.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * Model and audio files are saved by the same rule as apps.
	 */
	public static String getNodelName(String url) {
		return getFileName(url);
	}

	/**
	 * True when the package is installed on the phone with this version name.
	 */
	public boolean isPkgInstalled(String pname, String version) {
		if (pname == null) {
			return false;
		}
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(pname, 0);
			// A null versionName never matches, and the match must be exact, so a null version
			// argument also gives false.
			return info.versionName != null && info.versionName.equals(version);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void install(String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity, such as
		// an application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	public void uninstall(String pkgName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkgName));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
