/*
 * Null-or-empty tests for text and for JSON objects, where an empty object is one with no keys.
 */
package com.zenvarex.carbox.utils;

import org.json.JSONObject;

public class CString {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNullOrEmpty(JSONObject obj) {
		return obj == null || obj.length() == 0;
	}
}
