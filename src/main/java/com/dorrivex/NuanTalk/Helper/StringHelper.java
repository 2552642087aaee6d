/*
 * Static text helpers: a phone number check, an MD5 hex digest, joining strings with a separator,
 * and turning a Calendar or a timestamp into display text. formatDay tries relative day labels
 * first, then the weekday names of the current week, and only then a numeric date, using
 * isSameDate to compare calendar days.
 */
package com.dorrivex.NuanTalk.Helper;

import android.text.TextUtils;

import com.easemob.util.DateUtils;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StringHelper {
    /**
     * 判断手机号是否正确
     */
    public static boolean checkPhoneNumber(String phoneNumber) {
        // Whole-string match, so the number must be exactly 11 digits starting with 1; null or
        // empty gives false.
        return TextUtils.isEmpty(phoneNumber) ? false : phoneNumber.matches("1\\d{10}");
    }

    /**
     * String MD5
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            // A null input throws inside the try, so it returns null just as a missing algorithm
            // would.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte aHash : hash) {
            // Pads single hex digits, e.g. byte 0x0A gives "0a" and not "a", so the 16 digest
            // bytes always give 32 characters.
            if ((aHash & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString((aHash & 0xFF)));
        }
        return hex.toString();
    }

    public static String formatTimeToWeek(long timestamp) {
        return DateUtils.getTimestampString(new Date(timestamp));
    }

    /**
     * @param split      指定分隔符
     */
    public static String joins(String[] messageIds, String split) {
        if (messageIds == null || messageIds.length == 0) return "";
        if (split == null) split = "";
        StringBuilder builder = new StringBuilder();
        for (String messageId : messageIds) {
            // Each element is prefixed with the separator and the leading one is cut off
            // afterwards: ["a","b"] with "," builds ",a,b" and returns "a,b".
            builder.append(split).append(messageId);
        }
        return builder.substring(split.length());
    }

    public static String formatDay(Calendar calendar) {
        String date = null;
        // Checks run in order today, yesterday, tomorrow, this week, then the numeric date; the
        // first match wins, so today's date never gets a weekday name.
        if (TextUtils.isEmpty(date)) {
            Calendar nowCalendar = Calendar.getInstance();
            if (isSameDate(calendar, nowCalendar)) date = "今天";
        }
        if (TextUtils.isEmpty(date)) {
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.add(Calendar.DAY_OF_MONTH, -1);
            if (isSameDate(calendar, nowCalendar)) date = "昨天";
        }

        if (TextUtils.isEmpty(date)) {
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.add(Calendar.DAY_OF_MONTH, 1);
            if (isSameDate(calendar, nowCalendar)) date = "明天";
        }

        if (TextUtils.isEmpty(date)) {
            Calendar nowCalendar = Calendar.getInstance();
            int week = nowCalendar.get(Calendar.DAY_OF_WEEK);
            String[] weekKey = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
            // DAY_OF_WEEK is 1 for Sunday, so stepping back that many days and then forward one
            // lands on this week's Sunday; on a Wednesday (4) the loop checks Sunday through
            // Saturday, with i indexing weekKey.
            nowCalendar.add(Calendar.DAY_OF_MONTH, -week);
            for (int i = 0; i < 7; i++) {
                nowCalendar.add(Calendar.DAY_OF_MONTH, 1);
                if (isSameDate(calendar, nowCalendar)) {
                    date = weekKey[i];
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(date)) {
            int year = calendar.get(Calendar.YEAR);
            // Calendar months are 0-based, so January (0) prints as 01.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            date = String.format("%4d/%02d/%02d", year, month, day);
        }

        return date;
    }

    private static boolean isSameDate(Calendar calendar, Calendar nowCalendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        int nowYear = nowCalendar.get(Calendar.YEAR);
        int nowMonth = nowCalendar.get(Calendar.MONTH);
        int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);

        // Compares day fields in each calendar's own time zone; the time of day is ignored.
        return year == nowYear && month == nowMonth && day == nowDay;
    }

    public static String formatDate(Calendar calendar) {
        // Uses the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getTimeInMillis());
    }
}
