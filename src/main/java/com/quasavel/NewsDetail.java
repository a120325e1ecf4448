/*
 * Shows one news item and lets the user share it to Facebook or Twitter. onCreate reads the item's
 * id, title, detail and image URLs from the intent extras, hides the content and starts a
 * background thread running loadMoreListItems. That thread fetches the item as JSON and collects
 * its gallery photo URLs, then posts returnRes to the UI thread, which fills the gallery adapter,
 * sets the texts, reveals the layout and builds page dots that follow the gallery selection.
 * Sharing goes through a dialog to either the Facebook feed dialog or a Twitter picture upload,
 * whose result comes back through mHandler. Every lifecycle callback is forwarded to the Facebook
 * UiLifecycleHelper, and onStart and onStop bracket analytics tracking.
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
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class NewsDetail extends Activity implements View.OnClickListener
{
	/**
	 * Extra keys the starting intent must supply; NEWS_ID drives the fetch, NEWS_TITLE,
	 * NEWS_DETAIL and NEWS_IMAGE_SHARE feed the share text and picture.
	 */
	public static String NEWS_ID        = "news_id";
	public static String NEWS_TITLE     = "news_title";
	public static String NEWS_DETAIL    = "news_detail";
	public static String NEWS_THUMB     = "news_thumb";
	public static String NEWS_IMAGE_S   = "news_image_s";	
	public static String NEWS_IMAGE_SHARE   = "news_image_share";	
	
	/**
	 * The flag below is written to the saved state bundle under this key in onSaveInstanceState,
	 * next to the Facebook SDK state.
	 */
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	private boolean pendingPublishReauthorization = false;
	
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	private LinearLayout layout_news_detail;
	private UiLifecycleHelper uiHelper;
	private TextView news_title, news_detail, news_date;
	private Bundle bundle;
	private Vector<RowData> data;
	private ImageButton btn_back;
	private ImageButton btn_share;
	private ImageLoader imageLoader;
	private String text_title, text_detail, text_thumb, text_image_s, news_id, text_image_share;
	private TextView nav_detail_title;
	
	BitlyAndroid bitly;
	private TwitterApp mTwitter;
	private String username = "";
	private boolean postToTwitter = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		
		layout_news_detail = (LinearLayout) findViewById(R.id.layout_news_detail);
		// Stays hidden until returnRes has filled the title, date and detail, so the user never
		// sees the empty layout.
		layout_news_detail.setVisibility(View.GONE);
		
		// The helper is created with no session callback; onResume, onPause, onDestroy,
		// onSaveInstanceState and onActivityResult all forward to it.
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);
		
		// The static service selector is set before the client is built, so getShortUrl in
		// setTwitter uses the Bitly service.
		BitlyAndroid.service = BitlyAndroid.BitlyService.BITLY;
		bitly = new BitlyAndroid(AppConfig.LOGIN, AppConfig.APIKEY);
		
		
		// If the intent has no extras, bundle is null and the reads below throw.
		bundle = getIntent().getExtras();
		news_id = bundle.getString(NEWS_ID);
		text_title = bundle.getString(NEWS_TITLE);
		text_detail = bundle.getString(NEWS_DETAIL);
		text_thumb = bundle.getString(NEWS_THUMB);
		text_image_s = bundle.getString(NEWS_IMAGE_S);
		text_image_share = bundle.getString(NEWS_IMAGE_SHARE);
		
		imageLoader = new ImageLoader(getApplicationContext());
		Log.e("test", text_image_s);
		
		nav_detail_title = (TextView) findViewById(R.id.nav_detail_title);
		nav_detail_title.setText(R.string.menu_news);
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		btn_share = (ImageButton) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		
		news_title = (TextView) findViewById(R.id.title);
		news_detail = (TextView) findViewById(R.id.detail);
		news_date = (TextView) findViewById(R.id.news_date);
		
		Typeface tf_normal = Typeface.createFromAsset(getAssets(), AppConfig.font_normal);
		Typeface tf_bold = Typeface.createFromAsset(getAssets(), AppConfig.font_bold);
		news_title.setTypeface(tf_bold);
		news_detail.setTypeface(tf_normal);
		news_date.setTypeface(tf_bold);
		
		// The thread starts before g, data and adapter are assigned below; this works because
		// returnRes reaches them only through runOnUiThread, which queues it behind the rest of
		// onCreate on the UI thread.
		Thread thread =  new Thread(null, loadMoreListItems);
		thread.start();
		
		g = (CustomGallery) findViewById(R.id.gallery_news);
		data = new Vector<RowData>();
		adapter = new ImageAdapter(this, data);
        g.setAdapter(adapter);
        
        mDotsLayout = (LinearLayout) findViewById(R.id.image_count);
	}
	
	
	
	// Loads the news item and its gallery photos in the background, then hands over to returnRes on the UI thread
	Runnable loadMoreListItems = new Runnable()
	{
		public void run()
		{
			// A fresh list on each run; returnRes reads it after this thread finishes filling it.
			g_display = new ArrayList<String>();
			
			try 
			{
				// Runs on a background thread, so the network call does not block the UI; any JSON
				// parse failure leaves the tmp_ fields as they were, null or an empty detail.
				JSONObject json = new JSONObject(ServicesAPI.getNewsList(news_id));
				
				tmp_id = json.getString("id");
	            tmp_title = json.getString("title");
				tmp_detail = json.getString("detail");
	            tmp_date = json.getString("update");
	            
	            // The text fields are assigned before this lookup, so if the photo array is
	            // missing the title, date and detail still show, just with an empty gallery.
	            JSONArray arr_display = json.getJSONArray("nproto_detail_pad_2");
	        	
				for(int i=0; i < arr_display.length(); i++) 
				{  
					JSONObject sub_json = arr_display.getJSONObject(i);	
					// Each array element contributes its "photo" string as one gallery image URL,
					// in array order.
					g_display.add(sub_json.getString("photo"));
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			
			try 
			{
				// Adds a fixed one-second wait before the results are posted; an interrupt just
				// cuts the wait short.
				Thread.sleep(1000);
			}
			catch (InterruptedException e) {}
			
			// Views may only be touched on the UI thread, so the rendering step is posted there.
			runOnUiThread(returnRes);
		}
	};
	
	private ImageAdapter adapter;
	CustomGallery g;
	private LinearLayout mDotsLayout;
	/**
	 * Static, so the dot array is shared by every instance of this activity and replaced by the
	 * latest returnRes.
	 */
	static ImageView [] mDotsimage;
	static TextView [] mDotsText; 
	private int mDotsCount;
	ArrayList<String> g_display;
	/**
	 * tmp_detail starts as an empty string so Html.fromHtml gets a non-null input when the fetch
	 * fails before the detail is read.
	 */
	private String tmp_id,tmp_title, tmp_detail = "", tmp_date;
	RowData rd;
	
	private Runnable returnRes = new Runnable()
	{
		public void run()
		{
			for(int i=0; i < g_display.size(); i++) 
			{
				try 
				{
					rd = new RowData(g_display.get(i));
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				// data is the adapter's backing list, so the single notifyDataSetChanged after the
				// loop is what makes the gallery show the new items.
				data.add(rd);
			}
			
			adapter.notifyDataSetChanged();
			
			news_title.setText(tmp_title);
			news_date.setText(tmp_date);
			news_detail.setText(Html.fromHtml(tmp_detail));
			
			layout_news_detail.setVisibility(View.VISIBLE);
			
			// One page indicator dot per gallery image
			mDotsCount = g.getAdapter().getCount();
	  		// The dot count comes from the adapter, so dot index and gallery position always refer
	  		// to the same photo.
	  		mDotsimage = new ImageView[mDotsCount];
	  		
	  		// Each dot is 18 by 18 pixels with a 5-pixel gap on its right.
	  		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(18,18);
            params.setMargins(0,0,5,0);
	  		
	  		for(int i = 0; i < mDotsCount; i++){
				mDotsimage[i] = new ImageView(getBaseContext());
				mDotsimage[i].setLayoutParams(params);
				mDotsimage[i].setPadding(2,0,1,0);
				mDotsimage[i].setImageResource(R.drawable.pageview_news_unselected);
				mDotsLayout.addView(mDotsimage[i]);
			}
	  		
	  		// With no photos the array is empty, so this guard avoids touching index 0.
	  		if (mDotsCount > 0)
	  		{
	  			mDotsimage[0].setImageResource(R.drawable.pageview_news_selected);
	  		}

	  		g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
	  		{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) 
				{
					// Resets every dot, then highlights the selected one; with three photos,
					// selecting position 2 leaves dots 0 and 1 unselected and dot 2 selected.
					for(int i = 0; i < mDotsCount; i++){
						mDotsimage[i].setImageResource(R.drawable.pageview_news_unselected);
					}
					mDotsimage[pos].setImageResource(R.drawable.pageview_news_selected);

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) 
				{
				}
			});
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Forwarding results lets the Facebook SDK complete dialogs started from this activity;
		// the callback only logs the outcome.
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback()
		{
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) 
			{
				Log.e("Activity", String.format("Error: %s", error.toString()));
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) 
			{
				Log.i("Activity", "Success!");
			}
		});
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		AppConfig.checkConnection(this);
		uiHelper.onResume();
		
		// A new TwitterApp with its listener replaces the previous one on each resume, so
		// setTwitter always uses the instance from the latest resume.
		mTwitter = new TwitterApp(this, "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		mTwitter.setListener(mTwLoginDialogListener);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
		uiHelper.onSaveInstanceState(outState);
	}

	public void onPause() 
	{
	    super.onPause();
	    uiHelper.onPause();
	}

	public void onDestroy() 
	{
	    super.onDestroy();
	    uiHelper.onDestroy();
	}
	
	public void onClick(View v) 
	{
		// Dispatches by view id; only the back and share buttons are registered with this listener
		// in onCreate.
		switch (v.getId())
		{
			case R.id.btn_back:
				
				finish();
				
				break;
				
			case R.id.btn_share:
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				   
				builder.setTitle("Share")
				.setItems(R.array.share_array, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// which is the index of the tapped entry in R.array.share_array: 0 goes to
						// Facebook, 1 to Twitter, any other index just closes the dialog.
						if(which == 0)
						{
							setFacebook();
						}
						else if(which == 1)
						{
							setTwitter();
						}
						else 
						{
							dialog.dismiss();
						}
						
					}
				});
				
				builder.show();
				
				break;

			default:
				
				break;
		}
	}
	
	private void setTwitter()
	{
		// Posting happens only in this branch; without a token authorize starts the login, and the
		// listener only reports the connection, so the user must choose Twitter again to post.
		if (mTwitter.hasAccessToken()) 
		{
			try 
			{
				String shortUrl = bitly.getShortUrl(AppConfig.URL_SITE);
				// The tweet text is the title, a space, then the shortened site URL; a shortening
				// failure is reported as "Post to Twitter failed" through mHandler with what 1.
				postToTwitter(text_image_share, text_title + " " + shortUrl);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				mHandler.sendEmptyMessage(1);
			}
			
		} 
		else 
		{
			mTwitter.authorize();
		}
	}
	
	private void setFacebook()
	{
		// With no active session nothing happens; an open session shows the feed dialog, otherwise
		// the user is sent to Setting_2 and this activity closes.
		Session session = Session.getActiveSession();
		
		if (session != null) 
		{
			if (session.getState().isOpened()) 
			{
				publishFeedDialog();
			} 
			else 
			{
				Intent intent = new Intent(this, Setting_2.class);
				startActivity(intent);
				finish();
			}
		}
	}
	
	private void publishFeedDialog() 
	{
	    // The site URL serves as both caption and link, the full detail text as description and
	    // the share image URL as picture.
	    Bundle params = new Bundle();
	    params.putString("name", text_title);
	    params.putString("caption", AppConfig.URL_SITE);
	    params.putString("description", text_detail);
	    params.putString("link", AppConfig.URL_SITE);
	    params.putString("picture",text_image_share);
	    
	    WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this, Session
				.getActiveSession(), params)).setOnCompleteListener(
				new WebDialog.OnCompleteListener() 
				{
					public void onComplete(Bundle values, FacebookException error) 
					{
						// Four outcomes: no error with a post_id means posted, no error without
						// one means the user closed the dialog, a cancel exception also counts as
						// cancelled, and anything else is an error.
						if (error == null) 
						{
		                    // When the story is posted, echo the success
		                    final String postId = values.getString("post_id");
		                    if (postId != null)
		                    {
		                    	Toast.makeText(getBaseContext(),
		                                "Posted to Facebook", Toast.LENGTH_SHORT)
		                                .show();
		                    } 
		                    else 
		                    {
		                    	Toast.makeText(NewsDetail.this.getBaseContext()
		                                .getApplicationContext(), "Publish cancelled",
		                                Toast.LENGTH_SHORT).show();
		                    }
		                } 
		                else 
		                {
		                    if (error instanceof FacebookOperationCanceledException) 
		                    {
		                    	Toast.makeText(NewsDetail.this.getBaseContext()
		                                .getApplicationContext(), "Publish cancelled",
		                                Toast.LENGTH_SHORT).show();
		                    } 
		                    else 
		                    {
		                    	Toast.makeText(NewsDetail.this.getBaseContext()
		                                .getApplicationContext(), "Error posting story",
		                                Toast.LENGTH_SHORT).show();
		                    }
		                }
					}
				}).build();
		
	    feedDialog.show();
	}
	
	private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() 
	{
		@Override
		public void onComplete(String value) 
		{
			// This local variable hides the username field; an empty name is shown as "No Name".
			String username = mTwitter.getUsername();
			username = (username.equals("")) ? "No Name" : username;

			postToTwitter = true;

			Toast.makeText(NewsDetail.this.getBaseContext(),
					"Connected to Twitter as " + username, Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onError(String value) 
		{
			Toast.makeText(NewsDetail.this.getBaseContext(),
					"Twitter connection failed", Toast.LENGTH_LONG).show();

		}
	};
	
	// Downloads the share image and uploads it with the text; the result is reported through mHandler
	private void postToTwitter(final String url, final String review) 
	{
		new Thread()
		{
			@Override
			public void run() 
			{
				// 0 reports success and 1 failure; mHandler turns this code into the toast text.
				int what = 0;

				Bitmap bmpFinal = AppConfig.getBitmapFromURL(url);
				
				// The downloaded bitmap is stored through AppConfig.getImageUri and the returned
				// Uri resolved to a file path, because uploadPic takes a File.
				Uri tempUri = AppConfig.getImageUri(getApplicationContext(), bmpFinal);
				
				File finalFile = new File(AppConfig.getRealPathFromURI(NewsDetail.this, tempUri));

				try 
				{
					mTwitter.uploadPic(finalFile, review);
				} 
				catch (Exception e) 
				{
					what = 1;
				}
				mHandler.sendMessage(mHandler.obtainMessage(what));
			}
		}.start();
	}
	
	/**
	 * Created during construction on the UI thread, so handleMessage runs there and can show a
	 * toast for a result sent from a worker thread; any what other than 0 counts as a failure.
	 */
	private Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			String s = "Post to Twitter failed";
			
			if (msg.what == 0) 
			{
				s = "Posted to Twitter";
			}
			
			Toast.makeText(NewsDetail.this.getBaseContext(), s,Toast.LENGTH_SHORT).show();
		}
	};
	
	@SuppressLint("NewApi")
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> 
    {	
    	ImageView bmImage;
    	Context context;
    	
    	public DownloadImageTask(Context context, ImageView bmImage) 
    	{
    		this.bmImage = bmImage;
    		this.context = context;
    		
    		// The placeholder is set in the constructor, so it shows before the download begins.
    		bmImage.setImageResource(R.drawable.no_image);
    	}

    	protected Bitmap doInBackground(String... urls) 
    	{
    		String urldisplay = urls[0];
    		Bitmap bitmap = null;
    		
    		try 
    		{
    			InputStream in = new URL(urldisplay).openStream();
    			bitmap = BitmapFactory.decodeStream(in);
    		} 
    		catch (Exception e) 
    		{
    			Log.e("Error", e.getMessage());
    			e.printStackTrace();
    		}
    		
    		// Null when the download or decode fails; onPostExecute then leaves the placeholder.
    		return bitmap;
    	}

    	// Scales the image to the screen width, keeping its aspect ratio
    	protected void onPostExecute(Bitmap result)
    	{
			if(result != null)
			{
				int images_width = result.getWidth();  
				int images_height = result.getHeight();  
			
				Display display = NewsDetail.this.getWindowManager().getDefaultDisplay();  
			    Point size = new Point();  
			    display.getSize(size);  
			    int width = size.x;  
			    int height = size.y;  
				
			    // Height scales by the image's aspect ratio: an 800x600 image on a 1080-pixel-wide
			    // screen gives (600/800)*1080 = 810.
			    int new_height = (int)((images_height/(float)images_width)*width);  
				
				Log.e("image size", "image size >: " + images_width + "x" + images_height);
				Log.e("screen size", "image size >: " + width + "x" + height);
				Log.e("new size", "image size >: " + new_height);
				
				LinearLayout.LayoutParams layoutParams =
						new LinearLayout.LayoutParams(width, new_height);
				
			    bmImage.setLayoutParams(layoutParams);
			    
				// The gallery gets the same width and height, so it matches the scaled image.
				g.setLayoutParams(new FrameLayout.LayoutParams(width, new_height));
				
				bmImage.setImageBitmap(result);
			}
    	}
    }
	
	public class ImageAdapter extends ArrayAdapter<RowData>
	{
		private Context context;
		private ImageLoader imageLoader;
		int mGalleryItemBackground;
		
		public ImageAdapter(Context context, List<RowData> objects)
		{
			// Resource id 0 is passed because getView inflates its own layout rather than relying
			// on ArrayAdapter's default view.
			super(context, 0, objects);
			
			this.context = context;
			imageLoader = new ImageLoader(getApplicationContext());
		}
		
		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			RowData rowData = getItem(position);

			// A new row is inflated on every call and convertView is ignored, so each position
			// gets its own view.
			View view = getLayoutInflater().inflate(R.layout.adapter_news_detail, null);
			
			ImageView image = (ImageView) view.findViewById(R.id.display_news_gallery);
			// ImageLoader fills the view with the photo at this row's URL, showing loading_detail
			// until the image is ready.
			imageLoader.DisplayImage(rowData.teaser_thumb, image, R.drawable.loading_detail);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// mGalleryItemBackground is never assigned, so it stays 0, and a resource id of 0
			// removes the background.
			image.setBackgroundResource(mGalleryItemBackground);
			
			return view;
		}
	}
	
	private class RowData
	{
		/**
		 * The URL of one gallery photo, taken from the "photo" field of the fetched item.
		 */
		protected String teaser_thumb;

		RowData(String s) 
		{
			super();
			teaser_thumb = s;
		}
	}
	
	@Override
	public void onStart() 
	{
	    super.onStart();
	    
	    // Paired with activityStop in onStop, so analytics counts the time this activity is
	    // visible.
	    EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() 
	{
	    super.onStop();
	    
	    EasyTracker.getInstance(this).activityStop(this);
	}
}
