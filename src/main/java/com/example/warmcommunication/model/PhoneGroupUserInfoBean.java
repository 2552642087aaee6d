package com.example.warmcommunication.model;

import java.io.Serializable;

public class PhoneGroupUserInfoBean extends BaseBean implements Serializable {

    public String id;

    public int type; // 联系人人来源 1 为通讯录用户 2 为软通群用户 0为手机发送群短信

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
    public String is_show_oauth;

    /**
     * 用户是否加好友 1为是 0 为否
     */
    public int is_friend;

    /**
     * 是否免打扰 1为开启免打扰 0 为关闭免打扰
     */
    public String is_trouble;


}
