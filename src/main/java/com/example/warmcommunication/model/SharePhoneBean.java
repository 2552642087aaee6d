/*
 * A contact entry for phone-number sharing screens, identified by phone_number: equals and
 * hashCode both use it alone, so sets and lists match entries by number. Display helpers derive a
 * name (name, then nick_name, then phone_number), an avatar URL prefixed with ApiUrl.HOST, and an
 * index letter from the name's spelling; the URL and letter are cached on first use. toString is
 * overridden to emit a hand-built JSON object of four fields instead of BaseBean's Gson output.
 */
package com.example.warmcommunication.model;

import com.example.warmcommunication.http.ApiUrl;
import android.text.TextUtils;

import com.example.warmcommunication.pinyinsequence.CharacterParser;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePhoneBean extends BaseBean {

    public String nick_name;

    public String phone_number;

    public String head_portrait;

    public String id;

    /**
     * Caches the result of getAvatarUrl; later changes to head_portrait do not update it.
     */
    private String imageUrl;

    private String hx_account;

    public String name;

    public boolean isSelected;

    public SharePhoneBean(String phone_number) {
        this(phone_number, false);
    }

    public SharePhoneBean(String phone_number, boolean isSelected) {
        this.isSelected = isSelected;
        this.phone_number = phone_number;

    }

    @Override
    public String toString() {
        // Stays null if building the JSON fails; with org.json, putting a null value leaves that
        // key out of the output.
        String str = null;
        try {
            JSONObject object = new JSONObject();
            object.put("nick_name", nick_name);
            object.put("phone_number", phone_number);
            object.put("hx_account", hx_account);
            object.put("id", id);
            str = object.toString();
        } catch (JSONException e) {
        }
        return str;
    }

    public String getAvatarUrl() {
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = ApiUrl.HOST + head_portrait;
        }
        return imageUrl;
    }

    public String getName() {
        return TextUtils.isEmpty(name) ? TextUtils.isEmpty(nick_name) ? phone_number : nick_name : name;
    }

    public String getHx_account() {
        return hx_account;
    }

    private String key;

    /**
     * The first letter of the display name's spelling, uppercased; anything outside A–Z becomes
     * "#". It is worked out once, so a later name change keeps the old key.
     */
    public String getKey() {
        if (TextUtils.isEmpty(key)) {
            key = CharacterParser.getInstance().getSelling(getName()).substring(0, 1).toUpperCase();
            if (!key.matches("[A-Z]")) {
                key = "#";
            }
        }
        return key;
    }

    @Override
    public boolean equals(Object o) {
        // Compares phone numbers only; when this bean's number is null or empty the result is
        // always false.
        return !TextUtils.isEmpty(phone_number) && (this == o || o instanceof SharePhoneBean && phone_number.equals(((SharePhoneBean) o).phone_number));
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal beans share a hash; a null number hashes
        // to 0.
        return phone_number == null ? 0 : phone_number.hashCode();
    }
}
