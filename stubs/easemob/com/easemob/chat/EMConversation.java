/*
 * Stand-in for the chat SDK's conversation (com.easemob.chat.EMConversation); see
 * EMChatManager.java. Its message list is the live one, oldest first.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EMConversation {

    private final boolean group;
    private final List<EMMessage> messages = new ArrayList<>();
    /**
     * Received messages not yet read. Marking all read resets only this count: each message keeps
     * its own flag until it is acked.
     */
    int unreadCount;

    EMConversation(boolean group) {
        this.group = group;
    }

    public List<EMMessage> getAllMessages() {
        return messages;
    }

    public boolean isGroup() {
        return group;
    }

    public void markAllMessagesAsRead() {
        unreadCount = 0;
    }

    public int getUnreadMsgCount() {
        return unreadCount;
    }

    public EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public void removeMessage(String msgId) {
        for (Iterator<EMMessage> it = messages.iterator(); it.hasNext(); ) {
            if (it.next().getMsgId().equals(msgId)) it.remove();
        }
    }
}
