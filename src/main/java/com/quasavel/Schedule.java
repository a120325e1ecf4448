/*
 * Fetches a weekly programme schedule as JSON, groups the rows by their day number, and shows them
 * in a sectioned list that starts at today and wraps round the week. Loads run on the
 * single-thread loader: loadMoreListItems fetches the whole schedule and SearchListItems fetches
 * rows for the search text. Each load fills the per-day lists and the eleven TreeMaps, then posts
 * returnRes to the UI thread, which rebuilds items and releases the loading permit. Each row can
 * be opened in TeaserDetail, toggled as a favourite through MyFavorites, or shared to Facebook in
 * a feed dialog or to Twitter as an image upload. The search box's text watcher reloads the full
 * schedule once the text of a search is deleted.
 */
package com.quasavel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ImageLoader.ImageLoader;
import com.api.twitter.TwitterApp;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.service.BitlyAndroid;
import com.service.MyFavorites;
import com.service.ServicesAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Schedule extends ListActivity implements View.OnClickListener, TextWatcher {

	/**
	 * Built once in onCreate over the same items list, so clearing the adapter also empties items.
	 */
	EntryAdapter adapter;
	
	BitlyAndroid bitly;
	
	/**
	 * Rows backing the list, with day headers and programme rows mixed. The positions passed to
	 * onListItemClick, setTwitter, setFacebook and publishFeedDialog index into this list.
	 */
	ArrayList<Item> items			= new ArrayList<Item>();

	/**
	 * Set to true when a search is queued. onTextChanged reloads the full schedule only while it
	 * is true, then sets it back to false.
	 */
	boolean search_state			= false;
	boolean loadingMore 			= false;
	// All loads fill the same fields, so they run one at a time in the order started, each holding
	// the permit from its start until returnRes has shown its rows.
	static final ExecutorService loader	= Executors.newSingleThreadExecutor();
	/**
	 * Semaphore permits have no owning thread, so taking the permit on the loader thread and
	 * releasing it on the UI thread is allowed.
	 */
	final Semaphore loading			= new Semaphore(1);
	
	/**
	 * Per-day parallel lists, with suffixes 1 to 7 matching day_no. Index i of every list with the
	 * same suffix belongs to one programme, so the lists must be appended to together and in the
	 * same order.
	 */
	ArrayList<String> id_1,id_2,id_3,id_4,id_5,id_6,id_7;
	ArrayList<String> name_1,name_2,name_3,name_4,name_5,name_6,name_7;
	ArrayList<String> onair_1,onair_2,onair_3,onair_4,onair_5,onair_6,onair_7;
	ArrayList<String> thumb_1,thumb_2,thumb_3,thumb_4,thumb_5,thumb_6,thumb_7;
	ArrayList<String> thumb_square_1,thumb_square_2,thumb_square_3,thumb_square_4,thumb_square_5,thumb_square_6,thumb_square_7;
	ArrayList<String> image_s_1,image_s_2,image_s_3,image_s_4,image_s_5,image_s_6,image_s_7;
	ArrayList<String> day_no_1,day_no_2,day_no_3,day_no_4,day_no_5,day_no_6,day_no_7;

	/**
	 * Recreated at the start of every load, so rows from an earlier load never carry over.
	 */
	ArrayList<String> start_1,start_2,start_3,start_4,start_5,start_6,start_7;
	ArrayList<String> end_1,end_2,end_3,end_4,end_5,end_6,end_7;
	ArrayList<String> curr_onair_1,curr_onair_2,curr_onair_3,curr_onair_4,curr_onair_5,curr_onair_6,curr_onair_7;
	ArrayList<String> file_1,file_2,file_3,file_4,file_5,file_6,file_7;

	private ImageButton btn_search;
	private ImageButton btn_allschedule;

	private EditText edit_search;

	private MyFavorites fav;
	
	/**
	 * One map per field, keyed by the day_no string and pointing at that day's list. TreeMap keeps
	 * the keys sorted as strings, and for the single digits "1" to "7" that order is the same as
	 * numeric order.
	 */
	Map<String,ArrayList<String>> schedule_id;
	Map<String,ArrayList<String>> schedule_name;
	Map<String,ArrayList<String>> schedule_onair;
	Map<String,ArrayList<String>> schedule_thumb;
	Map<String,ArrayList<String>> schedule_thumb_square;
	Map<String,ArrayList<String>> schedule_image_s;
	Map<String,ArrayList<String>> schedule_day_no;
	Map<String,ArrayList<String>> schedule_start;
	Map<String,ArrayList<String>> schedule_end;
	Map<String,ArrayList<String>> schedule_curr_onair;
	/**
	 * A day appears as a key only if at least one row of the last load had that day_no, so
	 * returnRes prints no header for days without programmes.
	 */
	Map<String,ArrayList<String>> schedule_file;

	private LayoutInflater mInflater;
	private UiLifecycleHelper uiHelper;

    /**
     * Bundle key under which onSaveInstanceState stores pendingPublishReauthorization.
     */
    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    private boolean pendingPublishReauthorization = false;
    
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    
    private String username = "";
    
    /**
     * Recreated in every onResume with the login listener attached.
     */
    private TwitterApp mTwitter;
    /**
     * Set to true by the login listener once Twitter authorisation completes.
     */
    private boolean postToTwitter = false;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule);
		
		// Favourite store. The adapter asks it for each row's clock icon and uses it to toggle
		// favourites.
		fav = new MyFavorites(this);
		
		// Facebook session helper. Each lifecycle method below forwards its call to it, so the SDK
		// tracks the session with this activity.
		uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);
        
        // The static service choice is set before the client is built, so the new BitlyAndroid
        // sees it.
        BitlyAndroid.service = BitlyAndroid.BitlyService.BITLY;
        
        bitly = new BitlyAndroid(AppConfig.LOGIN, AppConfig.APIKEY);
        
        btn_search = (ImageButton) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        
        btn_allschedule = (ImageButton) findViewById(R.id.btn_allschedule);
        btn_allschedule.setOnClickListener(this);

        edit_search = (EditText) findViewById(R.id.edit_search);

        Typeface tf_normal  	= Typeface.createFromAsset(getAssets(), AppConfig.font_normal);
    	
        edit_search.setTypeface(tf_normal);
        
        // The activity is its own TextWatcher. Only onTextChanged does any work.
        edit_search.addTextChangedListener(this);
		
		// The adapter keeps a reference to items rather than a copy. returnRes adds to items and
		// then notifies the adapter.
		adapter = new EntryAdapter(this, items);
		setListAdapter(adapter);
	    
	    // The first full load is queued here. The list stays empty until its returnRes runs on the
	    // UI thread.
	    loader.execute(loadMoreListItems);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the Facebook helper finish any dialog or login flow started from this screen. The
		// callback only logs the outcome.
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
		// Checks connectivity on every return to the screen, before the Twitter client is rebuilt.
		AppConfig.checkConnection(this);
		uiHelper.onResume();
		
		// Builds a new Twitter client each time the activity resumes and attaches the login
		// listener. That listener reports the result of authorize() calls made from setTwitter.
		mTwitter = new TwitterApp(this, "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		mTwitter.setListener(mTwLoginDialogListener);
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // Saves the pending reauthorisation flag under PENDING_PUBLISH_KEY, then lets the Facebook
        // helper save its own state.
        outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
        uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
	    uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Day header rows are ignored. A programme row opens its detail screen.
		if(!items.get(position).isSection()) {
			EntryItem item = (EntryItem)items.get(position);
			
			Intent to_detail = new Intent(this, TeaserDetail.class);
			// The programme name travels as the teaser title, because EntryItem keeps the name in
			// subtitle and the time range in title. The subtitle and detail extras are sent empty.
			to_detail.putExtra(TeaserDetail.TEASER_ID, item.schedule_id);
			to_detail.putExtra(TeaserDetail.TEASER_TITLE, item.subtitle);
			to_detail.putExtra(TeaserDetail.TEASER_SUBTITLE, "");
			// The detail screen receives the square thumbnail and the share image. The plain
			// thumbnail is not passed.
			to_detail.putExtra(TeaserDetail.TEASER_THUMB, item.thumbnail_square);
			to_detail.putExtra(TeaserDetail.TEASER_IMAGE_S, item.display_image);
			to_detail.putExtra(TeaserDetail.TEASER_ONAIR, item.schedule_onair);
			to_detail.putExtra(TeaserDetail.TEASER_DETAIL, "");

			startActivity(to_detail);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Full-schedule load, run only on the loader executor because it makes a network call. It
	 * replaces every shared field, so it must hold the permit until returnRes has read them.
	 */
	private Runnable loadMoreListItems = new Runnable() {
		
		@Override
		public void run() {
			// The permit is taken before any field is reassigned, so the previous load's returnRes
			// has finished reading the maps before they are replaced.
			loading.acquireUninterruptibly();
			
			// New map objects rather than cleared ones. Even so, the permit is what stops a
			// display from reading them while they are being filled.
			schedule_id				= new TreeMap<String, ArrayList<String>>();
			schedule_name			= new TreeMap<String, ArrayList<String>>();
			schedule_onair			= new TreeMap<String, ArrayList<String>>();
			schedule_thumb			= new TreeMap<String, ArrayList<String>>();
			schedule_thumb_square	= new TreeMap<String, ArrayList<String>>();
			schedule_image_s		= new TreeMap<String, ArrayList<String>>();
			schedule_day_no			= new TreeMap<String, ArrayList<String>>();
			schedule_start			= new TreeMap<String, ArrayList<String>>();
			schedule_end			= new TreeMap<String, ArrayList<String>>();
			schedule_curr_onair		= new TreeMap<String, ArrayList<String>>();
			schedule_file			= new TreeMap<String, ArrayList<String>>();
			
			id_1 				= new ArrayList<String>();
			name_1 				= new ArrayList<String>();
			onair_1 			= new ArrayList<String>();
			thumb_1 			= new ArrayList<String>();
			thumb_square_1 		= new ArrayList<String>();
			image_s_1       	= new ArrayList<String>();
			day_no_1			= new ArrayList<String>();
			start_1				= new ArrayList<String>();
			end_1				= new ArrayList<String>();
			curr_onair_1		= new ArrayList<String>();
			file_1				= new ArrayList<String>();
			
			id_2 				= new ArrayList<String>();
			name_2 				= new ArrayList<String>();
			onair_2 			= new ArrayList<String>();
			thumb_2 			= new ArrayList<String>();
			thumb_square_2 		= new ArrayList<String>();
			image_s_2       	= new ArrayList<String>();
			day_no_2			= new ArrayList<String>();
			start_2				= new ArrayList<String>();
			end_2				= new ArrayList<String>();
			curr_onair_2		= new ArrayList<String>();
			file_2				= new ArrayList<String>();
			
			id_3 				= new ArrayList<String>();
			name_3 				= new ArrayList<String>();
			onair_3 			= new ArrayList<String>();
			thumb_3 			= new ArrayList<String>();
			thumb_square_3 		= new ArrayList<String>();
			image_s_3       	= new ArrayList<String>();
			day_no_3			= new ArrayList<String>();
			start_3				= new ArrayList<String>();
			end_3				= new ArrayList<String>();
			curr_onair_3		= new ArrayList<String>();
			file_3				= new ArrayList<String>();
			
			id_4 				= new ArrayList<String>();
			name_4 				= new ArrayList<String>();
			onair_4 			= new ArrayList<String>();
			thumb_4 			= new ArrayList<String>();
			thumb_square_4 		= new ArrayList<String>();
			image_s_4       	= new ArrayList<String>();
			day_no_4			= new ArrayList<String>();
			start_4				= new ArrayList<String>();
			end_4				= new ArrayList<String>();
			curr_onair_4		= new ArrayList<String>();
			file_4				= new ArrayList<String>();
			
			id_5 				= new ArrayList<String>();
			name_5 				= new ArrayList<String>();
			onair_5 			= new ArrayList<String>();
			thumb_5 			= new ArrayList<String>();
			thumb_square_5 		= new ArrayList<String>();
			image_s_5       	= new ArrayList<String>();
			day_no_5			= new ArrayList<String>();
			start_5				= new ArrayList<String>();
			end_5				= new ArrayList<String>();
			curr_onair_5		= new ArrayList<String>();
			file_5				= new ArrayList<String>();
			
			id_6 				= new ArrayList<String>();
			name_6 				= new ArrayList<String>();
			onair_6 			= new ArrayList<String>();
			thumb_6 			= new ArrayList<String>();
			thumb_square_6 		= new ArrayList<String>();
			image_s_6       	= new ArrayList<String>();
			day_no_6			= new ArrayList<String>();
			start_6				= new ArrayList<String>();
			end_6				= new ArrayList<String>();
			curr_onair_6		= new ArrayList<String>();
			file_6				= new ArrayList<String>();
			
			id_7 				= new ArrayList<String>();
			name_7 				= new ArrayList<String>();
			onair_7 			= new ArrayList<String>();
			thumb_7 			= new ArrayList<String>();
			thumb_square_7 		= new ArrayList<String>();
			image_s_7       	= new ArrayList<String>();
			day_no_7			= new ArrayList<String>();
			start_7				= new ArrayList<String>();
			end_7				= new ArrayList<String>();
			curr_onair_7		= new ArrayList<String>();
			file_7				= new ArrayList<String>();
			
			try {
				// The call blocks this worker thread until the whole schedule text arrives, then
				// parses it as a JSON array. An empty array leaves every map empty, so returnRes
				// shows an empty list.
				JSONArray jsonArr  = new JSONArray(ServicesAPI.getScheduleList());
				
				if(jsonArr.length() > 0) {
					for(int i=0;i<jsonArr.length();i++) {
						// getString throws JSONException when a key is missing. The loop then
						// stops, the catch below runs, and the rows already added are still shown.
						JSONObject json		= jsonArr.getJSONObject(i);
						
						String _id				= json.getString("id");
						String _name			= json.getString("name");
						String _onair			= json.getString("onair");
						// The thumbnail and square thumbnail are read from the same key, so the
						// two always hold the same string.
						String _thumb			= json.getString("nproto_aquare_pad_prog");
						String _thumb_square	= json.getString("nproto_aquare_pad_prog");
						String _image_s			= json.getString("thumb_share");
						String _day				= json.getString("day");
						String _day_no			= json.getString("day_no");
						String _start			= json.getString("start");
						String _end				= json.getString("end");
						String _curr_onair		= json.getString("curr_onair");
						String _file			= json.getString("file");
						
						// Picks the day lists by the numeric value of day_no. A value outside 1 to
						// 7 matches no branch, and that row is left out of the display.
						if(Integer.parseInt(_day_no) == 1) {
							// All eleven appends go together so that index i stays aligned across
							// the day's lists.
							id_1.add(_id);
							name_1.add(_name);
							onair_1.add(_onair);
							thumb_1.add(_thumb);
							thumb_square_1.add(_thumb_square);
							image_s_1.add(_image_s);
							day_no_1.add(_day_no);
							start_1.add(_start);
							end_1.add(_end);
							curr_onair_1.add(_curr_onair);
							file_1.add(_file);
							
							// Putting the same list again for each row is harmless, because the
							// key and value are unchanged. For example, two rows with day_no "3"
							// leave id_3 holding both ids and schedule_id.get("3") returning id_3.
							schedule_id.put(_day_no, id_1);
							schedule_name.put(_day_no, name_1);
							schedule_onair.put(_day_no, onair_1);
							schedule_thumb.put(_day_no, thumb_1);
							schedule_thumb_square.put(_day_no, thumb_square_1);
							schedule_image_s.put(_day_no, image_s_1);
							schedule_day_no.put(_day_no, day_no_1);
							schedule_start.put(_day_no, start_1);
							schedule_end.put(_day_no, end_1);
							schedule_curr_onair.put(_day_no, curr_onair_1);
							schedule_file.put(_day_no, file_1);
						}
						else if(Integer.parseInt(_day_no) == 2) {
							id_2.add(_id);
							name_2.add(_name);
							onair_2.add(_onair);
							thumb_2.add(_thumb);
							thumb_square_2.add(_thumb_square);
							image_s_2.add(_image_s);
							day_no_2.add(_day_no);
							start_2.add(_start);
							end_2.add(_end);
							curr_onair_2.add(_curr_onair);
							file_2.add(_file);
							
							schedule_id.put(_day_no, id_2);
							schedule_name.put(_day_no, name_2);
							schedule_onair.put(_day_no, onair_2);
							schedule_thumb.put(_day_no, thumb_2);
							schedule_thumb_square.put(_day_no, thumb_square_2);
							schedule_image_s.put(_day_no, image_s_2);
							schedule_day_no.put(_day_no, day_no_2);
							schedule_start.put(_day_no, start_2);
							schedule_end.put(_day_no, end_2);
							schedule_curr_onair.put(_day_no, curr_onair_2);
							schedule_file.put(_day_no, file_2);
						}
						else if(Integer.parseInt(_day_no) == 3) {
							id_3.add(_id);
							name_3.add(_name);
							onair_3.add(_onair);
							thumb_3.add(_thumb);
							thumb_square_3.add(_thumb_square);
							image_s_3.add(_image_s);
							day_no_3.add(_day_no);
							start_3.add(_start);
							end_3.add(_end);
							curr_onair_3.add(_curr_onair);
							file_3.add(_file);
							
							schedule_id.put(_day_no, id_3);
							schedule_name.put(_day_no, name_3);
							schedule_onair.put(_day_no, onair_3);
							schedule_thumb.put(_day_no, thumb_3);
							schedule_thumb_square.put(_day_no, thumb_square_3);
							schedule_image_s.put(_day_no, image_s_3);
							schedule_day_no.put(_day_no, day_no_3);
							schedule_start.put(_day_no, start_3);
							schedule_end.put(_day_no, end_3);
							schedule_curr_onair.put(_day_no, curr_onair_3);
							schedule_file.put(_day_no, file_3);
						}
						else if(Integer.parseInt(_day_no) == 4) {
							id_4.add(_id);
							name_4.add(_name);
							onair_4.add(_onair);
							thumb_4.add(_thumb);
							thumb_square_4.add(_thumb_square);
							image_s_4.add(_image_s);
							day_no_4.add(_day_no);
							start_4.add(_start);
							end_4.add(_end);
							curr_onair_4.add(_curr_onair);
							file_4.add(_file);
							
							schedule_id.put(_day_no, id_4);
							schedule_name.put(_day_no, name_4);
							schedule_onair.put(_day_no, onair_4);
							schedule_thumb.put(_day_no, thumb_4);
							schedule_thumb_square.put(_day_no, thumb_square_4);
							schedule_image_s.put(_day_no, image_s_4);
							schedule_day_no.put(_day_no, day_no_4);
							schedule_start.put(_day_no, start_4);
							schedule_end.put(_day_no, end_4);
							schedule_curr_onair.put(_day_no, curr_onair_4);
							schedule_file.put(_day_no, file_4);
						}
						else if(Integer.parseInt(_day_no) == 5) {
							id_5.add(_id);
							name_5.add(_name);
							onair_5.add(_onair);
							thumb_5.add(_thumb);
							thumb_square_5.add(_thumb_square);
							image_s_5.add(_image_s);
							day_no_5.add(_day_no);
							start_5.add(_start);
							end_5.add(_end);
							curr_onair_5.add(_curr_onair);
							file_5.add(_file);
							
							schedule_id.put(_day_no, id_5);
							schedule_name.put(_day_no, name_5);
							schedule_onair.put(_day_no, onair_5);
							schedule_thumb.put(_day_no, thumb_5);
							schedule_thumb_square.put(_day_no, thumb_square_5);
							schedule_image_s.put(_day_no, image_s_5);
							schedule_day_no.put(_day_no, day_no_5);
							schedule_start.put(_day_no, start_5);
							schedule_end.put(_day_no, end_5);
							schedule_curr_onair.put(_day_no, curr_onair_5);
							schedule_file.put(_day_no, file_5);
						}
						else if(Integer.parseInt(_day_no) == 6) {
							id_6.add(_id);
							name_6.add(_name);
							onair_6.add(_onair);
							thumb_6.add(_thumb);
							thumb_square_6.add(_thumb_square);
							image_s_6.add(_image_s);
							day_no_6.add(_day_no);
							start_6.add(_start);
							end_6.add(_end);
							curr_onair_6.add(_curr_onair);
							file_6.add(_file);
							
							schedule_id.put(_day_no, id_6);
							schedule_name.put(_day_no, name_6);
							schedule_onair.put(_day_no, onair_6);
							schedule_thumb.put(_day_no, thumb_6);
							schedule_thumb_square.put(_day_no, thumb_square_6);
							schedule_image_s.put(_day_no, image_s_6);
							schedule_day_no.put(_day_no, day_no_6);
							schedule_start.put(_day_no, start_6);
							schedule_end.put(_day_no, end_6);
							schedule_curr_onair.put(_day_no, curr_onair_6);
							schedule_file.put(_day_no, file_6);
						}
						else if(Integer.parseInt(_day_no) == 7) {
							id_7.add(_id);
							name_7.add(_name);
							onair_7.add(_onair);
							thumb_7.add(_thumb);
							thumb_square_7.add(_thumb_square);
							image_s_7.add(_image_s);
							day_no_7.add(_day_no);
							start_7.add(_start);
							end_7.add(_end);
							curr_onair_7.add(_curr_onair);
							file_7.add(_file);
							
							schedule_id.put(_day_no, id_7);
							schedule_name.put(_day_no, name_7);
							schedule_onair.put(_day_no, onair_7);
							schedule_thumb.put(_day_no, thumb_7);
							schedule_thumb_square.put(_day_no, thumb_square_7);
							schedule_image_s.put(_day_no, image_s_7);
							schedule_day_no.put(_day_no, day_no_7);
							schedule_start.put(_day_no, start_7);
							schedule_end.put(_day_no, end_7);
							schedule_curr_onair.put(_day_no, curr_onair_7);
							schedule_file.put(_day_no, file_7);
						}
					}
				}
			}
			catch(JSONException e) {
				// On malformed JSON only the stack trace is printed. The screen still refreshes
				// with whatever was parsed before the error.
				e.printStackTrace();
			}
			
			try {
				// Waits one second before posting the display step, and ignores an interrupt. The
				// order of steps in onClick relies on this wait.
				Thread.sleep(1000);
			} 
			catch (InterruptedException e) {
			}
			// Hands off to the UI thread. The permit is still held and is released at the end of
			// returnRes.
			runOnUiThread(returnRes);
		}
	};
	
	/**
	 * Same steps as loadMoreListItems, except that the schedule request carries the search box
	 * text.
	 */
	private Runnable SearchListItems = new Runnable() {
		
		@Override
		public void run() {
			// Queued searches and reloads wait here one after another, because each keeps the
			// permit until its rows are shown.
			loading.acquireUninterruptibly();
			
			// The search replaces the same shared maps and lists as the full load, so returnRes
			// shows search results with the same day grouping and ordering.
			schedule_id				= new TreeMap<String, ArrayList<String>>();
			schedule_name			= new TreeMap<String, ArrayList<String>>();
			schedule_onair			= new TreeMap<String, ArrayList<String>>();
			schedule_thumb			= new TreeMap<String, ArrayList<String>>();
			schedule_thumb_square	= new TreeMap<String, ArrayList<String>>();
			schedule_image_s		= new TreeMap<String, ArrayList<String>>();
			schedule_day_no			= new TreeMap<String, ArrayList<String>>();
			schedule_start			= new TreeMap<String, ArrayList<String>>();
			schedule_end			= new TreeMap<String, ArrayList<String>>();
			schedule_curr_onair		= new TreeMap<String, ArrayList<String>>();
			schedule_file			= new TreeMap<String, ArrayList<String>>();
			
			id_1 				= new ArrayList<String>();
			name_1 				= new ArrayList<String>();
			onair_1 			= new ArrayList<String>();
			thumb_1 			= new ArrayList<String>();
			thumb_square_1 		= new ArrayList<String>();
			image_s_1       	= new ArrayList<String>();
			day_no_1			= new ArrayList<String>();
			start_1				= new ArrayList<String>();
			end_1				= new ArrayList<String>();
			curr_onair_1		= new ArrayList<String>();
			file_1				= new ArrayList<String>();
			
			id_2 				= new ArrayList<String>();
			name_2 				= new ArrayList<String>();
			onair_2 			= new ArrayList<String>();
			thumb_2 			= new ArrayList<String>();
			thumb_square_2 		= new ArrayList<String>();
			image_s_2       	= new ArrayList<String>();
			day_no_2			= new ArrayList<String>();
			start_2				= new ArrayList<String>();
			end_2				= new ArrayList<String>();
			curr_onair_2		= new ArrayList<String>();
			file_2				= new ArrayList<String>();
			
			id_3 				= new ArrayList<String>();
			name_3 				= new ArrayList<String>();
			onair_3 			= new ArrayList<String>();
			thumb_3 			= new ArrayList<String>();
			thumb_square_3 		= new ArrayList<String>();
			image_s_3       	= new ArrayList<String>();
			day_no_3			= new ArrayList<String>();
			start_3				= new ArrayList<String>();
			end_3				= new ArrayList<String>();
			curr_onair_3		= new ArrayList<String>();
			file_3				= new ArrayList<String>();
			
			id_4 				= new ArrayList<String>();
			name_4 				= new ArrayList<String>();
			onair_4 			= new ArrayList<String>();
			thumb_4 			= new ArrayList<String>();
			thumb_square_4 		= new ArrayList<String>();
			image_s_4       	= new ArrayList<String>();
			day_no_4			= new ArrayList<String>();
			start_4				= new ArrayList<String>();
			end_4				= new ArrayList<String>();
			curr_onair_4		= new ArrayList<String>();
			file_4				= new ArrayList<String>();
			
			id_5 				= new ArrayList<String>();
			name_5 				= new ArrayList<String>();
			onair_5 			= new ArrayList<String>();
			thumb_5 			= new ArrayList<String>();
			thumb_square_5 		= new ArrayList<String>();
			image_s_5       	= new ArrayList<String>();
			day_no_5			= new ArrayList<String>();
			start_5				= new ArrayList<String>();
			end_5				= new ArrayList<String>();
			curr_onair_5		= new ArrayList<String>();
			file_5				= new ArrayList<String>();
			
			id_6 				= new ArrayList<String>();
			name_6 				= new ArrayList<String>();
			onair_6 			= new ArrayList<String>();
			thumb_6 			= new ArrayList<String>();
			thumb_square_6 		= new ArrayList<String>();
			image_s_6       	= new ArrayList<String>();
			day_no_6			= new ArrayList<String>();
			start_6				= new ArrayList<String>();
			end_6				= new ArrayList<String>();
			curr_onair_6		= new ArrayList<String>();
			file_6				= new ArrayList<String>();
			
			id_7 				= new ArrayList<String>();
			name_7 				= new ArrayList<String>();
			onair_7 			= new ArrayList<String>();
			thumb_7 			= new ArrayList<String>();
			thumb_square_7 		= new ArrayList<String>();
			image_s_7       	= new ArrayList<String>();
			day_no_7			= new ArrayList<String>();
			start_7				= new ArrayList<String>();
			end_7				= new ArrayList<String>();
			curr_onair_7		= new ArrayList<String>();
			file_7				= new ArrayList<String>();
			
			try {
				// The search text is read when this worker runs, not when the button was tapped.
				// Text typed in between is therefore what gets searched.
				JSONArray jsonArr  = new JSONArray(ServicesAPI.getScheduleList(edit_search.getText().toString()));
				
				if(jsonArr.length() > 0) {
					for(int i=0;i<jsonArr.length();i++) {
						JSONObject json 		= jsonArr.getJSONObject(i);
						
						String _id				= json.getString("id");
						String _name			= json.getString("name");
						String _onair			= json.getString("onair");
						String _thumb			= json.getString("nproto_aquare_pad_prog");
						String _thumb_square	= json.getString("nproto_aquare_pad_prog");
						String _image_s			= json.getString("thumb_share");
						String _day				= json.getString("day");
						String _day_no			= json.getString("day_no");
						String _start			= json.getString("start");
						String _end				= json.getString("end");
						String _curr_onair		= json.getString("curr_onair");
						String _file			= json.getString("file");
						
						// Same routing by day number as the full load. Rows whose day_no is
						// outside 1 to 7 are dropped here too.
						if(Integer.parseInt(_day_no) == 1) {
							id_1.add(_id);
							name_1.add(_name);
							onair_1.add(_onair);
							thumb_1.add(_thumb);
							thumb_square_1.add(_thumb_square);
							image_s_1.add(_image_s);
							day_no_1.add(_day_no);
							start_1.add(_start);
							end_1.add(_end);
							curr_onair_1.add(_curr_onair);
							file_1.add(_file);
		
							schedule_id.put(_day_no, id_1);
							schedule_name.put(_day_no, name_1);
							schedule_onair.put(_day_no, onair_1);
							schedule_thumb.put(_day_no, thumb_1);
							schedule_thumb_square.put(_day_no, thumb_square_1);
							schedule_image_s.put(_day_no, image_s_1);
							schedule_day_no.put(_day_no, day_no_1);
							schedule_start.put(_day_no, start_1);
							schedule_end.put(_day_no, end_1);
							schedule_curr_onair.put(_day_no, curr_onair_1);
							schedule_file.put(_day_no, file_1);
						}
						else if(Integer.parseInt(_day_no) == 2) {
							id_2.add(_id);
							name_2.add(_name);
							onair_2.add(_onair);
							thumb_2.add(_thumb);
							thumb_square_2.add(_thumb_square);
							image_s_2.add(_image_s);
							day_no_2.add(_day_no);
							start_2.add(_start);
							end_2.add(_end);
							curr_onair_2.add(_curr_onair);
							file_2.add(_file);
		
							schedule_id.put(_day_no, id_2);
							schedule_name.put(_day_no, name_2);
							schedule_onair.put(_day_no, onair_2);
							schedule_thumb.put(_day_no, thumb_2);
							schedule_thumb_square.put(_day_no, thumb_square_2);
							schedule_image_s.put(_day_no, image_s_2);
							schedule_day_no.put(_day_no, day_no_2);
							schedule_start.put(_day_no, start_2);
							schedule_end.put(_day_no, end_2);
							schedule_curr_onair.put(_day_no, curr_onair_2);
							schedule_file.put(_day_no, file_2);
							
						}
						else if(Integer.parseInt(_day_no) == 3) {
							id_3.add(_id);
							name_3.add(_name);
							onair_3.add(_onair);
							thumb_3.add(_thumb);
							thumb_square_3.add(_thumb_square);
							image_s_3.add(_image_s);
							day_no_3.add(_day_no);
							start_3.add(_start);
							end_3.add(_end);
							curr_onair_3.add(_curr_onair);
							file_3.add(_file);
							
							schedule_id.put(_day_no, id_3);
							schedule_name.put(_day_no, name_3);
							schedule_onair.put(_day_no, onair_3);
							schedule_thumb.put(_day_no, thumb_3);
							schedule_thumb_square.put(_day_no, thumb_square_3);
							schedule_image_s.put(_day_no, image_s_3);
							schedule_day_no.put(_day_no, day_no_3);
							schedule_start.put(_day_no, start_3);
							schedule_end.put(_day_no, end_3);
							schedule_curr_onair.put(_day_no, curr_onair_3);
							schedule_file.put(_day_no, file_3);
						}
						else if(Integer.parseInt(_day_no) == 4) {
							id_4.add(_id);
							name_4.add(_name);
							onair_4.add(_onair);
							thumb_4.add(_thumb);
							thumb_square_4.add(_thumb_square);
							image_s_4.add(_image_s);
							day_no_4.add(_day_no);
							start_4.add(_start);
							end_4.add(_end);
							curr_onair_4.add(_curr_onair);
							file_4.add(_file);
							
							schedule_id.put(_day_no, id_4);
							schedule_name.put(_day_no, name_4);
							schedule_onair.put(_day_no, onair_4);
							schedule_thumb.put(_day_no, thumb_4);
							schedule_thumb_square.put(_day_no, thumb_square_4);
							schedule_image_s.put(_day_no, image_s_4);
							schedule_day_no.put(_day_no, day_no_4);
							schedule_start.put(_day_no, start_4);
							schedule_end.put(_day_no, end_4);
							schedule_curr_onair.put(_day_no, curr_onair_4);
							schedule_file.put(_day_no, file_4);
							
						}
						else if(Integer.parseInt(_day_no) == 5) {
							id_5.add(_id);
							name_5.add(_name);
							onair_5.add(_onair);
							thumb_5.add(_thumb);
							thumb_square_5.add(_thumb_square);
							image_s_5.add(_image_s);
							day_no_5.add(_day_no);
							start_5.add(_start);
							end_5.add(_end);
							curr_onair_5.add(_curr_onair);
							file_5.add(_file);
							
							schedule_id.put(_day_no, id_5);
							schedule_name.put(_day_no, name_5);
							schedule_onair.put(_day_no, onair_5);
							schedule_thumb.put(_day_no, thumb_5);
							schedule_thumb_square.put(_day_no, thumb_square_5);
							schedule_image_s.put(_day_no, image_s_5);
							schedule_day_no.put(_day_no, day_no_5);
							schedule_start.put(_day_no, start_5);
							schedule_end.put(_day_no, end_5);
							schedule_curr_onair.put(_day_no, curr_onair_5);
							schedule_file.put(_day_no, file_5);
							
						}
						else if(Integer.parseInt(_day_no) == 6) {
							id_6.add(_id);
							name_6.add(_name);
							onair_6.add(_onair);
							thumb_6.add(_thumb);
							thumb_square_6.add(_thumb_square);
							image_s_6.add(_image_s);
							day_no_6.add(_day_no);
							start_6.add(_start);
							end_6.add(_end);
							curr_onair_6.add(_curr_onair);
							file_6.add(_file);
							
							schedule_id.put(_day_no, id_6);
							schedule_name.put(_day_no, name_6);
							schedule_onair.put(_day_no, onair_6);
							schedule_thumb.put(_day_no, thumb_6);
							schedule_thumb_square.put(_day_no, thumb_square_6);
							schedule_image_s.put(_day_no, image_s_6);
							schedule_day_no.put(_day_no, day_no_6);
							schedule_start.put(_day_no, start_6);
							schedule_end.put(_day_no, end_6);
							schedule_curr_onair.put(_day_no, curr_onair_6);
							schedule_file.put(_day_no, file_6);
							
						}
						else if(Integer.parseInt(_day_no) == 7) {
							id_7.add(_id);
							name_7.add(_name);
							onair_7.add(_onair);
							thumb_7.add(_thumb);
							thumb_square_7.add(_thumb_square);
							image_s_7.add(_image_s);
							day_no_7.add(_day_no);
							start_7.add(_start);
							end_7.add(_end);
							curr_onair_7.add(_curr_onair);
							file_7.add(_file);
							
							schedule_id.put(_day_no, id_7);
							schedule_name.put(_day_no, name_7);
							schedule_onair.put(_day_no, onair_7);
							schedule_thumb.put(_day_no, thumb_7);
							schedule_thumb_square.put(_day_no, thumb_square_7);
							schedule_image_s.put(_day_no, image_s_7);
							schedule_day_no.put(_day_no, day_no_7);
							schedule_start.put(_day_no, start_7);
							schedule_end.put(_day_no, end_7);
							schedule_curr_onair.put(_day_no, curr_onair_7);
							schedule_file.put(_day_no, file_7);
						}
					}
				}
			}
			catch(JSONException e) {
				// A parse error still leads to the refresh below, so partial results are shown.
				e.printStackTrace();
			}
				
			try {
				// Keeps the one-second wait, so results never appear before onClick has cleared
				// the adapter.
				Thread.sleep(1000);
			} 
			catch (InterruptedException e) {
			}
			// The search results go through the same display step as a full load.
			runOnUiThread(returnRes);
		}
	};
	
	/**
	 * Runs on the UI thread because it fills the list backing the adapter. It clears the list
	 * first, so each load shows its rows once, then lets the next load start.
	 */
	private Runnable returnRes = new Runnable() {

		@Override
		public void run() {
			// Clearing the adapter also empties items, because the adapter holds that same list.
			// This is why each load's rows appear only once.
			adapter.clear();
			// Today is numbered like Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday,
			// which is the same numbering as day_no.
			int day_week = getDayOfWeekToday();
			
			// days from today to the end of the week first
			for(String key : schedule_name.keySet()) {
				// All ten lists for a key have the same length, because the loader appended to
				// them together.
				ArrayList<String> arr_id			= schedule_id.get(key);
				ArrayList<String> arr_name			= schedule_name.get(key);
				ArrayList<String> arr_onair			= schedule_onair.get(key);
				ArrayList<String> arr_thumb			= schedule_thumb.get(key);
				ArrayList<String> arr_thumb_square	= schedule_thumb_square.get(key);
				ArrayList<String> arr_image_s		= schedule_image_s.get(key);
				ArrayList<String> arr_day_no		= schedule_day_no.get(key);
				ArrayList<String> arr_start			= schedule_start.get(key);
				ArrayList<String> arr_end			= schedule_end.get(key);
				ArrayList<String> arr_curr_onair	= schedule_curr_onair.get(key);
				
				// With today as Wednesday (4), this pass adds "4", "5", "6" and "7" in key order.
				// The second pass then adds "1", "2" and "3", so the week wraps round and starts
				// from today.
				if(Integer.parseInt(key) >= day_week) {
					// Day header rows carry an empty month-and-year text.
					items.add(new SectionItem(getDayOfweek(Integer.parseInt(key)), ""));
			
					for(int i=0;i<arr_name.size();i++) {
						// The argument order must match the EntryItem constructor: share image,
						// thumbnail, square thumbnail, id, the formatted start-end range as title,
						// the name as subtitle, then onair, curr_onair, day_no and the raw start
						// and end.
						items.add(new EntryItem(
								arr_image_s.get(i),
								arr_thumb.get(i),
								arr_thumb_square.get(i),
								arr_id.get(i),
								AppConfig.setformatTime(arr_start.get(i))+" - "+AppConfig.setformatTime(arr_end.get(i)),
								arr_name.get(i),
								arr_onair.get(i),
								arr_curr_onair.get(i),
								arr_day_no.get(i),
								arr_start.get(i),
								arr_end.get(i)));
					}
				}
			}
			
			// then the days of the week before today
			for(String key : schedule_name.keySet()) {
				ArrayList<String> arr_id			= schedule_id.get(key);
				ArrayList<String> arr_name			= schedule_name.get(key);
				ArrayList<String> arr_onair			= schedule_onair.get(key);
				ArrayList<String> arr_thumb			= schedule_thumb.get(key);
				ArrayList<String> arr_thumb_square	= schedule_thumb_square.get(key);
				ArrayList<String> arr_image_s		= schedule_image_s.get(key);
				ArrayList<String> arr_day_no		= schedule_day_no.get(key);
				ArrayList<String> arr_start			= schedule_start.get(key);
				ArrayList<String> arr_end			= schedule_end.get(key);
				ArrayList<String> arr_curr_onair	= schedule_curr_onair.get(key);
				
				// The strict less-than here matches the greater-or-equal of the first pass, so
				// every loaded day is shown exactly once.
				if(Integer.parseInt(key) < day_week) {
					items.add(new SectionItem(getDayOfweek(Integer.parseInt(key)), ""));
			
					for(int i=0;i<arr_name.size();i++) {
						items.add(new EntryItem(
								arr_image_s.get(i),
								arr_thumb.get(i),
								arr_thumb_square.get(i),
								arr_id.get(i),
								AppConfig.setformatTime(arr_start.get(i))+" - "+AppConfig.setformatTime(arr_end.get(i)),
								arr_name.get(i),
								arr_onair.get(i),
								arr_curr_onair.get(i),
								arr_day_no.get(i),
								arr_start.get(i),
								arr_end.get(i)));
					}
				}
			}

			// One notification after all rows are added redraws the list once.
			adapter.notifyDataSetChanged();
			loadingMore = false;
			// Frees the permit so the next queued load can start replacing the shared fields.
			loading.release();
		}
    };

    /**
     * Shares the row at position to Twitter. Without a stored token it only starts authorisation,
     * and the user has to tap share again to post.
     */
    private void setTwitter(final int position) {
		if (mTwitter.hasAccessToken()) {
			// Day header rows have nothing to share.
			if(!items.get(position).isSection()) {
				EntryItem item = (EntryItem)items.get(position);
				
				try {
					// The tweet links to the shortened site address. A shortening or posting
					// exception is reported as a failed post.
					String shortUrl = bitly.getShortUrl(AppConfig.URL_SITE);
					// The image posted is the row's share image, and the message quotes the
					// programme name followed by the short link.
					postToTwitter(item.display_image, "ติดตามรับชม \"" + item.subtitle + "\" " + shortUrl);
				} 
				catch(Exception e) {
					e.printStackTrace();
					Toast.makeText(getBaseContext(), "Post to Twitter failed", Toast.LENGTH_SHORT).show();
				}
			}
		}
		else {
			// The login result arrives in mTwLoginDialogListener, which only shows a toast and
			// sets postToTwitter.
			mTwitter.authorize();
		}
	}
    
    /**
     * Opens the Facebook feed dialog when there is an open session. With a session that is not
     * open it sends the user to Setting_2. With no active session at all it does nothing.
     */
    private void setFacebook(final int position) {
		Session session = Session.getActiveSession();
		
		if(session != null) {
			if(session.getState().isOpened()) {
				publishFeedDialog(position);
			}
			else {
				Intent intent = new Intent(this, Setting_2.class);
				startActivity(intent);
			}
		}
	}
    
    /**
     * Builds a feed post for the row at position and shows it in a WebDialog tied to the active
     * session. Day header rows are skipped.
     */
    private void publishFeedDialog(final int position) {
		if(!items.get(position).isSection()) {
			EntryItem item = (EntryItem)items.get(position);	
			
			Bundle params = new Bundle();
		    // The post title quotes the programme name, the description is the row's onair text,
		    // and both the caption and the link are the site address.
		    params.putString("name", "ติดตามชม \""+ item.subtitle +"\"");
		    params.putString("caption", AppConfig.URL_SITE);
		    params.putString("description", item.schedule_onair);
		    params.putString("link", AppConfig.URL_SITE);
		    params.putString("picture", item.display_image);
	
		    WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this,
		        Session.getActiveSession(), params))
		        .setOnCompleteListener(new WebDialog.OnCompleteListener() {
		            @Override
		            public void onComplete(Bundle values, FacebookException error) {
		                // A completed dialog with a post_id counts as posted, and one without a
		                // post_id counts as cancelled. A cancel exception also reports a cancel,
		                // and any other error reports a failure.
		                if (error == null) {
		                    final String postId = values.getString("post_id");
		                    if (postId != null) {
		                        Toast.makeText(getBaseContext(), "Posted to Facebook", Toast.LENGTH_SHORT).show();
		                    } 
		                    else {
		                        Toast.makeText(getBaseContext().getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
		                    }
		                }
		                else if(error instanceof FacebookOperationCanceledException) {
		                    Toast.makeText(getBaseContext().getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();    
		                }
		                else {
		                    Toast.makeText(getBaseContext().getApplicationContext(), "Error posting story", Toast.LENGTH_SHORT).show();    
		                }
		            }
		        })
		        .build();
		    feedDialog.show();
		}
	}

    private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
		@Override
		public void onComplete(String value) {
			// This local variable hides the username field. Only the toast uses it, and an empty
			// name is shown as "No Name".
			String username = mTwitter.getUsername();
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
	 * Uploads the image at url with the review text as its caption, on a new thread. The result
	 * comes back as a toast.
	 */
	private void postToTwitter(final String url, final String review) {
		// The Handler binds to the calling thread's looper. Callers here run on the UI thread, so
		// the toast is shown there. what 0 means posted and 1 means failed.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String text = (msg.what == 0) ? "Posted to Twitter" : "Post to Twitter failed";
				Toast.makeText(Schedule.this.getBaseContext(), text, Toast.LENGTH_SHORT).show();
			}
		};

		new Thread() {
			@Override
			public void run() {
				int what = 0;

				// The image is fetched and turned into a local File through AppConfig helpers
				// before the upload. Only exceptions thrown by uploadPic are caught and reported
				// as a failure.
				Bitmap bmpFinal	= AppConfig.getBitmapFromURL(url);	
				Uri tempUri 		= AppConfig.getImageUri(getApplicationContext(), bmpFinal);
				File finalFile 		= new File(AppConfig.getRealPathFromURI(Schedule.this, tempUri));
				
				try {
					mTwitter.uploadPic(finalFile, review);
				}
				catch (Exception e) {
					what = 1;
				}
				// Sends the result code back to the handler, so the toast is not shown from this
				// background thread.
				mHandler.sendMessage(mHandler.obtainMessage(what));
			}
		}.start();
	}
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_search:
				// Blank or whitespace-only text queues no search and shows a prompt instead.
				if(edit_search.getText().toString().trim().length() != 0) {
					// The search is queued before the adapter is cleared. This works because
					// results are only shown later, on the UI thread, after the worker's
					// one-second wait.
					loader.execute(SearchListItems);
					adapter.clear();
					adapter.notifyDataSetChanged();
					// Marks search mode, so that clearing the box later triggers a full reload.
					search_state = true;
				}
				else {
					Toast.makeText(getBaseContext(), "กรุณาใส่ข้อความที่ต้องการ", Toast.LENGTH_SHORT).show();
				}
				// The keyboard is hidden whether or not a search was queued.
				hideSoftKeyboard();
				break;
			case R.id.btn_allschedule:
				Intent to_schedule_all = new Intent(this, Schedule_All.class);
				// Takes the file of the first programme of the earliest day loaded, Sunday's ("1")
				// when present. With nothing loaded the tap does nothing.
				if(schedule_file != null && !schedule_file.isEmpty()) {
					to_schedule_all.putExtra("schedule_all_path",schedule_file.values().iterator().next().get(0));
					startActivity(to_schedule_all);
				}
			// The all-schedule case falls through to here, which only leaves the switch.
			default:
				break;
		}
	}

	/**
	 * Builds the list rows. It inflates a fresh view for every call, so no state carries over
	 * between rows. Fonts are loaded from assets each time a row is built.
	 */
	@SuppressLint("InflateParams")
	public class EntryAdapter extends ArrayAdapter<Item> {
		 
		 private Context context;
		 private ArrayList<Item> items;
		 private LayoutInflater vi;
		 private ImageLoader imageLoader;
		 
		 public EntryAdapter(Context context,ArrayList<Item> items) {
		        super(context,0, items);
		        this.context = context;
		        this.items = items;
		        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        // The image loader uses the application context, so it does not hold a reference
		        // to this activity.
		        imageLoader = new ImageLoader(getApplicationContext());
		 }
		 
		 @Override
		 public View getView(final int position, View convertView, ViewGroup parent) {
		     View v = convertView;
		     final Item i = items.get(position);
		  
		     if (i.isSection()) {
		         SectionItem si = (SectionItem) i;
		         // A day header row only shows text. Its click and long-click handling is switched
		         // off.
		         v = vi.inflate(R.layout.schedule_item_section,parent, false);
		 		
		         v.setOnClickListener(null);
		 		 v.setOnLongClickListener(null);
		 		 v.setLongClickable(false);
		 		 
		 		 TextView day_of_week = (TextView) v.findViewById(R.id.day_of_week);		 		 
                 TextView month_and_year = (TextView) v.findViewById(R.id.month_and_year);
                 
                 Typeface tf_bold = Typeface.createFromAsset(getAssets(),AppConfig.font_bold);
                
                 day_of_week.setTypeface(tf_bold);
                 
                 day_of_week.setText(si.getDayOfweek());
                 // The month-and-year line stays empty, because returnRes always passes "".
                 month_and_year.setText(si.getMonthAndYear());
		         
		     } else {
		         final EntryItem ei = (EntryItem) i;
		         v = vi.inflate(R.layout.adapter_schedule,parent, false);

		         ImageView image 			= (ImageView) v.findViewById(R.id.schedule_image);		 		 
                 TextView title 			= (TextView) v.findViewById(R.id.schedule_time);
                 TextView subtitle 			= (TextView) v.findViewById(R.id.schedule_name);
                 
                 Typeface tf_bold  			= Typeface.createFromAsset(getAssets(), AppConfig.font_bold);
                 Typeface tf_normal  		= Typeface.createFromAsset(getAssets(), AppConfig.font_normal);
                 
                 title.setTypeface(tf_bold);
                 subtitle.setTypeface(tf_normal);
                 
                 final ImageButton btn_add_schedule = (ImageButton) v.findViewById(R.id.btn_add_schedule);
                 ImageButton btn_share_schedule = (ImageButton) v.findViewById(R.id.btn_share_schedule);
                 
                 ImageView ic_onair = (ImageView) v.findViewById(R.id.display_onair);
                 View line_onair = v.findViewById(R.id.line_onair);
		      
                 // A favourite is identified by id, day number and start time together. The same
                 // programme on two days, or at two start times, counts as two separate
                 // favourites.
                 if(fav.isFavoriteSchedule(ei.schedule_id,ei.schedule_day_no,ei.schedule_start)) {
                	 btn_add_schedule.setBackgroundResource(R.drawable.icon_clock_active);
                 }
                 else {
                	 btn_add_schedule.setBackgroundResource(R.drawable.icon_clock);
                 }
                 
                 
                 // A curr_onair value of "1", in any letter case, marks the programme as on air
                 // now: the row gets a pink background and the on-air icon and line are shown. Any
                 // other value gets a white row with the icon and line hidden.
                 if(ei.schedule_curr_onair.equalsIgnoreCase("1")) {
            		 v.setBackgroundColor(Color.parseColor("#ffe5e5"));
            		 ic_onair.setVisibility(View.VISIBLE);
            		 line_onair.setVisibility(View.VISIBLE);
            	 }
            	 else {
            		 v.setBackgroundColor(Color.parseColor("#ffffff"));
            		 ic_onair.setVisibility(View.GONE);
            		 line_onair.setVisibility(View.GONE);
            	 }
                 
		         if (title != null) 
		             title.setText(ei.title);
		         
		         if(subtitle != null)
		             subtitle.setText(ei.subtitle);
		         
		         // Loads the thumbnail into the row, with no_image as the placeholder.
		         imageLoader.DisplayImage(ei.thumbnail, image, R.drawable.no_image);
		         
		         btn_share_schedule.setOnClickListener(new View.OnClickListener() {
		             @Override
		             public void onClick(View v) {
		                 
		            	 AlertDialog.Builder builder = new AlertDialog.Builder(Schedule.this);

		        		 // The choices come from share_array by index: 0 shares to Facebook, 1 to
		        		 // Twitter, and any other choice only closes the dialog. The row's
		        		 // position is captured when the row is built.
		        		 builder.setTitle("Share").setItems(R.array.share_array, new DialogInterface.OnClickListener() {
		        			
		        			 public void onClick(DialogInterface dialog, int which) {
		        				 if(which == 0) {
		        					 setFacebook(position);
		        				 }
		        				 else if(which == 1) {
		        					 setTwitter(position);
		        				 }
		        				 else {
		        					 dialog.dismiss();	
		        				 }
		        			 }
		        		 });
		        		 builder.show();
		             }
		         });
		 		
		 		 btn_add_schedule.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Asks the store again on each tap, not the icon, so the toggle follows
						// the saved state even if the icon is out of date.
						if(!fav.isFavoriteSchedule(ei.schedule_id,ei.schedule_day_no,ei.schedule_start)) {
		    				 fav.addSchedule(ei.schedule_id,ei.schedule_day_no,ei.schedule_start);
		    				 v.setBackgroundResource(R.drawable.icon_clock_active);
		    			}
		    			else {
		    				 fav.cancelSchedule(ei.schedule_id,ei.schedule_day_no,ei.schedule_start);
		    				 v.setBackgroundResource(R.drawable.icon_clock);
		    			}
					}
				});
		     }
		     return v;
		 }
	
	}
	
	/**
	 * One programme row. title holds the formatted time range and subtitle holds the programme
	 * name.
	 */
	public class EntryItem implements Item {
		
	    public final String display_image;
	    public final String thumbnail;
	    public final String thumbnail_square;
	    public final String schedule_id;
	    public final String title;
	    public final String subtitle;
	    public final String schedule_onair;
	    public final String schedule_curr_onair;
	    public final String schedule_day_no;
	    public final String schedule_start;
	    public final String schedule_end;

	    public EntryItem(String display_image, String thumbnail, String thumbnail_square, String schedule_id, String title, String subtitle,
	    		String schedule_onair, String schedule_curr_onair, String schedule_day_no,
	    		String schedule_start, String schedule_end) {
	    	this.display_image 			= display_image;
	        this.thumbnail				= thumbnail;
	        this.thumbnail_square 		= thumbnail_square;
	        this.schedule_id 			= schedule_id;
	        this.title 					= title;
	        this.subtitle 				= subtitle;
	        this.schedule_onair			= schedule_onair;
	        this.schedule_curr_onair	= schedule_curr_onair;
	        this.schedule_day_no		= schedule_day_no;
	        this.schedule_start			= schedule_start;
	        this.schedule_end			= schedule_end;
	    }
	 
	    @Override
	    public boolean isSection() {
	        return false;
	    }
	}
	
	/**
	 * Lets one list hold both day headers and programme rows. The adapter and the click handlers
	 * branch on isSection before casting.
	 */
	public interface Item {
	    boolean isSection();
	}
	
	/**
	 * Day header row. It is never clickable as a programme, because onListItemClick and the share
	 * paths skip sections.
	 */
	public class SectionItem implements Item {
	
	    private final String day_of_week;
	    private final String month_and_year;
	 
	    public SectionItem(String day_of_week, String month_and_year) {
	        this.day_of_week = day_of_week;
	        this.month_and_year = month_and_year;
	    }
	 
	    public String getDayOfweek() {
	        return day_of_week;
	    }
	    
	    public String getMonthAndYear() {
	        return month_and_year;
	    }
	 
	    @Override
	    public boolean isSection() {
	        return true;
	    }

	}
	
	private void hideSoftKeyboard() {
		// Hides the keyboard only when an EditText has focus, and uses the search box's window
		// token to do so.
		if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Start and stop are reported to analytics in pairs, from onStart and onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}
 
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	/**
	 * Maps day numbers 1 to 7, the same numbering as Calendar.DAY_OF_WEEK, to fixed day labels.
	 * Any other number gives "N/A".
	 */
	public String getDayOfweek(int day_no) {
		String Day_of_week = "N/A";
		
		switch (day_no) {
		case 1:
			Day_of_week = "วันอาทิตย์";
			break;
		case 2:
			Day_of_week = "วันจันทร์";
			break;
		case 3:
			Day_of_week = "วันอังคาร";
			break;
		case 4:
			Day_of_week = "วันพุธ";
			break;
		case 5:
			Day_of_week = "วันพฤหัสบดี";
			break;
		case 6:
			Day_of_week = "วันศุกร์";
			break;
		case 7:
			Day_of_week = "วันเสาร์";
			break;
		default:
			break;
		}
		
		return Day_of_week;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		
		switch (keyCode) {
			// Back is consumed and opens the exit dialog. Returning true stops the default finish.
			case KeyEvent.KEYCODE_BACK:
				AppConfig.DialogExit(this);
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
	    }
	    return ret;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Logs the raw change values that the reload condition below checks.
		Log.d("test",
				"start:"+start+" before:"+before+" count:"+count
				);
		
		// search text cleared: reload the full schedule
		if(search_state) {
			// Matches a change starting at 0 that removed characters and inserted none. Clearing
			// "abc" in one step gives start 0, before 3, count 0. So does removing only the first
			// character, which leaves "bc" and still triggers the reload.
			if(start <= 0 && before > 0 && count <= 0) {
				// The reload is queued before the adapter is cleared, as in the search path. Its
				// rows appear only after the one-second wait on the loader thread.
				loader.execute(loadMoreListItems);
				adapter.clear();
				adapter.notifyDataSetChanged();
				search_state = false;
			}
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	public int getDayOfWeekToday() {
        // Reads the day from the device's current calendar, so the starting day follows the device
        // clock and its default time zone.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }
}
