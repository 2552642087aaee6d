/*
 * Part of the stand-in for the app's backend (see StubServer): /app/user/* — accounts,
 * verification codes, passwords, the profile and its settings, the avatar, friends, and the log of
 * calls.
 */
package com.dorrivex.NuanTalk.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class UserController {

    private static final Random RANDOM = new Random();
    private static final String[] PROFILE_FIELDS = {"add_validate", "is_show_oauth", "search_for_id",
            "search_for_phone", "is_voice", "is_shake", "address", "nick_name", "sex"};

    static Object handle(String action, Call call) {
        switch (action) {
            case "register":
                return register(call);
            case "checkverify":
                return checkVerify(call);
            case "login":
                return login(call);
            case "getvalidatecode":
                return getValidateCode(call);
            case "findpassword":
                checkCode(call, "find", call.get("phone_number"));
                return call.done("验证成功");
            case "findpasswordok":
                return findPasswordOk(call);
            case "updatepwd":
            case "editphonecheckpwd":
                checkPassword(call.user(), call.get("password"));
                return call.done("验证成功");
            case "updatepwdok":
                return updatePwdOk(call);
            case "editphonenumber":
                return editPhoneNumber(call);
            case "checknewphone":
                return checkNewPhone(call);
            case "usercenter":
                return profile(call.user());
            case "edituserinfo":
                return editUserInfo(call);
            case "uploadheadportrait":
                return uploadHeadPortrait(call);
            case "usersetting":
                return settings(call.user());
            case "getfriendlist":
                return friendList(call);
            case "addfriend":
                return addFriend(call);
            case "delfriend":
                return delFriend(call);
            case "chatset":
                return chatSet(call);
            case "chatsetok":
                return chatSetOk(call);
            case "getuserinfolist":
                return userInfoList(call);
            case "adddail":
                return addDail(call);
            default:
                return null;
        }
    }

    /** Sends a new code to a phone, for registering, a forgotten password or a new bound phone. */
    private static Map<String, Object> sendCode(String purpose, String phone) {
        String code;
        do {// a new code, so the one sent before no longer matches
            code = String.format("%04d", RANDOM.nextInt(10000));
        } while (code.equals(Store.codes.get(purpose + ":" + phone)));
        Store.codes.put(purpose + ":" + phone, code);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("phone_number", phone);
        map.put("validate_code", code);
        return map;
    }

    /** The code sent must be the last one made for that phone. */
    private static void checkCode(Call call, String purpose, String phone) {
        String code = call.need("validate_code", "请输入验证码");
        if (phone == null || !code.equalsIgnoreCase(Store.codes.get(purpose + ":" + phone))) {
            throw new Call.Fail("验证码错误");
        }
    }

    private static void checkPassword(Store.User user, String password) {
        if (!Store.passwordMatches(user, password)) {
            throw new Call.Fail("密码错误");
        }
    }

    private static Object register(Call call) {
        String phone = call.need("phone_number", "请输入手机号");
        if (Store.userByPhone(phone) != null) {
            throw new Call.Fail("该手机号已注册");
        }
        call.message = "验证码已发送";
        return sendCode("register", phone);
    }

    private static Object checkVerify(Call call) {
        String phone = call.need("phone_number", "请输入手机号");
        if (Store.userByPhone(phone) != null) {
            throw new Call.Fail("该手机号已注册");
        }
        checkCode(call, "register", phone);
        Store.User user = new Store.User();
        user.nick_name = call.need("nick_name", "请输入昵称");
        user.password = call.need("password", "请输入密码");
        user.id = Store.nextId();
        user.sn = String.valueOf(70000 + Integer.parseInt(user.id));
        user.hx_account = "nt" + user.sn;
        user.phone_number = phone;
        user.country = call.get("country");
        Store.users.add(user);
        Store.codes.remove("register:" + phone);
        call.message = "注册成功";
        return Store.person(user, user.id, "1");
    }

    private static Object login(Call call) {
        String name = call.get("phone_number");
        for (Store.User user : Store.users) {
            if ((user.phone_number.equals(name) || user.sn.equals(name)) && Store.passwordMatches(user, call.get("password"))) {
                call.message = "登录成功";
                return Store.person(user, user.id, "1");
            }
        }
        throw new Call.Fail("账号或密码错误");
    }

    private static Object getValidateCode(Call call) {
        String phone = call.need("phone_number", "请输入手机号");
        if (Store.userByPhone(phone) == null) {
            throw new Call.Fail("该手机号码不存在");
        }
        call.message = "验证码已发送";
        return sendCode("find", phone);
    }

    private static Object findPasswordOk(Call call) {
        String phone = call.get("phone_number");
        checkCode(call, "find", phone);
        Store.User user = Store.userByPhone(phone);
        if (user == null) {
            throw new Call.Fail("该手机号码不存在");
        }
        user.password = call.need("password", "请输入新密码");
        Store.codes.remove("find:" + phone);
        return call.done("密码修改成功");
    }

    private static Object updatePwdOk(Call call) {
        Store.User user = call.user();
        if (!Store.passwordMatches(user, call.get("old_password"))) {
            throw new Call.Fail("原密码错误");
        }
        user.password = call.need("new_password", "请输入新密码");
        return call.done("重设密码成功");
    }

    private static Object editPhoneNumber(Call call) {
        Store.User user = call.user();
        String phone = call.need("phone_number", "请输入手机号");
        Store.User owner = Store.userByPhone(phone);
        if (owner != null && owner != user) {
            throw new Call.Fail("该手机号已被注册");
        }
        call.message = "验证码已发送";
        return sendCode("change", phone);
    }

    private static Object checkNewPhone(Call call) {
        Store.User user = call.user();
        String phone = call.get("phone_number");
        checkPassword(user, call.get("password"));
        checkCode(call, "change", phone);
        Store.User owner = Store.userByPhone(phone);
        if (owner != null && owner != user) {
            throw new Call.Fail("该手机号已被注册");
        }
        user.phone_number = phone;
        Store.codes.remove("change:" + phone);
        return call.done("绑定成功");
    }

    private static Map<String, Object> profile(Store.User user) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", user.id);
        map.put("sn", user.sn);
        map.put("hx_account", user.hx_account);
        map.put("nick_name", user.nick_name);
        map.put("head_portrait", user.head_portrait);
        map.put("sex", user.sex);
        map.put("phone_number", user.phone_number);
        map.put("email", user.email);
        map.put("address", user.address);
        map.putAll(settings(user));
        return map;
    }

    private static Map<String, Object> settings(Store.User user) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("add_validate", user.add_validate);
        map.put("search_for_phone", user.search_for_phone);
        map.put("search_for_id", user.search_for_id);
        map.put("is_voice", user.is_voice);
        map.put("is_shake", user.is_shake);
        map.put("is_blacklist", user.is_blacklist);
        map.put("is_show_oauth", user.is_show_oauth);
        return map;
    }

    /** Sets each profile field that the call holds. */
    private static Object editUserInfo(Call call) {
        Store.User user = call.user();
        boolean changed = false;
        for (String field : PROFILE_FIELDS) {
            if (call.has(field)) {
                try {
                    Store.User.class.getField(field).set(user, call.get(field));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                changed = true;
            }
        }
        if (!changed) {
            throw new Call.Fail("没有要修改的内容");
        }
        call.message = "修改成功";
        return profile(user);
    }

    private static Object uploadHeadPortrait(Call call) {
        Store.User user = call.user();
        user.head_portrait = Store.saveImage("avatar", call.get("head_portrait"));
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("head_portrait", user.head_portrait);
        call.message = "修改成功";
        return map;
    }

    /** A friend as the user sees them: their own fields, the remark, the user's settings for them. */
    static Map<String, Object> friendView(Store.Friend row) {
        Store.User friend = Store.user(row.friend_id);
        Store.Friend back = Store.friend(row.friend_id, row.user_id);
        Map<String, Object> map = Store.person(friend, row.user_id, back == null ? "0" : back.is_show_oauth);
        map.put("name", row.name);
        map.put("is_trouble", Integer.parseInt(row.is_trouble));
        return map;
    }

    private static Object friendList(Call call) {
        String me = call.user().id;
        List<Object> list = new ArrayList<>();
        for (Store.Friend row : Store.friends) {
            if (row.user_id.equals(me)) {
                list.add(friendView(row));
            }
        }
        return list;
    }

    private static Object addFriend(Call call) {
        Store.User me = call.user();
        Store.User other = Store.user(call.get("friend_id"));
        if (other == me) {
            throw new Call.Fail("不能添加自己为好友");
        }
        if (Store.friend(me.id, other.id) != null) {
            throw new Call.Fail("已经是好友");
        }
        if ("1".equals(other.add_validate)) {
            // A profile's add button has no request screen of its own: it asks him instead.
            ValidateController.sendFriend(call);
            throw new Call.Fail("对方需要验证，已发送好友验证请求");
        }
        Store.befriend(me.id, other.id, "1");
        Store.notify(other.id, "3", "新的好友", me.nick_name + " 添加你为好友", me.head_portrait);
        return call.done("添加好友成功");
    }

    private static Object delFriend(Call call) {
        String me = call.user().id;
        String other = call.get("friend_id");
        if (!Store.friends.removeIf(row -> row.user_id.equals(me) && row.friend_id.equals(other)
                || row.user_id.equals(other) && row.friend_id.equals(me))) {
            throw new Call.Fail("对方不是你的好友");
        }
        return call.done("删除成功");
    }

    private static Store.Friend myFriend(Call call) {
        Store.Friend row = Store.friend(call.user().id, call.get("friend_id"));
        if (row == null) {
            throw new Call.Fail("对方不是你的好友");
        }
        return row;
    }

    /** One friend with the user's settings for them: is_show_oauth is whether the user shows them his phone. */
    private static Object chatSet(Call call) {
        Store.Friend row = myFriend(call);
        Map<String, Object> map = friendView(row);
        map.put("is_show_oauth", Integer.parseInt(row.is_show_oauth));
        return map;
    }

    private static Object chatSetOk(Call call) {
        Store.Friend row = myFriend(call);
        if (call.has("name")) {
            row.name = call.get("name");
        }
        if (call.has("is_trouble")) {
            row.is_trouble = call.get("is_trouble");
        }
        if (call.has("is_show_oauth")) {
            row.is_show_oauth = call.get("is_show_oauth");
        }
        return call.done("设置成功");
    }

    /** Friends, then members of the user's groups, whose name, remark, number or phone holds the text. */
    private static Object userInfoList(Call call) {
        String me = call.user().id;
        String text = call.need("param", "请输入搜索内容");
        List<Object> list = new ArrayList<>();
        List<String> found = new ArrayList<>();
        for (Store.Friend row : Store.friends) {
            Store.User user = Store.user(row.friend_id);
            if (row.user_id.equals(me) && (matches(user, text) || row.name.contains(text))) {
                Map<String, Object> map = friendView(row);
                map.put("group_name", "");
                list.add(map);
                found.add(user.id);
            }
        }
        for (Store.Group group : Store.groups) {
            if (Store.member(group, me) == null) {
                continue;
            }
            for (Store.Member member : group.members) {
                Store.User user = Store.user(member.user_id);
                if (!user.id.equals(me) && !found.contains(user.id) && (matches(user, text) || member.name.contains(text))) {
                    Map<String, Object> map = Store.person(user, me, member.is_show_oauth);
                    map.put("name", member.name);
                    map.put("group_name", group.name);
                    list.add(map);
                    found.add(user.id);
                }
            }
        }
        return list;
    }

    private static boolean matches(Store.User user, String text) {
        return user.nick_name.contains(text) || user.sn.equals(text) || user.phone_number.equals(text);
    }

    private static Object addDail(Call call) {
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("user_id", call.user().id);
        entry.put("from_phone", call.get("from_phone"));
        entry.put("to_phone", call.need("to_phone", "号码为空"));
        entry.put("type", call.get("type"));
        entry.put("create_time", Store.time(System.currentTimeMillis()));
        Store.dialLog.add(entry);
        return call.done("记录成功");
    }
}
