/*
 * Each level method logs through android.util.Log and then calls the synchronized write. write
 * appends a timestamped line to one file, and only while external storage is mounted. delFile uses
 * that same file name to keep the current file and remove everything else in the folder.
 */
package com.zenvarex.carbox.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log wrapper: each line goes to android.util.Log and is appended to a plain text file in
 * MELOG_PATH_SDCARD_DIR, one file per day (e.g. "log_2015-01-01.txt"). The file is written
 * directly, never through FileUtil, whose helpers log through MeLog themselves.
 */
public class MeLog {
	public static final String MELOG_PATH_SDCARD_DIR = Constant.FILE_LOG_PATH;
	/**
	 * Built once, when the class loads, so every line of this process goes to that day's file, and
	 * delFile keeps that file.
	 */
	private static final String LOG_FILE_NAME = "log_"
			+ new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".txt";
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
		write("D", tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
		write("E", tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
		write("I", tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
		write("V", tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
		write("W", tag, msg);
	}

	/**
	 * True when external storage is mounted, so the log folder can be created and written.
	 */
	public static boolean isAvailCreateDir() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Deletes the log files of earlier days; today's file is kept.
	 */
	public static void delFile() {
		File[] files = new File(MELOG_PATH_SDCARD_DIR).listFiles();
		if (files == null) {
			return;
		}
		// Every other entry in the folder is deleted, whatever its name; a missing folder gives
		// null and nothing happens.
		for (File file : files) {
			if (!file.getName().equals(LOG_FILE_NAME)) {
				file.delete();
			}
		}
	}

	/**
	 * Appends one line to the log file. A line that cannot be written is dropped.
	 */
	private static synchronized void write(String level, String tag, String msg) {
		if (!isAvailCreateDir()) {
			return;
		}
		File dir = new File(MELOG_PATH_SDCARD_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Opened in append mode and closed after each line, so nothing stays buffered if the
		// process ends.
		try (FileWriter writer = new FileWriter(new File(dir, LOG_FILE_NAME), true)) {
			writer.write(TIME_FORMAT.format(new Date()) + " " + level + "/" + tag + ": " + msg + "\n");
		} catch (Exception e) {
			// no log file this time
		}
	}
}
