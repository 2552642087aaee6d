/*
 * Holds shared string keys: two list-entry usernames, an account-removed marker and two message
 * attribute names for voice and video calls.
 */
package com.example.warmcommunication.chatuidemo;

/**
 * 常量类
 * 
 */
public class Constant {
	/**
	 * 新好友request的
	 */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	/**群聊request的*/
    public static final String GROUP_USERNAME = "item_groups";
    /**
	 * 账号在别处登录
	 */
	public static final String ACCOUNT_REMOVED = "account_removed";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
}
