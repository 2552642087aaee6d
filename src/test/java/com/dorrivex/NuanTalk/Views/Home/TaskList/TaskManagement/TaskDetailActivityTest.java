/*
 * Drives a group notice from the task list into its detail screen and checks the read and feedback
 * figures and the member grid. It then shares the task card twice, once to a friend through the
 * contact picker and once to the group's chat, and reads both messages from the member's side.
 * Accounts change with switchTo, so which account is active decides who sends and who sees. The
 * friend's chat then turns the received card back into the same task.
 */
package com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.ChatActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.example.warmcommunication.ShareForContactsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.dorrivex.NuanTalk.Views.ChatTaskTest.chat;
import static com.dorrivex.NuanTalk.Views.ChatTaskTest.switchTo;
import static com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.TaskManagementActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailActivityTest extends AppTest {

    /**
     * Reads every message that the given account holds in one conversation, named by the other
     * side's chat account or by a group id, so the checks see what the receiver got rather than
     * what the sender shows.
     */
    static List<EMMessage> messages(AccountBean account, String conversation) {
        return EMChatManager.forAccount(account.hx_account).getConversation(conversation).getAllMessages();
    }

    @Test
    public void groupTaskShowsReadProgressAndSharesToFriendAndGroupChat() throws Exception {
        // The member registers first, but the owner is made the active account, so the notice, the
        // list and both shares below act as 甲.
        AccountBean b = register(newPhone(), "乙");
        AccountBean me = register(newPhone(), "甲");
        switchTo(me);
        befriend(b, me);
        groupNotice(me, b, "开会");
        TaskManagementActivity list = open();
        waitFor(() -> titles(list).equals("开会;"));
        clickRow(list, 0);
        TaskDetailActivity detail = next(list);
        waitFor(() -> detail.findViewById(R.id.mReadCountTextView) != null);
        assertEquals("0%", ((TextView) detail.findViewById(R.id.mReadCountTextView)).getText().toString());
        assertEquals("0%", ((TextView) detail.findViewById(R.id.mFeedbackCountTextView)).getText().toString());
        // The member grid holds one cell, matching the single member that groupNotice verified
        // into the group.
        assertEquals(1, ((GridView) detail.findViewById(R.id.mGroupView)).getAdapter().getCount());

        detail.findViewById(R.id.mShowMoreLayout).performClick();
        GridView grid = ((TaskReadProgressActivity) next(detail)).findViewById(R.id.mGroupView);
        // The first cell is built straight from the adapter with no recycled view, so the check
        // does not wait for layout.
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("乙", ((TextView) row.findViewById(R.id.mNameTextView)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.mRequestStatusImageView).getVisibility());

        // share to a friend: pick the friend, confirm, and the chat sends the card
        detail.findViewById(R.id.mMenuImageView).performClick();
        popup(1).performClick();
        ShareForContactsActivity share = next(detail);
        ExpandableListView friends = ((PullToRefreshExpandableListView)
                share.findViewById(R.id.mPullToRefreshExpandableListView)).getRefreshableView();
        ArrayList<View> found = new ArrayList<>();
        waitFor(() -> {
            share.getWindow().getDecorView().findViewsWithText(found, "乙", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // The match is the view that holds the text. Climbing parents until the direct child of
        // the expandable list gives the row view that getPositionForView can place.
        View friend = found.get(0);
        while (friend.getParent() != friends) friend = (View) friend.getParent();
        friends.performItemClick(friend, friends.getPositionForView(friend), 0);
        // Confirming the prompt finishes the picker. back() then hands its result to the detail
        // screen, which must open a chat.
        assertEquals("是否将链接发给该好友？", promptOk());
        back(share, detail);
        assertEquals(ChatActivity.class, next(detail).getClass());
        settle();
        List<EMMessage> received = messages(b, me.hx_account);
        assertEquals(1, received.size());
        assertEquals("开会", ((TextMessageBody) received.get(0).getBody()).getMessage());
        // The card carries the detail screen's task id under task_id, which is what lets the
        // friend's click below reopen the same task.
        assertEquals(detail.getIntent().getStringExtra("taskId"), received.get(0).getStringAttribute("task_id"));

        // share to the group's chat
        detail.findViewById(R.id.mMenuImageView).performClick();
        popup(0).performClick();
        ChatActivity groupChat = next(detail);
        settle();
        // The member's copy of the group conversation, named by the groupId extra, is separate
        // from the friend conversation checked above.
        assertEquals(1, messages(b, groupChat.getIntent().getStringExtra("groupId")).size());

        // the friend's chat shows the card, which opens the task
        switchTo(b);
        ChatActivity chat = chat(me);
        ListView messages = chat.findViewById(R.id.mContentListView);
        // Clicking the content area of the first message, the card, must open a task detail whose
        // title loads as 开会.
        messages.getAdapter().getView(0, null, messages).findViewById(R.id.mContentLayout).performClick();
        EditText title = ((TaskDetailActivity) next(chat)).findViewById(R.id.mTitleEditText);
        waitFor(() -> title.getText().toString().equals("开会"));
    }
}
