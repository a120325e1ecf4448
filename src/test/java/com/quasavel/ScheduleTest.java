/*
 * Exercises the Schedule screen against a local API server: the week list with day headers and
 * on-air marks, search, reminders saved in AppData with their alarms, teaser details, the full
 * schedule file, sharing and the exit prompt. setUp waits for 21 items, seven day headers and
 * fourteen entries, before any test reads the list. Rows are built straight from schedule.adapter,
 * and alarms are read from the AlarmManager shadow, so the tests see what the screen registered
 * without any alarm firing.
 */
package com.quasavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import apiserver.ApiServer;

import com.facebook.Session;
import com.service.AppData;
import com.service.MyFavorites;
import com.service.ScheduleParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
	private ApiServer server;
	private Schedule schedule;

	@Before
	public void setUp() throws Exception {
		server = Api.start();
		// The active session is static, so a session opened by an earlier test would otherwise
		// change how sharing behaves here.
		Session.setActiveSession(null);
		schedule = Robolectric.buildActivity(Schedule.class).setup().get();
		Api.waitFor(() -> schedule.items.size() == 21);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds the view for a position from the adapter with no recycled view, so each call reflects
	 * the current items.
	 */
	private View row(int position) {
		return schedule.adapter.getView(position, null, schedule.getListView());
	}

	/**
	 * Positions count headers too, so entry(1) is the first slot after the first header; a header
	 * position would fail the cast.
	 */
	private Schedule.EntryItem entry(int position) {
		return (Schedule.EntryItem) schedule.items.get(position);
	}

	@Test
	public void weekStartsTodayWithHeadersTimesAndOnAirRow() {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		List<String> headers = new ArrayList<String>();
		for (Schedule.Item item : schedule.items) {
			if (item.isSection()) {
				headers.add(((Schedule.SectionItem) item).getDayOfweek());
			}
		}
		for (int i = 0; i < 7; i++) {
			// Headers start from today: with today = 6, i from 0 to 6 gives (5 + i) % 7 + 1 = 6,
			// 7, 1, 2, 3, 4, 5, wrapping from Saturday back to Sunday.
			assertEquals(schedule.getDayOfweek((today - 1 + i) % 7 + 1), headers.get(i));
		}
		assertEquals("00:00 - 12:00", entry(1).title);
		assertEquals("12:00 - 23:59", entry(2).title);

		// Only today's slot for the current half of the day is marked on air; today's other slot
		// and the first slot of the next day, at row 4, are not.
		int onAir = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12 ? 1 : 2;
		assertEquals(View.VISIBLE, row(onAir).findViewById(R.id.display_onair).getVisibility());
		assertEquals(View.GONE, row(3 - onAir).findViewById(R.id.display_onair).getVisibility());
		assertEquals(View.GONE, row(4).findViewById(R.id.display_onair).getVisibility());
	}

	@Test
	public void searchFiltersAndClearingReloadsTheWeek() throws Exception {
		EditText edit = (EditText) schedule.findViewById(R.id.edit_search);
		// Whitespace-only input counts as empty: a toast appears and the 21 items stay as they
		// were.
		edit.setText("  ");
		schedule.findViewById(R.id.btn_search).performClick();
		assertEquals("กรุณาใส่ข้อความที่ต้องการ", ShadowToast.getTextOfLatestToast());
		assertEquals(21, schedule.items.size());

		// A search replaces the list with the matches, 14 items here, and entry 1 is the first
		// match.
		edit.setText("ละคร");
		schedule.findViewById(R.id.btn_search).performClick();
		Api.waitFor(() -> schedule.items.size() == 14);
		assertEquals("ละครค่ำ", entry(1).subtitle);

		// Clearing the field alone, with no button press, brings the full week back.
		edit.setText("");
		Api.waitFor(() -> schedule.items.size() == 21);

		// Two searches and a clear in quick succession: the loads run in turn, the week shows once.
		edit.setText("ละคร");
		schedule.findViewById(R.id.btn_search).performClick();
		schedule.findViewById(R.id.btn_search).performClick();
		edit.setText("");
		Api.waitFor(() -> schedule.items.size() == 21);
	}

	/**
	 * Returns the intent held by the PendingIntent of the earliest scheduled alarm, or null when
	 * none is scheduled.
	 */
	private Intent nextAlarm() {
		AlarmManager alarms = (AlarmManager) schedule.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		return alarm == null ? null : shadowOf(alarm.operation).getSavedIntent();
	}

	@Test
	public void clockButtonAddsAndCancelsOneSlot() throws Exception {
		// The first slot's clock adds a reminder: after the toast its icon turns active, and the
		// armed alarm carries N/A as its name.
		View first = row(1).findViewById(R.id.btn_add_schedule);
		first.performClick();
		Api.waitFor(() -> "เพิ่มรายการแจ้งเตือน".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.icon_clock_active, shadowOf(first.getBackground()).getCreatedFromResId());
		assertEquals("N/A", nextAlarm().getStringExtra("schedule_name"));
		row(4).findViewById(R.id.btn_add_schedule).performClick();
		// A second reminder, for row 4, makes two saved slots; fresh AppData instances read back
		// what the screen stored.
		Api.waitFor(() -> new AppData(schedule).getCountItemTotal() == 2);

		// A second press on the first clock cancels only that slot: the row 4 slot stays saved
		// with the day and start of entry 4 and keeps an alarm armed, and cancelling it too leaves
		// none.
		first.performClick();
		assertEquals(R.drawable.icon_clock, shadowOf(first.getBackground()).getCreatedFromResId());
		ArrayList<ScheduleParser> left = new AppData(schedule).selectAll();
		assertEquals(1, left.size());
		assertEquals(entry(4).schedule_day_no, left.get(0).getScheduleDay());
		assertEquals(entry(4).schedule_start, left.get(0).getScheduleStart());
		assertNotNull(nextAlarm());
		row(4).findViewById(R.id.btn_add_schedule).performClick();
		assertNull(nextAlarm());
	}

	@Test
	public void addWithoutTheListDismissesTheDialogAndReArms() throws Exception {
		// With URL_API moved under none/, adding a reminder still closes the dialog, arms an alarm
		// named N/A and shows no toast.
		AppConfig.URL_API = server.url() + "none/";
		row(1).findViewById(R.id.btn_add_schedule).performClick();
		Api.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("N/A", nextAlarm().getStringExtra("schedule_name"));
		assertNull(ShadowToast.getTextOfLatestToast());

		// Calling MyFavorites.addSchedule directly with id 2 must likewise leave no dialog
		// showing.
		new MyFavorites(schedule).addSchedule("2");
		Api.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rowOpensTeaserDetailAndAllScheduleOpensTheFile() throws Exception {
		ListView list = schedule.getListView();
		// Position 0 is a header, so clicking it starts nothing; position 1 opens TeaserDetail
		// with that entry's title and id.
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(schedule).getNextStartedActivity());
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(schedule).getNextStartedActivity();
		assertEquals(TeaserDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("ข่าวเช้า", detail.getStringExtra(TeaserDetail.TEASER_TITLE));
		assertEquals("1", detail.getStringExtra(TeaserDetail.TEASER_ID));

		// The all-schedule button opens Schedule_All with the path to the server's all.html.
		schedule.findViewById(R.id.btn_allschedule).performClick();
		Intent all = shadowOf(schedule).getNextStartedActivity();
		assertEquals(Schedule_All.class.getName(), all.getComponent().getClassName());
		assertEquals(server.url() + "all.html", all.getStringExtra("schedule_all_path"));

		// A week without Sunday takes the file of its earliest day.
		ApiServer partial = Api.start("src/test/resources/api/partial.json");
		final Schedule monday = Robolectric.buildActivity(Schedule.class).setup().get();
		Api.waitFor(() -> monday.items.size() == 2);
		monday.findViewById(R.id.btn_allschedule).performClick();
		assertEquals(partial.url() + "all.html", shadowOf(monday).getNextStartedActivity().getStringExtra("schedule_all_path"));
		partial.stop();
	}

	private void share(int item) {
		// Always shares the entry at row 2; item 0 is Facebook and item 1 is Twitter.
		row(2).findViewById(R.id.btn_share_schedule).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void shareToFacebookAndTwitter() throws Exception {
		// With no open session the Facebook choice opens Setting_2, and once a session is open it
		// posts. The first Twitter share connects and the second posts, which is awaited.
		share(0);
		assertEquals(Setting_2.class.getName(), shadowOf(schedule).getNextStartedActivity().getComponent().getClassName());
		Session.openActiveSession(schedule, true, null);
		share(0);
		assertEquals("Posted to Facebook", ShadowToast.getTextOfLatestToast());

		share(1);
		assertEquals("Connected to Twitter as No Name", ShadowToast.getTextOfLatestToast());
		share(1);
		Api.waitFor(() -> "Posted to Twitter".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void backAsksBeforeExit() {
		// Clearing the recorded dialogs means the check below can only pass on a dialog shown by
		// the back key; onKeyDown must also return true, consuming the key.
		ShadowAlertDialog.reset();
		assertTrue(schedule.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
