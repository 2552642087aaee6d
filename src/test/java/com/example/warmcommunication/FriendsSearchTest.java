/*
 * Tests friend and group search against the server's Store. A user open to all is added at once
 * and a second add is refused, and an open group is joined at once. A user or group needing
 * approval leads to a request screen whose request lands in Store.requests. A second test checks
 * that the keyboard's search action and the Enter key each search once. The screen field holds the
 * latest search screen, so lambdas such as screen::isFinishing refer to it.
 */
package com.example.warmcommunication;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsSearchTest extends AppTest {

    private FriendsSearch screen;

    /** Types the text into a new search screen, taps search and taps the first row of the list found. */
    private void searchAndTap(String text, int list) {
        screen = Robolectric.buildActivity(FriendsSearch.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_note)).setText(text);
        screen.findViewById(R.id.search).performClick();
        ListView rows = screen.findViewById(list);
        // The list has no adapter until results arrive, so its presence marks the search as done.
        // The first row is then clicked by position with no view.
        waitFor(() -> rows.getAdapter() != null);
        rows.performItemClick(null, 0, 0);
    }

    /** The newest request on the server, as "requester target content show-phone". */
    private static String lastRequest() {
        synchronized (Store.class) {
            Store.Request r = Store.requests.get(Store.requests.size() - 1);
            // group_id is set only on group requests, so user requests show receiver_id instead,
            // for example "<my id> <strict's id> 我是阿明 1".
            return r.user_id + " " + (r.group_id != null ? r.group_id : r.receiver_id) + " " + r.content + " " + r.is_show_oauth;
        }
    }

    @Test
    public void addsOrJoinsDirectlyWhereNoApprovalIsNeededAndAsksElsewhere() {
        AccountBean me = registerAndLogin("阿明");
        AccountBean open = register(newPhone(), "老李");
        // After openToAll, tapping this user adds him with no request.
        openToAll(open);
        AccountBean strict = register(newPhone(), "老王");
        createGroup(strict, "开放群" + strict.sn, "0");
        String group = createGroup(strict, "验证群" + strict.sn, "1");

        searchAndTap(open.phone_number, R.id.individual_list);
        waitFor(screen::isFinishing);
        assertEquals("你已成功添加好友", ShadowToast.getTextOfLatestToast());
        // Searching the same user again is refused by a toast that is already showing, with no
        // wait.
        searchAndTap(open.phone_number, R.id.individual_list);
        assertEquals("不能添加自己或好友或已加入的群组!", ShadowToast.getTextOfLatestToast());
        searchAndTap("开放群" + strict.sn, R.id.group_list);
        waitFor(screen::isFinishing);
        assertEquals("你已成功加入该群", ShadowToast.getTextOfLatestToast());

        // The strict user is found by sn and needs approval, so tapping him starts the verify
        // screen.
        searchAndTap(strict.sn, R.id.individual_list);
        SendFriendVerify verify = Robolectric.buildActivity(SendFriendVerify.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) verify.findViewById(R.id.content_text)).setText("我是阿明");
        // Ticking the checkbox makes the request's show-phone field 1. The group request below,
        // without it, records 0.
        verify.findViewById(R.id.mMessageDisturbCheckBox).performClick();
        verify.findViewById(R.id.mLoginButton).performClick();
        waitFor(verify::isFinishing);
        assertEquals("验证请求已发送", ShadowToast.getTextOfLatestToast());
        assertEquals(me.user_id + " " + strict.user_id + " 我是阿明 1", lastRequest());

        searchAndTap("验证群" + strict.sn, R.id.group_list);
        SendGroupVerify join = Robolectric.buildActivity(SendGroupVerify.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) join.findViewById(R.id.content_text)).setText("我想加入");
        join.findViewById(R.id.group_button).performClick();
        waitFor(join::isFinishing);
        assertEquals(me.user_id + " " + group + " 我想加入 0", lastRequest());
    }

    @Test
    public void keyboardSearchKeyAndEnterSearchOnce() {
        registerAndLogin("阿明");
        AccountBean open = register(newPhone(), "老李");
        screen = Robolectric.buildActivity(FriendsSearch.class).setup().get();
        EditText edit = screen.findViewById(R.id.edit_note);
        // Resetting the toasts makes the counts below start from zero.
        ShadowToast.reset();
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("搜索的内容不能为空", ShadowToast.getTextOfLatestToast());
        // A full Enter press, down and up, must add one toast, not two.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(2, ShadowToast.shownToastCount());

        edit.setText(open.phone_number);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView rows = screen.findViewById(R.id.individual_list);
        waitFor(() -> rows.getAdapter() != null);
        // Builds the first row's view from the adapter to read the nickname that the search by
        // phone found.
        assertEquals("老李", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.nickname)).getText().toString());
    }
}
