/*
 * Checks the profile tab of the main screen for a registered, logged-in account. It opens the tab,
 * waits for the avatar bitmap to load, and checks the avatar's width, the nickname and the
 * account's sn. It then checks which activity each tappable row starts. Old launch records are
 * cleared first, so each `opens` call reads only the intent that its own click started.
 */
package com.dorrivex.NuanTalk.Views.Account;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.MainActivity;
import com.example.warmcommunication.HelpActivity;
import com.example.warmcommunication.OpinionActivity;
import com.example.warmcommunication.PersonImformationActivity;
import com.example.warmcommunication.SetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest extends AppTest {

    /**
     * Clicks the view and reads the class of the next queued started intent. If a click starts
     * nothing, the queue is empty, so the call order must match the click order one for one.
     */
    private static String opens(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheProfileAndItsRowsOpenTheirScreens() {
        AccountBean me = registerAndLogin("我自己");
        // Builds and sets up the main screen for the logged-in account. The next line clicks the
        // menu's child at index 3, the fourth button, to bring up the profile page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.mMenuRadio)).getChildAt(3).performClick();
        ImageView avatar = main.findViewById(R.id.head_portait_image);
        // The avatar is set some time after the tab opens. Until then its drawable is not a
        // BitmapDrawable, so the bitmap width can be read only after this wait.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals(96, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        assertEquals("我自己", ((TextView) main.findViewById(R.id.nikename_text)).getText().toString());
        assertEquals(me.sn, ((TextView) main.findViewById(R.id.userid_text)).getText().toString());
        // Removes the intents queued while the main screen started. Without this, the first
        // `opens` call could read one of those intents instead of the one its click started.
        shadowOf(main).clearNextStartedActivities();
        assertEquals(PersonImformationActivity.class.getName(), opens(main, R.id.head_portait_image));
        assertEquals(SetActivity.class.getName(), opens(main, R.id.set_layout));
        assertEquals(HelpActivity.class.getName(), opens(main, R.id.help_layout));
        assertEquals(OpinionActivity.class.getName(), opens(main, R.id.opinion_layout));
    }
}
