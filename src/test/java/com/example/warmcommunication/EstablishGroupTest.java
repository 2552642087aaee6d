/*
 * Creates a named group through the create-group screen and checks it in three places: the details
 * screen that follows, the group record in the server's Store, and the chat SDK's group list once
 * the owner logs in there. A resource qualifier fixes the screen size.
 */
package com.example.warmcommunication;

import android.widget.Button;
import android.widget.EditText;

import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.server.Store;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EstablishGroupTest extends GroupTest {

    @Test
    public void namedGroupIsMadeOnServerAndInChatAndShowsItsDetails() {
        AccountBean owner = registerAndLogin("小红");
        EstablishGroup create = Robolectric.buildActivity(EstablishGroup.class).setup().get();
        Button button = create.findViewById(R.id.found_group_button);
        // The create button stays disabled until a name is typed.
        assertFalse(button.isEnabled());
        ((EditText) create.findViewById(R.id.group_name)).setText("读书会");
        assertTrue(button.isEnabled());
        // Tapping both switches once from their defaults stores is_validate and is_show_oauth as
        // "0".
        create.findViewById(R.id.mMessageDisturbImageView).performClick();
        create.findViewById(R.id.mShowPhoneNumberImageView).performClick();
        button.performClick();
        waitFor(create::isFinishing);

        GroupInformationActivity details = follow(create);
        assertEquals("读书会", text(details, R.id.nickname_text));
        // Only the owner is a member so far.
        assertEquals("1", text(details, R.id.group_number));
        synchronized (Store.class) {
            Store.Group group = group(details.group_id);
            assertEquals("0", group.is_validate);
            assertEquals("0", group.is_show_oauth);
            // The details screen's groupId is the chat group id that the server recorded.
            assertEquals(group.hx_group_id, details.groupId);
        }
        EMChatManager.getInstance().login(owner.hx_account);
        assertEquals(details.groupId, EMGroupManager.getInstance().getAllGroups().get(0).getGroupId());
    }
}
