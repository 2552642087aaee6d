/*
 * Tests drive NotificationService under Robolectric by starting it with an intent that carries a
 * reminder's time, title, content and flags, then read the shadow AlarmManager to see what got
 * scheduled. The first test fires the scheduled alarm and follows both things it produces, a
 * posted notification and a dialog, and checks that each one leads to TaskManagementActivity. The
 * second test starts the service twice for two reminders and checks that both alarms stay
 * scheduled.
 */
package com.example.warmcommunication;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.TaskManagementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest extends AppTest {

    @Test
    public void reminderFiresNotificationAndDialogThatBothLeadToTasks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        registerAndLogin("甲");
        // One hour ahead (3600000 ms). The alarm's trigger time is asserted to equal exactly this
        // value, so the service must pass the millionSeconds extra through unchanged.
        long at = System.currentTimeMillis() + 3600000;
        // Every extra is a string except millionSeconds, which is a long. is_voice "1" with
        // is_shake "0" is expected to give defaults of exactly DEFAULT_SOUND, with no vibrate bit.
        // importance_id "2" is expected to show R.mipmap.tu3 in the dialog.
        Intent intent = new Intent(app, NotificationService.class).putExtra("millionSeconds", at)
                .putExtra("content", "周五交报告").putExtra("title", "报告").putExtra("is_voice", "1")
                .putExtra("is_shake", "0").putExtra("importance_id", "2");
        // create() runs onCreate before startCommand. startCommand is called with flags 0 and
        // startId 1.
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(at, alarm.getTriggerAtMs());
        // The reminder repeats: a trigger time alone is not enough, and the interval must be one
        // day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // fireAlarm sends the alarm's PendingIntent. settle then lets the work it starts run
        // before the notification and dialog are read.
        alarms.fireAlarm(alarm);
        settle();
        // The notification is looked up by id 1222. If it was posted under another id, this
        // returns null and the next lines fail.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1222);
        assertEquals("报告", shadowOf(notification).getContentTitle().toString());
        assertEquals("周五交报告", shadowOf(notification).getContentText().toString());
        assertEquals(Notification.DEFAULT_SOUND, notification.defaults);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("周五交报告", ((TextView) dialog.findViewById(R.id.content_task)).getText().toString());
        assertEquals(R.mipmap.tu3, shadowOf(((ImageView) dialog.findViewById(R.id.task_degree)).getDrawable())
                .getCreatedFromResId());

        // One click on the notice layout must both dismiss the dialog and start task management.
        dialog.findViewById(R.id.task_notice_layout).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals(TaskManagementActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Sending contentIntent directly stands for a tap on the notification. The earlier
        // getNextStartedActivity removed the dialog's start from the queue, so this checks a
        // second, separate start.
        notification.contentIntent.send();
        settle();
        assertEquals(TaskManagementActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void remindersOfTwoTasksAreBothScheduled() {
        Application app = RuntimeEnvironment.getApplication();
        long at = System.currentTimeMillis() + 3600000;
        for (String title : new String[]{"报告", "开会"}) {
            // The compound assignment both advances and passes the time, so the two reminders fall
            // 1 and 2 minutes after the hour, at distinct times.
            Intent intent = new Intent(app, NotificationService.class).putExtra("millionSeconds", at += 60000)
                    .putExtra("content", title + "的内容").putExtra("title", title).putExtra("is_voice", "1")
                    .putExtra("is_shake", "0").putExtra("importance_id", "2");
            Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        }
        StringBuilder reminders = new StringBuilder();
        // Reads the title from the intent saved in each alarm's PendingIntent, in the shadow's
        // list order.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            reminders.append(shadowOf(alarm.operation).getSavedIntent().getStringExtra("title")).append(';');
        }
        // Expecting both titles means the second start must add an alarm rather than replace the
        // first.
        assertEquals("报告;开会;", reminders.toString());
    }
}
