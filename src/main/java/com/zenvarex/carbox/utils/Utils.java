/*
 * Static helpers for version comparison, the text of the audio edit boxes and their plus/minus
 * steps, IPv4 and byte conversion, storage checks, size text and tap throttling. Each step method
 * parses the box text with stringToInt or stringToFloat, adds the step, clamps the result by kind
 * and formats it back with intToString or floatToString. Because of this, a box always ends up
 * holding text those parsers can read.
 */
package com.zenvarex.carbox.utils;

import android.os.Environment;

import java.io.File;
import java.util.Date;
import java.util.Locale;

public class Utils {
	/**
	 * Time of the last tap that isFastClick let through; starting at 0 makes the first call always
	 * pass.
	 */
	private static long mLastClickTime = 0;

	/**
	 * Compares two versions such as "1.2.3" or "V1.0.3" by their dot-separated numbers (non-digits
	 * are ignored, a missing segment counts as 0). 0 when equal, 1 when ver2 is newer, 2 when ver1
	 * is newer, -1 when either is null.
	 */
	public static int comparaVersion(String ver1, String ver2) {
		if (ver1 == null || ver2 == null) {
			return -1;
		}
		String[] a = ver1.split("\\.");
		String[] b = ver2.split("\\.");
		// Segments are compared left to right until one differs. "V1.0.3" against "1.0.10" reads
		// 1, 0, 3 and 1, 0, 10, and 3 < 10 returns 1. "1.2" and "1.2.0" are equal because the
		// missing segment counts as 0.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length ? versionNumber(a[i]) : 0;
			long y = i < b.length ? versionNumber(b[i]) : 0;
			if (x > y) {
				return 2;
			} else if (x < y) {
				return 1;
			}
		}
		return 0;
	}

	private static long versionNumber(String segment) {
		// Only the digits are kept, so "3b" reads 3 and "rc" reads 0.
		String digits = segment.replaceAll("[^0-9]", "");
		if (digits.length() == 0) {
			return 0;
		}
		return Long.parseLong(digits);
	}

	/**
	 * Edit-box text of a q or delay value, with '.' as the decimal point whatever the locale.
	 */
	public static String floatToString(float value) {
		// String.valueOf ignores the locale, so 2.5 gives "2.5" even when the default locale
		// writes a decimal comma.
		return String.valueOf(value);
	}

	/**
	 * Edit-box text of an fc or gain value (ASCII digits whatever the locale).
	 */
	public static String intToString(int value) {
		return String.format(Locale.US, "%d", value);
	}

	/**
	 * 0 for text that is not a number yet ("", "-").
	 */
	public static int stringToInt(String str) {
		try {
			// trim lets " 12 " read as 12; a null str throws NullPointerException, which is not
			// caught here.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 0 for text that is not a number yet ("", "-", ".").
	 */
	public static float stringToFloat(String str) {
		try {
			return Float.parseFloat(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * One plus/minus step of an int box: "fc" 1 Hz within 20..20000, "gain" 1. A step past a limit,
	 * or from a box not yet in range ("", "-"), lands on the nearest limit; at a limit the text
	 * stays the same, so nothing is sent.
	 */
	public static String intPlus(String str, String kind) {
		return intStep(str, kind, 1);
	}

	public static String intMinus(String str, String kind) {
		return intStep(str, kind, -1);
	}

	private static String intStep(String str, String kind, int step) {
		int value = stringToInt(str) + step;
		if ("fc".equals(kind)) {
			// Only fc is clamped: "19" minus gives 18, raised to 20, and "" plus gives 1, also
			// raised to 20. gain takes any int, so "-" plus gives 1.
			value = Math.max(20, Math.min(20000, value));
		}
		return intToString(value);
	}

	/**
	 * One plus/minus step of a float box: 0.1 for "q" (not below 0.1) and "delay" (not below 0).
	 * The result is rounded to 4 decimals, the precision the parameters are sent with.
	 */
	public static String floatPlus(String str, String kind) {
		return floatStep(str, kind, 0.1f);
	}

	public static String floatMinus(String str, String kind) {
		return floatStep(str, kind, -0.1f);
	}

	private static String floatStep(String str, String kind, float step) {
		// Rounding each step to 4 decimals keeps repeated float steps from drifting. "0.1" minus
		// for q gives 0, raised to 0.1; "" minus for delay gives -0.1, raised to 0, shown as
		// "0.0".
		float value = Math.round((stringToFloat(str) + step) * 10000) / 10000f;
		float min = "q".equals(kind) ? 0.1f : 0f;
		return floatToString(Math.max(min, value));
	}

	/**
	 * The IPv4 address in an int as Android's DhcpInfo holds it (lowest byte first), e.g.
	 * 0x0100007F gives "127.0.0.1".
	 */
	public static String IpInt2String(int ip) {
		// Masking each shifted value with 0xFF keeps every part in 0..255 even when the int is
		// negative, which it is for any address whose last part is 128 or more.
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
	}

	/**
	 * 4 bytes, lowest byte first, as FileUtil.intToBytes.
	 */
	public static byte[] intToByte(int i) {
		return FileUtil.intToBytes(i);
	}

	/**
	 * True when the storage holding path (or the external storage when path does not exist) has
	 * room for needed bytes and still keeps reserve bytes free.
	 */
	public static boolean isSDAvailable(String path, long needed, long reserve) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir = Environment.getExternalStorageDirectory();
		}
		// getUsableSpace counts only the space this app may use, and it must cover both amounts:
		// 100 needed with 50 reserve requires 150 usable bytes.
		return dir.getUsableSpace() >= needed + reserve;
	}

	/**
	 * A size for display, e.g. 1536 gives "1.5 KB" and 1572864 gives "1.5 MB".
	 */
	public static String getFileSizeString(long size) {
		if (size < 1024) {
			return size + " B";
		}
		double r = size / 1024.0;
		String unit = " KB";
		// The size is divided by 1024 at each step and stops at GB, so 2^41 bytes shows as "2048.0
		// GB"; sizes under 1024 show whole bytes, as in "1023 B".
		if (r >= 1024.0) {
			r /= 1024.0;
			unit = " MB";
			if (r >= 1024.0) {
				r /= 1024.0;
				unit = " GB";
			}
		}
		return String.format(Locale.US, "%.1f", r) + unit;
	}

	/**
	 * True when called again within 1 s of the last accepted call: the repeated tap is ignored.
	 */
	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		// A rejected tap does not move mLastClickTime, so tapping every 600 ms lets every second
		// tap through (0, 1200, 2400 ms).
		if (time - mLastClickTime < 1000) {
			return true;
		}
		mLastClickTime = time;
		return false;
	}

	/**
	 * The text parsed with pattern; null when it does not match.
	 */
	public static Date getTimess(String text, String pattern) {
		return DateTime.getDate(text, pattern);
	}
}
