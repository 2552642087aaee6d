/*
 * Turns a start request carrying reminder text and a first trigger time into a wake-up alarm that
 * repeats daily and broadcasts to ShowNotificationReceiver. onStartCommand reads the extras and
 * passes them to sendReciver, which registers the alarm with AlarmManager; a request whose time is
 * zero or whose content is empty schedules nothing. When destroyed, the service asks to be started
 * again.
 */
package com.example.warmcommunication;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

public class NotificationService extends Service {

    private static final String NOTIFICATION = "NotificationService";
    /**
     * Repeat period in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, one day, which still fits
     * in an int.
     */
    private static final int INTERVAL=1000 * 60 * 60 * 24;//24h
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String title= intent.getStringExtra("title");
        String content= intent.getStringExtra("content");
        String importance_id = intent.getStringExtra("importance_id");
        String is_voice = intent.getStringExtra("is_voice");
        String is_shake = intent.getStringExtra("is_shake");
        long millionSeconds= intent.getLongExtra("millionSeconds",0);
        sendReciver(title,content,importance_id,is_voice,is_shake,millionSeconds);

        // If the process is killed, START_REDELIVER_INTENT has the system restart the service with
        // the last intent, so the same alarm is registered again.
        return START_REDELIVER_INTENT;
    }
    private void sendReciver(String title,String content,String importance_id,String is_voice,String is_shake,long millionSeconds){
        if(millionSeconds!=0&&!content.isEmpty()){
            Log.e("onStartCommand","title=="+title+"content=="+content+"millionSeconds=="+millionSeconds);

            AlarmManager am= (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent intentReceiver = new Intent(this, ShowNotificationReceiver.class);
            intentReceiver.putExtra("title", title);
            intentReceiver.putExtra("content", content);
            intentReceiver.putExtra("is_voice", is_voice);
            intentReceiver.putExtra("is_shake", is_shake);
            intentReceiver.putExtra("importance_id",importance_id);
            intentReceiver.setAction(NOTIFICATION);
            // The request code is the hash of title plus content. With FLAG_UPDATE_CURRENT,
            // sending the same text again updates and replaces the earlier alarm, and different
            // text gets an alarm of its own.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (title + content).hashCode(), intentReceiver, PendingIntent.FLAG_UPDATE_CURRENT);
            // millionSeconds is an absolute wall-clock time, because of RTC_WAKEUP; the alarm
            // wakes the device then and every INTERVAL after.
            am.setRepeating(AlarmManager.RTC_WAKEUP, millionSeconds, INTERVAL, pendingIntent);
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Intent localIntent = new Intent();
        localIntent.setClass(this, NotificationService.class); //销毁时重新启动Service
        this.startService(localIntent);
    }
}
