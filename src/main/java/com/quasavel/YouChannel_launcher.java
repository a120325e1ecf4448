package com.quasavel;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.service.MyFavorites;

/**
 * The app's start: tabs for Home, News and Schedule, and a Live entry that opens LiveFullscreen
 * as its own activity.
 */
public class YouChannel_launcher extends TabActivity {

	/**
	 * Holds the latest launcher created, for setScreenRotate; null until onCreate runs.
	 */
	private static YouChannel_launcher launcher;
	private TabHost mTabHost;
	private int lastTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		launcher = this;

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this.getLocalActivityManager());

		mTabHost.addTab(newTab(R.string.menu_home).setContent(new Intent(this, Home.class)));
		mTabHost.addTab(newTab(R.string.menu_news).setContent(new Intent(this, News.class)));
		mTabHost.addTab(newTab(R.string.menu_schedule).setContent(new Intent(this, Schedule.class)));
		// Live's content is an empty view that never stays selected, since the change listener
		// moves back at once.
		mTabHost.addTab(newTab(R.string.menu_live).setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return new View(YouChannel_launcher.this);
			}
		}));
		// Live is not a tab: LiveFullscreen finishes itself on portrait, so it runs on its own.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				if (tabId.equals(getString(R.string.menu_live))) {
					// Going back first means the launcher never rests on Live; LauncherTest
					// expects tab 0 afterwards.
					mTabHost.setCurrentTab(lastTab);
					startActivity(new Intent(YouChannel_launcher.this, LiveFullscreen.class));
				} else {
					// Only non-Live tabs are remembered, so the restore always lands on a real
					// tab.
					lastTab = mTabHost.getCurrentTab();
				}
			}
		});

		// drops favourite slots that left the schedule and re-arms the alarm
		final Context context = this;
		// Runs on its own thread so onCreate does not wait for it.
		new Thread(new Runnable() {
			public void run() {
				new MyFavorites(context).updateFavSchedule();
			}
		}).start();
	}

	private TabHost.TabSpec newTab(int label) {
		View tabview = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.tabs_bg_news, null);
		((TextView) tabview.findViewById(R.id.tabsText)).setText(label);
		// The tag is the label text; the Live check and LauncherTest's lookups match on it.
		return mTabHost.newTabSpec(getString(label)).setIndicator(tabview);
	}

	/** Turns the launcher back to portrait when the live player leaves fullscreen. */
	public static void setScreenRotate() {
		// Does nothing before any launcher has been created.
		if (launcher != null) {
			launcher.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
