/*
 * A group notice row whose avatar path is turned into a full address and whose is_read text is
 * turned into a boolean.
 */
package com.example.warmcommunication.model;

import com.example.warmcommunication.http.ApiUrl;

/**
 * 群通知列表的一项，字段同系统通知列表
 */
public class GroupInformListModel extends SystemInformList {

    public String getHeadImage() {
        return ApiUrl.HOST + head_portrait;
    }

    public boolean isRead() {
        return "1".equals(is_read);
    }
}
