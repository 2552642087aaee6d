/*
 * Tests the search screen. It seeds a chat message, a group notice and a personal task that all
 * contain 爬山, then searches and expects three result groups. The first child of each group must
 * open the screen for its kind. A search with no hits must show the no-data label and hide the
 * list.
 */
package com.dorrivex.NuanTalk.Views;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Bean.ReceiverTaskBean;
import com.dorrivex.NuanTalk.Helper.EMChatHelper;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.TaskDetailActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.example.warmcommunication.GroupInformListDetails;
import com.example.warmcommunication.http.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTest {

    /**
     * Fills the search box and calls the button's handler directly, passing null as the clicked
     * view.
     */
    private SearchActivity search(String text) {
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.mSearchEditText)).setText(text);
        screen.onSearchClick(null); // the search button's android:onClick
        return screen;
    }

    @Test
    public void findsChatMessagesTasksAndNoticesGroupedAndOpensEach() throws Exception {
        AccountBean me = registerAndLogin("阿明");
        // Logs this account into chat so the friend's message below reaches its conversations.
        EMChatHelper.getInstance().login(me.hx_account, null);
        AccountBean friend = register(newPhone(), "小红");
        befriend(friend, me);
        EMChatManager.forAccount(friend.hx_account).sendMessage(EMMessage.createTxtSendMessage("周末去爬山吗", me.hx_account));
        String group = createGroup(friend, "山友群", "0");
        call((c, sign, h) -> ApiRequest.getAGroupVerify(c, group, me.user_id, sign, h));
        call((c, sign, h) -> ApiRequest.getSend(c, group, friend.user_id, "爬山通知", "周六集合", "0", me.user_id, sign, h));
        // The task request answers through a callback, so the search starts only after onSuccess
        // has set the flag that waitFor checks. onFailure leaves the flag false.
        AtomicBoolean added = new AtomicBoolean();
        HttpHelper.addSimpleTask("1", "买爬山装备", "", "0", new ObjectCallBack<ReceiverTaskBean>() {
            @Override
            public void onSuccess(ReceiverTaskBean result) {
                added.set(true);
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
        waitFor(added::get);

        SearchActivity screen = search("爬山");
        ExpandableListView list = screen.findViewById(R.id.mExpandableListView);
        // One group is expected per seeded kind once the search has finished.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        Map<String, Intent> opened = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            list.expandGroup(i);
            // Clicks the first child of each group by its flat position, which needs the group
            // expanded first, with a null view. Each started intent is stored under the group's
            // title, so the checks below do not depend on group order.
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(i, 0)), 0);
            opened.put((String) list.getExpandableListAdapter().getGroup(i), shadowOf(screen).getNextStartedActivity());
        }
        assertEquals(ChatActivity.class.getName(), opened.get("聊天消息").getComponent().getClassName());
        // The chat result opens the conversation with the friend, whose chat account is passed as
        // userId.
        assertEquals(friend.hx_account, opened.get("聊天消息").getStringExtra("userId"));
        assertEquals(TaskDetailActivity.class.getName(), opened.get("个人任务").getComponent().getClassName());
        assertEquals(GroupInformListDetails.class.getName(), opened.get("群通知").getComponent().getClassName());
    }

    @Test
    public void searchThatFindsNothingShowsTheEmptyLabel() {
        registerAndLogin("阿明");
        SearchActivity screen = search("没有这样的内容");
        // With no hits the label becomes visible and the list is GONE, so it takes no space in the
        // layout.
        waitFor(() -> screen.findViewById(R.id.mLabelLayout).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.no_data), ((TextView) screen.findViewById(R.id.mLabelTextView)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.mExpandableListView).getVisibility());
    }
}
