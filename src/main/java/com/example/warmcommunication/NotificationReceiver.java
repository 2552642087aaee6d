/*
 * Opens task management whenever the broadcast arrives, whatever the intent holds.
 */
package com.example.warmcommunication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.TaskManagementActivity;

/**
 * 点击任务提醒（通知或提醒框）后打开任务管理
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent task = new Intent(context, TaskManagementActivity.class);
		// A receiver's context is not an activity, so a new task flag is needed to start one from
		// it.
		task.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(task);
	}
}
