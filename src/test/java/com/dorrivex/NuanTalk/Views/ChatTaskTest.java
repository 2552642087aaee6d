/*
 * Drives one-to-one chat between two registered accounts through the task features of
 * ChatActivity, switching which account is logged in on one device. switchTo saves an account and
 * logs it in to chat with the chat helper as event listener, and chat builds the chat screen for a
 * peer. icon, level and doubleTap read and tap the task and feedback icons of message rows. The
 * single test runs in order: each step relies on the messages, tasks and agreement state the
 * earlier steps left, and on the ChatActivity built before the account switches.
 */
package com.dorrivex.NuanTalk.Views;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Helper.EMChatHelper;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.ViewHolder.ClickHelper;
import com.dorrivex.NuanTalk.Views.Home.TaskList.ChatTask.CreateChatTaskActivity;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.TaskDetailActivity;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.TaskManagementActivity;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.TaskManagementActivityTest.adapter;
import static com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.TaskManagementActivityTest.click;
import static com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.TaskManagementActivityTest.open;
import static com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.TaskManagementActivityTest.popup;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTaskTest extends AppTest {

    /** Makes the account the logged-in one, as the login and the main screen do: saved, and logged in to chat. */
    public static void switchTo(AccountBean account) {
        // Stores the account as the current one before the chat login, so the app's account and
        // the chat login name the same user.
        AccountBean.saveAccount(account);
        EMChatManager.getInstance().login(account.hx_account);
        EMChatManager.getInstance().registerEventListener(EMChatHelper.getInstance());
    }

    /** The one-to-one chat with the peer, opened as the conversation list opens it. */
    public static ChatActivity chat(AccountBean peer) {
        // These extras match what the conversation list sends for a one-to-one chat, as its own
        // test checks: the peer's chat name, user id and nickname.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chatType", 1)
                .putExtra("userId", peer.hx_account).putExtra("id", peer.user_id).putExtra("user_name", peer.nick_name);
        // setup runs the activity through create, start and resume; settle is then called so
        // callers read the screen after it.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        settle();
        return chat;
    }

    /**
     * getChildAt counts rows currently laid out in the ListView, so row 0 is the first row on
     * screen.
     */
    static ImageView icon(ChatActivity chat, int row, int icon) {
        ListView list = chat.findViewById(R.id.mContentListView);
        // Waiting for more than row children keeps getChildAt from returning null before the row
        // is laid out.
        waitFor(() -> list.getChildCount() > row);
        return list.getChildAt(row).findViewById(icon);
    }

    /** Waits for the level an icon of a message row shows once its task has come. */
    static void level(ChatActivity chat, int row, int icon, int level) {
        // The drawable level carries the icon's state; in this test red urgency gives 1, orange
        // significance 2 and yellow urgency 3, and the feedback icon goes 0 to 1 (asked), 2
        // (agreed) and 3 (ended).
        waitFor(() -> icon(chat, row, icon).getDrawable().getLevel() == level);
    }

    static void doubleTap(View view) throws InterruptedException {
        // Sleeping for ClickHelper.DOUBLE_CLICK_TIME first separates this pair from any earlier
        // click on the view, so only the two clicks that follow are read together.
        Thread.sleep(ClickHelper.DOUBLE_CLICK_TIME);
        view.performClick();
        view.performClick();
    }

    @Test
    public void receivedMessagesBecomeTasksAndTwoPartyRequestIsAgreed() throws Exception {
        AccountBean b = register(newPhone(), "乙");
        AccountBean a = register(newPhone(), "甲");
        switchTo(a);
        // Sent as b through b's own chat manager while a is logged in, so both texts arrive as
        // received messages in a's chat with b, at rows 0 and 1.
        EMChatManager.forAccount(b.hx_account).sendMessage(EMMessage.createTxtSendMessage("明天开会", a.hx_account));
        EMChatManager.forAccount(b.hx_account).sendMessage(EMMessage.createTxtSendMessage("记得买票", a.hx_account));
        settle();
        ChatActivity chat = chat(b);

        // a received message becomes a personal task, then gets a new level
        icon(chat, 0, R.id.mTaskImageView).performClick();
        // Picking red urgency in the popup turns the received message into a task, shown as level
        // 1 with a success toast.
        popup(R.id.red_urgency).performClick();
        level(chat, 0, R.id.mTaskImageView, 1);
        assertEquals("添加任务成功", ShadowToast.getTextOfLatestToast());
        icon(chat, 0, R.id.mTaskImageView).performClick();
        // Picking again on the same row changes the existing task rather than adding one.
        popup(R.id.yellow_urgency).performClick();
        level(chat, 0, R.id.mTaskImageView, 3);

        // "set" opens the task's detail, or the create screen for a message with no task
        icon(chat, 0, R.id.mTaskImageView).performClick();
        // Row 0 has a task by now, so set opens its detail screen.
        popup(R.id.btn_set).performClick();
        assertEquals(TaskDetailActivity.class, next(chat).getClass());
        icon(chat, 1, R.id.mTaskImageView).performClick();
        popup(R.id.btn_set).performClick();
        // Row 1 has no task yet; set opens the create screen with the message text filled in.
        CreateChatTaskActivity task = next(chat);
        assertEquals("记得买票", ((EditText) task.findViewById(R.id.mContentEditText)).getText().toString());
        task.findViewById(R.id.mImportanceImageView).performClick();
        popup(R.id.orange_significance).performClick();
        click(task, "提交");
        waitFor(task::isFinishing);
        // Robolectric does not hand a finished activity's result to its caller by itself, so the
        // create screen's result is given to the chat here.
        shadowOf(chat).receiveResult(task.getIntent(), shadowOf(task).getResultCode(), shadowOf(task).getResultIntent());
        level(chat, 1, R.id.mTaskImageView, 2);

        // one's own message: a double tap asks the peer; asking again is refused
        ((EditText) chat.findViewById(R.id.mContentEditText)).setText("周五交报告");
        click(chat, "发送");
        // Own message, now row 2: the double tap goes on the feedback icon, not the task icon, and
        // sends the request to the peer.
        doubleTap(icon(chat, 2, R.id.mFeedbackImageView));
        level(chat, 2, R.id.mFeedbackImageView, 1);
        doubleTap(icon(chat, 2, R.id.mFeedbackImageView));
        // A second request on the same message is refused with a toast.
        assertEquals("不能重复申请", ShadowToast.getTextOfLatestToast());

        // the peer agrees with a double tap, then ends it
        switchTo(b);
        // A fresh chat screen as b shows the same three rows; the request shows visible at level 0
        // until b agrees.
        ChatActivity peer = chat(a);
        assertEquals(View.VISIBLE, icon(peer, 2, R.id.mFeedbackImageView).getVisibility());
        level(peer, 2, R.id.mFeedbackImageView, 0);
        doubleTap(icon(peer, 2, R.id.mFeedbackImageView));
        level(peer, 2, R.id.mFeedbackImageView, 2);
        assertEquals("已同意履行约定", ShadowToast.getTextOfLatestToast());
        // A second double tap after agreeing ends the agreement, moving to level 3.
        doubleTap(icon(peer, 2, R.id.mFeedbackImageView));
        level(peer, 2, R.id.mFeedbackImageView, 3);
        assertEquals("已中止约定", ShadowToast.getTextOfLatestToast());

        // the asker's open chat follows the command message the peer's chat sends
        switchTo(a);
        // The chat opened as a before the switch still shows level 1, the state it had when b's
        // changes were made.
        level(chat, 2, R.id.mFeedbackImageView, 1);
        EMMessage notice = EMMessage.createSendMessage(EMMessage.Type.CMD);
        notice.addBody(new CmdMessageBody("addTask"));
        notice.setReceipt(a.hx_account);
        // The row's message is kept as the icon's tag; its msgId ties the CMD message to that row.
        notice.setAttribute("messageId", ((EMMessage) icon(chat, 2, R.id.mFeedbackImageView).getTag()).getMsgId());
        // Sent from b's chat manager as an addTask command to a, after which a's open chat moves
        // the row to level 3.
        EMChatManager.forAccount(b.hx_account).sendMessage(notice);
        level(chat, 2, R.id.mFeedbackImageView, 3);

        // the tasks made in the chat are in the task list
        TaskManagementActivity list = open();
        // The list holds the three tasks made in the chat: the own message at index 0 and the
        // first received message at index 2.
        waitFor(() -> adapter(list).getCount() == 3);
        assertEquals("周五交报告", adapter(list).getItem(0).content);
        assertEquals("明天开会", adapter(list).getItem(2).content);
    }
}
