package com.example.warmcommunication.model;

public class TaskUserList extends BaseBean {

    public int is_read;
    public int type;
    public String receiver_id;
    public String receiver_head_portrait;
    public String name;

    public boolean isRead() {
        return is_read == 1;
    }

    public String getAvatarUrl() {
        return "http://203.0.113.10" + receiver_head_portrait;
    }
}
