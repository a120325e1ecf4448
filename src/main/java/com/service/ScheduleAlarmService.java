package com.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.quasavel.R;

import java.util.Calendar;

/**
 * Started by ScheduleAlarm: notifies the favourite that starts now ("N/A" when the alarm only
 * re-arms), then arms the alarm for the nearest favourite slot ahead; a slot that has passed
 * this week is taken next week.
 */
public class ScheduleAlarmService extends IntentService {

	public ScheduleAlarmService() {
		super("ScheduleAlarmService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String name = intent.getStringExtra("schedule_name");
		// "N/A" means the call only re-arms, so no notification is shown.
		if (name != null && !name.equals("N/A")) {
			// The id is the name's hash, so a repeat of the same name replaces its earlier
			// notification.
			Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(getString(R.string.dialog_noti_header)).setContentText(name)
					.setAutoCancel(true).build();
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(name.hashCode(), notification);
		}

		MyFavorites fav = new MyFavorites(this);
		AppData db_data = new AppData(this);
		long now = Calendar.getInstance().getTimeInMillis();
		ScheduleParser next = null;
		Calendar nextTime = null;
		for (ScheduleParser sc : db_data.selectAll()) {
			// The stored day must parse as an int or the whole run throws.
			Calendar time = fav.setAlarmTime(sc.getScheduleStart(), Integer.parseInt(sc.getScheduleDay()));
			// "<=" sends a slot starting right now to next week as well, so the same slot cannot
			// fire twice.
			if (time.getTimeInMillis() <= now) {
				time.add(Calendar.DATE, 7);
			}
			// Strictly before: on equal times the row met first is kept.
			if (nextTime == null || time.before(nextTime)) {
				next = sc;
				nextTime = time;
			}
		}
		// Runs whether or not a slot was found; an alarm is armed only when a favourite exists.
		db_data.deactivate();
		if (next != null) {
			fav.startScheduleAlarm(next.getScheduleName(), nextTime);
		}
	}
}
