/*
 * Keeps the user's favorite schedules in AppData and keeps one AlarmManager alarm aimed at
 * ScheduleAlarm in step with them. Adding fetches the schedule list from ServicesAPI on a worker
 * thread and inserts the matching entries. It then posts to a Handler that dismisses the progress
 * dialog and re-arms the alarm five seconds ahead. Cancelling deletes rows and re-arms only while
 * rows remain. Arming and cancelling all build the same broadcast PendingIntent with request code
 * 0, so each start replaces the previous alarm and stopScheduleAlarm cancels whichever one is
 * pending.
 */
package com.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavorites {
	private Context context;
	/**
	 * Opened once in the constructor and shared by all methods, including the worker threads that
	 * addSchedule starts.
	 */
	private AppData db_data;
	private static final String TAG = "MyFavorites";

	public MyFavorites(Context context) {
		this.context = context;
		db_data = new AppData(context);
	}

	public void addSchedule(final String schedule_id) {
		// Does nothing if any row already has this id, so repeated taps do not fetch again.
		// Otherwise every list entry whose id matches, ignoring case, is inserted, one row per day
		// and start time.
		if (db_data.getCountItem(schedule_id) <= 0) {
			// The alarm is stopped before the fetch and re-armed only from the handler, so no
			// alarm is pending while the thread runs.
			stopScheduleAlarm();
			Log.d(TAG, "reset/restart services");
			final ProgressDialog dialog = ProgressDialog.show(context, "",
					"Loading...", true);
			// new Handler() binds to the calling thread's Looper, so addSchedule must run on a
			// thread that has one, normally the UI thread that also shows the dialog.
			// handleMessage then runs on that thread.
			final Handler dhandler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					dialog.dismiss();
					if (msg.what == 0)
						Toast.makeText(context, "เพิ่มรายการแจ้งเตือน", Toast.LENGTH_LONG)
								.show();
					// Re-arms the alarm five seconds from now whatever the outcome.
					getFavSchedule();
				}
			};

			new Thread(new Runnable() {
				public void run() {
					// 1 stands for a parse failure or an empty list.
					int what = 1;
					try {
						// JSONArray throws JSONException if the returned text is not a JSON array,
						// which leaves what at 1.
						JSONArray jsonArr = new JSONArray(
								ServicesAPI.getScheduleList());
						if (jsonArr.length() > 0) {
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject json = jsonArr.getJSONObject(i);
								// optString yields "" for a missing key, so an entry without an id
								// never matches a non-empty schedule_id.
								String _id = json.optString("id");
								String _name = json.optString("name");
								String _day_no = json.optString("day_no");
								String _start = json.optString("start");
								String _end = json.optString("end");

								if (_id.equalsIgnoreCase(schedule_id)) {
									Log.e("TAG", "id : " + _id);
									Log.e("TAG", "name : " + _name);
									Log.e("TAG", "day_no : " + _day_no);
									Log.e("TAG", "start : " + _start);
									Log.e("TAG", "end : " + _end);
									Log.e("TAG", "-------------END LIST----------");

									db_data.insert(_id, _name, _day_no, _start,
											_end);
								}

							}
							// 0 only for a non-empty list; after an empty list or a
							// JSONException the handler still dismisses the dialog and re-arms
							// the alarm, with no toast.
							what = 0;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					dhandler.sendEmptyMessage(what);

				}
			}).start();
		}
	}

	public void addSchedule(final String schedule_id,
			final String schedule_day, final String schedule_start) {
		// Only the entry with this id, day and start is stored, so one schedule can be a favorite
		// on some of its days and not on others.
		if (db_data.getCountItem(schedule_id, schedule_day, schedule_start) <= 0) {
			stopScheduleAlarm();
			Log.d(TAG, "reset/restart services");
			final ProgressDialog dialog = ProgressDialog.show(context, "",
					"Loading...", true);
			final Handler dhandler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					dialog.dismiss();
					if (msg.what == 0)
						Toast.makeText(context, "เพิ่มรายการแจ้งเตือน", Toast.LENGTH_LONG)
								.show();
					getFavSchedule();
				}
			};

			new Thread(new Runnable() {
				public void run() {
					int what = 1;
					try {
						JSONArray jsonArr = new JSONArray(
								ServicesAPI.getScheduleList());
						if (jsonArr.length() > 0) {
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject json = jsonArr.getJSONObject(i);
								String _id = json.optString("id");
								String _name = json.optString("name");
								String _day_no = json.optString("day_no");
								String _start = json.optString("start");
								String _end = json.optString("end");

								// Example: schedule_id "12", day "2", start "10:00" inserts only
								// entries with those three values. An entry with "12", "3",
								// "10:00" is skipped.
								if (_id.equalsIgnoreCase(schedule_id)
										&& _day_no.equalsIgnoreCase(schedule_day)
										&& _start.equalsIgnoreCase(schedule_start)) {
									Log.e("TAG", "id : " + _id);
									Log.e("TAG", "name : " + _name);
									Log.e("TAG", "day_no : " + _day_no);
									Log.e("TAG", "start : " + _start);
									Log.e("TAG", "end : " + _end);
									Log.e("TAG", "-------------END LIST----------");

									db_data.insert(_id, _name, _day_no, _start,
											_end);
								}

							}
							what = 0;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					dhandler.sendEmptyMessage(what);

				}
			}).start();
		}
	}

	public boolean isFavoriteSchedule(String schedule_id) {
		// True when at least one row has this id, on any day.
		int count = db_data.getCountItem(schedule_id);
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isFavoriteSchedule(String schedule_id, String schedule_day,
			String schedule_start) {
		int count = db_data.getCountItem(schedule_id, schedule_day,
				schedule_start);
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void updateFavSchedule() {
		// With no rows there is nothing to reconcile, and the alarm is left as it is.
		if (db_data.getCountItemTotal() > 0) {
			stopScheduleAlarm();
			try {
				ArrayList<ScheduleParser> list = db_data.selectAll();
				// Calls ServicesAPI.getScheduleList on the calling thread. On a JSONException
				// nothing is deleted, but getFavSchedule still re-arms.
				JSONArray jsonArr = new JSONArray(ServicesAPI.getScheduleList());
				for (int i = 0; i < list.size(); i++) {
					ScheduleParser sc = list.get(i);
					// A stored row survives only if the current list still has an entry with its
					// id, day and start. For example, a row whose start moved from "10:00" to
					// "10:30" is deleted.
					if (!isSchedule(jsonArr, sc.getScheduleID(),
							sc.getScheduleDay(), sc.getScheduleStart())) {
						db_data.deleteDataItem(sc.getScheduleID(),
								sc.getScheduleDay(), sc.getScheduleStart());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Re-arms even when every row was just deleted.
			getFavSchedule();
		} else {
			Log.e("TAG", "DATA NOT FOUND");
		}

	}

	/**
	 * Returns true on the first entry matching id, day_no and start, ignoring case; a missing
	 * field reads as "", and only an entry that is no object ends the scan with false.
	 */
	private boolean isSchedule(JSONArray jsonArr, String schedule_id,
			String schedule_day, String schedule_start) {
		try {
			if (jsonArr.length() > 0) {
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject json = jsonArr.getJSONObject(i);
					String _id = json.optString("id");
					String _name = json.optString("name");
					String _day_no = json.optString("day_no");
					String _start = json.optString("start");
					String _end = json.optString("end");

					if (_id.equalsIgnoreCase(schedule_id)
							&& _day_no.equalsIgnoreCase(schedule_day)
							&& _start.equalsIgnoreCase(schedule_start)) {
						Log.e("TAG", "id : " + _id);
						return true;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void getFavSchedule() {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Five seconds from now. The "N/A" name is what ScheduleAlarm passes on to the service.
		calendar.add(Calendar.SECOND, 5);
		startScheduleAlarm("N/A", calendar);

	}

	public void cancelSchedule(String schedule_id) {
		// Removes every row for the id on all days. The alarm is re-armed one minute ahead only if
		// other rows remain; otherwise it stays cancelled.
		stopScheduleAlarm();
		db_data.deleteDataItem(schedule_id);
		Log.e("TAG", "sc_id : " + schedule_id);
		Log.e("TAG", "-----------Total data: " + db_data.getCountItemTotal()
				+ "---------");
		if (db_data.getCountItemTotal() > 0)
			startScheduleAlarm("N/A", waitTime());
	}

	public void cancelSchedule(String schedule_id, String schedule_day,
			String schedule_start) {
		// Removes a single day and start for the id and keeps its other rows. The re-arm rule is
		// the same as in the one-argument form.
		stopScheduleAlarm();
		db_data.deleteDataItem(schedule_id, schedule_day, schedule_start);
		Log.e("TAG", "sc_id : " + schedule_id);
		Log.e("TAG", "sc_day : " + schedule_day);
		Log.e("TAG", "start - end : " + schedule_start);
		Log.e("TAG", "-----------Total data: " + db_data.getCountItemTotal()
				+ "---------");
		if (db_data.getCountItemTotal() > 0)
			startScheduleAlarm("N/A", waitTime());
	}

	public static String getCurrentTime() {
		// Uses the 24-hour clock in the default time zone, for example 14:05:09.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		return sdf.format(new Date());
	}

	/**
	 * @param schedule_day
	 *            : 1=Sunday,2=Monday,3=Tuesday,4=Wednesday,5=Thursday,6=Friday
	 *            ,7=Saturday
	 **/
	public void startScheduleAlarm(String schedule_name,
			String schedule_start, String schedule_day) {
		Intent intent = new Intent(context, ScheduleAlarm.class);
		intent.putExtra("schedule_name", schedule_name);
		// Extras do not count when intents are matched, so with request code 0 and
		// FLAG_CANCEL_CURRENT this replaces any alarm set by the other overload. It is also the
		// alarm that stopScheduleAlarm cancels.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device. schedule_day must parse as an integer and schedule_start
		// as H:M, or a NumberFormatException propagates.
		alarmManager.set(AlarmManager.RTC, setAlarmTime(schedule_start,
				Integer.parseInt(schedule_day)).getTimeInMillis(),
				pendingIntent);
		Log.e(TAG, "service start");
	}

	public void startScheduleAlarm(String schedule_name, Calendar calendar) {
		Intent intent = new Intent(context, ScheduleAlarm.class);
		intent.putExtra("schedule_name", schedule_name);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(),
				pendingIntent);
		Log.e(TAG, "service start");
	}

	public void stopScheduleAlarm() {
		Intent myIntent = new Intent(context, ScheduleAlarm.class);
		myIntent.putExtra("alarm", "");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Cancels the pending alarm, if there is one. FLAG_CANCEL_CURRENT above has already
		// cancelled the matching PendingIntent itself.
		alarmManager.cancel(pendingIntent);
		Log.e(TAG, "service stop");
	}

	/*
	 * schedule time in a format HH:MM (e.g. 10:05)
	 * 
	 * dayNumber 1=Sunday,2=Monday,3=Tuesday,4=Wednesday,5=Thursday,6=Friday,7
	 * =Saturday
	 */
	public Calendar setAlarmTime(String alarmTime, int day_no) {
		// get time parts
		String[] timePieces = alarmTime.split(":");

		// prepare the alarm time
		Calendar newAlarmTime = Calendar.getInstance();
		// Moves within the current calendar week, so the result can be earlier than now. For
		// example, on a Wednesday, day 2 gives the Monday just past.
		newAlarmTime.set(Calendar.DAY_OF_WEEK, day_no);
		// Only the first two pieces are read, so "10:05:30" keeps hour 10 and minute 5. A string
		// without ':' throws ArrayIndexOutOfBoundsException.
		newAlarmTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timePieces[0]));
		newAlarmTime.set(Calendar.MINUTE, Integer.parseInt(timePieces[1]));
		newAlarmTime.set(Calendar.SECOND, 0);

		return newAlarmTime;
	}

	private Calendar waitTime() {
		// One minute from now, used after a cancel when favorites remain.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.MINUTE, 1);
		Log.e(TAG, "waitTime");
		return calendar;
	}
}
