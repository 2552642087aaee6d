/*
 * Stand-in for the chat SDK's message body (com.easemob.chat.MessageBody); see EMChatManager.java.
 */
package com.easemob.chat;

public abstract class MessageBody {
}
