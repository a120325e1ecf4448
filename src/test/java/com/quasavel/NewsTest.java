/*
 * Checks the news screens against a local API server started for each test: the category tabs of
 * News, the item list in NewsCategory and the NewsDetail screen with its photos and sharing. setUp
 * clears the active Facebook session so every test begins signed out, and tearDown stops the
 * server. Contents that arrive from the server are checked through Api.waitFor conditions rather
 * than asserted at once.
 */
package com.quasavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import apiserver.ApiServer;

import com.facebook.Session;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = Api.start();
		// The active session lives in a static field, so a session opened in one test would
		// otherwise carry over to the next.
		Session.setActiveSession(null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void categoryTabsListTheirNewsAndOpenDetail() throws Exception {
		News news = Robolectric.buildActivity(News.class).setup().get();
		TabHost tabs = (TabHost) news.findViewById(android.R.id.tabhost);
		Set<Integer> modes = new HashSet<Integer>();
		// Every tab tag must open NewsCategory, and the NewsMode extras go into a set: if two tabs
		// asked for the same mode, the set would hold fewer than 5.
		for (String tag : new String[] { "การเมือง", "ธุรกิจ", "กีฬา", "บันเทิง", "ต่างประเทศ" }) {
			Intent tab = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
			assertEquals(NewsCategory.class.getName(), tab.getComponent().getClassName());
			modes.add(tab.getIntExtra("NewsMode", 0));
		}
		assertEquals(5, modes.size());

		// The first tab's intent is reused to build the category screen itself, which ends up with
		// two items from the server.
		Intent politics = shadowOf(shadowOf(tabs).getSpecByTag("การเมือง")).getContentAsIntent();
		final NewsCategory category = Robolectric.buildActivity(NewsCategory.class, politics).setup().get();
		Api.waitFor(() -> category.getListAdapter().getCount() == 2);
		// The row is built straight from the adapter for position 1, the second item, to read its
		// title.
		View row = category.getListAdapter().getView(1, null, category.getListView());
		assertEquals("ประชุมสภา", ((TextView) row.findViewById(R.id.title_news)).getText().toString());

		// Clicking the first row starts NewsDetail with the item's id, title, detail markup and
		// three image extras, each pointing at the server's img.png.
		category.getListView().performItemClick(null, 0, 0);
		Intent detail = shadowOf(category).getNextStartedActivity();
		assertEquals(NewsDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("n1", detail.getStringExtra(NewsDetail.NEWS_ID));
		assertEquals("ข่าวการเมือง", detail.getStringExtra(NewsDetail.NEWS_TITLE));
		assertEquals("<p>รายละเอียด</p>", detail.getStringExtra(NewsDetail.NEWS_DETAIL));
		for (String key : new String[] { NewsDetail.NEWS_THUMB, NewsDetail.NEWS_IMAGE_S, NewsDetail.NEWS_IMAGE_SHARE }) {
			assertEquals(server.url() + "img.png", detail.getStringExtra(key));
		}
	}

	/**
	 * Builds a NewsDetail from hand-made extras and returns only once its detail layout has become
	 * visible.
	 */
	private NewsDetail openDetail(String id) throws Exception {
		Intent intent = new Intent().putExtra(NewsDetail.NEWS_ID, id).putExtra(NewsDetail.NEWS_TITLE, "ข่าวการเมือง")
				.putExtra(NewsDetail.NEWS_DETAIL, "รายละเอียด").putExtra(NewsDetail.NEWS_IMAGE_S, server.url() + "img.png")
				.putExtra(NewsDetail.NEWS_IMAGE_SHARE, server.url() + "img.png");
		final NewsDetail detail = Robolectric.buildActivity(NewsDetail.class, intent).setup().get();
		Api.waitFor(() -> detail.findViewById(R.id.layout_news_detail).getVisibility() == View.VISIBLE);
		return detail;
	}

	@Test
	public void detailShowsItemAndPhotosAndBackCloses() throws Exception {
		NewsDetail detail = openDetail("n1");
		assertEquals("ข่าวการเมือง", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertEquals("12/12/2026", ((TextView) detail.findViewById(R.id.news_date)).getText().toString());
		assertEquals("รายละเอียด", ((TextView) detail.findViewById(R.id.detail)).getText().toString().trim());
		// The adapter behind g holds two items, and image_count holds two children as well.
		assertEquals(2, detail.g.getAdapter().getCount());
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.image_count)).getChildCount());

		detail.findViewById(R.id.btn_back).performClick();
		assertTrue(detail.isFinishing());

		// For an id the server does not know, the detail view ends up empty even though a detail
		// extra was passed in.
		NewsDetail missing = openDetail("unknown");
		assertEquals("", ((TextView) missing.findViewById(R.id.detail)).getText().toString());
	}

	/**
	 * Opens the share dialog and picks an entry; the expected toasts show that 0 is Facebook and 1
	 * is Twitter.
	 */
	private void share(NewsDetail detail, int item) {
		detail.findViewById(R.id.btn_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void detailSharesToFacebookAndTwitter() throws Exception {
		// With no session open, choosing Facebook sends the user to Setting_2 and finishes this
		// screen.
		NewsDetail closed = openDetail("n1");
		share(closed, 0);
		assertEquals(Setting_2.class.getName(), shadowOf(closed).getNextStartedActivity().getComponent().getClassName());
		assertTrue(closed.isFinishing());

		NewsDetail detail = openDetail("n1");
		// Once a session is opened, the same choice posts and shows a toast. The first Twitter
		// share only connects the account; the second posts, and that toast is awaited.
		Session.openActiveSession(detail, true, null);
		share(detail, 0);
		assertEquals("Posted to Facebook", ShadowToast.getTextOfLatestToast());

		share(detail, 1);
		assertEquals("Connected to Twitter as No Name", ShadowToast.getTextOfLatestToast());
		share(detail, 1);
		Api.waitFor(() -> "Posted to Twitter".equals(ShadowToast.getTextOfLatestToast()));
	}
}
