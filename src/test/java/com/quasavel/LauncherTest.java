/*
 * Checks that the launcher's first three tabs host Home, News and Schedule. It also checks that
 * choosing Live starts LiveFullscreen while the current tab goes back to Home, and that
 * setScreenRotate turns the launcher to portrait.
 */
package com.quasavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TabHost;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		// Points the app's API address at the test server before the launcher starts its
		// favourites update thread.
		server = Api.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void opensTabsAndLiveRunsOnItsOwn() {
		YouChannel_launcher launcher = Robolectric.buildActivity(YouChannel_launcher.class).setup().get();
		TabHost tabs = (TabHost) launcher.findViewById(android.R.id.tabhost);
		assertEquals(Home.class.getName(), shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
		// Tabs are tagged with their label strings, so lookups use the shown text.
		assertEquals(News.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("ข่าว")).getContentAsIntent().getComponent().getClassName());
		assertEquals(Schedule.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("ผังรายการ")).getContentAsIntent().getComponent().getClassName());

		tabs.setCurrentTabByTag("ดูสด");
		Intent live = shadowOf(launcher).getNextStartedActivity();
		assertEquals(LiveFullscreen.class.getName(), live.getComponent().getClassName());
		// The tab listener goes back to lastTab, which is still 0 because no other tab was chosen
		// first.
		assertEquals(0, tabs.getCurrentTab());

		// Works through the static launcher reference that onCreate stored.
		YouChannel_launcher.setScreenRotate();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, launcher.getRequestedOrientation());
	}
}
