/*
 * Drives Home against the API test server loaded with four banners. It covers the gallery, its
 * dots and caption, what a tap on each banner opens, Facebook and Twitter sharing from the fourth
 * banner's dialog, the exit dialog on back, and the toast shown without a network. Each test
 * starts from a fresh server and a Home that has finished loading.
 */
package com.quasavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apiserver.ApiServer;

import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private ApiServer server;
	private Home home;

	@Before
	public void setUp() throws Exception {
		server = Api.start();
		// Clears any Facebook session left by another test so sharing starts logged out.
		Session.setActiveSession(null);
		home = Robolectric.buildActivity(Home.class).setup().get();
		// Home loads its banners on another thread, so the test waits until all four from the data
		// file are in.
		Api.waitFor(() -> home.adapter.getCount() == 4);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void select(int position) {
		// Calls the gallery's selection listener directly, with the same value as position and id.
		home.g.getOnItemSelectedListener().onItemSelected(home.g, null, position, position);
	}

	private int dot(int position) {
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.image_count);
		// Returns the drawable resource the dot at that position was created from, to tell
		// selected from unselected.
		return shadowOf(((ImageView) dots.getChildAt(position)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void bannersFillGalleryWithDotsAndCaption() {
		assertEquals(View.VISIBLE, home.g.getVisibility());
		assertEquals(4, ((LinearLayout) home.findViewById(R.id.image_count)).getChildCount());
		assertEquals(R.drawable.pageview_selected, dot(0));

		select(2);
		assertEquals("เว็บไซต์ช่อง", ((TextView) home.findViewById(R.id.gallery_title)).getText().toString());
		assertEquals(R.drawable.pageview_selected, dot(2));
		assertEquals(R.drawable.pageview_unselected, dot(0));
		View icon = home.findViewById(R.id.icon_type);
		// Banner 2 carries the link icon, banner 0 the more icon, and banner 1 hides the icon.
		assertEquals(R.drawable.icon_home_link, shadowOf(icon.getBackground()).getCreatedFromResId());

		select(0);
		assertEquals("เรื่องย่อ ตอนแรก", ((TextView) home.findViewById(R.id.gallery_detail)).getText().toString());
		assertEquals(R.drawable.icon_home_more, shadowOf(icon.getBackground()).getCreatedFromResId());
		select(1);
		assertEquals(View.GONE, icon.getVisibility());
	}

	private Intent tap(int position) {
		home.g.performItemClick(null, position, position);
		// Null when the tap started no activity.
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void bannerTapOpensItsLinkType() {
		Intent detail = tap(0);
		assertEquals(TeaserDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("t1", detail.getStringExtra(TeaserDetail.TEASER_ID));
		assertEquals("ละครใหม่", detail.getStringExtra(TeaserDetail.TEASER_TITLE));
		assertEquals(server.url() + "img.png", detail.getStringExtra(TeaserDetail.TEASER_THUMB));

		assertEquals("yt123", tap(1).getStringExtra("youtubeId"));

		Intent web = tap(2);
		assertEquals(WebContent.class.getName(), web.getComponent().getClassName());
		assertEquals(server.url() + "page.html", web.getStringExtra("url"));
		assertEquals("เว็บไซต์ช่อง", web.getStringExtra("title_name"));

		// The fourth banner opens no screen but a dialog with three share items.
		assertEquals(null, tap(3));
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, share.getListView().getAdapter().getCount());
	}

	private void share(int item) {
		home.g.performItemClick(null, 3, 3);
		// Item 0 is Facebook and item 1 Twitter, as the tests below use them.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void facebookShareNeedsAnOpenSession() {
		share(0);
		// Without an open session, the share sends the user to Setting_2 to log in.
		assertEquals(Setting_2.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		Session.openActiveSession(home, true, null);
		share(0);
		assertEquals("Posted to Facebook", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twitterShareConnectsThenPostsTheImage() throws Exception {
		share(1);
		// The first Twitter share only connects; the test user has no name, so the toast shows No
		// Name.
		assertEquals("Connected to Twitter as No Name", ShadowToast.getTextOfLatestToast());

		share(1);
		// Posting runs off the UI thread, so the toast is awaited.
		Api.waitFor(() -> "Posted to Twitter".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void backAsksBeforeExit() throws Exception {
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Back is consumed and only shows the exit dialog; Home finishes after its positive
		// button.
		assertTrue(!home.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Api.waitFor(home::isFinishing);
	}

	@Test
	public void resumeWithoutNetworkTellsTheUser() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(Home.class).setup();
		// The toast is the one AppConfig.checkConnection shows when there is no active network.
		assertEquals("ไม่สามารถเชื่อมต่ออินเทอร์เน็ตได้", ShadowToast.getTextOfLatestToast());
	}
}
