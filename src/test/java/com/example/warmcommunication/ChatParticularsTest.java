/*
 * Tests a friend's chat settings screen against the test server's Store. Its two switches are
 * saved and read back by a fresh screen, and the report entries of the chat and group screens each
 * record a report naming the right target. The settings request keeps the friendship, and a
 * stranger's settings show a refusal and open nothing. Store's lists are read inside synchronized
 * (Store.class).
 */
package com.example.warmcommunication;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.server.Store;
import com.example.warmcommunication.http.ApiRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatParticularsTest extends AppTest {

    /** A friend's chat settings, opened as the chat screen's details button opens them. */
    private ChatParticulars open(AccountBean friend) {
        // Passes the friend's id and chat account as extras, then waits until the nickname is
        // filled in before the caller touches the switches.
        ChatParticulars settings = Robolectric.buildActivity(ChatParticulars.class,
                new Intent().putExtra("id", friend.user_id).putExtra("hx_account", friend.hx_account)).setup().get();
        waitFor(() -> ((TextView) settings.findViewById(R.id.nickname_text)).length() > 0);
        return settings;
    }

    /** Picks the second reason and confirms; the report is the server's newest. */
    private static Map<String, String> report(Activity inform) {
        ListView reasons = inform.findViewById(R.id.type_list);
        // The reasons load asynchronously, so the list must hold four before position 1, the
        // second reason, is clicked with no row view. That reason is recorded with report_id 2.
        waitFor(() -> reasons.getAdapter().getCount() == 4);
        reasons.performItemClick(null, 1, 1);
        inform.findViewById(R.id.confirm_button).performClick();
        // Once the report screen has finished, its report is taken as the newest entry in
        // Store.reports.
        waitFor(inform::isFinishing);
        synchronized (Store.class) {
            return Store.reports.get(Store.reports.size() - 1);
        }
    }

    @Test
    public void switchesAreSavedAndAReportNamesTheReportedUserOrGroup() {
        AccountBean me = registerAndLogin("阿明");
        AccountBean friend = register(newPhone(), "小红");
        befriend(friend, me);
        ChatParticulars settings = open(friend);
        assertFalse(settings.findViewById(R.id.exempt_disturb).isSelected());
        settings.findViewById(R.id.exempt_disturb).performClick();
        waitFor(() -> settings.findViewById(R.id.exempt_disturb).isSelected());
        // The phone-permission switch starts selected, and this tap turns it off. The wait covers
        // the server round trip.
        settings.findViewById(R.id.phone_accredit).performClick();
        waitFor(() -> !settings.findViewById(R.id.phone_accredit).isSelected());
        // A second screen reads the switches anew, so it must show both changes.
        ChatParticulars again = open(friend);
        assertTrue(again.findViewById(R.id.exempt_disturb).isSelected());
        assertFalse(again.findViewById(R.id.phone_accredit).isSelected());

        again.findViewById(R.id.home_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.report_yh_lout).performClick();
        // The intent that the settings screen started is replayed into a real report screen.
        Map<String, String> report = report(Robolectric.buildActivity(InformActivity.class, shadowOf(again).getNextStartedActivity()).setup().get());
        // The three fields are joined so that one assert shows them all, for example "2 <my id>
        // <friend id>".
        assertEquals("2 " + me.user_id + " " + friend.user_id, report.get("report_id") + " " + report.get("from_id") + " " + report.get("user_id"));

        String group = createGroup(friend, "读书会", "0");
        // As the group's settings screen starts it.
        report = report(Robolectric.buildActivity(InformActivity.class,
                new Intent().putExtra("group_id", group).putExtra("id", me.user_id)).setup().get());
        // A group report carries group_id where a user report carries user_id.
        assertEquals("2 " + me.user_id + " " + group, report.get("report_id") + " " + report.get("from_id") + " " + report.get("group_id"));
    }

    @Test
    public void individualSettingsRequestReadsTheFriendAndKeepsHim() throws Exception {
        AccountBean me = registerAndLogin("阿明");
        AccountBean friend = register(newPhone(), "小红");
        befriend(friend, me);
        // call runs the request and returns its JSON answer.
        JSONObject settings = call((c, sign, h) -> ApiRequest.getIndividualSet(c, me.user_id, friend.user_id, sign, h));
        assertEquals("小红", settings.getString("nick_name"));
        assertTrue(isFriend(me, friend));
    }

    @Test
    public void settingsOfSomeoneNotAFriendShowTheRefusalAndOpenNoProfile() {
        registerAndLogin("阿明");
        AccountBean other = register(newPhone(), "小红");
        ChatParticulars settings = Robolectric.buildActivity(ChatParticulars.class,
                new Intent().putExtra("id", other.user_id).putExtra("hx_account", other.hx_account)).setup().get();
        // For a non-friend, the screen shows a refusal toast, and tapping the profile entry starts
        // no activity.
        waitFor(() -> "对方不是你的好友".equals(ShadowToast.getTextOfLatestToast()));
        settings.findViewById(R.id.personage_information_lout).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
