package com.example.warmcommunication.model;

public class SendInformCompile extends BaseBean {

    /**
     * head_portrait : /uploads/ic_launcher.png
     * sn : 90227
     * name : 喵喵1
     * exist_num : 3
     */

    public String head_portrait;
    public String sn;
    public String name;
    public String exist_num;
}
