/*
 * One system notice with its title, content, creation time and id.
 */
package com.example.warmcommunication.model;

public class SystemInformationParticulars extends BaseBean {


    /**
     * create_time : 2016-02-26 15:36:29
     * id : 96
     * content : 88889999
     * title : dddd
     */

    public String create_time;
    public String id;
    public String content;
    public String title;
}
