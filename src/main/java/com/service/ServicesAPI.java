package com.service;

import android.util.Log;

import com.quasavel.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls to the channel's API. Each returns the response body, or "" when the call fails, which
 * the callers' JSON parsing turns into a JSONException.
 */
public class ServicesAPI {

	public static String getBannerList() {
		return get("banner");
	}

	public static String getScheduleList() {
		return get("schedule");
	}

	public static String getScheduleList(String keyword) {
		// The keyword is URL-encoded, so spaces and non-ASCII text reach the server intact.
		return get("schedule?keyword=" + encode(keyword));
	}

	/** One news item with its photos. */
	public static String getNewsList(String id) {
		return get("news?id=" + encode(id));
	}

	/** The news list of one category, the NewsMode code of a News tab. */
	public static String getNewsCategory(int newsMode) {
		// An int needs no encoding.
		return get("news?category=" + newsMode);
	}

	private static String get(String path) {
		try {
			return read(AppConfig.URL_API + path);
		} catch (IOException e) {
			Log.e("ServicesAPI", path + ": " + e);
			// The "" makes the callers' JSON parsing fail instead of returning null.
			return "";
		}
	}

	static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			// UTF-8 is always supported, so this is not reached in practice.
			throw new IllegalStateException(e);
		}
	}

	/** The body of a GET, or an IOException when the server does not answer 200. */
	static String read(String address) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(address + " answered " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end, and at least one byte otherwise for a non-empty buffer.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			// Decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} finally {
			// In finally, so the connection is also released after a non-200 answer.
			conn.disconnect();
		}
	}
}
