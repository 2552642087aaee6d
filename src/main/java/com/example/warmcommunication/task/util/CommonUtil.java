/*
 * Date checks on text dates in the "yyyy-M-d" form and on times in milliseconds, all measured
 * against the device's current time and default time zone. A private helper parses the text and
 * returns null for bad input, and the callers turn that null into false or an empty string.
 */
package com.example.warmcommunication.task.util;

import com.example.warmcommunication.time_select.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期判断，日期均为 "yyyy-M-d" 格式
 */
public class CommonUtil {

	/** 是否为今天 */
	public static boolean setFormatTodayDateTime(String date) {
		return isDaysFromToday(date, 0);
	}

	/** 是否为明天 */
	public static boolean setFormatTomorrowDateTime(String date) {
		return isDaysFromToday(date, 1);
	}

	/** 是否在本周内（周一为一周的第一天） */
	public static boolean isThisWeek(long time) {
		Calendar monday = Calendar.getInstance();
		// 距本周一的天数：周一为 0，周日为 6
		monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		monday.set(Calendar.HOUR_OF_DAY, 0);
		monday.set(Calendar.MINUTE, 0);
		monday.set(Calendar.SECOND, 0);
		monday.set(Calendar.MILLISECOND, 0);
		Calendar nextMonday = (Calendar) monday.clone();
		nextMonday.add(Calendar.DAY_OF_MONTH, 7);
		// The range is half-open, so midnight of next Monday already falls outside it.
		return time >= monday.getTimeInMillis() && time < nextMonday.getTimeInMillis();
	}

	/** 星期几，如 "周三" */
	public static String dayForWeek(String date) {
		Calendar calendar = parse(date);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, and subtracting 1 gives the index into the
		// Sunday-first weekName.
		return calendar == null ? "" : DateUtil.weekName[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * Compares year and day of year, not milliseconds, so any time of the target day matches;
	 * adding a day rolls over the year, so 31 December plus 1 is 1 January.
	 */
	private static boolean isDaysFromToday(String date, int days) {
		Calendar calendar = parse(date);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		return calendar != null && calendar.get(Calendar.YEAR) == day.get(Calendar.YEAR)
				&& calendar.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
	}

	private static Calendar parse(String date) {
		try {
			Calendar calendar = Calendar.getInstance();
			// The one-letter pattern also accepts zero-padded parts such as 2016-01-08.
			calendar.setTime(new SimpleDateFormat("yyyy-M-d").parse(date));
			return calendar;
		} catch (ParseException e) {
			return null;
		}
	}
}
