/*
 * One user in the group invitation list; is_show_oauth is a string here, whereas GroupUserInfo
 * holds the same flag as an int.
 */
package com.example.warmcommunication.model;

public class GroupInviteList extends BaseBean{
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
    public String is_show_oauth;
}
