package com.quasavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * App-wide settings and helpers shared by the screens.
 */
public class AppConfig {

	// bit.ly account used by BitlyAndroid
	public static String LOGIN = "YOUR_BITLY_LOGIN";
	public static String APIKEY = "YOUR_BITLY_APIKEY";

	public static String URL_SITE = "http://www.youchannel.example";
	// The channel's API and bit.ly's API; a run points these at its own server.
	public static String URL_API = "http://api.youchannel.example/";
	public static String URL_BITLY = "http://api.bitly.example/";

	public static final String font_bold = "fonts/font_bold.ttf";
	public static final String font_normal = "fonts/font_normal.ttf";

	public static boolean isPlayerStart = false;
	public static boolean isEnableHD = false;

	public static void checkConnection(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null info; the caller only gets a toast and carries on.
		if (info == null || !info.isConnected()) {
			Toast.makeText(activity, "ไม่สามารถเชื่อมต่ออินเทอร์เน็ตได้", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks before leaving; a tab's activity finishing also finishes the launcher that hosts it.
	 */
	public static void DialogExit(final Activity activity) {
		new AlertDialog.Builder(activity).setMessage(R.string.dialog_exit)
				.setPositiveButton("ใช่", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).setNegativeButton("ไม่", null).show();
	}

	public static boolean isTablet(Context context) {
		// Only the size bits are compared, so large and xlarge count as tablets and small and
		// normal do not.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * "HH:mm:ss" from the API to the shown "HH:mm"; anything else is shown as it came.
	 */
	public static String setformatTime(String time) {
		try {
			// e.g. "20:30:00" gives "20:30"; parse reads from the start, so text after the seconds
			// is ignored.
			return new SimpleDateFormat("HH:mm").format(new SimpleDateFormat("HH:mm:ss").parse(time));
		} catch (ParseException e) {
			return time;
		}
	}

	/**
	 * Null on a read failure and also when the bytes do not decode as an image; callers treat both
	 * as no image.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		try {
			InputStream in = new URL(src).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e("AppConfig", "image " + src + ": " + e);
			return null;
		}
	}

	/**
	 * Saves the bitmap as a JPEG file in the app's cache and returns its Uri.
	 */
	public static Uri getImageUri(Context context, Bitmap bitmap) {
		// The time-stamped name gives each share its own file in the cache directory.
		File file = new File(context.getCacheDir(), "share_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 90 of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			// The Uri below is returned even when writing failed.
			Log.e("AppConfig", "save " + file + ": " + e);
		}
		return Uri.fromFile(file);
	}

	public static String getRealPathFromURI(Activity activity, Uri uri) {
		// For a file Uri this is the file's path; other Uris give their path part.
		return uri.getPath();
	}
}
