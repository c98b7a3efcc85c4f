/*
 * Wraps org.json parsing and lookups so that a missing object, key or index gives a default
 * instead of an exception. The defaults are null for objects and arrays, "" for text, 0 for
 * numbers and false for booleans. Because of this, a possibly null result of asJSONObject or
 * getJSONObject can be passed straight into the next getter.
 */
package com.zenvarex.carbox.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON reads that never throw. The value getters take (key, object); the object and array
 * getters take (object, key) and (array, index).
 */
public class Parser {

	/**
	 * Null for null, empty or invalid text.
	 */
	public static JSONObject asJSONObject(String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		try {
			return new JSONObject(str);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Same rule as asJSONObject, for a top-level array: null for null, empty or invalid text.
	 */
	public static JSONArray asJSONArray(String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		try {
			return new JSONArray(str);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The value as text: true gives "true", 20 gives "20", an object or array gives its JSON text.
	 * "" when the key or the object is missing.
	 */
	public static String getRawString(String key, JSONObject obj) {
		if (obj == null) {
			return "";
		}
		return obj.optString(key, "");
	}

	/**
	 * 0 when missing; a numeric string is accepted.
	 */
	public static int getInt(String key, JSONObject obj) {
		if (obj == null) {
			return 0;
		}
		// org.json's optInt also takes a numeric string and truncates a decimal, so "7" and 7.9
		// both give 7.
		return obj.optInt(key, 0);
	}

	public static double getDouble(String key, JSONObject obj) {
		if (obj == null) {
			return 0;
		}
		// A non-numeric string also gives the 0 default.
		return obj.optDouble(key, 0);
	}

	public static long getLong(String key, JSONObject obj) {
		if (obj == null) {
			return 0;
		}
		return obj.optLong(key, 0);
	}

	/**
	 * Accepts true and "true"; false when missing.
	 */
	public static boolean getBoolean(String key, JSONObject obj) {
		if (obj == null) {
			return false;
		}
		return obj.optBoolean(key, false);
	}

	public static JSONObject getJSONObject(JSONObject obj, String key) {
		if (obj == null) {
			return null;
		}
		// Also null when the key exists but its value is not an object; getJSONArray below behaves
		// the same way for arrays.
		return obj.optJSONObject(key);
	}

	public static JSONArray getJSONArray(JSONObject obj, String key) {
		if (obj == null) {
			return null;
		}
		return obj.optJSONArray(key);
	}

	/**
	 * Item index as an object; null when it is out of range or not an object.
	 */
	public static JSONObject getJSONArrayData(JSONArray arr, int index) {
		if (arr == null) {
			return null;
		}
		return arr.optJSONObject(index);
	}
}
