/*
 * Full detail of one task: importance, type and category codes, reminder time, content, and
 * per-task option flags, with the receivers in taskUserList. All scalar values are strings.
 */
package com.example.warmcommunication.model;

import java.util.List;

public class TaskParticularsModel extends BaseBean {


    /**
     * id : 452
     * importance_id : 0
     * title : ceshi
     * content : ceshi
     * type : 0
     * sender_id : 40036
     * remind_time : 2016-01-17 17:52:33
     * category : 1
     * head_portrait : /uploads/1.jpg
     * is_image : 1
     * is_voice : 1
     * read_per : 90086,90218
     * confirm_per : 90086,90218
     * is_rush : 1
     * is_shake : 1
     * taskUserList : [{"status":"1","receiver_head_portrait":"/uploads/ic_launcher.png","receiver_id":"90086","id":"134","group_type":"0","create_time":"2016-01-21 10:53:27","receiver_name":"xinhuo"},{"status":"2","receiver_head_portrait":"/uploads/ic_launcher.png","receiver_id":"90218","id":"135","group_type":"0","create_time":"2016-01-21 10:53:35","receiver_name":"666"}]
     */

    public String id;
    public String importance_id;
    public String title;
    public String content;
    public String type;
    public String sender_id;
    public String remind_time;
    public String category;
    public String head_portrait;
    public String is_image;
    public String is_voice;
    /**
     * In the sample, read_per and confirm_per are comma-separated receiver numbers, e.g.
     * "90086,90218".
     */
    public String read_per;
    public String confirm_per;
    public String is_rush;
    public String is_shake;


    /**
     * Only keys matching TaskUserList's fields are filled; the sample's status and receiver_name
     * keys have no matching field there.
     */
    public List<TaskUserList> taskUserList;
}
