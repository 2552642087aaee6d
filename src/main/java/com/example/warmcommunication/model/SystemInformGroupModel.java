/*
 * A plain holder for one system notice group row, with every field kept as the text it arrives as,
 * including the time and the read flag.
 */
package com.example.warmcommunication.model;

public class SystemInformGroupModel extends BaseBean {


    /**
     * is_read : 0
     * create_time : 2016-01-08 15:44:41
     * content : hist
     * sn : 70197
     * name : 888888888888888888888
     * head_portrait : /uploads/ic_launcher.png
     */

    public String is_read;
    public String create_time;
    public String content;
    public String sn;
    public String name;
    public String head_portrait;
}
