/*
 * Receives the alarm broadcast set by MyFavorites and starts ScheduleAlarmService, passing on the
 * schedule_name extra it carries.
 */
package com.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScheduleAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// run the service that handles the alarm
		Intent serviceIntent = new Intent(context, ScheduleAlarmService.class);
		serviceIntent.putExtra("schedule_name",
				intent.getStringExtra("schedule_name"));
		context.startService(serviceIntent);
	}

}
