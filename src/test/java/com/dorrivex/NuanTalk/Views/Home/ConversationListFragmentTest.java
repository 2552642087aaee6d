/*
 * Tests the home tab's conversation list and the fixed rows above it. Server calls and chat sends
 * come before MainActivity is built: a group with me in it, a group notice, a task and a mass SMS
 * record, then three one-to-one chats and a group message. rows flattens rows to name:last
 * message:unread; so a whole list compares as one string, and until idles the main looper 20 ms
 * per check so posted layout runs while waiting. The test then opens a chat, returns, and checks
 * the read count and a new message moving its conversation to the top.
 */
package com.dorrivex.NuanTalk.Views.Home;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.ChatActivity;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.TaskManagementActivity;
import com.dorrivex.NuanTalk.Views.MainActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.example.warmcommunication.GroupInformListActivity;
import com.example.warmcommunication.MassTaskList;
import com.example.warmcommunication.SystemInformActivity;
import com.example.warmcommunication.http.ApiRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ConversationListFragmentTest extends AppTest {

    private static void send(String from, String to, String text, boolean group) throws Exception {
        EMMessage message = EMMessage.createTxtSendMessage(text, to);
        // Group chat type makes to a chat group id rather than an account.
        if (group) message.setChatType(EMMessage.ChatType.GroupChat);
        EMChatManager.forAccount(from).sendMessage(message);
        settle();
    }

    /** Name, last message and unread count of each row of the view group. */
    private static String rows(ViewGroup list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView unread = row.findViewById(R.id.mNumberTextView);
            text.append(((TextView) row.findViewById(R.id.mNameTextView)).getText()).append(':')
                    .append(((TextView) row.findViewById(R.id.mContentTextView)).getText()).append(':')
                    .append(unread.getVisibility() == View.VISIBLE ? unread.getText() : "").append(';');
        }
        return text.toString();
    }

    /** Waits for the condition, letting the screen lay out meanwhile. */
    private static void until(Callable<Boolean> condition) {
        waitFor(() -> {
            // Idling 20 ms of the main looper before each check lets posted work and layout run
            // between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    private static String clickedActivity(MainActivity activity, View row) {
        // Throws if the click started nothing, since the next started intent is then null.
        row.performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listsConversationsAndLatestRowsOpensThemAndFollowsNewMessages() throws Exception {
        final AccountBean me = registerAndLogin("甲");
        final AccountBean b = register(newPhone(), "乙");
        AccountBean c = register(newPhone(), "丙");
        // b founds 周末群; the returned JSON carries the server id as id and the chat group id as
        // hx_group_id.
        JSONObject group = call((context, sign, h) -> ApiRequest.getFoundGroup(context, b.user_id, "周末群", "50", "0", "1",
                b.hx_account, sign, h));
        // Puts me into the group, so b's later group message reaches me.
        call((context, sign, h) -> ApiRequest.getAGroupVerify(context, group.optString("id"), me.user_id, sign, h));
        call((context, sign, h) -> ApiRequest.getSend(context, group.optString("id"), b.user_id, "开会", "周五开会", "0",
                me.user_id, sign, h));
        // A task 交报告 from b to me, shown in the task row.
        call((context, sign, h) -> ApiRequest.getaddTaskOk_two(context, "1", b.user_id, me.user_id, "", sign, "交报告", "0", h));
        call((context, sign, h) -> ApiRequest.multiSMS(context, me.user_id, me.phone_number, sign, h));

        // Order matters for the list: the group message, sent last, is newest.
        send(me.hx_account, b.hx_account, "你好乙", false);
        send(b.hx_account, me.hx_account, "你好甲", false);
        send(c.hx_account, me.hx_account, "我是丙", false);
        send(b.hx_account, group.optString("hx_group_id"), "大家好", true);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        ListView list = activity.findViewById(R.id.mListView);
        until(() -> list.getChildCount() == 3);
        // Newest first: the group, then 丙, then 乙, whose last message is 你好甲 with one unread; me's
        // own 你好乙 adds no unread.
        assertEquals("周末群:大家好:1;丙:我是丙:1;乙:你好甲:1;", rows(list));
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.mTimeTextView)).length() > 0);

        ViewGroup top = activity.findViewById(R.id.mHomeRowsLayout);
        until(() -> top.getChildCount() == 4);
        // Four fixed rows: tasks, group notices, system notices and mass SMS, the last showing the
        // phone number and no count.
        assertEquals("任务:交报告:1;群通知:开会:1;系统通知:开会:1;群发短信:" + me.phone_number + ":;", rows(top));
        assertEquals(TaskManagementActivity.class.getName(), clickedActivity(activity, top.getChildAt(0)));
        assertEquals(GroupInformListActivity.class.getName(), clickedActivity(activity, top.getChildAt(1)));
        assertEquals(SystemInformActivity.class.getName(), clickedActivity(activity, top.getChildAt(2)));
        assertEquals(MassTaskList.class.getName(), clickedActivity(activity, top.getChildAt(3)));

        // opening a conversation shows its chat and marks it read
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ChatActivity.CHATTYPE_SINGLE, intent.getIntExtra("chatType", 0));
        assertEquals(b.hx_account, intent.getStringExtra("userId"));
        assertEquals(b.user_id, intent.getStringExtra("id"));
        assertEquals("乙", intent.getStringExtra("user_name"));
        // Main is paused and stopped while the chat shows, then restarted, as when returning from
        // the chat.
        main.pause().stop();
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        settle();
        assertEquals("乙", ((TextView) chat.get().findViewById(R.id.mTitleTextView)).getText().toString());
        // The chat holds both messages exchanged with 乙.
        assertEquals(2, ((ListView) chat.get().findViewById(R.id.mContentListView)).getAdapter().getCount());
        chat.pause().stop().destroy();
        main.restart().start().resume();
        // Back on the list, 乙's unread count is gone.
        until(() -> rows(list).endsWith("乙:你好甲:;"));

        // Row 0 is the group, whose chat gets the chat group id as groupId and the server id as
        // group_id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.CHATTYPE_GROUP, intent.getIntExtra("chatType", 0));
        assertEquals(group.optString("hx_group_id"), intent.getStringExtra("groupId"));
        assertEquals(group.optString("id"), intent.getStringExtra("group_id"));
        assertEquals("周末群", intent.getStringExtra("user_name"));

        // a new message comes in while the list shows
        send(c.hx_account, me.hx_account, "在吗", false);
        // A new message from 丙 moves its row to the top with two unread.
        until(() -> rows(list).startsWith("丙:在吗:2;"));
    }
}
