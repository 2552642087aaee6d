/*
 * One receiver of a task; isRead is true only when is_read is 1, and the avatar URL is rebuilt
 * from HOST on every call.
 */
package com.example.warmcommunication.model;

import com.example.warmcommunication.http.ApiUrl;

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
        return ApiUrl.HOST + receiver_head_portrait;
    }
}
