/*
 * Describes a contact in the friend list. Its sort letter is taken from the pinyin of the display
 * name, and flags stored as 1/0 ints are read and written as booleans. Equality and hashing use
 * the phone number, or the lower-cased hx account when there is no phone number.
 */
package com.dorrivex.NuanTalk.Bean;

import android.text.TextUtils;

import com.example.warmcommunication.pinyinsequence.CharacterParser;

/**
 * 好友列表对象
 */
public class FriendBean extends AccountBean {
    public String friend_id;
    public String key;
    public int is_show_oauth;// 是否向他人显示本人电话号码（1为是，0为否）
    public boolean isOpen;

    public boolean isSelected;
    /**
     * 是否为好友(1为是,0为否)
     */
    public int is_friend;

    /**
     * The result is cached in key. The first character of the pinyin from getSelling is
     * upper-cased; for example "zhang" gives "Z", while a result starting with a digit or symbol
     * gives "#".
     */
    public String getKey() {
        if (TextUtils.isEmpty(key)) {
            String name = getName();

            key = CharacterParser.getInstance().getSelling(name).substring(0, 1).toUpperCase();
            if (!key.matches("[A-Z]"))
                key = "#";
        }

        return key;
    }

    public boolean isShowPhone() {
        return is_show_oauth == 1;
    }

    public boolean isFriend() {
        return is_friend == 1;
    }

    public void setFriend(boolean isFriend) {
        this.is_friend = isFriend ? 1 : 0;
    }

    /**
     * 依次取id、user_id、friend_id中第一个非空的值
     *
     * @return
     */
    public String getId() {
        // Precedence is id, then user_id, then friend_id; null when all are empty.
        return !TextUtils.isEmpty(id) ? id : !TextUtils.isEmpty(user_id) ? user_id : !TextUtils.isEmpty(friend_id) ? friend_id : null;
    }

    public void setShowPhone(boolean isOpen) {
        is_show_oauth = isOpen ? 1 : 0;
    }

    /**
     * Lower-cased so that comparisons ignore case.
     */
    public String getHXAccount() {
        return TextUtils.isEmpty(hx_account) ? null : hx_account.toLowerCase();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so a FriendBean never equals an instance of a
        // subclass.
        if (o == null || getClass() != o.getClass()) return false;

        FriendBean that = (FriendBean) o;

        // When this object has a phone number, only phone numbers are compared, even if the hx
        // accounts differ. Without a phone number or an hx account, the bean equals only itself.
        if (!TextUtils.isEmpty(phone_number))
            return phone_number.equals(that.phone_number);
        else if (!TextUtils.isEmpty(getHXAccount()))
            return getHXAccount().equals(that.getHXAccount());
        return false;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Built from the same value that equals compares: the phone number, else the hx account.
        if (!TextUtils.isEmpty(phone_number))
            result = phone_number.hashCode();
        else if (!TextUtils.isEmpty(getHXAccount()))
            result = getHXAccount().hashCode();

        return result;
    }
}
