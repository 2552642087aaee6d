/*
 * One group member as sent by the server, with int flags read through boolean helpers, a
 * display-name fallback, and a conversion to FriendBean for screens that work with friends.
 * isSelect is local selection state kept next to the server data.
 */
package com.example.warmcommunication.model;

import android.text.TextUtils;

import com.dorrivex.NuanTalk.Bean.FriendBean;

import java.io.Serializable;

public class GroupUserInfo extends BaseBean implements Serializable {

    public String id;
    /**
     * 非登陆用户为空串
     */
    public String sn;
    /**
     * 非登陆用户为空串
     */
    public String name;
    /**
     * 非登陆用户为空串
     */
    public String hx_account;
    public String head_portrait;
    public String nick_name;
    /**
     * 非登陆用户为空串
     */
    public String phone_number;
    /**
     * 非登陆用户为空串
     */
    public String sex;
    /**
     * 是否加V认证 非登陆用户为空串
     */
    public int is_show_oauth;
    /**
     * 用户是否加好友 1为是 0 为否
     */
    public int is_friend;
    /**
     * 是否是管理员 1为是 0 为否
     */
    public int is_manager;
    /**
     * 是否免打扰 1为开启免打扰 0 为关闭免打扰
     */
    public int is_trouble;

    /**
     * Set by the client, not part of the server fields read by the helpers below; starts false.
     */
    public boolean isSelect = false;

    /**
     * Each flag helper is true only for exactly 1; 0, any other number, or a missing key (int
     * default 0) give false.
     */
    public boolean isShowOauth() {
        return is_show_oauth == 1;
    }

    public boolean isFriend() {
        return is_friend == 1;
    }

    public boolean isManager() {
        return is_manager == 1;
    }

    public boolean isTrouble() {
        return is_trouble == 1;
    }

    /**
     * Copies the member's fields into a new FriendBean; id goes into both id and user_id, while
     * is_manager, is_trouble and isSelect are not carried over.
     */
    public FriendBean toFriendBean() {
        FriendBean bean = new FriendBean();
        bean.name = this.name;
        bean.id = this.id;
        bean.is_friend = this.is_friend;
        bean.is_show_oauth = this.is_show_oauth;
        bean.nick_name = this.nick_name;
        bean.head_portrait = this.head_portrait;
        bean.hx_account = this.hx_account;
        bean.phone_number = this.phone_number;
        bean.sex = this.sex;
        bean.user_id = this.id;
        bean.sn = this.sn;
        return bean;
    }

    /**
     * Falls back to nick_name when name is null or empty, as the field comments note it is empty
     * for users who are not logged in.
     */
    public String getName() {
        return TextUtils.isEmpty(name) ? nick_name : name;
    }
}
