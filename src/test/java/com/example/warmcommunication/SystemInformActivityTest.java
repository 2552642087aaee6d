/*
 * Robolectric tests drive the system-notice inbox and the detail screen it starts, with data kept
 * in the shared server Store. Each test first sets up accounts, groups and requests through
 * ApiRequest calls, then opens the inbox with openInbox. openInbox keeps the controller and
 * activity in fields, so later steps can pause, resume or pull that same screen. Rows are reached
 * through the PullToRefreshListView's inner ListView, which the helpers treat as having one header
 * row before the items, so row and openRow add one to the item index.
 */
package com.example.warmcommunication;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.server.Store;
import com.example.warmcommunication.http.ApiRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemInformActivityTest extends AppTest {

    private ActivityController<SystemInformActivity> controller;
    private SystemInformActivity inbox;

    /**
     * Builds and fully sets up a new inbox, then waits until its adapter holds exactly rows items;
     * a second call replaces both fields, so later helpers act on the newest screen.
     */
    private void openInbox(int rows) {
        controller = Robolectric.buildActivity(SystemInformActivity.class).setup();
        inbox = controller.get();
        waitFor(() -> inbox.systemInformAdapter.getCount() == rows);
    }

    /** A view of the row that shows this item of the inbox. */
    private View row(int item, int id) {
        ListView list = ((PullToRefreshListView) inbox.findViewById(R.id.list)).getRefreshableView();
        // getChildAt counts only views laid out on screen, so the list position item + 1 is
        // shifted by the first visible position; e.g. item 0 with first visible 0 gives child 1. A
        // row scrolled away gives null, and the findViewById call then throws.
        return list.getChildAt(item + 1 - list.getFirstVisiblePosition()).findViewById(id);
    }

    /** Taps a row of the inbox and opens the detail screen it starts. */
    private SystemInformationActivity openRow(int position) {
        ((PullToRefreshListView) inbox.findViewById(R.id.list)).getRefreshableView().performItemClick(null, position + 1, 0);
        // getNextStartedActivity pops the intent the tap queued; building the detail screen from
        // that intent hands it the same extras the inbox passed.
        return Robolectric.buildActivity(SystemInformationActivity.class, shadowOf(inbox).getNextStartedActivity()).setup().get();
    }

    private static boolean member(String group, AccountBean user) {
        // Reading under the Store class lock keeps the groups and members from being read while
        // other code holding the same lock changes them.
        synchronized (Store.class) {
            // True only when a group with this id lists a member whose user_id equals the user's.
            return Store.groups.stream().anyMatch(g -> g.id.equals(group) && g.members.stream().anyMatch(m -> m.user_id.equals(user.user_id)));
        }
    }

    @Test
    public void friendRequestIsOpenedAndAgreedAndTheRequesterHearsOfIt() {
        AccountBean me = register(newPhone(), "阿明");
        AccountBean asker = registerAndLogin("小红");
        // As the search screen starts it for a user who approves his friends.
        SendFriendVerify verify = Robolectric.buildActivity(SendFriendVerify.class,
                new Intent().putExtra("yh_id", me.user_id).putExtra("sex", "男")).setup().get();
        ((TextView) verify.findViewById(R.id.content_text)).setText("我是小红");
        verify.findViewById(R.id.mLoginButton).performClick();
        waitFor(verify::isFinishing);

        // Switching the stored account to the receiver makes the inbox load his notices; the
        // single expected row is the friend request just sent.
        AccountBean.saveAccount(me);
        openInbox(1);
        SystemInformationActivity detail = openRow(0);
        waitFor(() -> text(detail, R.id.nickname_text).equals("小红"));
        assertEquals("我是小红", text(detail, R.id.content_text));
        detail.findViewById(R.id.agree_button).performClick();
        // The already_consent mark turning visible shows the agree request finished; friendship is
        // then checked in both directions.
        waitFor(() -> detail.findViewById(R.id.already_consent).getVisibility() == View.VISIBLE);
        assertTrue(isFriend(me, asker) && isFriend(asker, me));

        // Back as the requester, the one notice in his inbox should open on a detail titled
        // 好友请求已通过.
        AccountBean.saveAccount(asker);
        openInbox(1);
        SystemInformationActivity notice = openRow(0);
        waitFor(() -> text(notice, R.id.nickname_text).equals("好友请求已通过"));
    }

    @Test
    public void groupRequestIsAgreedInTheListThatPagesAndOpensNoticeCopies() {
        AccountBean me = registerAndLogin("阿明");
        AccountBean other = register(newPhone(), "老王");
        // The first group is created with flag "1" and the second with "0"; only the first
        // receives a join request, and the second carries the ten notices.
        String mine = createGroup(me, "我的群", "1");
        String his = createGroup(other, "他的群", "0");
        // Me is entered into the other user's group before the ten notices are sent to it.
        call((c, sign, h) -> ApiRequest.getAGroupVerify(c, his, me.user_id, sign, h));
        for (int i = 1; i <= 10; i++) {
            String title = "通知" + i;
            call((c, sign, h) -> ApiRequest.getSend(c, his, other.user_id, title, "开会", "0", me.user_id, sign, h));
        }
        call((c, sign, h) -> ApiRequest.getAGroupVerifySend(c, other.user_id, mine, "让我进群", "1", sign, h));

        // Eleven notices exist, the ten copies and one join request, but the first page shows ten;
        // the newest, the join request, is item 0.
        openInbox(10);
        ListView list = ((PullToRefreshListView) inbox.findViewById(R.id.list)).getRefreshableView();
        // getView builds a fresh row for item 0 instead of taking a laid-out child, and its
        // consent button still acts on that item.
        inbox.systemInformAdapter.getView(0, null, list).findViewById(R.id.consent).performClick();
        waitFor(() -> inbox.systemInformAdapter.data.get(0).status.equals("1"));
        assertTrue(member(mine, other));

        // Scrolling near the end and pulling by -400 loads the next page: the count goes from 10
        // to 11, and the oldest notice, 通知1, lands last.
        list.setSelection(list.getCount() - 2);
        settle();
        pull(inbox.findViewById(R.id.list), -400);
        waitFor(() -> inbox.systemInformAdapter.getCount() == 11);
        assertEquals("通知1", inbox.systemInformAdapter.data.get(10).title);
        // Item 1 is the newest notice copy, just under the join request; its detail shows the
        // group name and the notice text.
        SystemInformationActivity copy = openRow(1);
        waitFor(() -> text(copy, R.id.nickname_text).equals("他的群"));
        assertEquals("开会", text(copy, R.id.content_text));
        // Resuming reloads only the first page, so the count drops back to 10 and item 9 is 通知2,
        // the tenth newest of the eleven.
        controller.pause().resume();
        settle();
        assertEquals(10, inbox.systemInformAdapter.getCount());
        assertEquals("通知2", inbox.systemInformAdapter.data.get(9).title);
    }

    @Test
    public void requestArrivingAfterOneAgreedIsAgreedInItsRow() {
        AccountBean me = registerAndLogin("阿明");
        AccountBean first = register(newPhone(), "老王");
        AccountBean second = register(newPhone(), "小李");
        String mine = createGroup(me, "我的群", "1");
        call((c, sign, h) -> ApiRequest.getAGroupVerifySend(c, first.user_id, mine, "让我进群", "1", sign, h));
        openInbox(1);
        settle();
        row(0, R.id.consent).performClick();
        waitFor(() -> inbox.systemInformAdapter.data.get(0).status.equals("1"));
        settle();
        assertEquals(View.VISIBLE, row(0, R.id.already_consent).getVisibility());

        // A second request arrives, and pulling down by 400 refreshes from the top, so it takes
        // row 0 and the agreed one moves to row 1.
        call((c, sign, h) -> ApiRequest.getAGroupVerifySend(c, second.user_id, mine, "我也要进群", "1", sign, h));
        pull(inbox.findViewById(R.id.list), 400);
        waitFor(() -> inbox.systemInformAdapter.getCount() == 2);
        settle();
        // The reused row 0 must show the new request's own state, not the consent mark of the row
        // that was there before.
        assertEquals(View.GONE, row(0, R.id.already_consent).getVisibility());
        row(0, R.id.consent).performClick();
        waitFor(() -> member(mine, second));
    }
}
