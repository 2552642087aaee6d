/*
 * A search result with a settable type, 0 by default, and an avatar path on the API host.
 */
package com.dorrivex.NuanTalk.Bean;

import com.example.warmcommunication.http.ApiUrl;

public class NoticeData extends SearchData {
    private int type = 0;
    public String head_portrait;

    @Override
    public int getType() {
        return type;
    }

    public String getImageUrl() {
        // The prefix is always added, so head_portrait must be a relative path.
        return ApiUrl.HOST + head_portrait;
    }

    public void setType(int type) {
        this.type = type;
    }
}
