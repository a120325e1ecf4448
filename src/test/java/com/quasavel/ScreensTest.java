/*
 * Covers the smaller screens one at a time: sign-in to Facebook and Twitter on the settings
 * screen, TeaserDetail showing the extras it is handed, and three web screens that load an address
 * into a WebView. Each test builds its activity from a hand-made intent and reads the result back
 * from views and shadows.
 */
package com.quasavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.api.twitter.TwitterApp;
import com.facebook.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsLogInAndOutOfFacebookAndConnectTwitter() {
		// Clearing the static session first makes the button start with its sign-in label.
		Session.setActiveSession(null);
		Setting_2 settings = Robolectric.buildActivity(Setting_2.class).setup().get();
		Button facebook = (Button) settings.findViewById(R.id.authButton);
		assertEquals("เข้าสู่ระบบ Facebook", facebook.getText().toString());
		// The button toggles: one click opens the session and switches the label to sign out, a
		// second closes it and switches the label back.
		facebook.performClick();
		assertTrue(Session.getActiveSession().getState().isOpened());
		assertEquals("ออกจากระบบ Facebook", facebook.getText().toString());
		facebook.performClick();
		assertTrue(Session.getActiveSession().isClosed());
		assertEquals("เข้าสู่ระบบ Facebook", facebook.getText().toString());

		// Twitter connects at once, shows the user name in a toast and leaves a token that a new
		// TwitterApp finds in the same preferences.
		settings.findViewById(R.id.btn_twitter_auth).performClick();
		assertEquals("Connected to Twitter as No Name", ShadowToast.getTextOfLatestToast());
		assertTrue(new TwitterApp(settings, "", "").hasAccessToken());

		settings.findViewById(R.id.btn_back).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void teaserDetailShowsWhatItIsHanded() throws Exception {
		ApiServer server = Api.start();
		Intent intent = new Intent().putExtra(TeaserDetail.TEASER_TITLE, "ข่าวเช้า").putExtra(TeaserDetail.TEASER_SUBTITLE, "สด")
				.putExtra(TeaserDetail.TEASER_THUMB, server.url() + "img.png").putExtra(TeaserDetail.TEASER_ONAIR, "ทุกวัน 06:00")
				.putExtra(TeaserDetail.TEASER_DETAIL, "<b>เรื่องย่อ</b>");
		// The detail extra is rendered as markup, so the bold tags do not appear in the view's
		// text.
		TeaserDetail teaser = Robolectric.buildActivity(TeaserDetail.class, intent).setup().get();
		assertEquals("ข่าวเช้า", text(teaser, R.id.title_teaser));
		assertEquals("สด", text(teaser, R.id.detail));
		assertEquals("ทุกวัน 06:00", text(teaser, R.id.title_onair));
		assertEquals("เรื่องย่อ", text(teaser, R.id.detail_teaser));
		ImageView image = (ImageView) teaser.findViewById(R.id.teaser_image);
		// The image starts as no_image and is awaited until a picture fetched from the server
		// replaces it.
		Api.waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.no_image);
		server.stop();
	}

	/**
	 * Builds the screen from the intent, checks its title text and returns the last address its
	 * WebView loaded.
	 */
	private static String loaded(Class<? extends Activity> screen, Intent intent, String title) {
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		assertEquals(title, text(activity, R.id.nav_detail_title));
		return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	@Test
	public void webScreensLoadTheirAddress() {
		// WebContent and Schedule_All load the address they are handed unchanged, while
		// YoutubePlayer builds an embed address from the id.
		assertEquals("http://a.example/page",
				loaded(WebContent.class, new Intent().putExtra("title_name", "หน้าเว็บ").putExtra("url", "http://a.example/page"), "หน้าเว็บ"));
		assertEquals("https://www.youtube.com/embed/yt123",
				loaded(YoutubePlayer.class, new Intent().putExtra("youtubeId", "yt123"), "วิดีโอ"));
		assertEquals("http://a.example/all.html",
				loaded(Schedule_All.class, new Intent().putExtra("schedule_all_path", "http://a.example/all.html"), "ผังรายการ"));
	}
}
