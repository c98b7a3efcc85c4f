/*
 * Sends form requests through post. post joins the params into a body, writes it with a fixed
 * length, reads the whole reply as UTF-8 and returns it together with the Set-Cookie header.
 * httpRequest and httpRequestWithResponse turn any IOException from post into the body
 * "network_error", including error statuses, for which getInputStream throws; httpRequest2 lets
 * the exception reach the caller. isNetAvailable and isNetworkAvailable both answer from
 * ConnectivityManager.
 */
package com.zenvarex.carbox.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvarex.carbox.utils.MeLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Form POSTs to the market and map servers. The params are sent as given (key=value&...), so a
 * caller passes free text such as a search keyword through URLEncode first; the server decodes the
 * form once and gets the keyword back.
 */
public class HttpClient {
	private static final String TAG = "HttpClient";

	public static class HttpClientResponse {
		/**
		 * Filled by post with the whole reply decoded as UTF-8; on the error path it holds
		 * "network_error" and cookie stays null.
		 */
		public String responseBody;
		/** The Set-Cookie header of the response. */
		public String cookie;
	}

	/**
	 * The response body, or "network_error" when the server cannot be reached.
	 */
	public static String httpRequest(String url, HashMap<String, String> params, String cookie) throws IOException {
		return httpRequestWithResponse(url, params, cookie).responseBody;
	}

	/**
	 * The response body; a network failure throws IOException.
	 */
	public static String httpRequest2(String url, HashMap<String, String> params) throws IOException {
		return post(url, params, null).responseBody;
	}

	/**
	 * Body and Set-Cookie. The body is "network_error" when the server cannot be reached.
	 */
	public static HttpClientResponse httpRequestWithResponse(String url, HashMap<String, String> params, String cookie) throws IOException {
		try {
			return post(url, params, cookie);
		} catch (IOException e) {
			MeLog.e(TAG, "request failed: " + url + " " + e);
			HttpClientResponse response = new HttpClientResponse();
			response.responseBody = "network_error";
			return response;
		}
	}

	public static String URLEncode(String str) {
		try {
			// Spaces become '+' and other reserved characters become %XX escapes, the form the
			// urlencoded body expects.
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	public static boolean isNetAvailable(Context context) {
		return isNetworkAvailable(context);
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as
		// unavailable.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static HttpClientResponse post(String url, HashMap<String, String> params, String cookie) throws IOException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			// HashMap iteration order is unspecified, so the field order in the body can vary
			// between calls.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				// Keys and values are appended as they are, so a value containing '&' or '=' must
				// be encoded by the caller to stay one field. A null value is sent as an empty
				// field.
				form.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
			}
		}
		byte[] body = form.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			// The length is the UTF-8 byte count, not the character count, so multibyte text is
			// announced correctly.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			// For an error status this throws IOException, which skips to the finally block.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();

			HttpClientResponse response = new HttpClientResponse();
			response.responseBody = bytes.toString("UTF-8");
			// Only one value is returned even when the server sends several Set-Cookie headers.
			response.cookie = conn.getHeaderField("Set-Cookie");
			return response;
		} finally {
			// Runs whether the request succeeded or threw, so the connection is always released.
			conn.disconnect();
		}
	}
}
