package com.example.warmcommunication;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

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
        waitFor(() -> rows.getAdapter() != null);
        rows.performItemClick(null, 0, 0);
    }

    private static Store.Request lastRequest() {
        synchronized (Store.class) {
            return Store.requests.get(Store.requests.size() - 1);
        }
    }

    @Test
    public void addsAUserWhoNeedsNoApprovalAndAsksOneWhoDoes() {
        AccountBean me = registerAndLogin("阿明");
        AccountBean open = register(newPhone(), "老李");
        openToAll(open);
        AccountBean strict = register(newPhone(), "老王");

        searchAndTap(open.phone_number, R.id.individual_list);
        waitFor(screen::isFinishing);
        assertEquals("你已成功添加好友", ShadowToast.getTextOfLatestToast());
        searchAndTap(open.phone_number, R.id.individual_list);
        assertEquals("不能添加自己或好友或已加入的群组!", ShadowToast.getTextOfLatestToast());

        searchAndTap(strict.sn, R.id.individual_list);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(strict.user_id, intent.getStringExtra("yh_id"));
        SendFriendVerify verify = Robolectric.buildActivity(SendFriendVerify.class, intent).setup().get();
        ((EditText) verify.findViewById(R.id.content_text)).setText("我是阿明");
        verify.findViewById(R.id.mMessageDisturbCheckBox).performClick();
        verify.findViewById(R.id.mLoginButton).performClick();
        waitFor(verify::isFinishing);
        assertEquals("验证请求已发送", ShadowToast.getTextOfLatestToast());
        Store.Request request = lastRequest();
        assertEquals(me.user_id + " " + strict.user_id + " 我是阿明 1",
                request.user_id + " " + request.receiver_id + " " + request.content + " " + request.is_show_oauth);
    }

    @Test
    public void joinsAGroupThatNeedsNoApprovalAndAsksToJoinOneThatDoes() {
        AccountBean me = registerAndLogin("阿明");
        AccountBean owner = register(newPhone(), "老王");
        createGroup(owner, "开放群" + owner.sn, "0");
        String strict = createGroup(owner, "验证群" + owner.sn, "1");

        searchAndTap("开放群" + owner.sn, R.id.group_list);
        waitFor(screen::isFinishing);
        assertEquals("你已成功加入该群", ShadowToast.getTextOfLatestToast());
        searchAndTap("开放群" + owner.sn, R.id.group_list);
        assertEquals("不能添加自己或好友或已加入的群组!", ShadowToast.getTextOfLatestToast());

        searchAndTap("验证群" + owner.sn, R.id.group_list);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(strict, intent.getStringExtra("group_id"));
        SendGroupVerify verify = Robolectric.buildActivity(SendGroupVerify.class, intent).setup().get();
        ((EditText) verify.findViewById(R.id.content_text)).setText("我想加入");
        verify.findViewById(R.id.group_button).performClick();
        waitFor(verify::isFinishing);
        assertEquals("验证请求已发送", ShadowToast.getTextOfLatestToast());
        Store.Request request = lastRequest();
        assertEquals(me.user_id + " " + strict + " 我想加入 0",
                request.user_id + " " + request.group_id + " " + request.content + " " + request.is_show_oauth);
    }
}
