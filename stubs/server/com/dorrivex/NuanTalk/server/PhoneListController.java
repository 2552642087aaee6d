/*
 * Part of the stand-in for the app's backend (see StubServer): /app/phonelist/* — each user's
 * phone lists (a name and its numbers, with the names they were picked under), for mass SMS.
 */
package com.dorrivex.NuanTalk.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PhoneListController {

    static Object handle(String action, Call call) {
        switch (action) {
            case "lists":
                return lists(call);
            case "editlist":
                return entries(call);
            case "addlist":
                return addList(call);
            case "editlistok":
                return editListOk(call);
            case "del":
                Store.phoneLists.remove(own(call));
                return call.done("删除成功");
            default:
                return null;
        }
    }

    /** The list named by id; a caller who sends user_id must own it. */
    private static Store.PhoneList own(Call call) {
        for (Store.PhoneList list : Store.phoneLists) {
            if (list.id.equals(call.get("id")) && (!call.has("user_id") || list.user_id.equals(call.get("user_id")))) {
                return list;
            }
        }
        throw new Call.Fail("号码本不存在");
    }

    private static Object lists(Call call) {
        String me = call.user().id;
        List<Object> lists = new ArrayList<>();
        for (Store.PhoneList list : Store.phoneLists) {
            if (list.user_id.equals(me)) {
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("id", list.id);
                map.put("name", list.name);
                map.put("count", list.entries.size());
                lists.add(map);
            }
        }
        return lists;
    }

    private static Object entries(Call call) {
        List<Object> entries = new ArrayList<>();
        for (Map<String, String> entry : own(call).entries) {
            Map<String, Object> map = new LinkedHashMap<>(entry);
            map.put("name", entry.get("nick_name"));
            map.put("head_portrait", "");
            entries.add(map);
        }
        return entries;
    }

    /** detail_list: a JSON array of {nick_name, phone_number}; each number once. */
    private static List<Map<String, String>> details(String json) {
        List<Map<String, String>> entries = new ArrayList<>();
        List<String> phones = new ArrayList<>();
        try {
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                JsonObject item = element.getAsJsonObject();
                String phone = item.has("phone_number") ? item.get("phone_number").getAsString().replace(" ", "") : "";
                if (!phone.isEmpty() && !phones.contains(phone)) {
                    Map<String, String> entry = new LinkedHashMap<>();
                    entry.put("id", Store.nextId());
                    entry.put("nick_name", item.has("nick_name") ? item.get("nick_name").getAsString() : "");
                    entry.put("phone_number", phone);
                    entries.add(entry);
                    phones.add(phone);
                }
            }
        } catch (JsonSyntaxException | IllegalStateException e) {
            throw new Call.Fail("号码格式错误");
        }
        return entries;
    }

    private static Object addList(Call call) {
        Store.PhoneList list = new Store.PhoneList();
        list.user_id = call.user().id;
        list.name = call.need("name", "请输入号码本名称");
        if (call.has("detail_list")) {
            list.entries = details(call.get("detail_list"));
        }
        list.id = Store.nextId();
        Store.phoneLists.add(list);
        return call.done("添加成功");
    }

    /** Renames a list and, when detail_list comes, replaces its numbers. */
    private static Object editListOk(Call call) {
        Store.PhoneList list = own(call);
        list.name = call.need("name", "请输入号码本名称");
        if (call.has("detail_list")) {
            list.entries = details(call.get("detail_list"));
        }
        return call.done("修改成功");
    }
}
