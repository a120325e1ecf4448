/*
 * Fills a detail screen from the intent's extras. The title goes to both the navigation bar and
 * the heading, the detail text is rendered as HTML, and the thumbnail is loaded through
 * ImageLoader with a stub until it arrives. The only click listener is the back button, which
 * finishes the screen.
 */
package com.quasavel;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ImageLoader.ImageLoader;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Shows one banner or programme as its caller hands it over.
 */
public class TeaserDetail extends Activity implements View.OnClickListener {

	/**
	 * Extra names callers use to pass a teaser's fields; Home's tests read TEASER_ID, TEASER_TITLE
	 * and TEASER_THUMB from the intent it starts.
	 */
	public static String TEASER_ID = "teaser_id";
	public static String TEASER_TITLE = "teaser_title";
	public static String TEASER_SUBTITLE = "teaser_subtitle";
	public static String TEASER_THUMB = "teaser_thumb";
	public static String TEASER_IMAGE_S = "teaser_image_s";
	public static String TEASER_ONAIR = "teaser_onair";
	public static String TEASER_DETAIL = "teaser_detail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teaser_detail);

		// The caller must supply extras, including TEASER_DETAIL, since the bundle and that string
		// are used as they come.
		Bundle bundle = getIntent().getExtras();
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.title_teaser);
		TextView subtitle = (TextView) findViewById(R.id.detail);
		TextView onair = (TextView) findViewById(R.id.title_onair);
		TextView detail = (TextView) findViewById(R.id.detail_teaser);
		title.setTypeface(Typeface.createFromAsset(getAssets(), AppConfig.font_bold));
		detail.setTypeface(Typeface.createFromAsset(getAssets(), AppConfig.font_normal));

		((TextView) findViewById(R.id.nav_detail_title)).setText(bundle.getString(TEASER_TITLE));
		title.setText(bundle.getString(TEASER_TITLE));
		subtitle.setText(bundle.getString(TEASER_SUBTITLE));
		onair.setText(bundle.getString(TEASER_ONAIR));
		detail.setText(Html.fromHtml(bundle.getString(TEASER_DETAIL)));
		// ImageLoader's bitmap cache is static, so an image already loaded elsewhere in the app
		// shows at once.
		new ImageLoader(getApplicationContext()).DisplayImage(bundle.getString(TEASER_THUMB),
				(ImageView) findViewById(R.id.teaser_image), R.drawable.no_image);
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
