/*
 * Tests the main screen after login. It signs into the chat service, so a message sent to the
 * account counts as unread. Its four bottom tabs switch the pager to the matching resumed
 * fragment, and back asks before exiting and signing out of chat. The logout and exit intent
 * extras make it finish at once, and only logout starts the login screen. A second chat login of
 * the same account raises a conflict prompt that leads to login with auto login off. Prompts are
 * found and answered through the support fragment manager.
 */
package com.dorrivex.NuanTalk.Views;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Helper.EMChatHelper;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.Account.MeFragment;
import com.dorrivex.NuanTalk.Views.Contacts.ContactListFragment;
import com.dorrivex.NuanTalk.Views.Discover.SettingsFragment;
import com.dorrivex.NuanTalk.Views.Home.ConversationListFragment;
import com.dorrivex.NuanTalk.Views.Startup.LoginActivity;
import com.dorrivex.NuanTalk.Widget.PromptDialogFragment;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    /**
     * The intent is given to the builder, so its extras are present from the first lifecycle call.
     * settle() runs before tests inspect the screen.
     */
    private static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Clicks the button of the one prompt dialog showing and returns its message. */
    private static String answerPrompt(MainActivity activity, int button) {
        // Answers the first added PromptDialogFragment. Its message is read before the click,
        // while the dialog is still shown, and settling after the click lets the button's effect
        // happen. If no prompt is found, the test fails.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PromptDialogFragment && fragment.isAdded()) {
                PromptDialogFragment dialog = (PromptDialogFragment) fragment;
                String message = ((TextView) dialog.getDialog().findViewById(R.id.mMessageTextView)).getText().toString();
                dialog.getDialog().findViewById(button).performClick();
                settle();
                return message;
            }
        }
        throw new AssertionError("no prompt shows");
    }

    @Test
    public void logsIntoChatShowsFourTabsAndBackExitsOutOfChat() {
        AccountBean me = registerAndLogin("甲");
        AccountBean peer = register(newPhone(), "乙");
        MainActivity activity = start(new Intent());
        // isLogin is a static flag. It is checked again after exit and after a conflict, where it
        // must be false.
        assertTrue(EMChatHelper.isLogin);
        // logged into the chat service as this account: a message to it arrives
        try {
            // A message from the peer's chat account to this account shows that the chat login
            // worked. A checked failure is rethrown as an AssertionError, so the test method
            // declares no exception.
            EMChatManager.forAccount(peer.hx_account).sendMessage(EMMessage.createTxtSendMessage("在吗", me.hx_account));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        settle();
        // The conversation is looked up by the peer's account in lower case.
        assertEquals(1, EMChatManager.getInstance().getConversation(peer.hx_account.toLowerCase()).getUnreadMsgCount());

        RadioGroup menu = activity.findViewById(R.id.mMenuRadio);
        ViewPager pager = activity.findViewById(R.id.mViewPager);
        // pages is indexed by tab position. The loop visits 2, 1, 3 and then 0, so each click
        // moves away from a different tab and the last one returns to the first page.
        Class<?>[] pages = {ConversationListFragment.class, ContactListFragment.class, SettingsFragment.class,
                MeFragment.class};
        for (int i : new int[]{2, 1, 3, 0}) {
            menu.getChildAt(i).performClick();
            settle();
            assertEquals(i, pager.getCurrentItem());
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            assertTrue(pages[i].isInstance(page) && page.isResumed());
        }

        // The first back press answers the exit prompt with cancel, which must leave the screen
        // open. The second answers OK, which finishes the screen and signs out of chat.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertEquals(activity.getString(R.string.dialog_exit), answerPrompt(activity, R.id.mCancelTextView));
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        answerPrompt(activity, R.id.mOKTextView);
        assertTrue(activity.isFinishing());
        assertFalse(EMChatHelper.isLogin);
    }

    @Test
    public void logoutExtraGoesToLoginAndExitExtraCloses() {
        registerAndLogin("丙");
        // logout starts LoginActivity and finishes. exit finishes without starting anything.
        MainActivity activity = start(new Intent().putExtra("logout", true));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        activity = start(new Intent().putExtra("exit", true));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondLoginOfTheAccountElsewhereShowsConflictAndGoesToLogin() {
        AccountBean me = registerAndLogin("丁");
        MainActivity activity = start(new Intent());
        // Logging the same chat account in again through the shared manager acts as a login from
        // another device.
        EMChatManager.getInstance().login(me.hx_account);
        settle();
        // The conflict prompt is answered with OK. The screen then goes to login, finishes, signs
        // out of chat and turns auto login off.
        assertEquals(activity.getString(R.string.connect_conflict), answerPrompt(activity, R.id.mOKTextView));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(EMChatHelper.isLogin);
        assertFalse(AccountBean.isAutoLogin());
    }
}
