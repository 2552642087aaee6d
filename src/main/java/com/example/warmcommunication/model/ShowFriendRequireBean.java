package com.example.warmcommunication.model;

public class ShowFriendRequireBean extends BaseBean{


    /**
     * status : 0
     * sn : 90064
     * nick_name : 80064
     * create_time : 2016-02-25 17:45:11
     * content : ceshi
     * sex : 1
     * head_portrait : /uploads/ic_launcher.png
     * user_id : 70
     * is_read : 0
     */

    public String status;
    public String sn;
    public String nick_name;
    public String create_time;
    public String content;
    public String sex;
    public String head_portrait;
    public String user_id;
    public String is_read;

}
