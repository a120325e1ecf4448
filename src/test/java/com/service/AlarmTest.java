/*
 * Tests the reminder chain without the app screens: ScheduleAlarm receives the alarm and starts
 * ScheduleAlarmService, whose handler posts a notification for a named slot and arms the next
 * favourite slot saved in AppData. Slots are inserted relative to the current time, so which slot
 * comes next holds whenever the tests run. Two tests run MyFavorites and the launcher against a
 * local API server to check which saved slots survive a refresh.
 */
package com.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import apiserver.ApiServer;

import com.quasavel.Api;
import com.quasavel.R;
import com.quasavel.YouChannel_launcher;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AppData data = new AppData(app);

	/** A favourite slot the given minutes from now, this week. */
	private String[] slot(String name, int minutes) {
		// The day is read after the minutes are added, so a slot that crosses midnight gets the
		// next day. The returned name, start and day let a test recompute the expected trigger
		// time.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, minutes);
		String day = String.valueOf(at.get(Calendar.DAY_OF_WEEK));
		String start = new SimpleDateFormat("HH:mm:00").format(at.getTime());
		data.insert(name, name, day, start, "23:59:59");
		return new String[] { name, start, day };
	}

	private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void alarm(String name) {
		// Calls the receiver directly, takes the service intent it started from the shadow and
		// runs onHandleIntent on the test thread, so the whole chain has finished before the
		// asserts.
		new ScheduleAlarm().onReceive(app, new Intent().putExtra("schedule_name", name));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ScheduleAlarmService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(ScheduleAlarmService.class, service).create().get().onHandleIntent(service);
	}

	@Test
	public void alarmNotifiesAndArmsTheNextSlotAhead() {
		data.insert("1", "past", "1", "00:00:00", "01:00:00");
		String[] next = slot("ข่าวเช้า", 2);
		slot("later", 3);

		alarm("ข่าวเช้า");
		assertEquals(1, shadowOf(notifications()).size());
		assertEquals(app.getString(R.string.dialog_noti_header),
				shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentTitle());
		assertEquals("ข่าวเช้า", shadowOf(notifications().getActiveNotifications()[0].getNotification()).getContentText());

		// The slot two minutes ahead is the one armed, not the slot three minutes ahead. Its
		// trigger time matches MyFavorites.setAlarmTime for that start and day, compared in whole
		// seconds.
		ShadowAlarmManager.ScheduledAlarm armed = nextAlarm();
		assertEquals("ข่าวเช้า", shadowOf(armed.operation).getSavedIntent().getStringExtra("schedule_name"));
		assertEquals(new MyFavorites(app).setAlarmTime(next[1], Integer.parseInt(next[2])).getTimeInMillis() / 1000,
				armed.triggerAtTime / 1000);
	}

	@Test
	public void slotPassedThisWeekIsArmedNextWeek() {
		Calendar expected = Calendar.getInstance();
		// A slot two minutes in the past is armed seven days on, and the alarm named N/A posts no
		// notification.
		slot("past", -2);
		alarm("N/A");
		assertEquals(0, shadowOf(notifications()).size());
		expected.add(Calendar.MINUTE, -2);
		expected.add(Calendar.DATE, 7);
		assertEquals("past", shadowOf(nextAlarm().operation).getSavedIntent().getStringExtra("schedule_name"));
		// The slot is stored to the minute, so the armed time is up to a minute before expected.
		assertEquals(expected.getTimeInMillis(), nextAlarm().triggerAtTime, 60000.0);
	}

	@Test
	public void noFavouritesArmsNothing() {
		// With no saved slots, nothing is armed.
		alarm("N/A");
		assertNull(nextAlarm());
	}

	@Test
	public void refreshKeepsSlotsPastAnEntryMissingAField() throws Exception {
		// After a refresh against partial.json, where an entry lacks a field, the saved slot with
		// id 2 is still kept.
		ApiServer server = Api.start("src/test/resources/api/partial.json");
		data.insert("2", "ละครค่ำ", "2", "13:00:00", "23:59:59");
		new MyFavorites(app).updateFavSchedule();
		assertEquals(1, data.getCountItemTotal());
		server.stop();
	}

	@Test
	public void launcherDropsSlotsThatLeftTheSchedule() throws Exception {
		ApiServer server = Api.start();
		data.insert("1", "ข่าวเช้า", "2", "00:00:00", "12:00:00");
		data.insert("9", "gone", "2", "05:00:00", "06:00:00");
		// Starting the launcher drops slot 9, which is missing from the served schedule, keeps
		// slot 1, and then arms an alarm named N/A.
		Robolectric.buildActivity(YouChannel_launcher.class).setup();
		Api.waitFor(() -> data.getCountItemTotal() == 1);
		assertEquals("1", data.selectAll().get(0).getScheduleID());
		Api.waitFor(() -> nextAlarm() != null);
		assertEquals("N/A", shadowOf(nextAlarm().operation).getSavedIntent().getStringExtra("schedule_name"));
		server.stop();
	}
}
