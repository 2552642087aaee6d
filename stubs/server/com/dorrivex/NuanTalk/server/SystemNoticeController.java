/*
 * Part of the stand-in for the app's backend (see StubServer): /app/systemnotice/* — each user's
 * system notices: requests to approve (type "1"), copies of group notices ("2") and system
 * messages ("3"). Reading one marks it read.
 */
package com.dorrivex.NuanTalk.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SystemNoticeController {

    static Object handle(String action, Call call) {
        switch (action) {
            case "lists":
                return lists(call);
            case "systemnotedetail":
                return systemNoteDetail(call);
            case "groupnotedetail":
                return groupNoteDetail(call);
            default:
                return null;
        }
    }

    /** The user's notices, newest first, a page at a time. */
    private static Object lists(Call call) {
        String me = call.user().id;
        List<Object> list = new ArrayList<>();
        for (int i = Store.systemNotices.size() - 1; i >= 0; i--) {
            Store.SystemNotice notice = Store.systemNotices.get(i);
            if (notice.user_id.equals(me)) {
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("id", notice.id);
                map.put("type", notice.type);
                map.put("status", notice.request != null ? notice.request.status : "-1");
                map.put("require_id", notice.require_id);
                map.put("group_id", notice.group_id);
                map.put("title", notice.title);
                map.put("content", notice.content);
                map.put("head_portrait", notice.head_portrait);
                map.put("is_read", notice.is_read);
                map.put("create_time", Store.time(notice.create_time));
                list.add(map);
            }
        }
        return call.page(list);
    }

    /** A notice of the calling user, now read. */
    private static Store.SystemNotice read(Call call) {
        for (Store.SystemNotice notice : Store.systemNotices) {
            if (notice.id.equals(call.get("id")) && notice.user_id.equals(call.get("user_id"))) {
                notice.is_read = "1";
                return notice;
            }
        }
        throw new Call.Fail("通知不存在");
    }

    private static Object systemNoteDetail(Call call) {
        Store.SystemNotice notice = read(call);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", notice.id);
        map.put("title", notice.title);
        map.put("content", notice.content);
        map.put("create_time", Store.time(notice.create_time));
        map.put("is_read", notice.is_read);
        return map;
    }

    /** A copy of a group notice, with its group. */
    private static Object groupNoteDetail(Call call) {
        Store.SystemNotice notice = read(call);
        Store.Group group = Store.group(notice.group_id);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", notice.id);
        map.put("head_portrait", group.head_portrait);
        map.put("sn", group.sn);
        map.put("name", group.name);
        map.put("title", notice.title);
        map.put("content", notice.content);
        map.put("create_time", Store.time(notice.create_time));
        map.put("is_read", notice.is_read);
        return map;
    }
}
