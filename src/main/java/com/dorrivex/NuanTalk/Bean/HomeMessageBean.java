/*
 * Holds the home-screen summary: the latest task and a list of recent notices or SMS messages that
 * reuse the task fields.
 */
package com.dorrivex.NuanTalk.Bean;

import com.dorrivex.NuanTalk.Helper.StringHelper;

import java.util.ArrayList;

public class HomeMessageBean {
    public LatestTask latestTask;
    public ArrayList<LatestNotice> latestNoticeOrSms;

    public static class LatestTask {
        public String create_time;
        public String title;
        public String content;
        public String id;
        public int unread_num;

        public boolean hasUnread() {
            return unread_num > 0;
        }

        public String getCreateTime() {
            String time;
            try {
                // create_time is taken as epoch seconds; for example "1700000000" becomes
                // 1,700,000,000,000 ms before it is formatted.
                long ms = Long.parseLong(create_time) * 1000;
                time = StringHelper.formatTimeToWeek(ms);
            } catch (NumberFormatException e) {
                // Values that are not numeric, including null, are returned as they are.
                time = create_time;
            }
            return time;
        }
    }

    public static class LatestNotice extends LatestTask {
        public String is_active;
        public int type;
    }
}
