package com.quasavel;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;
import android.widget.TextView;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the API replacement on a data file (-Ddata=, the test data by default),
 * the launcher, then Home as its first tab starts it; prints the banner titles Home shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// -Ddata picks another data file.
		ApiServer server = Api.start(System.getProperty("data", "src/test/resources/api/data.json"));
		YouChannel_launcher launcher = Robolectric.buildActivity(YouChannel_launcher.class).setup().get();
		TabHost tabs = (TabHost) launcher.findViewById(android.R.id.tabhost);
		// Tab contents are not run here, so Home is built from the first tab's intent.
		final Home home = Robolectric
				.buildActivity(Home.class, shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent()).setup()
				.get();
		Api.waitFor(() -> home.adapter.getCount() > 0);
		System.out.println("App started with " + home.adapter.getCount() + " banners:");
		for (int i = 0; i < home.adapter.getCount(); i++) {
			// Calls the selection listener directly for each banner so gallery_title shows each
			// title in turn.
			home.g.getOnItemSelectedListener().onItemSelected(home.g, null, i, i);
			System.out.println("  " + ((TextView) home.findViewById(R.id.gallery_title)).getText());
		}
		// Stopped at the end so the port is freed.
		server.stop();
	}
}
