/*
 * Part of the stand-in for the app's backend (see StubServer): /app/home/* — the users and groups
 * behind chat account names, and the summary at the top of the home tab.
 */
package com.dorrivex.NuanTalk.server;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class HomeController {

    static Object handle(String action, Call call) {
        switch (action) {
            case "getchatuserorgrouplist":
                return chatUserOrGroupList(call);
            case "indexios":
                return index(call);
            default:
                return null;
        }
    }

    /** hx_accounts mixes users' chat accounts and chat group ids; each is matched without case. */
    private static Object chatUserOrGroupList(Call call) {
        String me = call.user().id;
        List<Object> users = new ArrayList<>();
        List<Object> groups = new ArrayList<>();
        Set<String> accounts = new LinkedHashSet<>();
        for (String account : call.ids("hx_accounts")) {
            accounts.add(account.toLowerCase());
        }
        for (String account : accounts) {
            for (Store.User user : Store.users) {
                if (user.hx_account.equalsIgnoreCase(account)) {
                    Store.Friend row = Store.friend(me, user.id);
                    Store.Friend back = Store.friend(user.id, me);
                    Map<String, Object> map = Store.person(user, me, back == null ? "0" : back.is_show_oauth);
                    map.put("name", row == null ? "" : row.name);
                    users.add(map);
                }
            }
            for (Store.Group group : Store.groups) {
                if (group.hx_group_id.equalsIgnoreCase(account)) {
                    Map<String, Object> map = new LinkedHashMap<>();
                    map.put("group_id", group.id);
                    map.put("id", group.id);
                    map.put("hx_group_id", group.hx_group_id);
                    map.put("name", group.name);
                    map.put("head_portrait", group.head_portrait);
                    groups.add(map);
                }
            }
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("friendList", users);
        map.put("groupList", groups);
        return map;
    }

    private static Map<String, Object> row(String id, String title, String content, long time, int unread) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", id);
        map.put("title", title);
        map.put("content", content);
        map.put("create_time", String.valueOf(time / 1000));
        map.put("unread_num", unread);
        return map;
    }

    /**
     * latestTask: the user's newest active task, with the count of unread ones (absent when he has
     * none). latestNoticeOrSms: a row of type 1 for the newest group notice received and one of
     * type 2 for the newest system notice, each with its unread count, and one of type 3 for the
     * newest mass SMS he logged, when there are any.
     */
    private static Object index(Call call) {
        String me = call.user().id;
        Map<String, Object> map = new LinkedHashMap<>();
        Store.Task task = null;
        int unread = 0;
        for (Store.Task each : Store.tasks) {
            if (each.user_id.equals(me) && each.status.equals("1")) {
                task = each;
                unread += each.is_read.equals("0") ? 1 : 0;
            }
        }
        if (task != null) {
            map.put("latestTask", row(task.id, task.title, task.content, task.create_time, unread));
        }
        List<Object> rows = new ArrayList<>();
        Store.Notice notice = null;
        unread = 0;
        for (Store.Notice each : Store.notices) {
            for (Store.Receiver receiver : each.receivers) {
                if (receiver.user_id.equals(me)) {
                    notice = each;
                    unread += receiver.is_read.equals("0") ? 1 : 0;
                }
            }
        }
        if (notice != null) {
            Map<String, Object> row = row(notice.id, notice.title, notice.content, notice.create_time, unread);
            row.put("is_active", notice.is_active);
            row.put("type", 1);
            rows.add(row);
        }
        Store.SystemNotice system = null;
        unread = 0;
        for (Store.SystemNotice each : Store.systemNotices) {
            if (each.user_id.equals(me)) {
                system = each;
                unread += each.is_read.equals("0") ? 1 : 0;
            }
        }
        if (system != null) {
            Map<String, Object> row = row(system.id, system.title, system.content, system.create_time, unread);
            row.put("type", 2);
            rows.add(row);
        }
        Map<String, String> sms = null;
        for (Map<String, String> each : Store.smsLog) {
            if (each.get("user_id").equals(me)) {
                sms = each;
            }
        }
        if (sms != null) {
            Map<String, Object> row = row(String.valueOf(Store.smsLog.indexOf(sms)), "", sms.get("sender_phone"),
                    Timestamp.valueOf(sms.get("create_time")).getTime(), 0);
            row.put("type", 3);
            rows.add(row);
        }
        map.put("latestNoticeOrSms", rows);
        return map;
    }
}
