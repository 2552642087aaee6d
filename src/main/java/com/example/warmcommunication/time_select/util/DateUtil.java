/*
 * Sunday-first weekday names, and today's weekday number from the device calendar.
 */
package com.example.warmcommunication.time_select.util;

import java.util.Calendar;

public class DateUtil {

	/** 以周日开头，下标为 Calendar.DAY_OF_WEEK - 1 */
	public static String[] weekName = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/** 今天是星期几：1 为周日 … 7 为周六 */
	public static int getWeekDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}
}
