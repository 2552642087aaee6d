package com.example.warmcommunication.model;

public class GroupNoticeDetailBean extends BaseBean {


    /**
     * head_portrait : /uploads/ic_launcher.png
     * sn : 40394
     * name : 建材新版测试
     * is_read : 1
     * create_time : 2016-03-18 15:44:08
     * content : 回复内容测试
     */

    public String head_portrait;
    public String sn;
    public String name;
    public String is_read;
    public String create_time;
    public String content;
}
