/*
 * Part of the stand-in for the app's backend (see StubServer): /app/search/* — finding users and
 * groups to add (as their privacy settings allow), and the user's own tasks and group notices.
 */
package com.dorrivex.NuanTalk.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SearchController {

    static Object handle(String action, Call call) {
        switch (action) {
            case "searchuserorgroup":
                return searchUserOrGroup(call);
            case "searchall":
                return searchAll(call);
            default:
                return null;
        }
    }

    /**
     * Users by number (if they allow it), phone (if they allow it) or nickname; groups by number or
     * name. is_friend is "1" for friends and oneself, who can't be added.
     */
    private static Object searchUserOrGroup(Call call) {
        Store.User me = call.user();
        String text = call.need("param", "请输入搜索内容");
        List<Object> users = new ArrayList<>();
        for (Store.User user : Store.users) {
            if (user.sn.equals(text) && user.search_for_id.equals("1") || user.phone_number.equals(text)
                    && user.search_for_phone.equals("1") || user.nick_name.contains(text)) {
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("id", user.id);
                map.put("sn", user.sn);
                map.put("hx_account", user.hx_account);
                map.put("head_portrait", user.head_portrait);
                map.put("nick_name", user.nick_name);
                map.put("phone_number", user.is_show_oauth.equals("1") || user == me ? user.phone_number : "");
                map.put("sex", user.sex);
                map.put("address", user.address);
                map.put("add_validate", user.add_validate);
                map.put("is_friend", user == me || Store.friend(me.id, user.id) != null ? "1" : "0");
                users.add(map);
            }
        }
        List<Object> groups = new ArrayList<>();
        for (Store.Group group : Store.groups) {
            if (group.sn.equals(text) || group.name.contains(text)) {
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("id", group.id);
                map.put("sn", group.sn);
                map.put("name", group.name);
                map.put("exist_num", String.valueOf(group.members.size()));
                map.put("max_num", String.valueOf(group.max_num));
                map.put("head_portrait", group.head_portrait);
                map.put("hx_group_id", group.hx_group_id);
                map.put("is_validate", group.is_validate);
                map.put("is_join_group", Store.member(group, me.id) != null ? "1" : "0");
                groups.add(map);
            }
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("userData", users);
        map.put("groupData", groups);
        return map;
    }

    /** The user's active tasks and received group notices whose title or content holds the text. */
    private static Object searchAll(Call call) {
        String me = call.user().id;
        String text = call.need("param", "请输入搜索内容");
        List<Object> tasks = new ArrayList<>();
        for (Store.Task task : Store.tasks) {
            if (task.user_id.equals(me) && task.status.equals("1") && (task.title.contains(text) || task.content.contains(text))) {
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("id", task.id);
                map.put("title", task.title);
                map.put("content", task.content);
                map.put("time", Store.time(task.remind_time).substring(0, 16));
                map.put("importance_id", task.importance_id);
                map.put("category", String.valueOf(task.category));
                tasks.add(map);
            }
        }
        List<Object> notices = new ArrayList<>();
        for (Store.Notice notice : Store.notices) {
            for (Store.Receiver receiver : notice.receivers) {
                if (receiver.user_id.equals(me) && (notice.title.contains(text) || notice.content.contains(text))) {
                    Map<String, Object> map = new LinkedHashMap<>();
                    map.put("id", notice.id);
                    map.put("title", notice.title);
                    map.put("content", notice.content);
                    map.put("time", Store.time(notice.create_time).substring(0, 16));
                    map.put("head_portrait", Store.group(notice.group_id).head_portrait);
                    notices.add(map);
                }
            }
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("taskData", tasks);
        map.put("noticeData", notices);
        return map;
    }
}
