package com.example.warmcommunication.model;

public class SystemInformList extends BaseBean {


    /**
     * type : 0
     * status : -1
     * head_portrait : /uploads/ic_launcher.png
     * require_id : 2662
     * id : 3516
     * create_time : 2016-03-03 16:30:33
     * content :
     * is_read : 0
     * title : 已发系统通知
     * group_id : 0
     */

    public String type;
    public String status;
    public String head_portrait;
    public String require_id;
    public String id;
    public String create_time;
    public String content;
    public String is_read;
    public String title;
    public String group_id;
}
