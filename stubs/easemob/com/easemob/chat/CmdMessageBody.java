/*
 * Stand-in for the chat SDK's command body (com.easemob.chat.CmdMessageBody); see
 * EMChatManager.java. Command messages reach the listeners and are never stored.
 */
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {

    public final String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return "cmd:" + action;
    }
}
