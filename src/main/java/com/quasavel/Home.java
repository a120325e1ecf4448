/*
 * Shows a home-screen carousel of banner teasers fetched from ServicesAPI.getBannerList. Beside it
 * are a row of page-indicator dots and a title/detail panel that follow the selected item.
 * onCreate attaches an empty adapter and starts a background thread running loadMoreListItems,
 * which parses the JSON into nine parallel lists. It then posts returnRes to the UI thread, which
 * turns those lists into RowData items, reveals the gallery and builds the dots. Tapping an item
 * acts on its link type, from opening another screen to sharing through a Facebook feed dialog or
 * a Twitter picture upload.
 */
package com.quasavel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ImageLoader.ImageLoader;
import com.api.twitter.TwitterApp;
import com.customgallery.CustomGallery;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.service.BitlyAndroid;
import com.service.ServicesAPI;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends Activity {

	CustomGallery g;
	/**
	 * Receives the activity's create, resume, pause, save, destroy and result calls so the
	 * Facebook SDK can track them; it is built with a null status callback.
	 */
	private UiLifecycleHelper uiHelper;
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	private boolean pendingPublishReauthorization = false;
	BitlyAndroid bitly;
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	private String username = "";
	/**
	 * Set to true by the Twitter login listener once authorization completes.
	 */
	private boolean postToTwitter = false;

	private ProgressBar progress_loading;
	private LinearLayout layout_gallery_detail;
	private TextView title;
	private TextView gallery_title;
	private TextView gallery_detail;
	private ImageView icon_type;

	ImageAdapter adapter;
	/**
	 * Backing list shared with the adapter: returnRes appends to it and then calls
	 * notifyDataSetChanged so the gallery picks up the new items.
	 */
	private Vector<RowData> data;
	RowData rd;
	/**
	 * True from the start of loadMoreListItems until returnRes has finished appending.
	 */
	boolean loadingMore = false;

	/**
	 * One indicator dot per gallery item; the count and the static array are rebuilt in returnRes
	 * and indexed by the selected position.
	 */
	private int mDotsCount;
	static TextView[] mDotsText;
	static ImageView[] mDotsimage;
	private LinearLayout mDotsLayout;

	private Integer[] mImageIds = { R.drawable.no_image, R.drawable.no_image, R.drawable.no_image };

	/**
	 * Parallel lists: index i of every list describes the same banner. returnRes reads them index
	 * by index up to teaser_id.size(), so all nine must grow together.
	 */
	private ArrayList<String> teaser_id;
	private ArrayList<String> teaser_title;
	private ArrayList<String> teaser_subtitle;
	private ArrayList<String> teaser_thumb;
	private ArrayList<String> teaser_image_s;
	private ArrayList<String> teaser_url;
	private ArrayList<String> teaser_type;
	private ArrayList<String> teaser_detail;
	private ArrayList<String> teaser_hashtag;

	// --Twitter
	private TwitterApp mTwitter;

	private Runnable loadMoreListItems = new Runnable() {
		// Runs on the worker thread started in onCreate, so the network fetch stays off the UI
		// thread while the spinner shows.
		public void run() {
			// Set flag so we cant load new items 2 at the same time
			loadingMore = true;
			// Fresh lists each run, so returnRes only sees banners from this fetch.
			teaser_id = new ArrayList<String>();
			teaser_title = new ArrayList<String>();
			teaser_subtitle = new ArrayList<String>();
			teaser_thumb = new ArrayList<String>();
			teaser_image_s = new ArrayList<String>();
			teaser_url = new ArrayList<String>();
			teaser_type = new ArrayList<String>();
			teaser_detail = new ArrayList<String>();
			teaser_hashtag = new ArrayList<String>();
			try {
				// Every field of an item is read before any list is added to, so a missing key on
				// item 3 keeps items 0 to 2 intact and drops item 3 onward when the JSONException
				// ends the loop.
				JSONArray jsonArr = new JSONArray(ServicesAPI.getBannerList());
				if (jsonArr.length() != 0) {
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject json = jsonArr.getJSONObject(i);
						String id = json.getString("id");
						String name = json.getString("name");
						// The same detail string is stored twice, as subtitle and as detail.
						String detail = json.getString("detail");
						String files = json.getString("files");
						String image_s = json.getString("nproto_aquare_pad");
						String url = json.getString("url");
						String linktype = json.getString("linktype");
						String hashtag = json.getString("hashtag");

						teaser_id.add(id);
						teaser_title.add(name);
						teaser_subtitle.add(detail);
						teaser_thumb.add(files);
						teaser_image_s.add(image_s);
						teaser_url.add(url);
						teaser_type.add(linktype);
						teaser_detail.add(detail);
						teaser_hashtag.add(hashtag);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				// Holds the hand-off for at least one second; an interruption just ends the wait
				// early.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			// returnRes touches views and the adapter, so it must run on the UI thread.
			runOnUiThread(returnRes);
		}
	};

	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			// Builds one RowData per fetched index and appends it to the adapter's list.
			for (int i = 0; i < teaser_id.size(); i++) {
				try {
					rd = new RowData(teaser_id.get(i), teaser_title.get(i), teaser_subtitle.get(i), teaser_thumb.get(i), teaser_image_s.get(i), teaser_url
							.get(i), teaser_type.get(i), teaser_detail.get(i), teaser_hashtag.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
				;
				data.add(rd);
			}
			// Tells the gallery to redraw from the grown list before it is made visible.
			adapter.notifyDataSetChanged();
			loadingMore = false;

			g.setVisibility(View.VISIBLE);
			layout_gallery_detail.setVisibility(View.VISIBLE);
			progress_loading.setVisibility(View.GONE);

			// One dot per adapter item: with 5 banners this makes 5 dots, each 23 by 23 pixels
			// with a 5 pixel right margin.
			mDotsCount = g.getAdapter().getCount();
			mDotsimage = new ImageView[mDotsCount];

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(23, 23);
			params.setMargins(0, 0, 5, 0);

			for (int i = 0; i < mDotsCount; i++) {
				mDotsimage[i] = new ImageView(getBaseContext());
				mDotsimage[i].setLayoutParams(params);
				mDotsimage[i].setPadding(2, 0, 1, 0);
				mDotsimage[i].setImageResource(R.drawable.pageview_unselected);
				mDotsLayout.addView(mDotsimage[i]);

			}
			// With no banners the array is empty, so index 0 would be out of range.
			if (mDotsCount > 0) {
				mDotsimage[0].setImageResource(R.drawable.pageview_selected);
			}

			// Registered only after the dots exist, since onItemSelected indexes mDotsimage with
			// the selected position.
			g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView parent, View view, int pos, long id) {
					for (int i = 0; i < mDotsCount; i++) {
						mDotsimage[i].setImageResource(R.drawable.pageview_unselected);
					}
					mDotsimage[pos].setImageResource(R.drawable.pageview_selected);

					RowData rowData = adapter.getItem(pos);
					gallery_title.setText(rowData.teaser_title);
					// The non-greedy pattern removes each tag separately, so "<b>New</b> show"
					// becomes "New show".
					gallery_detail.setText(rowData.teaser_subtitle.replaceAll("\\<.*?>", ""));

					// Type 1 shows the more icon, 3 the link icon, 4 the share icon and 2 hides
					// it; any other value leaves the icon as the previous item set it.
					if (rowData.teaser_type.equalsIgnoreCase("1")) {
						icon_type.setVisibility(View.VISIBLE);
						icon_type.setBackgroundResource(R.drawable.icon_home_more);
					} else if (rowData.teaser_type.equalsIgnoreCase("2")) {
						icon_type.setVisibility(View.GONE);
					} else if (rowData.teaser_type.equalsIgnoreCase("3")) {
						icon_type.setVisibility(View.VISIBLE);
						icon_type.setBackgroundResource(R.drawable.icon_home_link);
					} else if (rowData.teaser_type.equalsIgnoreCase("4")) {
						icon_type.setVisibility(View.VISIBLE);
						icon_type.setBackgroundResource(R.drawable.icon_home_share);
					}
				}

				@Override
				public void onNothingSelected(AdapterView parent) {
				}
			});
		}
	};

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		// From API 10 on, permitAll lets network calls run on the main thread, which the short-URL
		// lookup in setTwitter relies on.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// The static service choice is set before the client is constructed.
		BitlyAndroid.service = BitlyAndroid.BitlyService.BITLY;
		bitly = new BitlyAndroid(AppConfig.LOGIN, AppConfig.APIKEY);

		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);
		g = (CustomGallery) findViewById(R.id.gallery);
		progress_loading = (ProgressBar) findViewById(R.id.progress_loading);
		layout_gallery_detail = (LinearLayout) findViewById(R.id.layout_gallery_detail);
		gallery_title = (TextView) findViewById(R.id.gallery_title);
		gallery_detail = (TextView) findViewById(R.id.gallery_detail);
		Typeface tf_bold = Typeface.createFromAsset(getAssets(), AppConfig.font_bold);
		Typeface tf_normal = Typeface.createFromAsset(getAssets(), AppConfig.font_normal);
		gallery_title.setTypeface(tf_bold);
		gallery_detail.setTypeface(tf_normal);

		icon_type = (ImageView) findViewById(R.id.icon_type);

		// Starting state until returnRes swaps it: spinner visible, gallery and detail panel
		// hidden.
		g.setVisibility(View.GONE);
		progress_loading.setVisibility(View.VISIBLE);
		layout_gallery_detail.setVisibility(View.GONE);

		data = new Vector<RowData>();
		adapter = new ImageAdapter(this, data);
		g.setAdapter(adapter);

		mDotsLayout = (LinearLayout) findViewById(R.id.image_count);

		// Click dispatch by teaser_type; the compare ignores case and values other than 1 to 4 do
		// nothing.
		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {

				RowData rowData = adapter.getItem(position);

				if (rowData.teaser_type.equalsIgnoreCase("1")) {
					Intent to_detail = new Intent(Home.this, TeaserDetail.class);
					// For type 1 the teaser_url value is passed as the TEASER_ID extra, and
					// subtitle and on-air go out as empty strings.
					to_detail.putExtra(TeaserDetail.TEASER_ID, rowData.teaser_url);
					to_detail.putExtra(TeaserDetail.TEASER_TITLE, rowData.teaser_title);
					to_detail.putExtra(TeaserDetail.TEASER_SUBTITLE, "");
					to_detail.putExtra(TeaserDetail.TEASER_THUMB, rowData.teaser_thumb);
					to_detail.putExtra(TeaserDetail.TEASER_ONAIR, "");
					to_detail.putExtra(TeaserDetail.TEASER_DETAIL, rowData.teaser_detail);
					startActivity(to_detail);
				} else if (rowData.teaser_type.equalsIgnoreCase("2")) {
					Intent to_youtube_player = new Intent(Home.this, YoutubePlayer.class);
					to_youtube_player.putExtra("youtubeId", rowData.teaser_url);
					startActivity(to_youtube_player);
				} else if (rowData.teaser_type.equalsIgnoreCase("3")) {
					Intent to_webcontent = new Intent(Home.this, WebContent.class);
					to_webcontent.putExtra("title_name", rowData.teaser_title);
					to_webcontent.putExtra("detail", rowData.teaser_detail);
					to_webcontent.putExtra("thumbnail", rowData.teaser_thumb);
					to_webcontent.putExtra("url", rowData.teaser_url);
					startActivity(to_webcontent);
				} else if (rowData.teaser_type.equalsIgnoreCase("4")) {
					shareContent(position);
				}
			}
		});

		// Started last so that data, adapter and every view returnRes uses are already assigned.
		Thread thread = new Thread(null, loadMoreListItems);
		thread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to both the active session and the lifecycle helper, which logs dialog
		// errors and successes.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				Log.e("Activity", String.format("Error: %s", error.toString()));
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				Log.i("Activity", "Success!");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppConfig.checkConnection(this);
		uiHelper.onResume();
		// A new TwitterApp and login listener are made on every resume, so mTwitter exists before
		// any share click can reach setTwitter.
		mTwitter = new TwitterApp(this, "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		mTwitter.setListener(mTwLoginDialogListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the reauthorization flag alongside the Facebook helper's own state.
		outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	/**
	 * Inflates a fresh item view on every call without reusing convertView. Type 2 items get the
	 * play overlay, and the thumbnail is loaded through ImageLoader with no_image shown until it
	 * arrives.
	 */
	public class ImageAdapter extends ArrayAdapter<RowData> {
		/**
		 * Never assigned, so it stays 0, and setBackgroundResource(0) leaves the item with no
		 * background.
		 */
		int mGalleryItemBackground;
		private Context mContext;
		/**
		 * Created once per adapter with the application context and shared by all item views.
		 */
		private ImageLoader imageLoader = new ImageLoader(getApplicationContext());

		public ImageAdapter(Context c, List<RowData> objects) {
			super(c, 0, objects);
		}

		@SuppressLint("ViewHolder") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowData rowData = getItem(position);

			View view = getLayoutInflater().inflate(R.layout.adapter_home, null);
			ImageView image = (ImageView) view.findViewById(R.id.display_home);
			ImageView icon_home_play = (ImageView) view.findViewById(R.id.icon_home_play);

			if (rowData.teaser_type.equalsIgnoreCase("2")) {
				icon_home_play.setVisibility(View.VISIBLE);
			} else {
				icon_home_play.setVisibility(View.GONE);
			}
			imageLoader.DisplayImage(rowData.teaser_thumb, image, R.drawable.no_image);

			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setBackgroundResource(mGalleryItemBackground);

			return view;
		}
	}

	/**
	 * Choice 0 of R.array.share_array posts to Facebook, 1 to Twitter, and any other choice just
	 * closes the dialog.
	 */
	private void shareContent(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_menu_share).setTitle("Share").setItems(R.array.share_array, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					setFacebook(position);
				} else if (which == 1) {
					setTwitter(position);
				} else {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	/**
	 * Without a stored token this only starts authorization. The login listener then toasts and
	 * sets a flag but posts nothing, so the user has to share again to tweet.
	 */
	private void setTwitter(int position) {
		if (mTwitter.hasAccessToken()) {
			RowData rowData = adapter.getItem(position);
			String shortUrl;
			try {
				// The short-URL lookup runs on the calling thread, which here is the UI thread.
				// A failure skips the tweet and is reported as a failed post.
				shortUrl = bitly.getShortUrl(rowData.teaser_url);
				// The tweet text joins title, hashtag and short URL with single spaces; the image
				// comes from the thumbnail URL.
				postToTwitter(rowData.teaser_thumb, rowData.teaser_title + " " + rowData.teaser_hashtag + " " + shortUrl);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(1);
			}
		} else {
			mTwitter.authorize();
		}
	}

	/**
	 * Created on the UI thread, so worker threads report here: what 0 shows the success toast, any
	 * other value the failure toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String text;
			if (msg.what == 0) {
				text = "Posted to Twitter";
			} else {
				text = "Post to Twitter failed";
			}
			Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
		}
	};

	private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
		@Override
		public void onComplete(String value) {
			String username = mTwitter.getUsername();
			// An empty username is shown as "No Name" in the toast.
			username = (username.equals("")) ? "No Name" : username;
			postToTwitter = true;
			Toast.makeText(getBaseContext(), "Connected to Twitter as " + username, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(String value) {
			Toast.makeText(getBaseContext(), "Twitter connection failed", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * An open session goes straight to the feed dialog and a closed one opens Setting_2. When
	 * there is no active session at all, nothing happens.
	 */
	private void setFacebook(int position) {

		Session session = Session.getActiveSession();
		if (session != null) {
			if (session.getState().isOpened()) {
				publishFeedDialog(position);
			} else {
				Intent intent = new Intent(Home.this, Setting_2.class);
				startActivity(intent);

			}
		}
	}

	/**
	 * The feed story takes the tag-stripped subtitle as description, teaser_url as link and the
	 * image_s value, not the thumbnail, as picture.
	 */
	private void publishFeedDialog(final int position) {

		RowData rowData = adapter.getItem(position);
		Bundle params = new Bundle();
		params.putString("name", rowData.teaser_title);

		params.putString("caption", AppConfig.URL_SITE);
		params.putString("description", rowData.teaser_subtitle.replaceAll("\\<.*?>", ""));
		params.putString("link", rowData.teaser_url);
		params.putString("picture", rowData.teaser_image_s);

		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this, Session.getActiveSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// A null error means the dialog posted; cancellation and other failures
						// each get their own toast.
						if (error == null) {
							// When the story is posted, confirm the success.
							final String postId = values.getString("post_id");
							Toast.makeText(getBaseContext(), "Posted to Facebook", Toast.LENGTH_SHORT).show();
						} else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
							Toast.makeText(getBaseContext().getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
						} else {
							// Generic, ex: network error
							Toast.makeText(getBaseContext().getApplicationContext(), "Error posting story", Toast.LENGTH_SHORT).show();
						}
					}

				}).build();
		feedDialog.show();
	}

	/**
	 * Static so other screens can log out. An unclosed active session has its token cleared. With
	 * no session, one is created and made active before being closed, so getActiveSession returns
	 * it afterwards.
	 */
	public static void callFacebookLogout(Context context) {
		Session session = Session.getActiveSession();
		if (session != null) {
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		} else {
			session = new Session(context);
			Session.setActiveSession(session);
			session.closeAndClearTokenInformation();
		}
	}

	/**
	 * Runs on its own thread: downloads the bitmap, stores it through getImageUri, resolves that
	 * URI to a file path and uploads the file with the text.
	 */
	private void postToTwitter(final String url, final String review) {
		new Thread() {
			@Override
			public void run() {
				int what = 0;

				Bitmap bmpFinal = AppConfig.getBitmapFromURL(url);

				Uri tempUri = AppConfig.getImageUri(getApplicationContext(), bmpFinal);

				// CALL THIS METHOD TO GET THE ACTUAL PATH
				File finalFile = new File(AppConfig.getRealPathFromURI(Home.this, tempUri));

				try {
					mTwitter.uploadPic(finalFile, review);
				} catch (Exception ex) {
					// Any exception from the upload is reported as a failed post.
					what = 1;
				}
				// Toasts need the UI thread, so the outcome is sent to mHandler rather than shown
				// here.
				mHandler.sendMessage(mHandler.obtainMessage(what));
			}
		}.start();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Get an Analytics tracker to report app starts & uncaught exceptions etc.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stop the analytics tracking
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dispatch = false;
		switch (keyCode) {
		// Back shows the exit dialog and reports the key as handled, so the activity does not
		// close directly.
		case KeyEvent.KEYCODE_BACK:
			AppConfig.DialogExit(Home.this);
			dispatch = true;
			break;
		default:
			dispatch = super.onKeyDown(keyCode, event);
		}
		return dispatch;
	}

	/**
	 * Holds the nine fields of one banner; the gallery, click handler and share paths all read
	 * from it.
	 */
	private class RowData {
		protected String teaser_id;
		protected String teaser_title;
		protected String teaser_subtitle;
		protected String teaser_thumb;
		protected String teaser_image_s;
		protected String teaser_url;
		protected String teaser_type;
		protected String teaser_detail;
		protected String teaser_hashtag;

		RowData(String teaser_id, String teaser_title, String teaser_subtitle, String teaser_thumb, String teaser_image_s, String teaser_url, String teaser_type, String teaser_detail, String teaser_hashtag) {
			this.teaser_id = teaser_id;
			this.teaser_title = teaser_title;
			this.teaser_subtitle = teaser_subtitle;
			this.teaser_thumb = teaser_thumb;
			this.teaser_image_s = teaser_image_s;
			this.teaser_url = teaser_url;
			this.teaser_type = teaser_type;
			this.teaser_detail = teaser_detail;
			this.teaser_hashtag = teaser_hashtag;
		}
	}

	/**
	 * Loads the first URL's image on a background thread and sets it on the given ImageView in
	 * onPostExecute.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap bitmap = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				// On failure the bitmap stays null, so onPostExecute sets a null bitmap and the
				// view shows no image.
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
		}
	}
}
