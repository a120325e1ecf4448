/*
 * Holds one favourite slot's fields as strings, filled and read through plain getters and setters.
 */
package com.service;

/**
 * One favourite slot as AppData stores it.
 */
public class ScheduleParser {
	private String scheduleID;
	private String scheduleName;
	private String scheduleDay;
	private String scheduleStart;
	private String scheduleEnd;

	public String getScheduleID() {
		return scheduleID;
	}

	public void setScheduleID(String scheduleID) {
		this.scheduleID = scheduleID;
	}

	public String getScheduleName() {
		return scheduleName;
	}

	public void setScheduleName(String scheduleName) {
		this.scheduleName = scheduleName;
	}

	/**
	 * ScheduleAlarmService passes this through Integer.parseInt, so a stored day must be decimal
	 * digits or the service throws NumberFormatException.
	 */
	public String getScheduleDay() {
		return scheduleDay;
	}

	public void setScheduleDay(String scheduleDay) {
		this.scheduleDay = scheduleDay;
	}

	/**
	 * Given to MyFavorites.setAlarmTime with the day to build the slot's next alarm time.
	 */
	public String getScheduleStart() {
		return scheduleStart;
	}

	public void setScheduleStart(String scheduleStart) {
		this.scheduleStart = scheduleStart;
	}

	public String getScheduleEnd() {
		return scheduleEnd;
	}

	public void setScheduleEnd(String scheduleEnd) {
		this.scheduleEnd = scheduleEnd;
	}
}
