/*
 * Tests group notices under Robolectric, from sending one to a member's feedback, importance and
 * reminder task. The helpers group and notice set up server data with ApiRequest calls through
 * call, and the tests then drive the screens with clicks, touch events and main-looper idling.
 * Results are read back from Store, always under a lock on Store.class. notice relies on its
 * notice being the last one appended when call returns. Most waits go through until, which moves
 * fake time forward so that posted work and animations run between checks.
 */
package com.example.warmcommunication;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.TaskManagementActivity;
import com.dorrivex.NuanTalk.Views.MainActivity;
import com.dorrivex.NuanTalk.server.Store;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.model.GroupInformListModel;
import com.example.warmcommunication.time_select.calendar.widget.CalendarView;
import com.example.warmcommunication.time_select.calendar.widget.CustomViewPagerAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowView.clickOn;

/**
 * The fixed 360x640dp screen gives the lists and the calendar real sizes, which drag and pickTime
 * need to compute their touch points.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GroupNoticeTest extends AppTest {

    /** A group that the owner makes and the members join, through the app's own requests; its id. */
    private static String group(AccountBean owner, AccountBean... members) throws Exception {
        // The group name is what open and the detail checks wait to see in nickname_text.
        String id = call((c, sign, h) -> ApiRequest.getFoundGroup(c, owner.user_id, "周末群", "50", "0", "1",
                owner.hx_account, sign, h)).optString("id");
        for (AccountBean member : members) {
            // Each member joins through the app's join request, so the group holds the owner plus
            // every member given.
            call((c, sign, h) -> ApiRequest.getAGroupVerify(c, id, member.user_id, sign, h));
        }
        return id;
    }

    /** The owner sends a notice to the member through the app's request; the notice's id. */
    private static String notice(String group, AccountBean owner, AccountBean member, String title, String active)
            throws Exception {
        // The content is always the title plus "的内容", and the receiver list is the member's id
        // with a trailing comma.
        call((c, sign, h) -> ApiRequest.getSend(c, group, owner.user_id, title, title + "的内容", active,
                member.user_id + ",", sign, h));
        // This takes the newest notice as the one just sent, so no other notice may be appended
        // between the send and this read.
        synchronized (Store.class) {
            return Store.notices.get(Store.notices.size() - 1).id;
        }
    }

    /**
     * Scans every notice's receivers for this notice and member, and fails the test rather than
     * return null.
     */
    private static Store.Receiver receiver(String notice, AccountBean member) {
        synchronized (Store.class) {
            for (Store.Notice each : Store.notices) {
                for (Store.Receiver receiver : each.receivers) {
                    if (each.id.equals(notice) && receiver.user_id.equals(member.user_id)) return receiver;
                }
            }
        }
        throw new AssertionError("no receiver");
    }

    /** The member opens the notice as his list does; the screen, once the notice shows. */
    private static ActivityController<GroupInformListDetails> open(AccountBean member, String notice) {
        // These are the same extras the list screen puts on its intent, as memberSeesNotices
        // checks for user_id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInformListDetails.class)
                .putExtra("user_id", member.user_id).putExtra("id", notice);
        ActivityController<GroupInformListDetails> details = Robolectric.buildActivity(GroupInformListDetails.class, intent).setup();
        // The group name appears only once the notice details have loaded, so returning earlier
        // would hand back an empty screen.
        until(() -> text(details.get(), R.id.nickname_text).equals("周末群"));
        return details;
    }

    /** Waits for the condition, letting the screens lay out and animate meanwhile. */
    private static void until(Callable<Boolean> condition) {
        // Each poll advances the main looper by 50ms of fake time before checking, so waits do not
        // spin without progress.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    private static int image(View view) {
        // Returns the resource id the drawable was made from, which the tests compare with
        // R.mipmap icons.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static Dialog dialog() {
        // Idling first lets a dialog that is being shown appear. Because the latest dialog is
        // returned, a call made after the date dialog confirms yields the time dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the item of a popup menu that shows last. */
    private static void popupItem(int id) {
        // Idling first makes sure the popup is shown before its content is searched for the item.
        shadowOf(Looper.getMainLooper()).idle();
        clickOn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id));
    }

    private static void tap(View view, float x, float y) {
        // Down and up at one point 50ms apart read as a tap, not a long press or a move.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger drags down (dy > 0) or up the view, as a pull to refresh. */
    private static void drag(View view, float dy) {
        long time = SystemClock.uptimeMillis();
        // A downward drag starts a quarter of the way down and an upward one three quarters down,
        // leaving room to move. For a 640px height and dy 600, it starts at 160 and ends at 760.
        float x = view.getWidth() / 2f, y = dy > 0 ? view.getHeight() / 4f : view.getHeight() * 3 / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten steps of dy/10 every 20ms give the pull-to-refresh a gradual drag past its threshold
        // instead of a jump; the finger lifts at 220ms.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static void clickRow(AbsListView list, int position) {
        // getChildAt only reaches laid-out children, so this waits for them. The position counts
        // from the first visible row.
        until(() -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /** A day from now: this many months on, on this day of the month, or days on when that is 0. */
    private static Calendar day(int months, int dayOfMonth, int days) {
        // day(1, 15, 0) is the 15th of next month, and day(0, 0, 1) is tomorrow; the time of day
        // stays as now.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, months);
        day.add(Calendar.DAY_OF_MONTH, days);
        // A dayOfMonth of 0 leaves the day reached by adding days.
        if (dayOfMonth > 0) day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return day;
    }

    /** On the task screen, picks the day on the calendar and the hour at 5 past; that time. */
    @SuppressWarnings("unchecked")
    private static long pickTime(GroupNoticeTaskActivity task, Calendar day, int hour) {
        clickOn(task.findViewById(R.id.time_select_lout));
        ViewPager pager = dialog().findViewById(R.id.viewpager);
        Calendar now = Calendar.getInstance();
        // The pager moves by the month difference. For example, from month index 11 to month 0 of
        // the next year it moves 12 - 11 = 1 page forward.
        pager.setCurrentItem(pager.getCurrentItem() + (day.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12
                + day.get(Calendar.MONTH) - now.get(Calendar.MONTH));
        // The adapter cycles five CalendarViews, so the page's view is the current item mod 5.
        CalendarView month = ((CustomViewPagerAdapter<CalendarView>) pager.getAdapter()).getAllItems()[pager.getCurrentItem() % 5];
        // Tap coordinates depend on the laid-out size, so this waits until the month view has a
        // width.
        until(() -> month.getWidth() > 0);
        int date = day.get(Calendar.DAY_OF_MONTH);
        // Moving to the 1st gives the weekday the month starts on; the wanted date is kept in date
        // and restored below.
        day.set(Calendar.DAY_OF_MONTH, 1);
        // The cell index is the 1st's weekday column (Sunday is 0) plus date - 1. If the 1st is a
        // Wednesday (DAY_OF_WEEK 4) and the date is 15, the cell is 3 + 14 = 17, which is column
        // 3, row 2.
        int cell = day.get(Calendar.DAY_OF_WEEK) - 1 + date - 1;
        // The grid is read as 7 by 7 with one row above the dates skipped. Cell 17 is tapped at x
        // = 3.5w/7 and y = 3.5h/7.
        tap(month, (cell % 7 + 0.5f) * month.getWidth() / 7, (cell / 7 + 1.5f) * month.getHeight() / 7);
        // Confirming the date swaps in the time dialog, which the next dialog() call returns.
        clickOn(dialog().findViewById(R.id.affirm_text));
        TimePicker picker = dialog().findViewById(R.id.timePic1);
        picker.setHour(hour);
        picker.setMinute(5);
        clickOn(dialog().findViewById(R.id.affirm_text));
        // The hour shows without a leading zero, for example "9:05".
        assertEquals(hour + ":05", text(task, R.id.time_text));
        // Rebuilds the exact picked time with seconds and milliseconds at zero, so it can equal
        // the saved remind_time.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), date, hour, 5, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /** The task the member's notice became, checked to be reminded at the time. */
    private static Store.Task saved(String notice, AccountBean member, long time) {
        synchronized (Store.class) {
            for (Store.Task task : Store.tasks) {
                // The member's receiver record points at the task through notice_task_id; a
                // mismatched remind_time fails the test.
                if (task.id.equals(receiver(notice, member).notice_task_id)) {
                    assertEquals(time, task.remind_time);
                    return task;
                }
            }
        }
        throw new AssertionError("no task");
    }

    /**
     * The owner sends from the main menu to a group of three while picking only c, asking for
     * feedback.
     */
    @Test
    public void ownerPicksGroupAndMembersWritesAndSendsNoticeAskingFeedback() throws Exception {
        AccountBean owner = registerAndLogin("群主");
        AccountBean b = register(newPhone(), "乙");
        AccountBean c = register(newPhone(), "丙");
        String group = group(owner, b, c);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickOn(main.findViewById(R.id.home_menu));
        popupItem(0);
        GroupSendInform pick = next(main);
        clickRow(pick.findViewById(R.id.found_group_list), 0);
        GroupSendObject members = next(pick);
        AbsListView grid = members.findViewById(R.id.frind_list);
        // Both members are listed before any row is tapped.
        until(() -> grid.getChildCount() == 2);
        clickRow(grid, 0);
        clickRow(grid, 1);
        // A third tap on row 0 takes b back off, so c is the only receiver.
        clickRow(grid, 0); // b is picked off again
        clickOn(members.findViewById(R.id.home_menu));
        DemandSendGroupnInform write = next(members);
        // The header shows one picked out of three.
        until(() -> text(write, R.id.nickname_text).equals("周末群(1/3)"));
        // Sending stays disabled while the title and content are empty.
        assertFalse(write.findViewById(R.id.send_inform_ben).isEnabled());
        ((EditText) write.findViewById(R.id.send_title_text)).setText("周五开会");
        ((EditText) write.findViewById(R.id.send_conten_text)).setText("九点到会议室");
        clickOn(write.findViewById(R.id.feedback_img));
        clickOn(write.findViewById(R.id.send_inform_ben));
        // A successful send finishes the write screen, so waiting for that means the request has
        // been handled.
        waitFor(write::isFinishing);

        synchronized (Store.class) {
            Store.Notice notice = Store.notices.get(Store.notices.size() - 1);
            // is_active comes out as 1 because feedback_img was tapped.
            assertEquals(group + ":" + owner.user_id + ":周五开会:九点到会议室:1",
                    notice.group_id + ":" + notice.sender_id + ":" + notice.title + ":" + notice.content + ":" + notice.is_active);
            assertEquals(1, notice.receivers.size());
            assertEquals(c.user_id, notice.receivers.get(0).user_id);
        }
    }

    /**
     * A plain member's tap on a joined group is refused, while the group's manager gets through to
     * member picking.
     */
    @Test
    public void plainMemberIsRefusedAndManagerPicksHisGroup() throws Exception {
        AccountBean owner = register(newPhone(), "群主");
        AccountBean manager = register(newPhone(), "管理员");
        AccountBean member = register(newPhone(), "成员");
        String group = group(owner, manager, member);
        call((c, sign, h) -> ApiRequest.getSetAdministrator(c, group, manager.user_id, sign, h));

        // Switches the logged-in account, so the screen is built again for each user.
        AccountBean.saveAccount(member);
        GroupSendInform pick = Robolectric.buildActivity(GroupSendInform.class).setup().get();
        clickRow(pick.findViewById(R.id.join_group_list), 0);
        assertEquals("您暂无该群群发通知权限,如有需要请联系该群管理人员",
                ((TextView) dialog().findViewById(R.id.content)).getText().toString());
        // The refusal shows only a dialog and starts no screen.
        assertNull(shadowOf(pick).getNextStartedActivity());

        AccountBean.saveAccount(manager);
        pick = Robolectric.buildActivity(GroupSendInform.class).setup().get();
        clickRow(pick.findViewById(R.id.join_group_list), 0);
        assertEquals(group, ((GroupSendObject) next(pick)).getIntent().getStringExtra("group_id"));
    }

    @Test
    public void memberSeesNoticesPageByPageAndOpensOneWhichIsThenRead() throws Exception {
        AccountBean owner = register(newPhone(), "群主");
        AccountBean member = registerAndLogin("成员");
        String group = group(owner, member);
        for (int i = 1; i <= 11; i++) {
            notice(group, owner, member, "通知" + i, "0");
        }

        GroupInformListActivity list = Robolectric.buildActivity(GroupInformListActivity.class).setup().get();
        PullToRefreshListView pull = list.findViewById(R.id.mPullToRefreshExpandableListView);
        ListView rows = pull.getRefreshableView();
        // Ten notices show, plus two rows that are not notices; row 1 holds the first notice.
        until(() -> rows.getAdapter().getCount() == 10 + 2);
        rows.scrollListBy(5000);
        // With 12 rows, position 11 is the last one, so the list has reached the bottom.
        until(() -> rows.getLastVisiblePosition() == 11);
        // Dragging up at the bottom loads the next page, adding the eleventh notice.
        drag(pull, -600);
        until(() -> rows.getAdapter().getCount() == 11 + 2);

        notice(group, owner, member, "通知12", "0");
        rows.scrollListBy(-5000);
        until(() -> rows.getFirstVisiblePosition() == 0);
        // Pulling down at the top reloads the first page, so the count drops back to 10 + 2 with
        // the newest notice first.
        drag(pull, 600);
        until(() -> rows.getAdapter().getCount() == 10 + 2 && ((GroupInformListModel) rows.getAdapter().getItem(1)).title.equals("通知12"));
        clickRow(rows, 1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(member.user_id, intent.getStringExtra("user_id"));
        GroupInformListDetails details = Robolectric.buildActivity(GroupInformListDetails.class, intent).setup().get();
        until(() -> text(details, R.id.nickname_text).equals("周末群"));
        until(() -> ((ImageView) details.findViewById(R.id.group_inform_yh_head)).getDrawable() != null);
        assertEquals("通知12:通知12的内容", text(details, R.id.send_title_text) + ":" + text(details, R.id.send_conten_text));
        // Opening the details marks the member's receiver record as read.
        assertEquals("1", receiver(intent.getStringExtra("id"), member).is_read);
    }

    @Test
    public void memberAnswersFeedbackSenderSeesItAndImportanceShowsOnReturn() throws Exception {
        AccountBean owner = register(newPhone(), "群主");
        AccountBean member = registerAndLogin("成员");
        String notice = notice(group(owner, member), owner, member, "交报告", "1");

        ActivityController<GroupInformListDetails> controller = open(member, notice);
        GroupInformListDetails details = controller.get();
        View feedback = details.findViewById(R.id.feedback_img);
        // tb1 is the feedback icon before any answer.
        until(() -> image(feedback) == R.mipmap.tb1);
        clickOn(feedback);
        assertEquals("是否确认履行该约定？", ((TextView) dialog().findViewById(R.id.original_password)).getText().toString());
        clickOn(dialog().findViewById(R.id.affirm_text));
        until(() -> image(feedback) == R.mipmap.group_inform_fankui);
        // The first confirm moves is_feedback to "2", and a second confirm moves it to "3".
        assertEquals("2", receiver(notice, member).is_feedback);

        AccountBean.saveAccount(owner);
        // The owner's task screen shows the feedback rate, 100% because the single receiver has
        // answered.
        TaskManagementActivity tasks = Robolectric.buildActivity(TaskManagementActivity.class).setup().get();
        until(() -> tasks.findViewById(R.id.mFeedbackCountTextView) != null);
        assertEquals("100%", text(tasks, R.id.mFeedbackCountTextView));
        // The member logs back in before answering a second time.
        AccountBean.saveAccount(member);

        clickOn(feedback);
        clickOn(dialog().findViewById(R.id.affirm_text));
        until(() -> image(feedback) == R.mipmap.fankui_hong);
        assertEquals("3", receiver(notice, member).is_feedback);

        clickOn(details.findViewById(R.id.group_inform_task));
        popupItem(R.id.onte_layout);
        // onte_layout sets importance "2", and the test waits until the server holds it.
        waitFor(() -> receiver(notice, member).importance_id.equals("2"));
        // A stop and restart cycle makes the details screen show state loaded after returning.
        controller.pause().stop().restart().start().resume();
        settle();
        assertEquals(R.mipmap.tu3, image(details.findViewById(R.id.group_inform_task)));
        // Setting the importance alone also gave the notice a task.
        assertNotEquals("0", receiver(notice, member).notice_task_id);
    }

    @Test
    public void noticeBecomesTaskWithPickedDateAndTimeAndItsReminderIsScheduled() throws Exception {
        AccountBean owner = register(newPhone(), "群主");
        AccountBean member = registerAndLogin("成员");
        String notice = notice(group(owner, member), owner, member, "周五开会", "1");
        ActivityController<GroupInformListDetails> details = open(member, notice);
        clickOn(details.get().findViewById(R.id.group_inform_task));
        popupItem(R.id.schedule_layout);

        GroupNoticeTaskActivity task = next(details.get());
        until(() -> text(task, R.id.task_title).equals("周五开会"));
        ((EditText) task.findViewById(R.id.task_title)).setText("开会提醒");
        clickOn(task.findViewById(R.id.task_state));
        popupItem(R.id.inform_layout);
        clickOn(task.findViewById(R.id.task_voice));

        clickOn(task.findViewById(R.id.time_select_lout));
        clickOn(dialog().findViewById(R.id.affirm_text));
        // Confirming without tapping a day is refused with this toast, and the dialog is then
        // dismissed by hand.
        assertEquals("请确认选择日期是否正确", ShadowToast.getTextOfLatestToast());
        dialog().dismiss();
        long time = pickTime(task, day(1, 15, 0), 9);
        clickOn(task.findViewById(R.id.add_task_btn));
        waitFor(task::isFinishing);
        Store.Task saved = saved(notice, member, time);
        // inform_layout gives importance level 1, where onte_layout gives 2.
        assertEquals("开会提醒:1", saved.title + ":" + saved.importance_id);

        // Saving started NotificationService; Robolectric only records this, so the test runs the
        // service with that intent to schedule the alarm.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(time, alarm.triggerAtTime);
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        // is_voice is "0" after task_voice was tapped once.
        assertEquals("周五开会:周五开会的内容:0:1", reminder.getStringExtra("title") + ":"
                + reminder.getStringExtra("content") + ":" + reminder.getStringExtra("is_voice") + ":" + reminder.getStringExtra("importance_id"));

        // made a task, it is edited there: a new level and time, which the notice shows on return
        clickOn(details.get().findViewById(R.id.group_inform_task));
        popupItem(R.id.schedule_layout);
        GroupNoticeTaskActivity again = next(details.get());
        // Opening the task again shows the notice's title rather than the edited one.
        until(() -> text(again, R.id.task_title).equals("周五开会"));
        clickOn(again.findViewById(R.id.task_state));
        popupItem(R.id.onte_layout);
        long later = pickTime(again, day(1, 15, 0), 10);
        clickOn(again.findViewById(R.id.add_task_btn));
        waitFor(again::isFinishing);
        // The receiver still points at a task, which now holds 10:05 and level 2.
        assertEquals(2, saved(notice, member, later).importance_id);
        details.pause().stop().restart().start().resume();
        settle();
        assertEquals(R.mipmap.tu3, image(details.get().findViewById(R.id.group_inform_task)));
    }

    @Test
    public void dayShownStaysWhenThePickerIsOpenedAgainAndCancelled() throws Exception {
        AccountBean owner = register(newPhone(), "群主");
        AccountBean member = registerAndLogin("成员");
        String notice = notice(group(owner, member), owner, member, "周五开会", "0");
        ActivityController<GroupInformListDetails> details = open(member, notice);
        // Tomorrow usually stays on the current page, while next month's 15th needs a page move.
        for (Calendar day : new Calendar[]{day(0, 0, 1), day(1, 15, 0)}) {
            clickOn(details.get().findViewById(R.id.group_inform_task));
            popupItem(R.id.schedule_layout);
            GroupNoticeTaskActivity task = next(details.get());
            until(() -> text(task, R.id.task_title).equals("周五开会"));
            clickOn(task.findViewById(R.id.task_state));
            popupItem(R.id.inform_layout);
            long time = pickTime(task, day, 9);
            clickOn(task.findViewById(R.id.time_select_lout));
            // Cancelling the reopened dialog must leave the earlier pick in place, which saved
            // then checks.
            clickOn(dialog().findViewById(R.id.cancel_text));
            clickOn(task.findViewById(R.id.add_task_btn));
            waitFor(task::isFinishing);
            saved(notice, member, time);
        }
    }
}
