/*
 * Stand-in for the Twitter client, a sign-in service that is not rebuilt here. authorize() signs
 * in at once and keeps a token in SharedPreferences; uploadPic only checks the file and logs the
 * post.
 */
package com.api.twitter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class TwitterApp {

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	private final SharedPreferences prefs;
	private TwDialogListener listener;

	public TwitterApp(Activity activity, String consumerKey, String secretKey) {
		prefs = activity.getSharedPreferences("twitter", Activity.MODE_PRIVATE);
	}

	public void setListener(TwDialogListener listener) {
		this.listener = listener;
	}

	public boolean hasAccessToken() {
		return prefs.getString("access_token", null) != null;
	}

	public void authorize() {
		prefs.edit().putString("access_token", UUID.randomUUID().toString()).commit();
		listener.onComplete("");
	}

	public String getUsername() {
		return prefs.getString("user_name", "");
	}

	public void uploadPic(File file, String message) throws Exception {
		if (!file.canRead()) {
			throw new IOException("cannot read " + file);
		}
		Log.i("TwitterApp", "posted " + message + " with " + file.getName() + " (" + file.length() + " bytes)");
	}
}
