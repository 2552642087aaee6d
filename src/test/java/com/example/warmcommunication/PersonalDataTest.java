/*
 * Tests of the friend profile screen PersonalData. The first test registers two users, makes them
 * friends, reaches the profile through ChatParticulars as the app does, then sets a remark, starts
 * a chat and deletes the friend, checking the server's Store after each step. The second test
 * opens profiles for address-book contacts built as FriendBean objects, hides them, and then reads
 * the raw default shared-preferences file to check that both phone numbers were kept.
 */
package com.example.warmcommunication;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Bean.FriendBean;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.ChatActivity;
import com.dorrivex.NuanTalk.Views.MainActivity;
import com.dorrivex.NuanTalk.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalDataTest extends AppTest {

    @Test
    public void friendsProfileSetsARemarkStartsAChatAndDeletesTheFriend() {
        AccountBean me = registerAndLogin("阿明");
        AccountBean friend = register(newPhone(), "小红");
        befriend(friend, me);
        // The profile row of the friend's chat settings, which the chat screen's details button opens.
        ChatParticulars settings = Robolectric.buildActivity(ChatParticulars.class,
                new Intent().putExtra("id", friend.user_id).putExtra("hx_account", friend.hx_account)).setup().get();
        // A non-empty nickname marks the chat settings as loaded, so the profile row can be
        // clicked.
        waitFor(() -> ((TextView) settings.findViewById(R.id.nickname_text)).length() > 0);
        settings.findViewById(R.id.personage_information_lout).performClick();
        // The profile is built from the intent the settings row started, so it gets the same
        // extras the app passes.
        PersonalData profile = Robolectric.buildActivity(PersonalData.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(friend.phone_number, ((TextView) profile.findViewById(R.id.phone_text)).getText().toString());

        profile.findViewById(R.id.change_remark).performClick();
        // settle lets the remark dialog show before it is fetched as the latest dialog.
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.mEditText)).setText("红姐");
        dialog.findViewById(R.id.mOKTextView).performClick();
        waitFor(() -> ((TextView) profile.findViewById(R.id.name_text)).getText().toString().equals("红姐"));
        // Store.friends is read while holding the Store.class monitor, as every read of Store in
        // these tests is.
        synchronized (Store.class) {
            // Exactly one row is expected: my own record of the friend, with the remark as its
            // name. A duplicated row would make the count 2 and fail.
            assertEquals(1, Store.friends.stream().filter(f -> f.user_id.equals(me.user_id) && f.name.equals("红姐")).count());
        }

        profile.findViewById(R.id.send_message).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is keyed by the friend's hx_account, passed as userId, not by user_id.
        assertEquals(friend.hx_account, chat.getStringExtra("userId"));

        profile.findViewById(R.id.delete_friend).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.mOKTextView).performClick();
        waitFor(profile::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // Deleting must remove the friendship in both directions.
        assertFalse(isFriend(me, friend) || isFriend(friend, me));
    }

    /** Hides an address-book contact from his profile, opened with the bean the contacts tab builds for him. */
    private static void hideContact(String name, String phone) {
        // Filled as a contact with a shown phone and the friend flag set, and passed under the
        // "FriendBean" extra.
        FriendBean contact = new FriendBean();
        contact.phone_number = phone;
        contact.nick_name = name;
        contact.setShowPhone(true);
        contact.setFriend(true);
        PersonalData profile = Robolectric.buildActivity(PersonalData.class, new Intent().putExtra("FriendBean", contact)).setup().get();
        profile.findViewById(R.id.delete_friend).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.mOKTextView).performClick();
        waitFor(profile::isFinishing);
    }

    @Test
    public void hiddenContactsAreAllKeptInTheStoredPreferences() throws Exception {
        registerAndLogin("阿明");
        hideContact("张三", "13800001111");
        hideContact("李四", "13800002222");
        Context app = RuntimeEnvironment.getApplication();
        // The default preferences file lives at shared_prefs/<package>_preferences.xml in the data
        // dir. Reading the raw XML checks what was written to disk, so hiding the second contact
        // must not overwrite the first.
        String stored = new String(Files.readAllBytes(new File(app.getDataDir(),
                "shared_prefs/" + app.getPackageName() + "_preferences.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(stored.contains("13800001111") && stored.contains("13800002222"));
    }
}
