/*
 * Robolectric tests cover the phone-list feature: the overview of lists, the add and edit screens
 * built on BasePhoneListActivity, group SMS sending, and the older EditList screen chosen by a
 * mode extra. Each test starts logged in as a fresh account and seeds data through HttpHelper or
 * ApiRequest. It drives the screens by clicking their views and checks the outcome in Store under
 * its class lock, where saved() renders each of the user's lists as a name with sorted numbers.
 * Screens that start pickers go through pick, which builds the started activity from its intent,
 * lets a callback choose and feeds the result back. Nested pickers work by calling pick inside
 * that callback. The Config qualifiers fix the screen at 360 by 640 dp.
 */
package com.example.warmcommunication;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrivex.NuanTalk.Adapter.SelectContactsAdapter;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Bean.PhoneBean;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.Contacts.PhoneList.AddPhoneListActivity;
import com.dorrivex.NuanTalk.Views.Contacts.PhoneList.BasePhoneListActivity;
import com.dorrivex.NuanTalk.Views.Contacts.PhoneList.EditPhoneListActivity;
import com.dorrivex.NuanTalk.contacts.ContactsProvider;
import com.dorrivex.NuanTalk.server.Store;
import com.dorrivex.NuanTalk.sms.SmsService;
import com.example.warmcommunication.http.ApiRequest;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TelephoneListActivityTest extends GroupTest {

    private AccountBean me;

    @Before
    public void logIn() {
        // Every test runs as this account; saved() keeps only the lists whose user_id matches it.
        me = registerAndLogin("阿明");
    }

    /** The phone lists, opened as the discover tab's menu opens them. */
    private ActivityController<TelephoneListActivity> lists(int count) {
        ActivityController<TelephoneListActivity> lists = Robolectric.buildActivity(TelephoneListActivity.class).setup();
        // Checking for an adapter first stops a count of 0 from passing before the lists have
        // loaded.
        waitFor(() -> rows(lists.get()).getAdapter() != null && rows(lists.get()).getCount() == count);
        return lists;
    }

    private static ListView rows(Activity lists) {
        return (ListView) lists.findViewById(R.id.phone_list);
    }

    /** The user's lists on the server, as name: numbers. */
    private List<String> saved() {
        List<String> lists = new ArrayList<>();
        synchronized (Store.class) {
            for (Store.PhoneList list : Store.phoneLists) {
                if (!list.user_id.equals(me.user_id)) continue;
                // Numbers come from each entry's phone_number key and are sorted by listOf, so
                // storage order does not matter; e.g. "同学:13800001111,13800003333".
                lists.add(listOf(list.name, list.entries.stream().map(entry -> entry.get("phone_number")).toArray(String[]::new)));
            }
        }
        return lists;
    }

    /** Makes a list through the app's own request. */
    private void addList(String name, String... phones) {
        ArrayList<PhoneBean> entries = new ArrayList<>();
        for (String phone : phones) entries.add(new PhoneBean(phone));
        // A one-slot array lets the anonymous callback record the outcome, "ok" on success or the
        // error message on failure, and the wait ends when either arrives.
        String[] done = new String[1];
        HttpHelper.addList(name, entries.toString(), new ObjectCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                done[0] = "ok";
            }

            @Override
            public void onFailure(String errorMsg) {
                done[0] = errorMsg;
            }
        });
        waitFor(() -> done[0] != null);
        // A failed request thus fails the test and shows the server's message.
        assertEquals("ok", done[0]);
    }

    private AccountBean friend, member;
    private String group;

    /** The user gets a friend, and a group where he invited another account, through the app's requests. */
    private void friendAndGroupMember() throws Exception {
        friend = register(newPhone(), "小红");
        member = register(newPhone(), "小刚");
        befriend(friend, me);
        // Stores me again as the app's account after the friend setup.
        AccountBean.saveAccount(me);
        group = createGroup(me, "读书会", "0");
        JSONArray guests = new JSONArray("[{\"id\":\"" + member.user_id + "\"}]");
        call((c, sign, h) -> ApiRequest.getGroupInvite(c, me.user_id, group, guests, sign, h));
    }

    /** The numbers expected in a list named so, as saved() shows them. */
    private static String listOf(String name, String... phones) {
        List<String> sorted = new ArrayList<>(Arrays.asList(phones));
        // sort(null) uses natural String order, which for numbers of equal length is numeric
        // order.
        sorted.sort(null);
        return name + ":" + String.join(",", sorted);
    }

    private static void type(BasePhoneListActivity screen, String phone) {
        screen.mPhoneEditText.setText(phone);
        // Fills the number field and then clicks the header's add button, the path a user takes,
        // so the screen's checks and toasts run.
        screen.getHeaderView().findViewById(R.id.mAddTextView).performClick();
    }

    /** Taps the row of the list's numbers at this place (after the header). */
    private static void tapNumber(BasePhoneListActivity screen, int position) {
        // getView builds a fresh row for this position, and clicking it toggles that number's
        // selection: in these tests it unselects a selected number.
        screen.adapter.getView(position, null, screen.mListView).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the picker the screen asked for, lets the user choose on it, and hands its result back. */
    private static void pick(Activity screen, Consumer<Activity> choose) {
        // The started intent's component names the picker class, which is loaded by name, so any
        // picker can be handled here.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        Activity picker;
        try {
            picker = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Turning ClassNotFoundException into an AssertionError fails the test without a
            // checked exception on every caller.
            throw new AssertionError(e);
        }
        settle();
        choose.accept(picker);
        // Waiting until the picker finishes makes its result final before it is read.
        waitFor(picker::isFinishing);
        // receiveResult hands the code and data to the starting screen's onActivityResult, as the
        // system does on return.
        shadowOf(screen).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void tapContact(Activity picker, String name) {
        ExpandableListView list = ((PullToRefreshExpandableListView) picker.findViewById(R.id.mPullToRefreshExpandableListView)).getRefreshableView();
        SelectContactsAdapter adapter = (SelectContactsAdapter) list.getExpandableListAdapter();
        // Finds the first child with this name across all groups; its group is expanded first
        // because getFlatListPosition counts only children of expanded groups.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (adapter.getChild(g, c).getName().equals(name)) {
                    list.expandGroup(g);
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    return;
                }
            }
        }
        // Reached only when no child in any group has this name.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void emptyListsShowTheNoticeAndAListIsDeletedAfterTheConfirm() {
        ActivityController<TelephoneListActivity> screen = lists(0);
        TelephoneListActivity lists = screen.get();
        assertEquals(View.VISIBLE, lists.findViewById(R.id.notice_text).getVisibility());

        addList("同学", "13800000001");
        // Pausing and resuming makes the screen reload and show the list that was added behind it.
        screen.pause().resume();
        waitFor(() -> rows(lists).getCount() == 1);
        assertEquals(View.GONE, lists.findViewById(R.id.notice_text).getVisibility());
        View row = rows(lists).getAdapter().getView(0, null, rows(lists));
        row.findViewById(R.id.delete_button).performClick();
        // Cancelling the confirm dialog deletes nothing on the server.
        inDialog(R.id.cancel_text).performClick();
        assertEquals(1, saved().size());

        row.findViewById(R.id.delete_button).performClick();
        inDialog(R.id.affirm_text).performClick();
        // The 删除成功！ toast marks the delete answer; after that the row is gone and the notice shows
        // again.
        waitFor(() -> "删除成功！".equals(toast()));
        settle();
        assertEquals(0, rows(lists).getCount());
        assertEquals(View.VISIBLE, lists.findViewById(R.id.notice_text).getVisibility());
        assertTrue(saved().isEmpty());
    }

    @Test
    public void newListTakesTypedNumbersContactsFriendsAndGroupMembers() throws Exception {
        friendAndGroupMember();
        // Three device contacts are installed for the contacts picker to offer.
        ContactsProvider.install().add("张三", "13800001111").add("李四", "13800002222").add("王五", "13800003333");

        ActivityController<TelephoneListActivity> lists = lists(0);
        clickText(lists.get(), "添加");
        AddPhoneListActivity add = follow(lists.get());
        add.mNameEditText.setText("同学");
        // A seven-digit number is refused with the matches toast, and the repeated full number
        // below gets the contains toast.
        type(add, "1380000");
        assertEquals(add.getString(R.string.toast_phone_matches), toast());
        type(add, "13800003333");
        type(add, "13800003333");
        assertEquals(add.getString(R.string.toast_phone_contains), toast());

        add.getHeaderView().findViewById(R.id.mContactsTextView).performClick();
        pick(add, picker -> {
            waitFor(() -> ((PullToRefreshExpandableListView) picker.findViewById(R.id.mPullToRefreshExpandableListView))
                    .getRefreshableView().getExpandableListAdapter().getGroupCount() == 3);
            tapContact(picker, "张三");
            tapContact(picker, "李四");
            tapContact(picker, "小红");
            // 李四 is tapped twice and ends unselected, while 张三 and the friend 小红 stay chosen.
            tapContact(picker, "李四");
            clickText(picker, "完成");
        });
        add.getHeaderView().findViewById(R.id.mGroupTextView).performClick();
        pick(add, picker -> {
            waitFor(() -> ((PullToRefreshExpandableListView) picker.findViewById(R.id.mPullToRefreshExpandableListView))
                    .getRefreshableView().getExpandableListAdapter().getChildrenCount(0) == 1);
            ExpandableListView groups = ((PullToRefreshExpandableListView) picker.findViewById(R.id.mPullToRefreshExpandableListView)).getRefreshableView();
            groups.expandGroup(0);
            groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
            pick(picker, select -> {
                AbsListView grid = (AbsListView) select.findViewById(R.id.mGridView);
                waitFor(() -> grid.getCount() == 1);
                tap(grid, 0);
                clickText(select, "完成");
            });
        });
        // Four rows: the typed 13800003333, 张三, the friend and the group member.
        assertEquals(4, add.adapter.getCount());

        clickText(add, "完成");
        waitFor(() -> !saved().isEmpty());
        assertEquals(listOf("同学", "13800001111", "13800003333", friend.phone_number, member.phone_number), saved().get(0));
        assertEquals(add.getString(R.string.dialog_add_phone_list), promptOk());
        assertNotNull(shown(back(lists, add), "同学"));
    }

    @Test
    public void aListWithoutNameOrChosenNumbersIsRefused() {
        // 完成 checks in order: an empty name, an empty list, then no number selected.
        AddPhoneListActivity add = Robolectric.buildActivity(AddPhoneListActivity.class).setup().get();
        clickText(add, "完成");
        assertEquals(add.getString(R.string.toast_phone_list_name_empty), toast());
        add.mNameEditText.setText("同学");
        clickText(add, "完成");
        assertEquals(add.getString(R.string.toast_phone_list_empty), toast());
        type(add, "13800001111");
        // Unselecting the only number leaves the list non-empty but with nothing selected.
        tapNumber(add, 0);
        clickText(add, "完成");
        assertEquals(add.getString(R.string.toast_phone_list_selected_empty), toast());
        // the contacts picker's 完成, tapped before its lists have come, chooses nobody and stays
        add.getHeaderView().findViewById(R.id.mContactsTextView).performClick();
        // The tap is made while this test holds the Store class lock, so anything waiting on that
        // lock runs only afterwards.
        synchronized (Store.class) {
            Activity picker = next(add);
            clickText(picker, "完成");
            assertFalse(picker.isFinishing());
        }
        settle();
        assertFalse(add.isFinishing());
        assertTrue(saved().isEmpty());
    }

    @Test
    public void editedListLoadsSelectedAndSavesTheChanges() {
        addList("同学", "13800001111", "13800002222");
        ActivityController<TelephoneListActivity> lists = lists(1);
        tap(rows(lists.get()), 0);
        EditPhoneListActivity edit = follow(lists.get());
        assertEquals("同学", edit.mNameEditText.getText().toString());
        // Both saved numbers load as selected.
        assertEquals(2, edit.adapter.getSelectedPhone().size());

        // Unselects 13800001111 and adds 13800003333 while renaming, so the saved list holds 2222
        // and 3333 under the new name.
        tapNumber(edit, 0);
        type(edit, "13800003333");
        edit.mNameEditText.setText("老同学");
        clickText(edit, "保存");
        waitFor(() -> saved().get(0).equals("老同学:13800002222,13800003333"));
        assertEquals("修改成功", promptOk());
        assertNotNull(shown(back(lists, edit), "老同学"));
    }

    @Test
    public void massSmsGoesToEachSelectedNumberAndIsLogged() {
        addList("同学", "13800001111", "13800002222", "13800003333");
        ActivityController<TelephoneListActivity> lists = lists(1);
        tap(rows(lists.get()), 0);
        EditPhoneListActivity edit = follow(lists.get());
        // Unselecting the second number leaves two for the send, which the title shows as 同学(2人).
        tapNumber(edit, 1);
        clickText(edit, "群发");
        GroupSendMessageActivity send = follow(edit);
        assertEquals("同学(2人)", text(send, R.id.name_groupsend_mess));
        View sure = send.findViewById(R.id.sure_send);
        // The send button stays disabled while the message is empty.
        assertFalse(sure.isEnabled());

        ((EditText) send.findViewById(R.id.content_groupsend_mess)).setText("周六聚会");
        sure.performClick();
        waitFor(() -> SmsService.sent().size() == 2);
        // SmsService records one entry per number, as number:text, in list order.
        assertEquals(Arrays.asList("13800001111:周六聚会", "13800003333:周六聚会"), SmsService.sent());
        assertEquals(send.getString(R.string.send_message_successful), promptOk());
        waitFor(send::isFinishing);
        Intent back = shadowOf(send).getNextStartedActivity();
        assertEquals(TelephoneListActivity.class.getName(), back.getComponent().getClassName());
        // The return intent targets the lists screen and carries exactly FLAG_ACTIVITY_CLEAR_TOP.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        synchronized (Store.class) {
            // The newest SMS log entry records the sender's id and phone number.
            assertEquals(me.user_id, Store.smsLog.get(Store.smsLog.size() - 1).get("user_id"));
            assertEquals(me.phone_number, Store.smsLog.get(Store.smsLog.size() - 1).get("sender_phone"));
        }
    }

    /** The older list screen, started with the extras its code reads: mode 1 new, 0 edit, 2 send. */
    private static ActivityController<EditList> editList(int mode, String id, String name) {
        // The extra called name carries the mode; phone_id and phone_name pick the list in modes 0
        // and 2 and are null for a new list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditList.class)
                .putExtra("name", mode).putExtra("phone_id", id).putExtra("phone_name", name);
        ActivityController<EditList> screen = Robolectric.buildActivity(EditList.class, intent).setup();
        settle();
        return screen;
    }

    private static void typeOld(Activity screen, String phone) {
        ((EditText) screen.findViewById(R.id.telephone_text)).setText(phone);
        screen.findViewById(R.id.add_phone_ben).performClick();
    }

    private static void tapOld(Activity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.send_list);
        list.getAdapter().getView(position, null, list).performClick();
    }

    @Test
    public void olderListScreenMakesAListOfTypedNumbersFriendsAndGroupMembers() throws Exception {
        friendAndGroupMember();
        EditList edit = editList(1, null, null).get();
        typeOld(edit, "1380000");
        assertEquals("请填写正确的电话号码!!", toast());
        typeOld(edit, "13800003333");
        typeOld(edit, "13800003333");
        // Typing the same number twice opens a dialog instead of a toast, and its OK button
        // dismisses it.
        assertEquals("已存在该手机号", ((TextView) inDialog(R.id.mMessageTextView)).getText().toString());
        inDialog(R.id.mOKTextView).performClick();

        edit.findViewById(R.id.contacts_list_lout).performClick();
        pick(edit, select -> {
            // Selects the first friend, then home_menu confirms the choice.
            tap((AbsListView) select.findViewById(R.id.contact_list), 0);
            select.findViewById(R.id.home_menu).performClick();
        });
        edit.findViewById(R.id.group_list_lout).performClick();
        Activity groups = follow(edit);
        // Tapping the first group opens its member picker, and confirming there also closes the
        // group list.
        tap((AbsListView) groups.findViewById(R.id.found_group_list), 0);
        Activity members = follow(groups);
        tap((AbsListView) members.findViewById(R.id.frind_list), 0);
        members.findViewById(R.id.home_menu).performClick();
        settle();
        assertTrue(groups.isFinishing());
        // Three rows: the typed number, the friend and the member.
        assertEquals(3, ((ListView) edit.findViewById(R.id.send_list)).getCount());

        ((EditText) edit.findViewById(R.id.telephone_name_text)).setText("同学");
        edit.findViewById(R.id.found_telephone_lout).performClick();
        // Rows added on this screen start unselected, so the save is refused and nothing is
        // stored.
        assertEquals("至少选择一个成员", toast());
        settle();
        assertFalse(edit.isFinishing());
        assertTrue(saved().isEmpty());

        // Selects the typed 13800003333 and the member; the friend at row 1 is left out of the
        // saved list.
        tapOld(edit, 0);
        tapOld(edit, 2);
        edit.findViewById(R.id.found_telephone_lout).performClick();
        waitFor(edit::isFinishing);
        assertEquals("已添加", toast());
        assertEquals(Arrays.asList(listOf("同学", "13800003333", member.phone_number)), saved());
    }

    @Test
    public void olderListScreenTakesTheFriendOfTheRowChosenAmongFriendsOfOneName() {
        // Both friends are named 小刚; choosing row 1 must add the second one's phone, not that of
        // the first name match.
        AccountBean first = register(newPhone(), "小刚"), second = register(newPhone(), "小刚");
        befriend(first, me);
        befriend(second, me);
        AccountBean.saveAccount(me);
        EditList edit = editList(1, null, null).get();
        edit.findViewById(R.id.contacts_list_lout).performClick();
        pick(edit, select -> {
            tap((AbsListView) select.findViewById(R.id.contact_list), 1);
            select.findViewById(R.id.home_menu).performClick();
        });
        ListView rows = (ListView) edit.findViewById(R.id.send_list);
        assertEquals(1, rows.getCount());
        assertEquals(second.phone_number, ((PhoneBean) rows.getAdapter().getItem(0)).phone_number);
    }

    @Test
    public void olderListScreenEditsAListAndSendsToItsNumbers() {
        addList("同学", "13800001111", "13800002222");
        String id;
        synchronized (Store.class) {
            id = Store.phoneLists.get(Store.phoneLists.size() - 1).id;
        }
        EditList edit = editList(0, id, "同学").get();
        assertEquals(2, ((ListView) edit.findViewById(R.id.send_list)).getCount());
        // Only the tapped row, 13800001111, is selected, so the update keeps just that number.
        tapOld(edit, 0);
        edit.findViewById(R.id.found_telephone_lout).performClick();
        waitFor(edit::isFinishing);
        assertEquals("已更新", toast());
        assertEquals(Arrays.asList("同学:13800001111"), saved());

        // In mode 2 the same button sends: it starts GroupSendMessageActivity with the selected
        // numbers as the phoneNumber array.
        EditList send = editList(2, id, "同学").get();
        tapOld(send, 0);
        send.findViewById(R.id.found_telephone_lout).performClick();
        Intent sms = shadowOf(send).getNextStartedActivity();
        assertEquals(GroupSendMessageActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals(Arrays.asList("13800001111"), Arrays.asList(sms.getStringArrayExtra("phoneNumber")));

        // The list is deleted meanwhile: the refused save says so and keeps the screen open.
        EditList gone = editList(0, id, "同学").get();
        // Deletes the list on the server while the edit screen is already open on it.
        call((c, sign, h) -> ApiRequest.deletePhoneList(c, me.user_id, id, sign, h));
        tapOld(gone, 0);
        gone.findViewById(R.id.found_telephone_lout).performClick();
        waitFor(() -> "号码本不存在".equals(toast()));
        settle();
        assertFalse(gone.isFinishing());
    }

    @Test
    public void olderGroupMemberPickerConfirmsNothingWhenItsMembersDidNotLoad() throws Exception {
        friendAndGroupMember();
        EditList edit = editList(1, null, null).get();
        edit.findViewById(R.id.group_list_lout).performClick();
        Activity groups = follow(edit);
        // Meanwhile the user leaves the group on another screen.
        call((c, sign, h) -> ApiRequest.getGroupExit(c, group, me.user_id, sign, h));
        tap((AbsListView) groups.findViewById(R.id.found_group_list), 0);
        Activity members = follow(groups);
        // The member picker toasts 你不是该群成员 and lists no members, so confirming gives the
        // nothing-selected dialog and the picker stays open.
        assertEquals("你不是该群成员", toast());
        members.findViewById(R.id.home_menu).performClick();
        assertEquals("你未选中任何项", ((TextView) inDialog(R.id.mMessageTextView)).getText().toString());
        assertFalse(members.isFinishing());
    }
}
