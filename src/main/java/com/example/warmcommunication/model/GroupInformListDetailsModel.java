/*
 * One entry of a group notice list, combining the notice's title and content, its sender, the
 * group's name and picture, and the read and feedback states.
 */
package com.example.warmcommunication.model;

public class GroupInformListDetailsModel extends BaseBean {


    public String is_feedback;
    public String is_read;
    public String is_active;
    public String notice_task_id;
    public String sender_id;
    public String user_head_portrait;
    public String id;
    public String sn;
    public String name;
    public String group_head_portrait;
    public String importance_id;
    public String title;
    public String content;
}
