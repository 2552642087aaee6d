/*
 * Part of the stand-in for the app's backend (see StubServer): all the server's state, in memory,
 * and the lookups and views the controllers share. The server works on it under the lock of this
 * class; a test that reads it takes the same lock.
 */
package com.dorrivex.NuanTalk.server;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class Store {

    public static final String DEFAULT_HEAD = "/uploads/ic_launcher.png";

    public static class User {
        public String id, sn, hx_account, phone_number, password, nick_name, country;
        public String sex = "男", address = "", email = "", head_portrait = DEFAULT_HEAD;
        public String add_validate = "1", is_show_oauth = "1", search_for_id = "1", search_for_phone = "1";
        public String is_voice = "1", is_shake = "1", is_blacklist = "0";
    }

    /** One direction of a friendship: what user_id keeps about friend_id. */
    public static class Friend {
        public String user_id, friend_id, name = "", is_trouble = "0", is_show_oauth = "1";
    }

    /** A friend request (receiver_id) or a request to join a group (group_id). */
    public static class Request {
        public String id, user_id, receiver_id, group_id, content, is_show_oauth;
        public String status = "0";
        public long create_time = System.currentTimeMillis();
    }

    public static class Group {
        public String id, sn, name, hx_group_id, user_id, is_validate, is_show_oauth;
        public String head_portrait = DEFAULT_HEAD;
        public int max_num = 100;
        public final List<Member> members = new ArrayList<>();
    }

    /** A user in a group: type "1" owner, "2" manager, "3" member; name is the group card. */
    public static class Member {
        public String user_id, type, name = "", is_trouble = "0", is_show_oauth = "1";
    }

    /** A group notice, with a row per receiver. */
    public static class Notice {
        public String id, group_id, sender_id, title, content, is_active, task_id;
        public long create_time = System.currentTimeMillis();
        public final List<Receiver> receivers = new ArrayList<>();
    }

    /** is_feedback: "0" none asked, "1" asked, "2" done, "3" refused. */
    public static class Receiver {
        public String user_id, is_feedback, is_read = "0", importance_id = "0", notice_task_id = "0";
    }

    /** type "1" a request to approve, "2" a copy of a group notice, "3" a system message. */
    public static class SystemNotice {
        public String id, user_id, type, title, content, head_portrait;
        public String group_id = "0", require_id = "0", is_read = "0";
        public Request request;
        public Notice notice;
        public long create_time = System.currentTimeMillis();
    }

    /**
     * category 0 personal, 1 two-party from a chat message, 3 group notice, 4 group notice asking
     * feedback; type 1 requested, 2 agreed, 3 ended; status "1" active, "0" in the recycle bin.
     */
    public static class Task {
        public String id, user_id, title = "", content = "", hx_msg_id = "", sender_id, receiver_id = "";
        public String group_id = "", notice_id = "", status = "1", is_read = "1";
        public int category, type, importance_id, is_voice, is_shake, is_image;
        public long remind_time, create_time = System.currentTimeMillis();
    }

    public static class PhoneList {
        public String id, user_id, name;
        public List<Map<String, String>> entries = new ArrayList<>();
    }

    public static final List<User> users = new ArrayList<>();
    public static final List<Friend> friends = new ArrayList<>();
    public static final List<Request> requests = new ArrayList<>();
    public static final List<Group> groups = new ArrayList<>();
    public static final List<Notice> notices = new ArrayList<>();
    public static final List<SystemNotice> systemNotices = new ArrayList<>();
    public static final List<Task> tasks = new ArrayList<>();
    public static final List<PhoneList> phoneLists = new ArrayList<>();
    /** The last code sent to a phone, by "purpose:phone" (register, find, change). */
    public static final Map<String, String> codes = new HashMap<>();
    /** Logs of mass SMS, calls and bill queries, reports and feedback: the fields received. */
    public static final List<Map<String, String>> smsLog = new ArrayList<>();
    public static final List<Map<String, String>> dialLog = new ArrayList<>();
    public static final List<Map<String, String>> reports = new ArrayList<>();
    public static final List<Map<String, String>> feedback = new ArrayList<>();
    /** Stored files by path, served under /uploads/. */
    public static final Map<String, byte[]> uploads = new HashMap<>();
    private static int sequence;

    static {
        uploads.put(DEFAULT_HEAD, png());
    }

    private Store() {
    }

    static String nextId() {
        return String.valueOf(++sequence);
    }

    static User user(String id) {
        for (User user : users) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        throw new Call.Fail("用户不存在");
    }

    static User userByPhone(String phone) {
        for (User user : users) {
            if (user.phone_number.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    static Group group(String id) {
        for (Group group : groups) {
            if (group.id.equals(id)) {
                return group;
            }
        }
        throw new Call.Fail("群组不存在");
    }

    static Member member(Group group, String userId) {
        for (Member member : group.members) {
            if (member.user_id.equals(userId)) {
                return member;
            }
        }
        return null;
    }

    static Friend friend(String userId, String friendId) {
        for (Friend friend : friends) {
            if (friend.user_id.equals(userId) && friend.friend_id.equals(friendId)) {
                return friend;
            }
        }
        return null;
    }

    static void befriend(String a, String b, String showPhone) {
        if (friend(a, b) == null) {
            Friend row = new Friend();
            row.user_id = a;
            row.friend_id = b;
            row.is_show_oauth = showPhone;
            friends.add(row);
        }
        if (friend(b, a) == null) {
            Friend row = new Friend();
            row.user_id = b;
            row.friend_id = a;
            friends.add(row);
        }
    }

    /**
     * A user as another sees them: the fields of the app's friend and member beans. The phone is
     * shown to oneself, and to others when the user shows it at all and in this relation (showPhone).
     */
    static Map<String, Object> person(User user, String viewerId, String showPhone) {
        boolean shown = user.id.equals(viewerId) || ("1".equals(user.is_show_oauth) && "1".equals(showPhone));
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", user.id);
        map.put("user_id", user.id);
        map.put("friend_id", user.id);
        map.put("sn", user.sn);
        map.put("hx_account", user.hx_account);
        map.put("nick_name", user.nick_name);
        map.put("name", "");
        map.put("sex", user.sex);
        map.put("address", user.address);
        map.put("head_portrait", user.head_portrait);
        map.put("phone_number", shown ? user.phone_number : "");
        map.put("is_show_oauth", shown ? 1 : 0);
        map.put("is_friend", friend(viewerId, user.id) != null ? 1 : 0);
        return map;
    }

    /** Puts a system notice in a user's list. */
    static SystemNotice notify(String userId, String type, String title, String content, String head) {
        SystemNotice notice = new SystemNotice();
        notice.id = nextId();
        notice.user_id = userId;
        notice.type = type;
        notice.title = title;
        notice.content = content;
        notice.head_portrait = head;
        systemNotices.add(notice);
        return notice;
    }

    /** Stores an uploaded image, sent as base64 text, and returns its path. */
    static String saveImage(String folder, String base64) {
        if (base64 == null) {
            throw new Call.Fail("图片为空");
        }
        byte[] file;
        try {
            file = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new Call.Fail("图片格式错误");
        }
        String path = "/uploads/" + folder + "/" + nextId() + ".jpg";
        uploads.put(path, file);
        return path;
    }

    /** Whether the password sent, the MD5 hex the app makes of it, is the stored one. */
    static boolean passwordMatches(User user, String password) {
        return password != null && password.equalsIgnoreCase(user.password);
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** The default avatar: a plain square. */
    private static byte[] png() {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(0x4CAF50));
        graphics.fillRect(0, 0, 96, 96);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
