/*
 * Part of the stand-in for the app's backend (see StubServer): /app/validate/* — friend requests
 * and requests to join a group. Each request reaches its approvers as a system notice of type "1",
 * whose id is the validate_id that shows and approves it.
 */
package com.dorrivex.NuanTalk.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * handle returns null for unknown actions, and sendvalidate takes the group path when group_id is
 * present. Both send paths refuse a second pending ("0") request from the same user to the same
 * target, then store a new request and notify its approvers: the receiver, or each group member
 * whose type is not "3". showrequire marks the caller's notice read and returns the requester's
 * details. allowrequire sets "2" on refusal; otherwise it befriends or joins, notifies the
 * requester and sets "1".
 */
final class ValidateController {

    static Object handle(String action, Call call) {
        switch (action) {
            case "sendvalidate":
                return call.has("group_id") ? sendGroup(call) : sendFriend(call);
            case "showrequire":
                return showRequire(call);
            case "allowrequire":
                return allowRequire(call);
            default:
                return null;
        }
    }

    private static Store.Request request(Store.User from, Call call) {
        for (Store.Request request : Store.requests) {
            if (request.user_id.equals(from.id) && request.status.equals("0")
                    && (request.group_id != null ? request.group_id.equals(call.get("group_id"))
                    : request.receiver_id.equals(call.get("receiver_id", "friend_id")))) {
                throw new Call.Fail("已发送过验证请求，请等待对方处理");
            }
        }
        Store.Request request = new Store.Request();
        request.id = Store.nextId();
        request.user_id = from.id;
        request.content = call.get("content") == null ? "" : call.get("content");
        request.is_show_oauth = "0".equals(call.get("is_show_oauth")) ? "0" : "1";
        Store.requests.add(request);
        return request;
    }

    static Object sendFriend(Call call) {
        Store.User from = call.user();
        Store.User to = Store.user(call.get("receiver_id", "friend_id"));
        if (from == to) {
            throw new Call.Fail("不能添加自己为好友");
        }
        if (Store.friend(from.id, to.id) != null) {
            throw new Call.Fail("已经是好友");
        }
        Store.Request request = request(from, call);
        request.receiver_id = to.id;
        approverNotice(to.id, request, from, "好友请求");
        return call.done("验证请求已发送");
    }

    private static Object sendGroup(Call call) {
        Store.User from = call.user();
        Store.Group group = Store.group(call.get("group_id"));
        if (Store.member(group, from.id) != null) {
            throw new Call.Fail("已在群中");
        }
        if (group.members.size() >= group.max_num) {
            throw new Call.Fail("群成员已满");
        }
        Store.Request request = request(from, call);
        request.group_id = group.id;
        for (Store.Member member : group.members) {
            if (!member.type.equals("3")) {
                approverNotice(member.user_id, request, from, "申请加入群：" + group.name).group_id = group.id;
            }
        }
        return call.done("验证请求已发送");
    }

    private static Store.SystemNotice approverNotice(String userId, Store.Request request, Store.User from, String title) {
        Store.SystemNotice notice = Store.notify(userId, "1", title, request.content, from.head_portrait);
        notice.request = request;
        notice.require_id = from.id;
        return notice;
    }

    /** The request behind a notice of the calling user. */
    private static Store.SystemNotice notice(Call call) {
        for (Store.SystemNotice notice : Store.systemNotices) {
            if (notice.id.equals(call.get("validate_id")) && notice.request != null && notice.user_id.equals(call.get("user_id"))) {
                return notice;
            }
        }
        throw new Call.Fail("请求不存在");
    }

    private static Object showRequire(Call call) {
        Store.SystemNotice notice = notice(call);
        notice.is_read = "1";
        Store.User from = Store.user(notice.request.user_id);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", notice.request.status);
        map.put("sn", from.sn);
        map.put("nick_name", from.nick_name);
        map.put("create_time", Store.time(notice.request.create_time));
        map.put("content", notice.request.content);
        map.put("sex", from.sex);
        map.put("head_portrait", from.head_portrait);
        map.put("user_id", from.id);
        map.put("group_id", notice.group_id);
        map.put("is_read", notice.is_read);
        return map;
    }

    /** status "2" refuses; any other approves (one caller sends the status it read, "0"). */
    private static Object allowRequire(Call call) {
        Store.Request request = notice(call).request;
        if (!request.status.equals("0")) {
            throw new Call.Fail("该请求已处理");
        }
        if ("2".equals(call.get("status"))) {
            request.status = "2";
            return call.done("已拒绝");
        }
        Store.User from = Store.user(request.user_id);
        if (request.group_id == null) {
            Store.befriend(from.id, request.receiver_id, request.is_show_oauth);
            Store.notify(from.id, "3", "好友请求已通过", Store.user(request.receiver_id).nick_name + " 同意了你的好友请求",
                    Store.user(request.receiver_id).head_portrait);
        } else {
            Store.Group group = Store.group(request.group_id);
            if (Store.member(group, from.id) == null) {
                GroupController.join(group, from, request.is_show_oauth);
            }
            Store.notify(from.id, "3", "加群申请已通过", "你已加入群：" + group.name, group.head_portrait).group_id = group.id;
        }
        request.status = "1";
        return call.done("已同意");
    }
}
