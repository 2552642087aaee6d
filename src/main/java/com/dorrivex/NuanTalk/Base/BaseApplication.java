/*
 * Runs the app-wide setup once when the process starts: context helper, push service, network
 * request queue, image loader and the chat SDK, in that order. Push debug mode is switched off,
 * while chat debug mode is switched on.
 */
package com.dorrivex.NuanTalk.Base;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.android.http.RequestManager;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.Helper.ImageLoaderHelper;

public class BaseApplication extends Application{

	@Override public void onCreate() {
		super.onCreate();
		ContextHelper.init(this);
		
		/** Application一次性初始化的工作 */
		JPushInterface.init(this); 		// 初始化极光推送
		JPushInterface.setDebugMode(false); 	// 设置是否为调试模式
        RequestManager.getInstance().init(this); 	//网络请求初始化
		ImageLoaderHelper.getInstance();
		ImageLoaderHelper.init(this);  	//图片加载初始化
		initEMChat(); // 环信初始化
	}
	
	/**
	 * 环信初始化
	 */
	private void initEMChat(){
        EMChat.getInstance().init(this);
	    EMChat.getInstance().setDebugMode(true); //设置模式
	    // The chat options are read from the chat manager after EMChat is initialised, then set to
	    // notify by sound and vibration, also while the app is in the background.
	    EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();
        chatOptions.setNoticeBySound(true); //设置Notification以声音提示
        chatOptions.setNoticedByVibrate(true); //设置Notification以震动提醒
        chatOptions.setShowNotificationInBackgroud(true);
    }
	
}
