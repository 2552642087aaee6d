/*
 * Follows a password reset from the login screen's forgot link. An unknown phone is refused, while
 * a registered one gets a code whose 60-second countdown replaces the request button. The code
 * read back under "find" opens the reset screen, and the new password then logs in while the old
 * one is refused.
 */
package com.example.warmcommunication;

import android.app.Activity;
import android.widget.TextView;

import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.MainActivity;
import com.dorrivex.NuanTalk.Views.Startup.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowView.clickOn;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordValidateActivityTest extends AppTest {

    @Test
    public void codeFromServerLetsSetNewPasswordThatLogsIn() throws Exception {
        String phone = newPhone();
        register(phone, "小赵");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        clickOn(login.findViewById(R.id.mForgetPasswordTextView));
        ForgetPasswordValidateActivity validate = next(login);

        type(validate, R.id.phone_text, newPhone());
        clickOn(validate.findViewById(R.id.acquire));
        // The refusal appears only after the send confirmation is accepted.
        promptOk();
        waitFor(() -> "该手机号码不存在".equals(ShadowToast.getTextOfLatestToast()));

        type(validate, R.id.phone_text, phone);
        clickOn(validate.findViewById(R.id.acquire));
        promptOk();
        waitFor(() -> validate.findViewById(R.id.again_acquire).isShown());
        assertFalse(validate.findViewById(R.id.acquire).isShown());
        shadowOf(validate.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One simulated second after sending, the countdown reads 59.
        assertEquals("59秒重新获取", ((TextView) validate.findViewById(R.id.again_acquire)).getText().toString());

        type(validate, R.id.security_text, sentCode("find", phone));
        clickOn(validate.findViewById(R.id.tiaozhuan));
        // The code check goes to the server, so the test waits until the reset screen has been
        // started.
        waitFor(() -> shadowOf(validate).peekNextStartedActivity() != null);
        ForgetPasswordActivity reset = next(validate);
        type(reset, R.id.original_password, "xyz789");
        type(reset, R.id.affirm_password, "xyz789");
        clickOn(reset.findViewById(R.id.retrieve_password));
        waitFor(reset::isFinishing);
        assertEquals("重设密码成功", ShadowToast.getTextOfLatestToast());
        // A successful reset finishes that screen and opens login again.
        login = next(reset);

        // Registration used abc123, so that password is now refused.
        logIn(login, phone, "abc123");
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        logIn(login, phone, "xyz789");
        waitFor(login::isFinishing);
        assertTrue(next(login) instanceof MainActivity);
    }

    private static void logIn(LoginActivity login, String phone, String password) {
        type(login, R.id.mUserNameEditText, phone);
        type(login, R.id.mPasswordEditText, password);
        clickOn(login.findViewById(R.id.mLoginButton));
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
