/*
 * Checks the main screen's discover tab: its menu popup, its search button and its bill button
 * with and without a SIM card. discover registers and logs in a user, opens MainActivity, selects
 * the third menu button, idles the main looper and clears the started activities, so each test
 * sees only what its own clicks start. The bill tests change the shadowed TelephonyManager before
 * clicking, and the SIM case also waits for the server store's dial log to record the call.
 */
package com.dorrivex.NuanTalk.Views.Discover;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.Contacts.GroupList.GroupListActivity;
import com.dorrivex.NuanTalk.Views.MainActivity;
import com.dorrivex.NuanTalk.Views.SearchActivity;
import com.dorrivex.NuanTalk.server.Store;
import com.example.warmcommunication.FriendsSearch;
import com.example.warmcommunication.GroupSendInform;
import com.example.warmcommunication.TelephoneListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends AppTest {

    private MainActivity discover() {
        registerAndLogin("发现");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.mMenuRadio)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops whatever opening the tab started, so started() returns what the test's own clicks
        // start.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static String started(MainActivity main) {
        // Throws if nothing was started, since getNextStartedActivity then returns null.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuAndSearchOpenTheirScreens() {
        MainActivity main = discover();
        Class<?>[] screens = {GroupSendInform.class, TelephoneListActivity.class, GroupListActivity.class, FriendsSearch.class};
        // The menu is reopened each time; child i of the popup's content layout must start
        // screens[i].
        for (int i = 0; i < screens.length; i++) {
            main.findViewById(R.id.home_menu).performClick();
            // The popup is read from the application's latest popup window.
            LinearLayout items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mContentLayout);
            items.getChildAt(i).performClick();
            assertEquals(screens[i].getName(), started(main));
        }
        main.findViewById(R.id.home_search).performClick();
        assertEquals(SearchActivity.class.getName(), started(main));
    }

    @Test
    public void billWithoutSimShowsTheMessage() {
        MainActivity main = discover();
        // With no SIM, the bill button shows a message dialog instead of dialing.
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        main.findViewById(R.id.mImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof SettingsFragment) {
                // The message dialog is the first child fragment of SettingsFragment.
                Fragment dialog = page.getChildFragmentManager().getFragments().get(0);
                assertEquals(main.getString(R.string.sim_card_empty),
                        ((TextView) dialog.getView().findViewById(R.id.mMessageTextView)).getText().toString());
            }
        }
        // Nothing is started in the no-SIM case.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void billWithSimIsLoggedAndDialsTheCarrier() {
        MainActivity main = discover();
        TelephonyManager telephony = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // With a ready SIM and this operator code, the button dials 10010.
        shadowOf(telephony).setSimOperator("46001");
        main.findViewById(R.id.mImageView).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10010", dial.getDataString());
        String phone = AccountBean.getInstance().phone_number;
        waitFor(() -> {
            // Scans dialLog under the Store class lock; the first entry from this phone to 10010
            // decides, passing only if its type is 2, and the wait goes on while none is found.
            synchronized (Store.class) {
                for (Map<String, String> entry : Store.dialLog) {
                    if (phone.equals(entry.get("from_phone")) && "10010".equals(entry.get("to_phone"))) {
                        return "2".equals(entry.get("type"));
                    }
                }
            }
            return false;
        });
    }
}
