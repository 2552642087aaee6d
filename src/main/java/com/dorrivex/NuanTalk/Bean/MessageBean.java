/*
 * A search result of type 2 that also carries chat-related fields.
 */
package com.dorrivex.NuanTalk.Bean;

public class MessageBean extends NoticeData {

    public boolean isGroup;
    public int is_friend;
    public String hx_account;

    @Override
    public int getType() {
        // Fixed at 2, so setType on this subclass has no effect on getType.
        return 2;
    }
}
