/*
 * Part of the stand-in for the app's backend (see StubServer): /app/task/* — each user's tasks:
 * personal ones, two-party ones made from a chat message (a row for each side, sharing the
 * message id and its type: 1 requested, 2 agreed, 3 ended), and those of group notices, which
 * follow the receivers' read and feedback state. Deleting moves a task to the recycle bin.
 */
package com.dorrivex.NuanTalk.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TaskController {

    static Object handle(String action, Call call) {
        switch (action) {
            case "lists":
                return lists(call);
            case "settask":
                return setTask(call);
            case "edittask":
                return editTask(call);
            case "edittaskok":
                return editTaskOk(call);
            case "addtaskok":
                return addTask(call);
            case "getnotetask":
                return noteTasks(call, call.get("sender_id", "user_id"));
            case "getgroupnotetask":
                return noteTasks(call, call.get("user_id"));
            case "setnotetask":
                return setNoteTask(call);
            default:
                return null;
        }
    }

    /** A new task of a user, to be reminded of tomorrow at 12:30 unless told otherwise. */
    static Store.Task newTask(String userId, int category) {
        Store.Task task = new Store.Task();
        task.id = Store.nextId();
        task.user_id = userId;
        task.sender_id = userId;
        task.category = category;
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 12);
        tomorrow.set(Calendar.MINUTE, 30);
        tomorrow.set(Calendar.SECOND, 0);
        task.remind_time = tomorrow.getTimeInMillis();
        Store.tasks.add(task);
        return task;
    }

    static Store.Task task(String id) {
        for (Store.Task task : Store.tasks) {
            if (task.id.equals(id)) {
                return task;
            }
        }
        throw new Call.Fail("任务不存在");
    }

    /** A time as the app sends it: "2016-3-8 9:05", with or without seconds and zero padding. */
    static long parseTime(String text) {
        for (String pattern : new String[]{"yyyy-M-d H:m:s", "yyyy-M-d H:m"}) {
            try {
                return new SimpleDateFormat(pattern).parse(text).getTime();
            } catch (ParseException ignored) {
                // the next pattern
            }
        }
        throw new Call.Fail("时间格式错误");
    }

    private static int flag(String value) {
        return "1".equals(value) ? 1 : 0;
    }

    static Map<String, Object> view(Store.Task task) {
        Store.User sender = Store.user(task.sender_id);
        Store.Group group = null;
        for (Store.Group each : Store.groups) {
            if (each.id.equals(task.group_id)) {
                group = each;
            }
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", task.id);
        map.put("title", task.title);
        map.put("content", task.content);
        map.put("time", Store.time(task.remind_time).substring(0, 16));
        map.put("remind_time", Store.time(task.remind_time));
        map.put("create_time", Store.time(task.create_time));
        map.put("category", task.category);
        map.put("type", task.type);
        map.put("importance_id", task.importance_id);
        map.put("is_voice", task.is_voice);
        map.put("is_shake", task.is_shake);
        map.put("is_image", task.is_image);
        map.put("is_read", task.is_read);
        map.put("time_out", task.remind_time < System.currentTimeMillis() ? 1 : 0);
        map.put("status", task.status);
        map.put("hx_msg_id", task.hx_msg_id);
        map.put("sender_id", task.sender_id);
        map.put("receiver_id", task.receiver_id);
        map.put("head_portrait", sender.head_portrait);
        map.put("name", group != null ? group.name : sender.nick_name);
        map.put("group_id", task.group_id);
        map.put("hx_group_id", group != null ? group.hx_group_id : "");
        List<Object> users = new ArrayList<>();
        int read = 0;
        int confirmed = 0;
        int count = 0;
        if (task.category >= 2 && !task.notice_id.isEmpty()) {
            for (Store.Receiver receiver : GroupNoticeController.notice(task.notice_id).receivers) {
                Store.User user = Store.user(receiver.user_id);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("receiver_id", user.id);
                row.put("name", user.nick_name);
                row.put("receiver_head_portrait", user.head_portrait);
                row.put("is_read", flag(receiver.is_read));
                row.put("type", receiver.is_feedback.equals("0") ? 1 : Integer.parseInt(receiver.is_feedback));
                users.add(row);
                read += flag(receiver.is_read);
                confirmed += receiver.is_feedback.equals("2") ? 1 : 0;
                count++;
            }
        }
        map.put("read_per", String.valueOf(count == 0 ? 0 : read * 100 / count));
        map.put("confirm_per", String.valueOf(count == 0 ? 0 : confirmed * 100 / count));
        map.put("taskUserList", users);
        return map;
    }

    /** The user's tasks in the list asked for (status "1" active, "0" recycle bin), newest first. */
    private static Object lists(Call call) {
        String me = call.user().id;
        String status = "0".equals(call.get("status")) ? "0" : "1";
        List<Object> list = new ArrayList<>();
        for (int i = Store.tasks.size() - 1; i >= 0; i--) {
            Store.Task task = Store.tasks.get(i);
            if (task.user_id.equals(me) && task.status.equals(status)) {
                list.add(view(task));
            }
        }
        return list;
    }

    private static Object setTask(Call call) {
        String me = call.user().id;
        String status = call.need("status", "状态为空").equals("0") ? "0" : "1";
        List<String> ids = call.ids("ids");
        if (ids.isEmpty()) {
            throw new Call.Fail("请选择任务");
        }
        for (String id : ids) {
            Store.Task task = task(id);
            if (task.user_id.equals(me)) {
                task.status = status;
            }
        }
        return call.done(status.equals("0") ? "已移到回收站" : "已恢复");
    }

    /** One task; its owner reading it marks it read. Others see it when it is shared with them. */
    private static Object editTask(Call call) {
        Store.Task task = task(call.get("task_id"));
        if (task.user_id.equals(call.get("user_id"))) {
            task.is_read = "1";
        }
        return view(task);
    }

    /** Sets the fields the call holds. */
    private static void apply(Store.Task task, Call call) {
        if (call.has("title")) {
            task.title = call.get("title");
        }
        if (call.has("content")) {
            task.content = call.get("content");
        }
        if (call.has("remind_time")) {
            task.remind_time = parseTime(call.get("remind_time"));
        }
        if (call.has("importance_id")) {
            task.importance_id = Integer.parseInt(call.get("importance_id"));
        }
        if (call.has("is_voice")) {
            task.is_voice = flag(call.get("is_voice"));
        }
        if (call.has("is_shake")) {
            task.is_shake = flag(call.get("is_shake"));
        }
        if (call.has("is_image")) {
            task.is_image = flag(call.get("is_image"));
        }
    }

    /** A type change of a two-party task reaches both sides' rows. */
    private static Object editTaskOk(Call call) {
        Store.Task task = task(call.get("task_id"));
        if (call.has("user_id") && !task.user_id.equals(call.get("user_id"))) {
            throw new Call.Fail("无权修改该任务");
        }
        apply(task, call);
        if (call.has("type")) {
            int type = Integer.parseInt(call.get("type"));
            for (Store.Task each : Store.tasks) {
                if (each == task || task.category == 1 && each.category == 1 && each.hx_msg_id.equals(task.hx_msg_id)) {
                    each.type = type;
                }
            }
        }
        return call.done("修改成功");
    }

    /** Category 1 (sender_id and receiver_id) makes a row for each side; any other one task of user_id. */
    private static Object addTask(Call call) {
        String category = call.get("category");
        String content = call.need("content", "请输入任务内容");
        Map<String, Object> map = new LinkedHashMap<>();
        if (category.equals("1")) {
            Store.User sender = Store.user(call.get("sender_id"));
            Store.User receiver = Store.user(call.get("receiver_id"));
            Store.Task mine = newTask(sender.id, 1);
            Store.Task theirs = newTask(receiver.id, 1);
            for (Store.Task task : new Store.Task[]{mine, theirs}) {
                apply(task, call);
                task.content = content;
                task.type = 1;
                task.sender_id = sender.id;
                task.receiver_id = receiver.id;
                task.hx_msg_id = call.get("hx_msg_id") == null ? "" : call.get("hx_msg_id");
            }
            theirs.is_read = "0";
            map.put("receiver_task_id", theirs.id);
            map.put("user_task_id", mine.id);
        } else {
            Store.Task task = newTask(call.user().id, Integer.parseInt(category));
            apply(task, call);
            task.hx_msg_id = call.get("hx_msg_id") == null ? "" : call.get("hx_msg_id");
            map.put("receiver_task_id", "");
            map.put("user_task_id", task.id);
        }
        call.message = "添加任务成功";
        return map;
    }

    /** The user's tasks made from these chat messages. */
    private static Object noteTasks(Call call, String userId) {
        List<String> messages = call.ids("hx_msg_ids");
        List<Object> list = new ArrayList<>();
        for (Store.Task task : Store.tasks) {
            if (!task.hx_msg_id.isEmpty() && messages.contains(task.hx_msg_id) && (userId == null || task.user_id.equals(userId))) {
                list.add(view(task));
            }
        }
        return list;
    }

    /** Sets the importance (and type) of the user's task of a message, making a personal one if there is none. */
    private static Object setNoteTask(Call call) {
        String message = call.need("hx_msg_id", "消息为空");
        boolean found = false;
        for (Store.Task task : Store.tasks) {
            if (task.hx_msg_id.equals(message) && (!call.has("user_id") || task.user_id.equals(call.get("user_id")))) {
                apply(task, call);
                found = true;
            }
        }
        if (!found) {
            Store.Task task = newTask(call.user().id, 0);
            apply(task, call);
            task.hx_msg_id = message;
        }
        return call.done("设置成功");
    }
}
