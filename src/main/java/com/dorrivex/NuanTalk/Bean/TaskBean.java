/*
 * Describes a task: its sender, group, content and per-user list. Server int flags, where 1 means
 * on, are exposed as booleans, and a category of 2 or more marks a group send.
 */
package com.dorrivex.NuanTalk.Bean;

import com.example.warmcommunication.http.ApiUrl;
import com.example.warmcommunication.model.BaseBean;
import com.example.warmcommunication.model.TaskUserList;

import java.util.ArrayList;

/**
 * 任务实体类
 */
public class TaskBean extends BaseBean {

    public String time;
    public String id;
    public String confirm_per;
    public String read_per;

    public String sender_id;
    public String head_portrait;
    public String name;
    public String group_id;
    public String hx_group_id;

    public String title;
    public String hx_msg_id;
    public String is_read;
    public ArrayList<TaskUserList> taskUserList;
    public int time_out;
    public String content;
    public String receiver_id;
    public int is_shake;
    public int is_voice;
    public int is_image;
    public int importance_id;
    public String is_rush;
    public String remind_time;

    public boolean isSelected;

    public String getAvatarUrl() {
        // The prefix is always added, so head_portrait is expected to be a relative path.
        return ApiUrl.HOST + head_portrait;
    }

    public boolean isVoice() {
        return is_voice == 1;
    }

    public boolean isShake() {
        return is_shake == 1;
    }

    public boolean isImage() {
        return is_image == 1;
    }

    public boolean isTimeOut() {
        return time_out == 1;
    }

    public int type;

    public int category;// 大于等于2时为群发
    /**
     * For example, category 2 or 3 gives true and category 1 gives false.
     */
    public boolean isGroup() {
            return category >= 2;
    }

}
