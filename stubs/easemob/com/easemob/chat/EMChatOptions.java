/*
 * Stand-in for the chat SDK's notification options (com.easemob.chat.EMChatOptions); see
 * EMChatManager.java. The stand-in posts no notifications of its own, so the options change nothing.
 */
package com.easemob.chat;

public class EMChatOptions {

    public void setNoticeBySound(boolean noticeBySound) {
    }

    public void setNoticedByVibrate(boolean noticedByVibrate) {
    }

    public void setShowNotificationInBackgroud(boolean show) {
    }
}
