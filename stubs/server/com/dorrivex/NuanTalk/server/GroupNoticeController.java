/*
 * Part of the stand-in for the app's backend (see StubServer): the group notice actions of
 * /app/group/* (GroupController hands them on). An owner or manager sends a notice to chosen
 * members; each receiver has its own read, feedback and importance state and the task the notice
 * becomes for him; the sender gets a task that follows the receivers.
 */
package com.dorrivex.NuanTalk.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GroupNoticeController {

    static Object handle(String action, Call call) {
        switch (action) {
            case "groupnotice":
                return groupHeader(call);
            case "groupsendnotice":
                return send(call);
            case "groupnoticelist":
                return list(call);
            case "groupnoticedetial":
                return detail(call);
            case "groupnoticeseting":
                return setting(call);
            default:
                return null;
        }
    }

    static Store.Notice notice(String id) {
        for (Store.Notice notice : Store.notices) {
            if (notice.id.equals(id)) {
                return notice;
            }
        }
        throw new Call.Fail("通知不存在");
    }

    /** The calling user's row of a notice. */
    private static Store.Receiver receiver(Store.Notice notice, Call call) {
        for (Store.Receiver receiver : notice.receivers) {
            if (receiver.user_id.equals(call.get("user_id"))) {
                return receiver;
            }
        }
        throw new Call.Fail("通知不存在");
    }

    private static Object groupHeader(Call call) {
        Store.Group group = Store.group(call.get("id"));
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("head_portrait", group.head_portrait);
        map.put("sn", group.sn);
        map.put("name", group.name);
        map.put("exist_num", String.valueOf(group.members.size()));
        return map;
    }

    private static Object send(Call call) {
        Store.Group group = Store.group(call.get("id"));
        Store.User sender = Store.user(call.get("sender_id"));
        Store.Member member = Store.member(group, sender.id);
        if (member == null || member.type.equals("3")) {
            throw new Call.Fail("只有群主和管理员可以发送群通知");
        }
        Store.Notice notice = new Store.Notice();
        notice.content = call.need("content", "请输入通知内容");
        if (notice.content.length() > 300) {
            throw new Call.Fail("通知内容不能超过300字");
        }
        notice.title = call.get("title") == null ? "" : call.get("title");
        notice.is_active = "1".equals(call.get("is_active")) ? "1" : "0";
        for (String id : call.ids("receiver_ids")) {
            if (!id.equals(sender.id) && Store.member(group, id) != null) {
                Store.Receiver receiver = new Store.Receiver();
                receiver.user_id = id;
                receiver.is_feedback = notice.is_active;
                notice.receivers.add(receiver);
            }
        }
        if (notice.receivers.isEmpty()) {
            throw new Call.Fail("请选择通知对象");
        }
        notice.id = Store.nextId();
        notice.group_id = group.id;
        notice.sender_id = sender.id;
        Store.notices.add(notice);
        Store.Task task = TaskController.newTask(sender.id, notice.is_active.equals("1") ? 4 : 3);
        task.title = notice.title;
        task.content = notice.content;
        task.group_id = group.id;
        task.notice_id = notice.id;
        notice.task_id = task.id;
        for (Store.Receiver receiver : notice.receivers) {
            Store.SystemNotice copy = Store.notify(receiver.user_id, "2",
                    notice.title.isEmpty() ? "群通知" : notice.title, notice.content, group.head_portrait);
            copy.notice = notice;
            copy.group_id = group.id;
        }
        return call.done("发送成功");
    }

    /** The notices the user received, newest first, a page at a time. */
    private static Object list(Call call) {
        String me = call.user().id;
        List<Object> list = new ArrayList<>();
        for (int i = Store.notices.size() - 1; i >= 0; i--) {
            Store.Notice notice = Store.notices.get(i);
            for (Store.Receiver receiver : notice.receivers) {
                if (receiver.user_id.equals(me)) {
                    Map<String, Object> map = new LinkedHashMap<>();
                    map.put("id", notice.id);
                    map.put("title", notice.title);
                    map.put("content", notice.content);
                    map.put("create_time", Store.time(notice.create_time));
                    map.put("head_portrait", Store.group(notice.group_id).head_portrait);
                    map.put("is_read", receiver.is_read);
                    map.put("is_active", notice.is_active);
                    list.add(map);
                }
            }
        }
        return call.page(list);
    }

    /** One notice as its receiver sees it; reading it marks it read. */
    private static Object detail(Call call) {
        Store.Notice notice = notice(call.get("id"));
        Store.Receiver receiver = receiver(notice, call);
        receiver.is_read = "1";
        Store.Group group = Store.group(notice.group_id);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", notice.id);
        map.put("title", notice.title);
        map.put("content", notice.content);
        map.put("create_time", Store.time(notice.create_time));
        map.put("sender_id", notice.sender_id);
        map.put("notice_task_id", receiver.notice_task_id);
        map.put("is_active", notice.is_active);
        map.put("is_feedback", receiver.is_feedback);
        map.put("is_read", receiver.is_read);
        // the level of the task the notice became, which the task screens may have changed since
        map.put("importance_id", receiver.notice_task_id.equals("0") ? receiver.importance_id
                : String.valueOf(TaskController.task(receiver.notice_task_id).importance_id));
        map.put("name", group.name);
        map.put("sn", group.sn);
        map.put("group_head_portrait", group.head_portrait);
        map.put("user_head_portrait", Store.user(notice.sender_id).head_portrait);
        map.put("user_name", Store.user(notice.sender_id).nick_name);
        return map;
    }

    /**
     * A receiver answers a notice that asks feedback (is_feedback "2" done, "3" refused), or gives
     * it an importance, which makes it a task of his own the first time (with title, content and
     * remind_time when sent) and sets that task's importance later.
     */
    private static Object setting(Call call) {
        Store.Notice notice = notice(call.get("id"));
        Store.Receiver receiver = receiver(notice, call);
        if (call.has("is_feedback")) {
            String feedback = call.get("is_feedback");
            if (!notice.is_active.equals("1") || !feedback.equals("2") && !feedback.equals("3")) {
                throw new Call.Fail("该通知无需反馈");
            }
            receiver.is_feedback = feedback;
        }
        if (call.has("importance_id")) {
            receiver.importance_id = call.get("importance_id");
            Store.Task task;
            if (receiver.notice_task_id.equals("0")) {
                task = TaskController.newTask(receiver.user_id, 0);
                task.title = call.get("title") == null ? notice.title : call.get("title");
                task.content = call.get("content") == null ? notice.content : call.get("content");
                task.group_id = notice.group_id;
                task.notice_id = notice.id;
                receiver.notice_task_id = task.id;
            } else {
                task = TaskController.task(receiver.notice_task_id);
            }
            task.importance_id = Integer.parseInt(receiver.importance_id);
            if (call.has("remind_time")) {
                task.remind_time = TaskController.parseTime(call.get("remind_time"));
            }
        }
        return call.done("设置成功");
    }
}
