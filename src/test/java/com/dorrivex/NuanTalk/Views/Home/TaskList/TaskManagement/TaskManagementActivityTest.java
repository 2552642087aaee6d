/*
 * Tests the task list screen against real server calls: listing and row styling, the filter popup,
 * editing through the detail screen, delete mode with its recycle bin, and creating a task with
 * validation and date, time, importance and reminder pickers. The static helpers read the titles
 * through the wrapped adapter, click rows with the header offset, seed tasks and group notices
 * over the API, and pass a finished screen's result back. TaskDetailActivityTest imports them too.
 * Data is seeded before open() builds the screen, and checks wait on the titles, which appear only
 * after loading.
 */
package com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrivex.NuanTalk.Adapter.TaskManagementAdapter;
import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Bean.TaskBean;
import com.dorrivex.NuanTalk.R;
import com.example.warmcommunication.http.ApiRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskManagementActivityTest extends AppTest {

    /** Clicks the view of the screen that shows this text. */
    public static void click(Activity activity, String text) {
        // Collects every view under the decor view that shows the text and clicks the first one.
        // If no view matches, get(0) throws.
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    static ListView list(TaskManagementActivity activity) {
        // The id names the pull-to-refresh wrapper, while the rows and headers live in its inner
        // ListView.
        return ((PullToRefreshListView) activity.findViewById(R.id.mListView)).getRefreshableView();
    }

    public static TaskManagementAdapter adapter(TaskManagementActivity activity) {
        // ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added,
        // so the task adapter is unwrapped here. This relies on the list having such a header or
        // footer.
        return (TaskManagementAdapter) ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
    }

    /** The titles the list shows. */
    static String titles(TaskManagementActivity activity) {
        StringBuilder text = new StringBuilder();
        // Joins the titles in adapter order, each followed by ';'. Two tasks give "开会;周报;" and an
        // empty list gives "".
        for (TaskBean task : adapter(activity).getData()) text.append(task.title).append(';');
        return text.toString();
    }

    static void clickRow(TaskManagementActivity activity, int index) {
        ListView list = list(activity);
        // Adapter indexes do not count the list's headers. With one header, index 1 becomes list
        // position 2. The clicked row view is built fresh from the adapter.
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(adapter(activity).getView(index, null, list), position, 0);
    }

    public static TaskManagementActivity open() {
        // setup() takes the activity through create, start and resume, and settle() runs before
        // returning so callers look at the screen after startup work.
        TaskManagementActivity activity = Robolectric.buildActivity(TaskManagementActivity.class).setup().get();
        settle();
        return activity;
    }

    /** A group of the owner that the member joins, and a notice asking the member for feedback. */
    static void groupNotice(AccountBean owner, AccountBean member, String title) throws Exception {
        // Each call uses the group id from the first one. The notice goes from the owner to the
        // member, with the title followed by 的内容 as its content, so 开会 gives 开会的内容.
        String id = createGroup(owner, "项目组", "0");
        call((c, sign, h) -> ApiRequest.getAGroupVerify(c, id, member.user_id, sign, h));
        call((c, sign, h) -> ApiRequest.getSend(c, id, owner.user_id, title, title + "的内容", "1", member.user_id, sign, h));
    }

    /** A task of the logged-in user, as the older task screens send it. */
    static void addTask(String title, String importance, String remindTime) throws Exception {
        // The task belongs to AccountBean.getInstance(), so a user must be logged in first. Its
        // content is built from the title as in groupNotice.
        call((c, sign, h) -> ApiRequest.getAddTask(c, "0", AccountBean.getInstance().user_id, importance, "", title,
                title + "的内容", remindTime, "0", "0", "0", sign, h));
    }

    /** Hands the finished screen's result back to the one that started it. */
    static void back(Activity from, Activity to) {
        // Waits until the source is finishing, then passes its request intent, result code and
        // result intent to the target's onActivityResult through Robolectric.
        waitFor(from::isFinishing);
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** A view of the latest popup window. */
    public static View popup(int id) {
        // Looks up a view id in the content of the newest popup the application shadow has seen.
        // The filter and share menus are reached with small ids from 0 to 3.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void listShowsImportanceOverdueAndProgressFiltersOpensDetailAndFollowsChanges() throws Exception {
        AccountBean me = registerAndLogin("甲");
        // The own task has a remind time in the past and importance "3". The notice comes from 甲
        // to a newly registered 乙, so both tasks show in 甲's list, with the notice first.
        addTask("周报", "3", "2020-01-06 09:00");
        groupNotice(me, register(newPhone(), "乙"), "开会");
        TaskManagementActivity activity = open();
        waitFor(() -> titles(activity).equals("开会;周报;"));
        assertEquals("任务列表", ((TextView) activity.findViewById(R.id.mTitleTextView)).getText().toString());
        ListView list = list(activity);
        View group = adapter(activity).getView(0, null, list);
        assertEquals(View.VISIBLE, group.findViewById(R.id.mReadLayout).getVisibility());
        assertEquals("0%", ((TextView) group.findViewById(R.id.mReadCountTextView)).getText().toString());
        assertEquals("0%", ((TextView) group.findViewById(R.id.mFeedbackCountTextView)).getText().toString());
        // The row's selected state tells the two rows apart: false for the group notice and true
        // for the own task. The own task's icon level is 3, the same as its importance, and its
        // read figures are INVISIBLE, so they keep their space.
        assertFalse(group.findViewById(R.id.mLayout).isSelected());
        View mine = adapter(activity).getView(1, null, list);
        assertTrue(mine.findViewById(R.id.mLayout).isSelected());
        assertEquals(3, ((ImageView) mine.findViewById(R.id.mTaskImageView)).getDrawable().getLevel());
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.mReadLayout).getVisibility());

        // The array is indexed by the filter choice, not by loop order. Choice 1 keeps 周报, 2 keeps
        // 开会, 3 keeps 周报 again, and 0 shows both. Running choice 0 last leaves the list unfiltered
        // for the steps below.
        String[] filtered = {"开会;周报;", "周报;", "开会;", "周报;"};
        for (int choice : new int[]{1, 2, 3, 0}) {
            click(activity, "筛选");
            popup(choice).performClick();
            assertEquals(filtered[choice], titles(activity));
        }

        // Row 1 is 周报, and its detail intent carries category "0".
        clickRow(activity, 1);
        TaskDetailActivity detail = next(activity);
        assertEquals("0", detail.getIntent().getStringExtra("category"));
        EditText title = detail.findViewById(R.id.mTitleEditText);
        waitFor(() -> title.getText().toString().equals("周报"));
        // The edit happens only after the loaded title is seen. Submitting finishes the detail
        // screen, and back() delivers its result to the list, which must then show 月报.
        title.setText("月报");
        click(detail, "提交");
        back(detail, activity);
        waitFor(() -> titles(activity).equals("开会;月报;"));
        // Filter 1 still keeps only the own task after the rename.
        click(activity, "筛选");
        popup(1).performClick();
        assertEquals("月报;", titles(activity));
    }

    @Test
    public void deleteModeMovesChosenTasksToRecycleBinWhichRestoresThem() throws Exception {
        registerAndLogin("甲");
        // Both tasks remind in 2030, unlike the past time above, and the task added second is
        // listed first.
        addTask("甲任务", "1", "2030-01-06 09:00");
        addTask("乙任务", "2", "2030-01-06 09:00");
        TaskManagementActivity activity = open();
        waitFor(() -> titles(activity).equals("乙任务;甲任务;"));
        TextView title = activity.findViewById(R.id.mTitleTextView);

        // Delete mode replaces the title with a count of the chosen rows.
        activity.findViewById(R.id.mDeleteLayout).performClick();
        assertEquals("已选择0项", title.getText().toString());
        // Confirming with nothing chosen only prompts.
        activity.findViewById(R.id.mConfirmLayout).performClick();
        assertEquals("请先选择任务", promptOk());
        // Selecting row 0 and then pressing unselect brings the count back to 0, so only row 1,
        // 甲任务, is chosen for deletion.
        clickRow(activity, 0);
        activity.findViewById(R.id.mUnselectLayout).performClick();
        assertEquals("已选择0项", title.getText().toString());
        clickRow(activity, 1);
        assertEquals("已选择1项", title.getText().toString());
        activity.findViewById(R.id.mConfirmLayout).performClick();
        assertEquals("确定要删除选中的任务吗？", promptOk());
        // After the delete, leaving delete mode restores the 任务列表 title, and once settled the list
        // still lacks 甲任务.
        waitFor(() -> titles(activity).equals("乙任务;"));
        activity.findViewById(R.id.mBackLayout).performClick();
        waitFor(() -> title.getText().toString().equals("任务列表"));
        settle();
        assertEquals("乙任务;", titles(activity));

        // The recycle bin reuses the same list and title view and shows only the deleted task.
        activity.findViewById(R.id.mRecycleLayout).performClick();
        waitFor(() -> titles(activity).equals("甲任务;"));
        assertEquals("回收站", title.getText().toString());
        // Choosing the one row and confirming restores it and empties the bin. Leaving the bin
        // lists both tasks again in their earlier order.
        clickRow(activity, 0);
        activity.findViewById(R.id.mConfirmLayout).performClick();
        waitFor(() -> titles(activity).isEmpty());
        activity.findViewById(R.id.mRecycleBackLayout).performClick();
        waitFor(() -> titles(activity).equals("乙任务;甲任务;"));
    }

    @Test
    public void createNeedsContentAndImportance() {
        registerAndLogin("甲");
        // The screen is built directly rather than from the list, so no result is handed anywhere.
        CreateTaskActivity create = Robolectric.buildActivity(CreateTaskActivity.class).setup().get();
        click(create, "提交");
        // Content is checked before importance. An empty form reports missing content, and with
        // content but no importance the importance toast shows.
        assertEquals("请输入任务内容", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.mContentEditText)).setText("买菜");
        click(create, "提交");
        assertEquals("请选择任务的重要程度", ShadowToast.getTextOfLatestToast());
        // After a refused submit the screen stays open and no task was added, so a freshly opened
        // list has no titles.
        settle();
        assertFalse(create.isFinishing());
        TaskManagementActivity activity = open();
        assertEquals("", titles(activity));
    }

    @Test
    public void createFromListWithPickedTimeImportanceAndReminders() throws Exception {
        registerAndLogin("甲");
        TaskManagementActivity activity = open();
        activity.findViewById(R.id.mAddLayout).performClick();
        CreateTaskActivity create = next(activity);
        TextView time = create.findViewById(R.id.mTimeTextView);
        // 12:30 is the time field's text before any pick.
        assertEquals("12:30", time.getText().toString());
        ((EditText) create.findViewById(R.id.mTitleEditText)).setText("买菜");
        ((EditText) create.findViewById(R.id.mContentEditText)).setText("买西红柿和鸡蛋");
        create.findViewById(R.id.mImportanceImageView).performClick();
        // The importance popup hides its btn_set view. orange_significance leads to importance_id
        // 2 in the saved task.
        assertEquals(View.GONE, popup(R.id.btn_set).getVisibility());
        popup(R.id.orange_significance).performClick();

        create.findViewById(R.id.mDateTextView).performClick();
        // day tracks the expected date. The picker opens on tomorrow, and adding 2 more days picks
        // three days from today: on the 10th the picker shows the 11th and the 13th is chosen.
        Calendar day = Calendar.getInstance();
        DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
        day.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(day.get(Calendar.DAY_OF_MONTH), dates.getDatePicker().getDayOfMonth());
        day.add(Calendar.DAY_OF_MONTH, 2);
        dates.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date brings up a time picker, which is answered at once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog times = (TimePickerDialog) ShadowDialog.getLatestDialog();
        times.updateTime(18, 5);
        times.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("18:05", time.getText().toString());
        ((CheckBox) create.findViewById(R.id.mSoundCheckBox)).setChecked(true);
        click(create, "提交");
        back(create, activity);
        assertEquals("添加任务成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> titles(activity).equals("买菜;"));
        TaskBean task = adapter(activity).getItem(0);
        // The stored time is the picked date as yyyy-MM-dd (%tF) followed by 18:05. With the sound
        // box checked and the shake box untouched, voice is on and shake is off.
        assertEquals(String.format("%tF 18:05", day), task.time);
        assertEquals(2, task.importance_id);
        assertTrue(task.isVoice());
        assertFalse(task.isShake());
    }
}
