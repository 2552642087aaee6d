/*
 * Tests of the settings screen SetActivity and what its rows open. These cover privacy and
 * notification switches saved and handed back as intent extras, feedback stored in Store.feedback,
 * the about, help and agreement screens, and logout and exit through a PromptDialogFragment. The
 * open helper clicks a row repeatedly until it starts something, because some rows start nothing
 * before the settings have loaded. confirm clicks OK on the prompt and returns the intent the
 * settings screen then starts.
 */
package com.example.warmcommunication;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.MainActivity;
import com.dorrivex.NuanTalk.Views.Startup.LoginActivity;
import com.dorrivex.NuanTalk.Views.Startup.RegisterActivity;
import com.dorrivex.NuanTalk.Views.Startup.WelcomeActivity;
import com.dorrivex.NuanTalk.Widget.PromptDialogFragment;
import com.dorrivex.NuanTalk.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest extends AppTest {

    /** Clicks a row of the settings until it opens its screen (some wait for the settings to load). */
    private static Intent open(SetActivity set, int row) {
        // The click sits inside the condition, so each retry clicks again. The first queued start
        // is returned, because peek and get both look at the head of the queue.
        waitFor(() -> {
            set.findViewById(row).performClick();
            return shadowOf(set).peekNextStartedActivity() != null;
        });
        return shadowOf(set).getNextStartedActivity();
    }

    private static int shown(android.app.Activity activity, int id) {
        // The resource id the drawable came from, compared against R.mipmap.on or off.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void privacyAndNotificationSwitchesAreSavedAndShownAgain() {
        registerAndLogin("设置");
        ActivityController<SetActivity> controller = Robolectric.buildActivity(SetActivity.class).setup();
        SetActivity set = controller.get();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, open(set, R.id.privacy_layout)).setup().get();
        assertEquals(R.mipmap.on, shown(privacy, R.id.add_verify));
        // Turns off add_verify and phone_search but not search_for_id. That is why the reloaded
        // extras are expected to be "0", "0" and "1".
        privacy.findViewById(R.id.add_verify).performClick();
        privacy.findViewById(R.id.phone_search).performClick();
        NotificationsActivity notifications = Robolectric.buildActivity(NotificationsActivity.class, open(set, R.id.news_layout)).setup().get();
        // Only the voice switch is asserted to turn off after these clicks. Shake is later
        // expected still on.
        notifications.findViewById(R.id.genera).performClick();
        notifications.findViewById(R.id.voice_image).performClick();
        assertEquals(R.mipmap.off, shown(notifications, R.id.voice_image));
        // settle lets the changed switches be saved before the screen reloads.
        settle();

        // Pausing and resuming reloads the settings. The whole open is retried until the reload
        // shows the saved values, each round consuming one started intent.
        controller.pause().resume();
        waitFor(() -> {
            Intent again = open(set, R.id.privacy_layout);
            return "0".equals(again.getStringExtra("add_validate")) && "0".equals(again.getStringExtra("search_for_phone"))
                    && "1".equals(again.getStringExtra("search_for_id"));
        });
        Intent news = open(set, R.id.news_layout);
        notifications = Robolectric.buildActivity(NotificationsActivity.class, news).setup().get();
        assertEquals(R.mipmap.off, shown(notifications, R.id.voice_image));
        assertEquals(R.mipmap.on, shown(notifications, R.id.shake_image));
    }

    @Test
    public void notificationsOpenBeforeTheSettingsHaveLoaded() {
        registerAndLogin("先点通知");
        SetActivity set;
        synchronized (Store.class) {// the server has not answered the settings yet
            set = Robolectric.buildActivity(SetActivity.class).setup().get();
            set.findViewById(R.id.news_layout).performClick();
        }
        NotificationsActivity notifications = Robolectric.buildActivity(NotificationsActivity.class,
                shadowOf(set).getNextStartedActivity()).setup().get();
        // Opened before the settings arrive, the notification screen shows both switches as on.
        assertEquals(R.mipmap.on, shown(notifications, R.id.voice_image));
        assertEquals(R.mipmap.on, shown(notifications, R.id.shake_image));
    }

    private static String sendFeedback(String text) {
        OpinionActivity opinion = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        ((EditText) opinion.findViewById(R.id.opinion_text)).setText(text);
        // Toasts are cleared so the wait sees only the toast from this send.
        ShadowToast.reset();
        opinion.findViewById(R.id.opinion_send).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean received(String user, String content) {
        synchronized (Store.class) {
            for (Map<String, String> entry : Store.feedback) {
                // Each feedback entry is a map with user_id and content keys.
                if (entry.get("user_id").equals(user) && entry.get("content").equals(content)) return true;
            }
        }
        return false;
    }

    @Test
    public void feedbackReachesTheServer() {
        AccountBean me = registerAndLogin("反馈");
        String text = "消息列表里的头像有时显示得很慢，希望能改进一下。";
        assertEquals("反馈内容成功!", sendFeedback(text));
        assertTrue(received(me.user_id, text));
    }

    @Test
    public void emptyFeedbackIsRefused() {
        AccountBean me = registerAndLogin("空反馈");
        assertEquals("反馈的内容不能为空！", sendFeedback("  "));
        // Whitespace-only text is refused. The check is that no entry with empty content was
        // stored for this user.
        assertFalse(received(me.user_id, ""));
    }

    @Test
    public void aboutHelpAndAgreementOpen() {
        registerAndLogin("关于");
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open(set, R.id.assistant_layout)).setup().get();
        // About must list 5 rows and help 8, fixed counts the adapters must keep.
        assertEquals(5, ((ListView) about.findViewById(R.id.mListView)).getAdapter().getCount());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(8, ((ListView) help.findViewById(R.id.mListView)).getAdapter().getCount());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.mAgreementTextView).performClick();
        Intent agreement = shadowOf(register).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
        // Building the agreement screen from the intent must complete setup without throwing.
        Robolectric.buildActivity(AgreementActivity.class, agreement).setup();
    }

    /** Confirms the prompt that a settings row opens, and returns where it sends the app. */
    private static Intent confirm(SetActivity set, int row) {
        // Idling lets the prompt fragment attach before the fragments are scanned. Each
        // PromptDialogFragment found gets its OK clicked, and the settings screen must then be
        // finishing.
        set.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : set.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PromptDialogFragment) fragment.getView().findViewById(R.id.mOKTextView).performClick();
        }
        assertTrue(set.isFinishing());
        return shadowOf(set).getNextStartedActivity();
    }

    @Test
    public void logoutLeavesTheAppAtLoginAndANewStartStaysThere() {
        // Welcome runs once first, and 2 s of idle lets its delayed step pass before logging in. A
        // later start of Welcome is then compared against it.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        registerAndLogin("退出登录");
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        // MainActivity, started by the logout, must itself send the app on to LoginActivity, and
        // the login screen must stay open.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, confirm(set, R.id.mLogoutLayout)).setup().get();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity shown = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertFalse(shown.isFinishing());

        // A new start after logout must again go from Welcome to Login. The login screen must not
        // finish or forward anywhere, so the session is really gone.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void exitClosesTheApp() {
        registerAndLogin("退出");
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, confirm(set, R.id.mExitLayout)).setup().get();
        // The exit intent makes MainActivity finish without starting any other screen.
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
