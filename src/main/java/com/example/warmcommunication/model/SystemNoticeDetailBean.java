/*
 * A system notice detail: title, content, creation time and read state.
 */
package com.example.warmcommunication.model;

public class SystemNoticeDetailBean extends BaseBean {


    /**
     * title : 1234
     * create_time : 2016-03-21 14:05:04
     * is_read : 0
     * content : 5567
     */

    public String title;
    public String create_time;
    public String is_read;
    public String content;

}
