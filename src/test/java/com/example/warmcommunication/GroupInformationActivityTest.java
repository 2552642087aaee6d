/*
 * Exercises the group details screen and the screens it opens: rename, switches, avatar pick and
 * crop, invite, removal, admin appointment, report and exit. It covers the owner, a plain member,
 * and an owner whose group was ended elsewhere, and checks results in the server's Store under its
 * class lock and, for exit, in the chat SDK. GroupTest supplies the helpers: createGroup,
 * groupOfTwo with the owner, member and created it fills, follow for the activity a screen
 * started, back to return to details, and inDialog for views in the shown dialog.
 */
package com.example.warmcommunication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.Contacts.GroupList.GroupListActivity;
import com.dorrivex.NuanTalk.server.Store;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.example.warmcommunication.http.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GroupInformationActivityTest extends GroupTest {

    @Test
    public void ownerRenamesSwitchesAndChangesAvatar() throws Exception {
        String me = registerAndLogin("小红").user_id;
        // createGroup returns the controller of the new group's details screen. At first only the
        // owner counts as an administrator.
        GroupInformationActivity details = createGroup("读书会").get();
        String id = details.group_id;
        assertEquals("1", text(details, R.id.administrator_number));

        // The group-name row opens an edit dialog. Its OK button sends the new name, and the label
        // changes once the server accepts it.
        details.findViewById(R.id.mGroupNameLayout).performClick();
        ((EditText) inDialog(R.id.mEditText)).setText("读书会二");
        inDialog(R.id.mOKTextView).performClick();
        waitFor(() -> text(details, R.id.group_name).equals("读书会二"));

        details.findViewById(R.id.mShowPhoneNumberImageView).performClick();
        settle();
        // The show-phone tap leaves is_trouble at "0"; the disturb tap below is what sets it to
        // "1".
        synchronized (Store.class) {
            assertEquals("0", member(id, me).is_trouble);
        }
        details.findViewById(R.id.mMessageDisturbImageView).performClick();
        settle();

        // The avatar dialog's album button starts a pick intent for a result. The test answers it
        // with a content Uri, and the screen then starts a crop intent on that same Uri.
        details.findViewById(R.id.mAvatarImageView).performClick();
        inDialog(R.id.storage_btn).performClick();
        IntentForResult album = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(details).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(picked, crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop intent names an output file. Writing a 300 x 300 JPEG there plays the crop
        // app's part before the crop result is returned.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop result makes the screen upload the file, and the success toast marks the end of
        // that step.
        shadowOf(details).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        synchronized (Store.class) {
            assertEquals("读书会二", group(id).name);
            assertEquals("1", member(id, me).is_trouble);
            assertEquals("0", member(id, me).is_show_oauth);
            // The new head portrait no longer equals Store.DEFAULT_HEAD.
            assertNotEquals(Store.DEFAULT_HEAD, group(id).head_portrait);
        }
    }

    @Test
    public void plainMemberSeesNoOwnerControls() {
        groupOfTwo();

        // Switching the saved account to the member and reopening the owner's intent shows the
        // same group as a plain member sees it.
        AccountBean.saveAccount(member);
        GroupInformationActivity details = Robolectric.buildActivity(GroupInformationActivity.class, created.getIntent()).setup().get();
        settle();
        assertEquals("2", text(details, R.id.group_number));
        // A member gets no clickable avatar and no hidden-settings row.
        assertFalse(details.findViewById(R.id.mAvatarImageView).isClickable());
        assertEquals(View.GONE, details.findViewById(R.id.conceal_lout).getVisibility());
        // The rename dialog still opens, but the server refuses the change and the name stays as
        // created.
        details.findViewById(R.id.mGroupNameLayout).performClick();
        ((EditText) inDialog(R.id.mEditText)).setText("我的群");
        inDialog(R.id.mOKTextView).performClick();
        waitFor(() -> "只有群主和管理员可以操作".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("读书会", text(details, R.id.group_name));
        // The members screen opens, but its edit menu is not clickable.
        details.findViewById(R.id.invite_lout).performClick();
        Activity people = follow(details);
        assertFalse(people.findViewById(R.id.home_menu).isClickable());
    }

    @Test
    public void membersInvitedRemovedAndManaged() {
        AccountBean owner = register(newPhone(), "小红");
        AccountBean gang = register(newPhone(), "小刚");
        befriend(gang, owner);
        AccountBean ming = register(newPhone(), "阿明");
        befriend(ming, owner);
        AccountBean.saveAccount(owner);
        ActivityController<GroupInformationActivity> details = createGroup("读书会");
        String id = details.get().group_id;

        // tapCell with -1 on the member grid opens the friend picker. There, the first row carries
        // the A catalog header and the second row is 小刚.
        tapCell(details.get().findViewById(R.id.mGroupMemberGridView), -1);
        Activity select = follow(details.get());
        ListView friends = select.findViewById(R.id.contact_list);
        assertEquals("A", ((TextView) friends.getChildAt(0).findViewById(R.id.catalog)).getText());
        assertEquals("小刚", ((TextView) friends.getChildAt(1).findViewById(R.id.item_name)).getText());
        View bar = select.findViewById(R.id.sidrbar);
        // A touch at 23.5/27 of the index bar's height falls in the band of X, the 24th of 27
        // bands, so the letter dialog shows X.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 23.5f / 27, 0));
        assertEquals("X", text(select, R.id.dialog));
        // Row 1, 小刚, is chosen and confirmed, making two members. The next picker lists one
        // friend, and adding that friend makes three.
        tap(friends, 1);
        select.findViewById(R.id.home_menu).performClick();
        assertEquals("2", text(back(details, select), R.id.group_number));
        tapCell(details.get().findViewById(R.id.mGroupMemberGridView), -1);
        select = follow(details.get());
        assertEquals(1, ((ListView) select.findViewById(R.id.contact_list)).getAdapter().getCount());
        tap(select.findViewById(R.id.contact_list), 0);
        select.findViewById(R.id.home_menu).performClick();
        assertEquals("3", text(back(details, select), R.id.group_number));

        // The admin picker enters edit mode and rows 0, 1 and 0 are tapped. Row 0 is toggled off
        // again, so only row 1 is appointed, giving two administrators.
        tapCell(details.get().findViewById(R.id.mGroupManagerGridView), -1);
        Activity appoint = follow(details.get());
        appoint.findViewById(R.id.compile_text).performClick();
        GridView candidates = appoint.findViewById(R.id.group_object_list);
        tap(candidates, 0);
        tap(candidates, 1);
        tap(candidates, 0);
        appoint.findViewById(R.id.sure).performClick();
        assertEquals("2", text(back(details, appoint), R.id.administrator_number));

        // The first menu tap enters removal mode, the first cell is chosen, and the second tap
        // asks for confirmation. After the toast, two members remain.
        details.get().findViewById(R.id.invite_lout).performClick();
        Activity people = follow(details.get());
        people.findViewById(R.id.home_menu).performClick();
        settle();
        ((GridView) people.findViewById(R.id.frind_list)).getChildAt(0).performClick();
        people.findViewById(R.id.home_menu).performClick();
        inDialog(R.id.affirm_text).performClick();
        waitFor(() -> "移除成功".equals(ShadowToast.getTextOfLatestToast()));
        clickText(people, "返回");
        assertEquals("2", text(back(details, people), R.id.group_number));

        details.get().findViewById(R.id.gly_lout).performClick();
        Activity managers = follow(details.get());
        GridView admins = managers.findViewById(R.id.frind_list);
        // One administrator is listed, 阿明. Removing him as administrator keeps him in the group
        // with type "3", and the count falls back to the owner's 1.
        assertEquals(1, admins.getChildCount());
        assertEquals("阿明", ((TextView) admins.getChildAt(0).findViewById(R.id.tv_name)).getText());
        managers.findViewById(R.id.home_menu).performClick();
        tap(admins, 0);
        managers.findViewById(R.id.remove_lout).performClick();
        inDialog(R.id.affirm_text).performClick();
        waitFor(() -> admins.getChildCount() == 0);
        synchronized (Store.class) {
            assertEquals("3", member(id, ming.user_id).type);
        }
        clickText(managers, "返回");
        assertEquals("1", text(back(details, managers), R.id.administrator_number));
    }

    @Test
    public void membersScreenListsThemAndEachRemovalTakesOnlyThoseChosen() {
        AccountBean owner = register(newPhone(), "小红");
        AccountBean gang = register(newPhone(), "小刚");
        AccountBean ming = register(newPhone(), "阿明");
        befriend(gang, owner);
        befriend(ming, owner);
        AccountBean.saveAccount(owner);
        ActivityController<GroupInformationActivity> details = createGroup("读书会");
        String id = details.get().group_id;
        invite(details, 0, 1);

        details.get().findViewById(R.id.invite_lout).performClick();
        ActivityController<RemoveGroupPeople> people = Robolectric.buildActivity(RemoveGroupPeople.class,
                shadowOf(details.get()).getNextStartedActivity()).setup();
        settle();
        GridView grid = people.get().findViewById(R.id.frind_list);
        // After invite, the members screen shows 小刚, 阿明 and a third cell with no name; that cell,
        // when tapped later, opens the friend picker.
        assertEquals(3, grid.getChildCount());
        assertTrue(shown(people.get(), "小刚") != null && shown(people.get(), "阿明") != null);
        assertEquals("", ((TextView) grid.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());

        // Removing 小刚 leaves two cells. The nameless cell re-invites him from the picker's row 0,
        // and then 阿明 is removed.
        remove(people.get(), "小刚");
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(1).performClick();
        Activity select = follow(people.get());
        tap(select.findViewById(R.id.contact_list), 0);
        select.findViewById(R.id.home_menu).performClick();
        back(people, select);
        remove(people.get(), "阿明");
        synchronized (Store.class) {
            // Each removal took only the member chosen: 小刚, invited back, is still in, and 阿明 is
            // gone.
            assertNotNull(member(id, gang.user_id));
            assertNull(member(id, ming.user_id));
        }
    }

    /** On the members screen, the owner removes the member of this name. */
    private static void remove(Activity people, String name) {
        people.findViewById(R.id.home_menu).performClick();
        // settle lets the grid redraw in removal mode before the named cell is found. The cell is
        // the parent of the view that shows the name.
        settle();
        ((View) shown(people, name).getParent()).performClick();
        people.findViewById(R.id.home_menu).performClick();
        // Clearing toasts first makes the wait see this removal's toast, not one left over from an
        // earlier removal.
        ShadowToast.reset();
        inDialog(R.id.affirm_text).performClick();
        waitFor(() -> "移除成功".equals(ShadowToast.getTextOfLatestToast()));
        settle();
    }

    @Test
    public void ofManyFriendsOnlyTheRowsLeftChosenAreInvited() {
        AccountBean owner = register(newPhone(), "小红");
        // Twelve friends, whose last two share the name 小刚. Only index 11, the second of them, may
        // end up in the group.
        String[] names = {"阿明", "白雪", "陈亮", "丁一", "方圆", "高山", "黄河", "金星", "李雷", "马力", "小刚", "小刚"};
        AccountBean[] friends = new AccountBean[names.length];
        for (int i = 0; i < names.length; i++) {
            friends[i] = register(newPhone(), names[i]);
            befriend(friends[i], owner);
        }
        AccountBean.saveAccount(owner);
        ActivityController<GroupInformationActivity> details = createGroup("读书会");

        tapCell(details.get().findViewById(R.id.mGroupMemberGridView), -1);
        Activity select = follow(details.get());
        ListView list = select.findViewById(R.id.contact_list);
        View bar = select.findViewById(R.id.sidrbar);
        // Row 0 is tapped, the bar scrolls to X and back to A, and row 0 is tapped again, so it
        // ends unchosen. After another scroll to X, row 11 is the only one left chosen.
        tap(list, 0);
        letter(bar, 'X');
        letter(bar, 'A');
        tap(list, 0);
        letter(bar, 'X');
        tap(list, 11);
        select.findViewById(R.id.home_menu).performClick();
        back(details, select);
        synchronized (Store.class) {
            for (int i = 0; i < names.length; i++) {
                // The message names[i] + i tells which friend failed. Only i == 11 must be a
                // member.
                assertEquals(names[i] + i, i == 11, member(details.get().group_id, friends[i].user_id) != null);
            }
        }
    }

    /** Touches this letter of the friend list's index bar, which brings its friends into view. */
    private static void letter(View bar, char letter) {
        // The bar is split into 27 equal bands, and the touch goes to the middle of the letter's
        // band: A at 0.5/27 of the height, X at 23.5/27.
        float y = bar.getHeight() * (letter - 'A' + 0.5f) / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        // Idling the main looper runs the scroll that the bar triggers before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ownerOfAGroupEndedOnOtherPhonesIsRefusedAndHisScreensStartNothing() {
        groupOfTwo();
        String id = created.get().group_id;
        // The admin picker is opened first. Then owner and member leave through the API, so the
        // group is gone on the server while the picker is still open.
        tapCell(created.get().findViewById(R.id.mGroupManagerGridView), -1);
        Activity appoint = follow(created.get());
        call((c, sign, h) -> ApiRequest.getGroupExit(c, id, owner.user_id, sign, h));
        call((c, sign, h) -> ApiRequest.getGroupExit(c, id, member.user_id, sign, h));
        appoint.findViewById(R.id.compile_text).performClick();
        tap(appoint.findViewById(R.id.group_object_list), 0);
        appoint.findViewById(R.id.sure).performClick();
        // Confirming a choice is refused with 群组不存在, and the picker stays open.
        waitFor(() -> "群组不存在".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertFalse(appoint.isFinishing());
        clickText(appoint, "返回");
        back(created, appoint);

        ShadowToast.reset();
        // A new picker shows the same toast on opening, and confirming with nothing chosen brings
        // up the empty-choice prompt.
        tapCell(created.get().findViewById(R.id.mGroupManagerGridView), -1);
        appoint = follow(created.get());
        assertEquals("群组不存在", ShadowToast.getTextOfLatestToast());
        appoint.findViewById(R.id.compile_text).performClick();
        appoint.findViewById(R.id.sure).performClick();
        assertEquals("你未选中任何项", promptOk());

        ShadowToast.reset();
        // A new details screen also shows the toast, and none of its entries, switches or grid
        // cells starts an activity. Only the back button works, finishing the screen.
        GroupInformationActivity again = Robolectric.buildActivity(GroupInformationActivity.class, created.getIntent()).setup().get();
        settle();
        assertEquals("群组不存在", ShadowToast.getTextOfLatestToast());
        again.findViewById(R.id.invite_lout).performClick();
        again.findViewById(R.id.gly_lout).performClick();
        again.findViewById(R.id.mMessageDisturbImageView).performClick();
        tapCell(again.findViewById(R.id.mGroupManagerGridView), -1);
        tapCell(again.findViewById(R.id.mGroupMemberGridView), -1);
        settle();
        assertNull(shadowOf(again).getNextStartedActivity());
        again.findViewById(R.id.enroll_back).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void memberReportsAndLeaves() {
        groupOfTwo();
        String id = created.get().group_id;

        // As the member, the popup's report entry opens the report screen, and the newest report
        // names the group and the member.
        AccountBean.saveAccount(member);
        GroupInformationActivity details = Robolectric.buildActivity(GroupInformationActivity.class, created.getIntent()).setup().get();
        settle();
        details.findViewById(R.id.home_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.report_lout).performClick();
        Activity report = follow(details);
        tap(report.findViewById(R.id.type_list), 1);
        report.findViewById(R.id.confirm_button).performClick();
        waitFor(report::isFinishing);
        synchronized (Store.class) {
            Map<String, String> last = Store.reports.get(Store.reports.size() - 1);
            assertEquals(id, last.get("group_id"));
            assertEquals(member.user_id, last.get("from_id"));
        }

        // The popup's exit entry and its confirmation make the member leave, and the screen
        // finishes with the exit toast.
        details.findViewById(R.id.home_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.back_lout).performClick();
        inDialog(R.id.mOKTextView).performClick();
        waitFor(details::isFinishing);
        assertEquals("你已退出该群", ShadowToast.getTextOfLatestToast());
        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        // The group list loads asynchronously. Once it has two sections, the second holds no
        // groups for the member.
        waitFor(() -> list.adapter.getGroupCount() == 2);
        assertEquals(0, list.adapter.getChildrenCount(1));
        synchronized (Store.class) {
            assertNull(member(id, member.user_id));
        }
        // Logged into the chat SDK as the member, no groups remain there either.
        EMChatManager.getInstance().login(member.hx_account);
        assertTrue(EMGroupManager.getInstance().getAllGroups().isEmpty());
    }
}
