/*
 * Fetches one category's news as a JSON array on a background thread, then hands the items to a
 * list adapter on the UI thread. Each row shows its title in the bold font and a picture loaded
 * through ImageLoader. A tapped row's fields are copied into extras for NewsDetail.
 */
package com.quasavel;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ImageLoader.ImageLoader;
import com.service.ServicesAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news list of one category, the "NewsMode" its News tab hands over; a row opens NewsDetail.
 */
public class NewsCategory extends ListActivity {

	private NewsAdapter adapter;
	/**
	 * Filled only by the loading thread; returnRes copies it into the adapter once that thread is
	 * done.
	 */
	private ArrayList<JSONObject> loaded = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_category);

		adapter = new NewsAdapter(this);
		setListAdapter(adapter);

		// Without the extra, News.NEWS_POLITICS is used.
		final int newsMode = getIntent().getIntExtra("NewsMode", News.NEWS_POLITICS);
		new Thread(new Runnable() {
			public void run() {
				try {
					// A failed call returns an empty string, which makes JSONArray throw. Items
					// parsed before an exception stay in loaded, and runOnUiThread still runs, so
					// the list shows what was read, or nothing.
					JSONArray jsonArr = new JSONArray(ServicesAPI.getNewsCategory(newsMode));
					for (int i = 0; i < jsonArr.length(); i++) {
						loaded.add(jsonArr.getJSONObject(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				runOnUiThread(returnRes);
			}
		}).start();
	}

	private Runnable returnRes = new Runnable() {
		public void run() {
			adapter.addAll(loaded);
		}
	};

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		JSONObject json = adapter.getItem(position);
		Intent to_detail = new Intent(this, NewsDetail.class);
		// optString gives an empty string for a missing key, so every extra NewsDetail reads is
		// set.
		to_detail.putExtra(NewsDetail.NEWS_ID, json.optString("id"));
		to_detail.putExtra(NewsDetail.NEWS_TITLE, json.optString("title"));
		to_detail.putExtra(NewsDetail.NEWS_DETAIL, json.optString("detail"));
		to_detail.putExtra(NewsDetail.NEWS_THUMB, json.optString("files"));
		to_detail.putExtra(NewsDetail.NEWS_IMAGE_S, json.optString("nproto_aquare_pad"));
		to_detail.putExtra(NewsDetail.NEWS_IMAGE_SHARE, json.optString("thumb_share"));
		startActivity(to_detail);
	}

	private class NewsAdapter extends ArrayAdapter<JSONObject> {
		private ImageLoader imageLoader = new ImageLoader(getApplicationContext());
		private Typeface tf_bold = Typeface.createFromAsset(getAssets(), AppConfig.font_bold);

		NewsAdapter(Context context) {
			// Resource 0 is never used, as getView inflates its own row layout.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject json = getItem(position);
			View view = getLayoutInflater().inflate(R.layout.adapter_news, parent, false);
			TextView title = (TextView) view.findViewById(R.id.title_news);
			title.setTypeface(tf_bold);
			title.setText(json.optString("title"));
			// The stub shows until the picture arrives; the loader draws it only if the view still
			// maps to this address.
			imageLoader.DisplayImage(json.optString("files"), (ImageView) view.findViewById(R.id.news_image),
					R.drawable.no_image);
			return view;
		}
	}
}
