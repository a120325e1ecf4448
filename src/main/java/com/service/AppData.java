/*
 * Stores favorite schedule rows in one SQLite table and handles inserts, deletes, listings and
 * counts against it. The constructor opens the database through the nested helper, which creates
 * the table the first time the database is opened. It also compiles the insert statement once so
 * it can be reused. Each read method runs a query, then either copies each row into a
 * ScheduleParser or takes the row count, and closes its cursor before returning. deactivate closes
 * the connection and drops the reference, so call it only after the last use of the instance.
 */
package com.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

public class AppData {

	private static final String DATABASE_NAME = "data_youchannel.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "sch_favorites";
	private Context context;
	private SQLiteDatabase db;
	/**
	 * Compiled once in the constructor and rebound on each insert. Its five placeholders follow
	 * the column order in INSERT.
	 */
	private SQLiteStatement insertStmt;
	/**
	 * The id column is left out, so SQLite assigns the next row id to each inserted row.
	 */
	private static final String INSERT = "insert into " + TABLE_NAME
			+ "(schedule_id,schedule_name,schedule_day,schedule_start,schedule_end) values (?,?,?,?,?)";
	private static final String SCHEDULE_ID = "schedule_id";
	private static final String SCHEDULE_NAME = "schedule_name";
	private static final String SCHEDULE_DAY = "schedule_day";
	private static final String SCHEDULE_START = "schedule_start";
	private static final String SCHEDULE_END = "schedule_end";

	public AppData(Context context) {
		this.context = context;
		OpenHelper openHelper = new OpenHelper(this.context);
		this.db = openHelper.getWritableDatabase();
		this.insertStmt = this.db.compileStatement(INSERT);
	}

	public long insert(String schedule_id, String schedule_name,
			String schedule_day, String schedule_start, String schedule_end) {
		// Binding replaces the previous call's values before executing, so one statement serves
		// every insert. The result is the new row id, or -1 if the insert fails. bindString
		// rejects a null argument with an IllegalArgumentException instead of storing NULL.
		this.insertStmt.bindString(1, schedule_id);
		this.insertStmt.bindString(2, schedule_name);
		this.insertStmt.bindString(3, schedule_day);
		this.insertStmt.bindString(4, schedule_start);
		this.insertStmt.bindString(5, schedule_end);
		return this.insertStmt.executeInsert();
	}

	public void deleteAll() {
		// A null where clause deletes every row in the table.
		this.db.delete(TABLE_NAME, null, null);
	}

	public void deleteDataItem(String id) {
		// Matches on schedule_id alone, so every day and start time stored under that id is
		// removed.
		this.db.delete(TABLE_NAME, SCHEDULE_ID + "=?", new String[] { id });
	}

	public void deleteDataItem(String id, String day_of_week,
			String schedule_start) {
		this.db.delete(TABLE_NAME, SCHEDULE_ID + "=? and " + SCHEDULE_DAY
				+ "=? and " + SCHEDULE_START + "=?", new String[] { id,
				day_of_week, schedule_start });
	}

	/**
	 * Select All
	 */
	public ArrayList<ScheduleParser> selectAll() {
		ArrayList<ScheduleParser> list = new ArrayList<ScheduleParser>();
		// The sort is on a TEXT column, so it is textual: in descending order "9" comes before
		// "10".
		Cursor cursor = this.db.query(TABLE_NAME, new String[] { SCHEDULE_ID,
				SCHEDULE_NAME, SCHEDULE_DAY, SCHEDULE_START, SCHEDULE_END },
				null, null, null, null, SCHEDULE_ID + " desc");
		if (cursor.moveToFirst()) {
			do {
				ScheduleParser sc = new ScheduleParser();
				sc.setScheduleID(cursor.getString(0));
				sc.setScheduleName(cursor.getString(1));
				sc.setScheduleDay(cursor.getString(2));
				sc.setScheduleStart(cursor.getString(3));
				sc.setScheduleEnd(cursor.getString(4));
				list.add(sc);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return list;
	}

	public ArrayList<ScheduleParser> getScheduleById(String id,
			String schedule_day) {
		ArrayList<ScheduleParser> list = new ArrayList<ScheduleParser>();
		Cursor cursor = this.db.query(TABLE_NAME, new String[] { SCHEDULE_ID,
				SCHEDULE_NAME, SCHEDULE_DAY, SCHEDULE_START, SCHEDULE_END },
				SCHEDULE_ID + "=?", new String[] { String.valueOf(id) }, null,
				null, SCHEDULE_ID + " desc");
		if (cursor.moveToFirst()) {
			do {
				ScheduleParser sc = new ScheduleParser();
				sc.setScheduleID(cursor.getString(0));
				sc.setScheduleName(cursor.getString(1));
				sc.setScheduleDay(cursor.getString(2));
				sc.setScheduleStart(cursor.getString(3));
				sc.setScheduleEnd(cursor.getString(4));
				list.add(sc);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return list;
	}

	public ArrayList<ScheduleParser> getScheduleByDay(String day_of_week) {
		ArrayList<ScheduleParser> list = new ArrayList<ScheduleParser>();
		// Start times sort as text, so "09:00" precedes "10:00", but an unpadded "9:00" would
		// follow it.
		Cursor cursor = this.db.query(TABLE_NAME, new String[] { SCHEDULE_ID,
				SCHEDULE_NAME, SCHEDULE_DAY, SCHEDULE_START, SCHEDULE_END },
				SCHEDULE_DAY + "=?", new String[] { String.valueOf(day_of_week) },
				null, null, SCHEDULE_START + " asc");
		if (cursor.moveToFirst()) {
			do {
				ScheduleParser sc = new ScheduleParser();
				sc.setScheduleID(cursor.getString(0));
				sc.setScheduleName(cursor.getString(1));
				sc.setScheduleDay(cursor.getString(2));
				sc.setScheduleStart(cursor.getString(3));
				sc.setScheduleEnd(cursor.getString(4));
				list.add(sc);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return list;
	}

	public int getCountItemTotal() {
		// Loads all five columns of every row just to read the cursor size. An empty table gives
		// 0.
		Cursor cursor = this.db.query(TABLE_NAME, new String[] { SCHEDULE_ID,
				SCHEDULE_NAME, SCHEDULE_DAY, SCHEDULE_START, SCHEDULE_END },
				null, null, null, null, SCHEDULE_ID + " desc");

		int cursor_count = cursor.getCount();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return cursor_count;
	}

	public int getCountItem(String schedule_id) {
		// Sorting by the primary-key column is allowed even though only schedule_id is selected.
		// The order has no effect on the count.
		Cursor cursor = this.db.query(TABLE_NAME,
				new String[] { SCHEDULE_ID }, SCHEDULE_ID + "=?",
				new String[] { String.valueOf(schedule_id) }, null, null,
				"id asc");

		int cursor_count = cursor.getCount();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return cursor_count;
	}

	public int getCountItem(String id, String schedule_day,
			String schedule_start) {
		// Counts rows that match all three columns exactly. SQL equality on these TEXT columns is
		// case-sensitive by default.
		Cursor cursor = this.db.query(TABLE_NAME,
				new String[] { SCHEDULE_ID }, SCHEDULE_ID + "=? and "
						+ SCHEDULE_DAY + "=? and " + SCHEDULE_START + "=?",
				new String[] { String.valueOf(id), String.valueOf(schedule_day),
						String.valueOf(schedule_start) }, null, null, "id asc");

		int cursor_count = cursor.getCount();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return cursor_count;
	}

	public int getCountItemByDay(String day_of_week) {

		Cursor cursor = this.db.query(TABLE_NAME, new String[] { "id",
				SCHEDULE_ID, SCHEDULE_NAME, SCHEDULE_DAY, SCHEDULE_START,
				SCHEDULE_END }, SCHEDULE_DAY + "=?",
				new String[] { String.valueOf(day_of_week) }, null, null,
				SCHEDULE_START + " asc");

		int cursor_count = cursor.getCount();

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return cursor_count;
	}

	public void deactivate() {
		if ((this.db != null) && (this.db.isOpen())) {
			this.db.close();
		}

		// Clearing the field makes a repeated call harmless, because the null check then skips
		// close.
		this.db = null;
	}

	/**
	 * Passes a null cursor factory and version 1. The platform calls onCreate when the database is
	 * first created and onUpgrade when the stored version is lower than this one.
	 */
	private static class OpenHelper extends SQLiteOpenHelper {
		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// id INTEGER PRIMARY KEY aliases the row id, so it is assigned automatically and is
			// what insert returns. Every other column is TEXT, so times and day numbers compare
			// and sort as strings.
			db.execSQL("CREATE TABLE " + TABLE_NAME
					+ " (id INTEGER PRIMARY KEY, " + SCHEDULE_ID + " TEXT, "
					+ SCHEDULE_NAME + " TEXT, " + SCHEDULE_DAY + " TEXT, "
					+ SCHEDULE_START + " TEXT, " + SCHEDULE_END + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("Example", "Upgrading database, this will drop tables and recreate.");
			// Dropping and recreating the table discards every stored favorite whenever the
			// version is raised.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}

}
