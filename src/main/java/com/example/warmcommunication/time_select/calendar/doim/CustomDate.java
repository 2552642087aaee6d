/*
 * A serializable year, month and day for the calendar, built from numbers, from a Calendar or from
 * the current day.
 */
package com.example.warmcommunication.time_select.calendar.doim;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 日历中的一天，month 从 1 开始
 */
public class CustomDate implements Serializable {

	public int year;
	public int month;
	public int day;

	public CustomDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/** 今天 */
	public CustomDate() {
		this(Calendar.getInstance());
	}

	public CustomDate(Calendar calendar) {
		// Calendar months start at 0, so 1 is added and January becomes 1.
		this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
	}

	public boolean isSameDay(CustomDate date) {
		// A null date never matches, so callers can pass an unset selection.
		return date != null && year == date.year && month == date.month && day == date.day;
	}
}
