/*
 * Part of the stand-in for the app's backend (see StubServer): /app/group/* — groups, their owner
 * ("1"), managers ("2") and members ("3"), each member's settings, and joining and leaving. Only
 * the owner and managers manage. The group notice actions of the same path are in
 * GroupNoticeController.
 */
package com.dorrivex.NuanTalk.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GroupController {

    static Object handle(String action, Call call) {
        switch (action) {
            case "lists":
                return lists(call);
            case "creategroup":
                return createGroup(call);
            case "groupinfo":
                return groupInfo(call);
            case "editgroupname":
                return editGroupName(call);
            case "updategroupimg":
                return updateGroupImg(call);
            case "setgrouptrouble":
                return setGroupTrouble(call);
            case "exitgroup":
                return exitGroup(call);
            case "getgroupuserlist":
                return userList(call);
            case "invitefriend":
                return inviteFriend(call);
            case "removegrouuser":
                return removeUsers(call);
            case "setmanager":
                return changeType(call, "3", "2", "设置成功");
            case "changemanager":
                return changeType(call, "2", "3", "移除成功");
            case "joingroup":
                return joinGroup(call);
            default:
                return GroupNoticeController.handle(action, call);
        }
    }

    /** The group of a call: sent as group_id by some callers, as id by others. */
    static Store.Group group(Call call) {
        return Store.group(call.get("group_id", "id"));
    }

    /** The calling user's membership. */
    static Store.Member member(Store.Group group, Call call) {
        Store.Member member = Store.member(group, call.user().id);
        if (member == null) {
            throw new Call.Fail("你不是该群成员");
        }
        return member;
    }

    /** The caller when he is the owner or a manager; null when the call names no user. */
    private static Store.Member manager(Store.Group group, Call call) {
        if (!call.has("user_id")) {
            return null;
        }
        Store.Member member = member(group, call);
        if (member.type.equals("3")) {
            throw new Call.Fail("只有群主和管理员可以操作");
        }
        return member;
    }

    static void join(Store.Group group, Store.User user, String showPhone) {
        if (group.members.size() >= group.max_num) {
            throw new Call.Fail("群成员已满");
        }
        Store.Member member = new Store.Member();
        member.user_id = user.id;
        member.type = "3";
        member.is_show_oauth = showPhone;
        group.members.add(member);
        ChatGroups.add(group.hx_group_id, user.hx_account);
    }

    private static void leave(Store.Group group, Store.Member member) {
        group.members.remove(member);
        ChatGroups.remove(group.hx_group_id, Store.user(member.user_id).hx_account);
    }

    private static Object lists(Call call) {
        String me = call.user().id;
        List<Object> created = new ArrayList<>();
        List<Object> joined = new ArrayList<>();
        for (Store.Group group : Store.groups) {
            Store.Member member = Store.member(group, me);
            if (member != null) {
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("group_id", group.id);
                map.put("id", group.id);
                map.put("sn", group.sn);
                map.put("hx_group_id", group.hx_group_id);
                map.put("name", group.name);
                map.put("head_portrait", group.head_portrait);
                map.put("is_manager", member.type.equals("3") ? "0" : "1");
                (member.type.equals("1") ? created : joined).add(map);
            }
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("createGroup", created);
        map.put("joinGroup", joined);
        return map;
    }

    private static String groupName(Call call, String field) {
        String name = call.need(field, "请输入群名称");
        if (name.length() > 16) {
            throw new Call.Fail("群名称不能超过16个字");
        }
        return name;
    }

    private static Object createGroup(Call call) {
        Store.User owner = call.user();
        Store.Group group = new Store.Group();
        group.name = groupName(call, "group_name");
        group.id = Store.nextId();
        group.sn = String.valueOf(90000 + Integer.parseInt(group.id));
        group.user_id = owner.id;
        group.is_validate = "0".equals(call.get("is_validate")) ? "0" : "1";
        group.is_show_oauth = "0".equals(call.get("is_show_oauth")) ? "0" : "1";
        if (call.has("max_num")) {
            group.max_num = Integer.parseInt(call.get("max_num"));
        }
        group.hx_group_id = ChatGroups.create(group.name, owner.hx_account);
        Store.Member member = new Store.Member();
        member.user_id = owner.id;
        member.type = "1";
        member.is_show_oauth = group.is_show_oauth;
        group.members.add(member);
        Store.groups.add(group);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", group.id);
        map.put("hx_group_id", group.hx_group_id);
        call.message = "创建成功";
        return map;
    }

    /** A member as the caller sees him. */
    private static Map<String, Object> memberView(Store.Member member, String viewerId) {
        Map<String, Object> map = Store.person(Store.user(member.user_id), viewerId, member.is_show_oauth);
        map.put("name", member.name);
        map.put("is_manager", member.type.equals("3") ? 0 : 1);
        map.put("is_trouble", Integer.parseInt(member.is_trouble));
        return map;
    }

    private static Object groupInfo(Call call) {
        Store.Group group = group(call);
        Store.Member me = member(group, call);
        List<Object> members = new ArrayList<>();
        List<Object> managers = new ArrayList<>();
        for (Store.Member member : group.members) {
            members.add(memberView(member, me.user_id));
            if (member.type.equals("1")) {
                managers.add(0, memberView(member, me.user_id));
            } else if (member.type.equals("2")) {
                managers.add(memberView(member, me.user_id));
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", group.id);
        info.put("user_id", group.user_id);
        info.put("name", group.name);
        info.put("sn", group.sn);
        info.put("hx_group_id", group.hx_group_id);
        info.put("head_portrait", group.head_portrait);
        info.put("is_validate", group.is_validate);
        info.put("max_num", String.valueOf(group.max_num));
        info.put("user_count", String.valueOf(members.size()));
        info.put("manager_count", String.valueOf(managers.size()));
        Map<String, Object> current = new LinkedHashMap<>();
        current.put("name", me.name);
        current.put("nick_name", call.user().nick_name);
        current.put("type", me.type);
        current.put("is_trouble", me.is_trouble);
        current.put("is_show_oauth", me.is_show_oauth);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("groupInfo", info);
        map.put("currentUserInfo", current);
        map.put("groupUserInfo", members);
        map.put("groupManagerInfo", managers);
        return map;
    }

    private static Object editGroupName(Call call) {
        Store.Group group = group(call);
        manager(group, call);
        group.name = groupName(call, "name");
        return call.done("修改成功");
    }

    private static Object updateGroupImg(Call call) {
        Store.Group group = group(call);
        manager(group, call);
        group.head_portrait = Store.saveImage("group", call.get("head_portrait"));
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("head_portrait", group.head_portrait);
        call.message = "修改成功";
        return map;
    }

    /** The caller's settings in a group; the card name comes with is_show_oauth only (the other caller sends the group's name). */
    private static Object setGroupTrouble(Call call) {
        Store.Member me = member(group(call), call);
        if (call.has("is_trouble")) {
            me.is_trouble = call.get("is_trouble");
        }
        if (call.has("is_show_oauth")) {
            me.is_show_oauth = call.get("is_show_oauth");
            me.name = call.get("name") == null ? "" : call.get("name");
        }
        return call.done("设置成功");
    }

    /** An owner who leaves hands the group to the first manager, else the first member. */
    private static Object exitGroup(Call call) {
        Store.Group group = group(call);
        Store.Member me = member(group, call);
        leave(group, me);
        if (me.type.equals("1")) {
            if (group.members.isEmpty()) {
                Store.groups.remove(group);
            } else {
                Store.Member next = group.members.get(0);
                for (Store.Member member : group.members) {
                    if (member.type.equals("2")) {
                        next = member;
                        break;
                    }
                }
                next.type = "1";
                group.user_id = next.user_id;
            }
        }
        return call.done("你已退出该群");
    }

    /**
     * Members by type: 1 all but the caller, 2 plain members but the caller, 3 managers, 4 those
     * who show the caller their phone, 5 all.
     */
    private static Object userList(Call call) {
        Store.Group group = group(call);
        String me = member(group, call).user_id;
        String type = call.get("type") == null ? "5" : call.get("type");
        List<Object> list = new ArrayList<>();
        for (Store.Member member : group.members) {
            Map<String, Object> view = memberView(member, me);
            boolean other = !member.user_id.equals(me);
            if (type.equals("5") || type.equals("1") && other || type.equals("2") && other && member.type.equals("3")
                    || type.equals("3") && member.type.equals("2")
                    || type.equals("4") && other && view.get("is_show_oauth").equals(1)) {
                list.add(view);
            }
        }
        return list;
    }

    /** guest: a JSON array of {name, id, hx_account}, the friends to add. */
    private static Object inviteFriend(Call call) {
        Store.Group group = group(call);
        member(group, call);
        List<Store.User> guests = new ArrayList<>();
        try {
            for (JsonElement guest : JsonParser.parseString(call.need("guest", "请选择好友")).getAsJsonArray()) {
                Store.User user = Store.user(guest.getAsJsonObject().get("id").getAsString());
                if (Store.member(group, user.id) == null && !guests.contains(user)) {
                    guests.add(user);
                }
            }
        } catch (JsonSyntaxException | IllegalStateException | NullPointerException e) {
            throw new Call.Fail("好友列表格式错误");
        }
        if (group.members.size() + guests.size() > group.max_num) {
            throw new Call.Fail("群成员已满");
        }
        for (Store.User user : guests) {
            join(group, user, group.is_show_oauth);
        }
        return call.done("邀请成功");
    }

    /** The owner is never removed; a manager removes plain members only. */
    private static Object removeUsers(Call call) {
        Store.Group group = group(call);
        Store.Member actor = manager(group, call);
        for (String id : call.ids("user_ids")) {
            Store.Member member = Store.member(group, id);
            if (member != null && !member.type.equals("1") && (actor == null || actor.type.equals("1") || member.type.equals("3"))) {
                leave(group, member);
            }
        }
        return call.done("移除成功");
    }

    /** Appoints (3 to 2) or removes (2 to 3) managers; the owner does this. */
    private static Object changeType(Call call, String from, String to, String message) {
        Store.Group group = group(call);
        Store.Member actor = manager(group, call);
        if (actor != null && !actor.type.equals("1")) {
            throw new Call.Fail("只有群主可以设置管理员");
        }
        for (String id : call.ids("user_ids")) {
            Store.Member member = Store.member(group, id);
            if (member != null && member.type.equals(from)) {
                member.type = to;
            }
        }
        return call.done(message);
    }

    private static Object joinGroup(Call call) {
        Store.Group group = group(call);
        Store.User user = call.user();
        if (Store.member(group, user.id) != null) {
            throw new Call.Fail("已在群中");
        }
        if (group.is_validate.equals("1")) {
            throw new Call.Fail("该群需要验证");
        }
        join(group, user, group.is_show_oauth);
        return call.done("你已成功加入该群");
    }
}
