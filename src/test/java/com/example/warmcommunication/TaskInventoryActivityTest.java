/*
 * Robolectric tests drive the task list screen: its filter menu, the recycle bin and the delete
 * mode. Tasks are added through ApiRequest.getAddTask, with a due time in the past for titles
 * starting with 过期 and a later one otherwise. They are then looked up in the shared Store under
 * its class lock. The helpers read the list's content from the adapter's task models and tap rows
 * by list position once those rows are laid out. They map the taskId extra of the started detail
 * screen back to a task title.
 */
package com.example.warmcommunication;

import android.widget.ListView;

import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.server.Store;
import com.example.warmcommunication.adapter.TaskInventoryAdapter;
import com.example.warmcommunication.http.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowView.clickOn;

@RunWith(RobolectricTestRunner.class)
public class TaskInventoryActivityTest extends AppTest {

    private static void addTask(String title) {
        // Only the title, the content derived from it and the due time vary: 2020 for titles
        // starting with 过期 and 2030 otherwise, giving one past-due task and the rest pending.
        call((c, sign, h) -> ApiRequest.getAddTask(c, "0", AccountBean.getInstance().user_id, "1", "", title,
                title + "的内容", title.startsWith("过期") ? "2020-01-06 09:00" : "2030-01-06 09:00", "0", "0", "0", sign, h));
    }

    private static Store.Task task(String title) {
        synchronized (Store.class) {
            // get() throws when no task has this title, which fails the test at once; with
            // duplicate titles the first stored task is returned.
            return Store.tasks.stream().filter(t -> t.title.equals(title)).findFirst().get();
        }
    }

    private static ListView list(TaskInventoryActivity screen) {
        return screen.findViewById(R.id.taskinventory_view);
    }

    /** The titles of the tasks the list holds, newest first. */
    private static String titles(TaskInventoryActivity screen) {
        StringBuilder text = new StringBuilder();
        // Reads the adapter's own task list, so the text covers rows that are not laid out too;
        // e.g. two tasks give "明日任务;过期任务;".
        for (com.example.warmcommunication.model.TaskListModel task : ((TaskInventoryAdapter) list(screen).getAdapter()).task) {
            text.append(task.title).append(';');
        }
        return text.toString();
    }

    /** Picks an item of the filter menu. */
    private static void menu(TaskInventoryActivity screen, int item) {
        // The filter menu opens as a popup; the latest popup Robolectric recorded is the one just
        // shown, and the item is clicked inside its content view.
        clickOn(screen.findViewById(R.id.home_menu));
        settle();
        clickOn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
        settle();
    }

    private static void tapRow(TaskInventoryActivity screen, int row) {
        ListView list = list(screen);
        // The child index is the row minus the first visible position, so the wait makes sure the
        // clicked view exists on screen.
        waitFor(() -> list.getChildCount() > row - list.getFirstVisiblePosition());
        // Passes the child view, the position and the row as id, as a real tap on that row would.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        settle();
    }

    /** Taps a row of the normal list; the title of the task whose details open. */
    private static String opened(TaskInventoryActivity screen, int row) {
        tapRow(screen, row);
        // The detail screen is identified by its taskId extra, then looked up in Store, so callers
        // compare titles rather than ids.
        String id = shadowOf(screen).getNextStartedActivity().getStringExtra("taskId");
        synchronized (Store.class) {
            return Store.tasks.stream().filter(t -> t.id.equals(id)).findFirst().get().title;
        }
    }

    @Test
    public void filteredListsOpenTheTaskOfTheTappedRow() {
        AccountBean me = registerAndLogin("甲");
        AccountBean member = register(newPhone(), "乙");
        // One past-due task, one future task and then a group task sent to the member; the list
        // shows them newest first.
        addTask("过期任务");
        addTask("明日任务");
        String group = createGroup(me, "项目组", "0");
        call((c, sign, h) -> ApiRequest.getAGroupVerify(c, group, member.user_id, sign, h));
        call((c, sign, h) -> ApiRequest.getSend(c, group, me.user_id, "群任务", "群任务的内容", "0", member.user_id, sign, h));

        TaskInventoryActivity screen = Robolectric.buildActivity(TaskInventoryActivity.class).setup().get();
        // Three laid-out rows are awaited too, since the taps below need their views.
        waitFor(() -> titles(screen).equals("群任务;明日任务;过期任务;") && list(screen).getChildCount() == 3);
        menu(screen, R.id.friend_layout);
        assertEquals("过期任务;", titles(screen));
        // Row 0 of the filtered list must open the task shown there, not the task at row 0 of the
        // full list.
        assertEquals("过期任务", opened(screen, 0));

        menu(screen, R.id.onte_layout);
        assertEquals("明日任务;过期任务;", titles(screen));
        menu(screen, R.id.inform_layout);
        // This menu item brings back all three tasks: row 0 is the group task and row 2 the
        // past-due one.
        assertEquals("群任务", opened(screen, 0));
        assertEquals("过期任务", opened(screen, 2));
    }

    @Test
    public void binAndDeleteModeKeepTheirListOnReturnAndReselectDropsRowsScrolledAway() {
        registerAndLogin("丙");
        // The eight ids are joined comma-separated with a trailing comma, e.g. "a,b,", the form
        // passed to getCleanerTask.
        StringBuilder old = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            addTask("旧任务" + i);
            old.append(task("旧任务" + i).id).append(',');
        }
        addTask("现任务");
        // Moves all eight old tasks to the bin, leaving only 现任务 in the normal list.
        call((c, sign, h) -> ApiRequest.getCleanerTask(c, old.toString(), "0", AccountBean.getInstance().user_id, sign, h));

        ActivityController<TaskInventoryActivity> controller = Robolectric.buildActivity(TaskInventoryActivity.class).setup();
        TaskInventoryActivity screen = controller.get();
        waitFor(() -> titles(screen).equals("现任务;"));
        settle();
        // The bin lists its tasks newest first, so 旧任务8 heads it.
        clickOn(screen.findViewById(R.id.backtrack));
        waitFor(() -> titles(screen).startsWith("旧任务8;") && list(screen).getChildCount() > 0);
        // Picks 旧任务8; pause and resume must keep the bin list with its eight rows rather than
        // reloading the normal list.
        tapRow(screen, 0);
        controller.pause().resume();
        settle();
        assertEquals(8, list(screen).getAdapter().getCount());
        // "旧任务8;" is five characters long, so the substring checks that the bin still starts with
        // it.
        assertEquals("旧任务8;", titles(screen).substring(0, 5));

        // 旧任务8 is picked, scrolled out of sight and picked off again
        list(screen).setSelection(7);
        settle();
        // Deselecting while 旧任务8's row is off screen must still drop it, so recovering now reports
        // that nothing is selected.
        clickOn(screen.findViewById(R.id.recycle_deselect));
        settle();
        clickOn(screen.findViewById(R.id.recycle_recover));
        assertEquals("你未选中任何项", promptOk());

        // Row 7 is the oldest task, 旧任务1; recovering it sets its status to "1" and shrinks the bin
        // to seven rows.
        tapRow(screen, 7);
        clickOn(screen.findViewById(R.id.recycle_recover));
        assertEquals("确定要恢复？", promptOk());
        waitFor(() -> task("旧任务1").status.equals("1") && list(screen).getAdapter().getCount() == 7);
        settle();

        // The normal list now holds 现任务 and the recovered 旧任务1.
        clickOn(screen.findViewById(R.id.recycle_back));
        waitFor(() -> titles(screen).equals("现任务;旧任务1;"));
        clickOn(screen.findViewById(R.id.deselect));
        // In the mode the deselect button enters, row 0, 现任务, is picked; the list and the pick
        // must survive pause and resume.
        tapRow(screen, 0);
        controller.pause().resume();
        settle();
        assertEquals("现任务;旧任务1;", titles(screen));
        clickOn(screen.findViewById(R.id.delete_affirm));
        assertEquals("确定要删除吗？", promptOk());
        // Deleting sets 现任务's status to "0" and leaves only 旧任务1 in the list.
        waitFor(() -> task("现任务").status.equals("0") && titles(screen).equals("旧任务1;"));
    }
}
