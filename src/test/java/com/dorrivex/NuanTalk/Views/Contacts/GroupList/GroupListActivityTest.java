/*
 * Covers the group list screen with the two accounts and the group that the inherited groupOfTwo
 * sets up, exposed through created, owner and member. As owner the test makes the member a manager
 * in the group settings, then logs in as the member to find the joined group, creates a second
 * group, renames the first from the owner's side and refreshes by a pull, and finally sends a
 * group message the owner's conversation receives. The 360 by 640 dp configuration fixes the
 * screen the lists are laid out in, and pullDown's drag stays within it.
 */
package com.dorrivex.NuanTalk.Views.Contacts.GroupList;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.TextMessageBody;
import com.example.warmcommunication.GroupTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GroupListActivityTest extends GroupTest {

    /** One makes a group, invites the other and makes her a manager; she finds it in her list and chats in it. */
    @Test
    public void joinedAndCreatedGroupsShowAndOpenTheirChat() {
        groupOfTwo();
        // Taps the manager grid at index -1; follow then gets the settings screen the tap started.
        tapCell(created.get().findViewById(R.id.mGroupManagerGridView), -1);
        Activity set = follow(created.get());
        // Editing, picking the first member and confirming makes her a manager; the screen
        // finishes once saved.
        set.findViewById(R.id.compile_text).performClick();
        tap(set.findViewById(R.id.group_object_list), 0);
        set.findViewById(R.id.sure).performClick();
        waitFor(set::isFinishing);

        // Switched to the member, whose first chat group must be the one the owner created.
        AccountBean.saveAccount(member);
        EMChatManager.getInstance().login(member.hx_account);
        assertEquals(created.getIntent().getStringExtra("groupId"), EMGroupManager.getInstance().getAllGroups().get(0).getGroupId());
        ActivityController<GroupListActivity> controller = Robolectric.buildActivity(GroupListActivity.class).setup();
        GroupListActivity list = controller.get();
        waitFor(() -> shown(list, "读书会") != null);
        // The joined group sits under the second heading, 我加入的群.
        assertEquals("我加入的群", list.adapter.getGroup(1));

        clickText(list, "新建");
        Activity create = follow(list);
        ((EditText) create.findViewById(R.id.group_name)).setText("小刚的群");
        create.findViewById(R.id.found_group_button).performClick();
        waitFor(create::isFinishing);
        // After a pause and resume the list is checked again, now with the new group as child 0 of
        // heading 0.
        controller.pause().resume();
        waitFor(() -> shown(list, "小刚的群") != null);
        assertEquals("小刚的群", list.adapter.getChild(0, 0).name);

        // The rename is done as the owner; the result or the error goes into renamed[0], and the
        // test waits for either before switching back.
        AccountBean.saveAccount(owner);
        String[] renamed = new String[1];
        HttpHelper.editGroupName(created.getIntent().getStringExtra("group_id"), "读书会二", new ObjectCallBack<String>() {
            public void onSuccess(String result) {
                renamed[0] = result;
            }

            public void onFailure(String errorMsg) {
                renamed[0] = errorMsg;
            }
        });
        waitFor(() -> renamed[0] != null);
        AccountBean.saveAccount(member);
        // A pull as the member reloads the list with the new name.
        pullDown(list.mPullToRefreshExpandableListView);
        waitFor(() -> shown(list, "读书会二") != null);

        ExpandableListView groups = list.mPullToRefreshExpandableListView.getRefreshableView();
        View row = shown(list, "读书会二");
        // Clicking the renamed row opens its group chat.
        groups.performItemClick(row, groups.getPositionForView(row), 0);
        Activity chat = follow(list);
        ((EditText) chat.findViewById(R.id.mContentEditText)).setText("大家好");
        clickText(chat, "发送");
        // The owner's chat manager must see the member's text as the last message of the group
        // conversation.
        EMConversation received = EMChatManager.forAccount(owner.hx_account)
                .getConversation(created.getIntent().getStringExtra("groupId"));
        waitFor(() -> received.getLastMessage() != null);
        assertEquals("大家好", ((TextMessageBody) received.getLastMessage().getBody()).getMessage());
    }

    /** A finger drags the list down from its top and lets go. */
    private static void pullDown(View view) {
        // All events share one timestamp: DOWN at y 20, MOVE every 40 px, UP at y 620, all at x
        // 100, which makes 16 events over a 600 px drag.
        long time = SystemClock.uptimeMillis();
        for (int y = 20; y <= 620; y += 40) {
            int action = y == 20 ? MotionEvent.ACTION_DOWN : y == 620 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100, y, 0));
        }
    }

}
