/*
 * Stand-in for the chat SDK's notification options (com.easemob.chat.EMChatOptions); see
 * EMChatManager.java. The stand-in posts no notifications of its own; the options are only kept.
 */
package com.easemob.chat;

public class EMChatOptions {

    private boolean noticeBySound;
    private boolean noticedByVibrate;
    private boolean showNotificationInBackground;

    public void setNoticeBySound(boolean noticeBySound) {
        this.noticeBySound = noticeBySound;
    }

    public void setNoticedByVibrate(boolean noticedByVibrate) {
        this.noticedByVibrate = noticedByVibrate;
    }

    public void setShowNotificationInBackgroud(boolean show) {
        this.showNotificationInBackground = show;
    }
}
