package com.example.warmcommunication.model;

/**
 * One user from a search result; is_friend and add_validate are strings here, not ints.
 */
public class UserData extends BaseBean {

    public String id;
    public String sn;
    public String hx_account;
    public String head_portrait;
    public String nick_name;
    public String phone_number;
    public String sex;
    public String address;
    public String add_validate;
    public String is_friend;
}
