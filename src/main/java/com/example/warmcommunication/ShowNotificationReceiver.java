/*
 * Broadcast receiver that turns an incoming intent's title, content, importance and
 * sound/vibration flags into both a system notification and a temporary dialog at the top of the
 * screen. Tapping the notification or the dialog sends a broadcast to NotificationReceiver. The
 * dialog closes either on tap or when a background thread, after waiting five seconds, posts to a
 * Handler. The dialog is kept in a field so that the Handler and the click listener can reach it.
 */
package com.example.warmcommunication;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrivex.NuanTalk.R;

public class ShowNotificationReceiver extends BroadcastReceiver
{
	/**
	 * A fixed id means each new notification replaces the previous one instead of stacking.
	 */
	private static final int NOTICE_ID = 1222;
	AlertDialog dialog;

	@Override
	public void onReceive(final Context context, Intent intent)
	{
		String content = intent.getStringExtra("content");
		String title = intent.getStringExtra("title");
		String importance_id= intent.getStringExtra("importance_id");
		String is_voice = intent.getStringExtra("is_voice");
		String is_shake = intent.getStringExtra("is_shake");
		Intent mIntent = new Intent(context,NotificationReceiver.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across broadcasts and
		// updates its extras rather than creating a new one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(title).setContentText(content).setContentIntent(pendingIntent).setAutoCancel(true);
		notifyBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
		// Flags are the strings "0" and "1": voice 0 with shake 1 gives vibration only, shake 0
		// with voice 1 gives sound only, and both 1 gives all defaults; both 0 or any other value
		// requests no default sound or vibration.
		if (is_voice.equals("0")&&is_shake.equals("1")) {
			notifyBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		}else if (is_shake.equals("0")&& is_voice.equals("1"))	{
			notifyBuilder.setDefaults(Notification.DEFAULT_SOUND);
		}else if (is_shake.equals("1")&&is_voice.equals("1")) {
			notifyBuilder.setDefaults(Notification.DEFAULT_ALL);
		}
		manager.notify(NOTICE_ID, notifyBuilder.build());

		showNoticeDialog(context,content,importance_id);
	}

	private void showNoticeDialog(final Context context,String content,String importance_id)
	{
		// A receiver Context has no activity window, so the window type is set to TYPE_TOAST
		// before show() to give the dialog its own window.
		dialog = new AlertDialog.Builder(context, R.style.dialog).create();
		Window window = dialog.getWindow();
		window.setType(WindowManager.LayoutParams.TYPE_TOAST);
		window.setWindowAnimations(R.style.dialogWindowAnim);
		WindowManager.LayoutParams params = window.getAttributes();
		// No dimming behind the dialog, so the screen underneath stays fully visible.
		params.dimAmount = 0f;

		dialog.getWindow().setGravity(Gravity.TOP);
		dialog.setCancelable(false);
		// Padding, size and layout are applied after show() so they replace the content the
		// AlertDialog sets up when it is first shown.
		dialog.show();
		window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width=WindowManager.LayoutParams.MATCH_PARENT;
        lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
		window.setContentView(R.layout.task_dialog_layout);
		TextView task_content = (TextView) window.findViewById(R.id.content_task);
		task_content.setText(content);
		ImageView task_degree = (ImageView) window.findViewById(R.id.task_degree);
		// An importance_id from "0" to "4" picks one of five icons; any other value leaves the
		// layout's default image.
		if (importance_id.equals("0")) {
			task_degree.setImageResource(R.mipmap.task_set);
		}else if (importance_id.equals("1")) {
			task_degree.setImageResource(R.mipmap.tu2);
		}else if (importance_id.equals("2")) {
			task_degree.setImageResource(R.mipmap.tu3);
		}else if (importance_id.equals("3")) {
			task_degree.setImageResource(R.mipmap.tu4);
		}else if (importance_id.equals("4")) {
			task_degree.setImageResource(R.mipmap.tu5);
		}
		window.findViewById(R.id.task_notice_layout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(context, NotificationReceiver.class);
				context.sendBroadcast(intent);
				dialog.dismiss();
			}
		});

		//定时
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// After 5000 ms the thread posts message 0 to handler, which dismisses the
					// dialog on the thread the Handler belongs to.
					sleep(5000);
					handler.sendEmptyMessage(0);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			};
		}.start();

	}

	/**
	 * Created with the no-argument constructor when the receiver is constructed, so it is bound to
	 * that thread's Looper; handleMessage ignores the message contents.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			dialog.dismiss();
			super.handleMessage(msg);
		}
	};
}
