package com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Helper.EMChatHelper;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.ChatActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.example.warmcommunication.ShareForContactsActivity;
import com.example.warmcommunication.http.ApiRequest;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.TaskManagementActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailActivityTest extends AppTest {

    /** Logs the account in as the app does: its saved account, and its chat login. */
    static void logIn(AccountBean account) {
        AccountBean.saveAccount(account);
        EMChatManager.getInstance().login(account.hx_account);
        EMChatManager.getInstance().registerEventListener(EMChatHelper.getInstance());
    }

    static void befriend(AccountBean friend) throws Exception {
        call((c, sign, h) -> ApiRequest.getAmendInformation(c, friend.user_id, "0", sign, h));
        call((c, sign, h) -> ApiRequest.getAFriendVerify(c, friend.user_id, AccountBean.getInstance().user_id, sign, h));
    }

    /** Lets the screen lay out until the condition holds. */
    static void until(java.util.concurrent.Callable<Boolean> condition) {
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    static List<EMMessage> messages(AccountBean account, String conversation) {
        return EMChatManager.forAccount(account.hx_account).getConversation(conversation).getAllMessages();
    }

    @Test
    public void groupTaskShowsReadProgressAndSharesToFriendAndGroupChat() throws Exception {
        AccountBean b = register(newPhone(), "乙");
        AccountBean me = register(newPhone(), "甲");
        logIn(me);
        befriend(b);
        JSONObject group = groupNotice(me, b, "开会");
        TaskManagementActivity list = open();
        waitFor(() -> titles(list).equals("开会;"));
        clickRow(list, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, opened).setup().get();
        waitFor(() -> detail.findViewById(R.id.mReadCountTextView) != null);
        assertEquals("0%", ((TextView) detail.findViewById(R.id.mReadCountTextView)).getText().toString());
        assertEquals("0%", ((TextView) detail.findViewById(R.id.mFeedbackCountTextView)).getText().toString());
        assertEquals(1, ((GridView) detail.findViewById(R.id.mGroupView)).getAdapter().getCount());

        detail.findViewById(R.id.mShowMoreLayout).performClick();
        Intent progress = shadowOf(detail).getNextStartedActivity();
        TaskReadProgressActivity readers = Robolectric.buildActivity(TaskReadProgressActivity.class, progress).setup().get();
        GridView grid = readers.findViewById(R.id.mGroupView);
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("乙", ((TextView) row.findViewById(R.id.mNameTextView)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.mRequestStatusImageView).getVisibility());

        // share to a friend: pick the friend, confirm, and the chat sends the card
        detail.findViewById(R.id.mMenuImageView).performClick();
        choose(1);
        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareForContactsActivity.class.getName(), pick.getComponent().getClassName());
        ShareForContactsActivity share = Robolectric.buildActivity(ShareForContactsActivity.class, pick).setup().get();
        ExpandableListView friends = ((PullToRefreshExpandableListView)
                share.findViewById(R.id.mPullToRefreshExpandableListView)).getRefreshableView();
        ArrayList<View> found = new ArrayList<>();
        until(() -> {
            share.getWindow().getDecorView().findViewsWithText(found, "乙", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        View friend = found.get(0);
        while (friend.getParent() != friends) friend = (View) friend.getParent();
        friends.performItemClick(friend, friends.getPositionForView(friend), 0);
        settle();
        dialogView(R.id.mOKTextView).performClick();
        shadowOf(detail).receiveResult(pick, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        Intent chat = shadowOf(detail).getNextStartedActivity();
        Robolectric.buildActivity(ChatActivity.class, chat).setup();
        settle();
        List<EMMessage> received = messages(b, me.hx_account);
        assertEquals(1, received.size());
        assertEquals("开会", ((TextMessageBody) received.get(0).getBody()).getMessage());
        assertEquals(opened.getStringExtra("taskId"), received.get(0).getStringAttribute("task_id"));

        // share to the group's chat
        detail.findViewById(R.id.mMenuImageView).performClick();
        choose(0);
        Robolectric.buildActivity(ChatActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        settle();
        assertEquals(1, messages(b, group.optString("hx_group_id")).size());

        // the friend's chat shows the card, which opens the task
        logIn(b);
        Intent peer = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("chatType", 1).putExtra("userId", me.hx_account).putExtra("id", me.user_id)
                .putExtra("user_name", "甲");
        ChatActivity friendChat = Robolectric.buildActivity(ChatActivity.class, peer).setup().get();
        ListView messages = friendChat.findViewById(R.id.mContentListView);
        messages.getAdapter().getView(0, null, messages).findViewById(R.id.mContentLayout).performClick();
        Intent card = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TaskDetailActivity shared = Robolectric.buildActivity(TaskDetailActivity.class, card).setup().get();
        EditText title = shared.findViewById(R.id.mTitleEditText);
        waitFor(() -> title.getText().toString().equals("开会"));
        assertTrue(((EditText) shared.findViewById(R.id.mContentEditText)).getText().toString().startsWith("开会"));
    }
}
