/*
 * Shows a web page under a title bar. onCreate passes the intent's "title_name" and "url" to
 * showPage, which subclasses override to supply their own title and address.
 */
package com.quasavel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * A banner's web page, under its title. YoutubePlayer and Schedule_All show their pages here too.
 */
public class WebContent extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_content);
		// showPage looks up views, so it must follow setContentView.
		showPage(getIntent().getStringExtra("title_name"), getIntent().getStringExtra("url"));
	}

	void showPage(String title, String url) {
		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.nav_detail_title)).setText(title);
		WebView web_view = (WebView) findViewById(R.id.web_view);
		web_view.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links open inside this WebView instead of being handed to a
		// browser.
		web_view.setWebViewClient(new WebViewClient());
		web_view.loadUrl(url);
	}

	public void onClick(View v) {
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
