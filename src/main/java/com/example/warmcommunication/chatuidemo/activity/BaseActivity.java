/*
 * Base FragmentActivity that gets the notification manager when created and forwards resume and
 * pause to the JPush and Umeng analytics SDKs. It also offers helpers to subclasses. These post a
 * status-bar alert for a new chat message while the app is in the foreground, finish on a back
 * click, and show a popup near a view.
 */
package com.example.warmcommunication.chatuidemo.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;
import com.example.warmcommunication.chatuidemo.utils.CommonUtils;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.MainActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有Activity的父类
 * 
 */
public class BaseActivity extends FragmentActivity {

    protected NotificationManager notificationManager;
    /**
     * Serves as both the PendingIntent request code and the notification id.
     */
    private static final int notifiId = 11;
    /**
     * Created with the activity and given the "activity_finish" action in onCreate; this class
     * registers no receiver with it.
     */
    public IntentFilter filter = new IntentFilter();
      
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		filter.addAction("activity_finish");
	
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Both SDKs are told about every resume and pause of each subclass, so subclasses must
		// call super.
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {

		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	

	/**
	 * 当应用在前台时，在状态栏提示一下新消息
	 */
	protected void notifyNewMessage(EMMessage message) {
		// 判断app是否在前台
		if (EasyUtils.isAppRunningForeground(this)) {

			// The notification uses the app's own icon and is timestamped now, and it is
			// auto-cancelled when tapped.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(getApplicationInfo().icon)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true);
			
			String ticker = CommonUtils.getMessageDigest(message, this);
			String expression = getResources().getString(R.string.expression);
			if(message.getType() == EMMessage.Type.TXT){
				// Only text messages are changed. Each bracketed token of 2 or 3 characters, such
				// as "[ab]" or "[abc]", becomes the expression string, while "[a]" and "[abcd]"
				// stay as they are.
				ticker = ticker.replaceAll("\\[.{2,3}\\]", expression);
}
			mBuilder.setTicker(message.getFrom()+": " + ticker);

			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 点击的意图ACTION是跳转到Intent
			Log.e("Tag", "BaseActivity");
			// FLAG_ONE_SHOT lets this PendingIntent fire only once, and tapping it opens
			// MainActivity in a new task.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, notifiId,
					intent, PendingIntent.FLAG_ONE_SHOT);
			mBuilder.setContentIntent(pendingIntent);
			Notification notification = mBuilder.build();
			notificationManager.notify(notifiId, notification);
			notificationManager.cancel(notifiId);

		}
	}
	
	
    public void onBackClick(View view){
    	finish();
    }
    
  //弹出popupwindow
  	public void showPopUp(View v,int res){
  		// Inflates the given layout into a focusable wrap-content popup that can be dismissed by
  		// touching outside it.
  		View popView = LayoutInflater.from(this).inflate(res, null);
  		PopupWindow popWind = new PopupWindow(popView,
  				ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,
  				true);
  		popWind.setOutsideTouchable(true);
  		popWind.setAnimationStyle(android.R.style.Animation_Dialog);
  		popWind.setFocusable(true);
  		// A non-null background drawable is set so the popup responds to outside touches.
  		popWind.setBackgroundDrawable(new BitmapDrawable());
  		//设置pop的位置
  		//得到v在屏幕上的坐标
  		int[] location = new int[2];
  		// The popup is placed using v's absolute screen coordinates.
  		v.getLocationOnScreen(location);
  		popWind.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - popWind.getHeight());
  	}
}
