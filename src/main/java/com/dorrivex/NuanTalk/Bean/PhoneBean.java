/*
 * Wraps a contact's phone number for contact lists. The display name falls back from name to
 * nick_name to the number, and the sort letter comes from that name's pinyin. Equality and hashing
 * use only phone_number.
 */
package com.dorrivex.NuanTalk.Bean;

import com.example.warmcommunication.http.ApiUrl;
import android.text.TextUtils;

import com.example.warmcommunication.model.BaseBean;
import com.example.warmcommunication.pinyinsequence.CharacterParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人的电话号码实体类
 */
public class PhoneBean extends BaseBean {
    public String id;
    public String name;
    public String nick_name;
    public String phone_number;
    public String head_portrait;
    public boolean isSelected;

    private String imageUrl;
    private String key;

    public PhoneBean(String phone) {
        this(phone, false);
    }

    public PhoneBean(String phone, boolean isSelected) {
        this.isSelected = isSelected;
        this.phone_number = phone;
    }

    @Override
    public String toString() {
        // Only nick_name and phone_number are serialized, as JSON; null is returned if building
        // the JSON fails.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("nick_name", nick_name);
            jsonObject.put("phone_number", phone_number);
            return jsonObject.toString();
        } catch (JSONException e) {
        }
        return null;
    }

    public String getAvatarUrl() {
        // Cached after the first call; HOST is always prefixed to head_portrait.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = ApiUrl.HOST + head_portrait;
        }
        return imageUrl;
    }

    public String getName() {
        return TextUtils.isEmpty(name) ? TextUtils.isEmpty(nick_name) ? phone_number : nick_name : name;
    }

    public String getKey() {
        if (TextUtils.isEmpty(key)) {
            String name = getName();

            // Same rule as FriendBean.getKey: the first pinyin letter upper-cased, or "#" when it
            // is not A–Z.
            key = CharacterParser.getInstance().getSelling(name).substring(0, 1).toUpperCase();
            if (!key.matches("[A-Z]"))
                key = "#";
        }

        return key;
    }

    @Override
    public boolean equals(Object o) {
        // An empty phone_number makes this false even for the same instance.
        return !TextUtils.isEmpty(phone_number) && (this == o || o instanceof PhoneBean && phone_number.equals(((PhoneBean) o).phone_number));
    }

    @Override
    public int hashCode() {
        // Needs a non-null phone_number.
        return phone_number.hashCode();
    }
}
