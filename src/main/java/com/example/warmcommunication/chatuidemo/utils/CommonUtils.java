/*
 * Turns a chat message into a short preview text for lists.
 */
package com.example.warmcommunication.chatuidemo.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

public class CommonUtils {

	/** 消息的简短文字：文本消息为其内容，图片为 "[图片]"，其他为空 */
	public static String getMessageDigest(EMMessage message, Context context) {
		if (message.getType() == EMMessage.Type.TXT) {
			// Relies on a TXT message carrying a TextMessageBody; other types are never cast.
			return ((TextMessageBody) message.getBody()).getMessage();
		} else if (message.getType() == EMMessage.Type.IMAGE) {
			return "[图片]";
		}
		return "";
	}
}
