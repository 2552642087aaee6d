/*
 * Tests the login screen. The button is enabled only when both fields hold text, the eye view
 * toggles password masking, and the links open registration and password recovery. A registered
 * phone logs in to the main screen and makes later launches skip straight to it. A wrong password
 * shows the server's message and keeps the user on the screen. The last test lets the answer
 * arrive while the screen is stopped, and the loading dialog must still be gone on return.
 */
package com.dorrivex.NuanTalk.Views.Startup;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.MainActivity;
import com.dorrivex.NuanTalk.server.Store;
import com.example.warmcommunication.ForgetPasswordValidateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowView.clickOn;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

    @Test
    public void formEnablesLoginShowsPasswordAndOpensRegisterAndForgotPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.mPasswordEditText);
        // An empty phone leaves the button disabled. performClick still runs the click listener,
        // which refuses with the empty-account toast.
        type(login, "", "abc123");
        assertFalse(login.findViewById(R.id.mLoginButton).isEnabled());
        login.findViewById(R.id.mLoginButton).performClick();
        assertEquals(login.getString(R.string.toast_account_space), ShadowToast.getTextOfLatestToast());
        // A password of one space also keeps the button disabled, so blank input counts as empty.
        type(login, "13800000000", " ");
        assertFalse(login.findViewById(R.id.mLoginButton).isEnabled());
        password.setText("");
        // the disabled button's own handler still refuses an empty field
        login.findViewById(R.id.mLoginButton).performClick();
        assertEquals(login.getString(R.string.toast_password_space), ShadowToast.getTextOfLatestToast());
        password.setText("abc123");
        assertTrue(login.findViewById(R.id.mLoginButton).isEnabled());

        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each click on the eye view flips masking, so two clicks bring the
        // PasswordTransformationMethod back.
        clickOn(login.findViewById(R.id.password_xianshi));
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        clickOn(login.findViewById(R.id.password_xianshi));
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        clickOn(login.findViewById(R.id.mRegisterTextView));
        assertTrue(next(login) instanceof RegisterActivity);
        clickOn(login.findViewById(R.id.mForgetPasswordTextView));
        assertTrue(next(login) instanceof ForgetPasswordValidateActivity);
    }

    @Test
    public void registeredPhoneAndPasswordOpenMainAndLaterLaunchesPassLogin() throws Exception {
        String phone = newPhone();
        register(phone, "小明");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // abc123 logs in here, while abc124 fails in the tests below.
        type(login, phone, "abc123");
        clickOn(login.findViewById(R.id.mLoginButton));
        // The screen finishes after the server answers, and the stored account then holds this
        // phone.
        waitFor(login::isFinishing);
        assertEquals(phone, AccountBean.getInstance().phone_number);
        MainActivity main = next(login);
        assertNotNull(main.findViewById(R.id.mViewPager));

        // With the account kept, a new login screen finishes at once and starts MainActivity
        // instead.
        LoginActivity later = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(later.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        String phone = newPhone();
        register(phone, "小红");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // abc124 differs from the working password by one character. The toast text is the
        // server's message.
        type(login, phone, "abc124");
        clickOn(login.findViewById(R.id.mLoginButton));
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login leaves auto login off.
        assertFalse(AccountBean.isAutoLogin());
    }

    @Test
    public void answerThatComesWhileTheScreenIsAwayStillHidesTheLoadingDialog() {
        String phone = newPhone();
        register(phone, "小红");
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        type(login, phone, "abc124");
        // the server answers only once the user has left the screen
        synchronized (Store.class) {
            clickOn(login.findViewById(R.id.mLoginButton));
            // The loading dialog is a fragment under login.TAG and already exists right after the
            // click.
            assertNotNull(login.getSupportFragmentManager().findFragmentByTag(login.TAG));
            // Pausing, saving state and stopping all happen before the lock on Store.class is
            // released, so the answer comes after the state is saved.
            screen.pause().saveInstanceState(new Bundle()).stop();
        }
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Bringing the screen back and settling must leave no fragment under the tag.
        screen.start().resume();
        settle();
        assertNull(login.getSupportFragmentManager().findFragmentByTag(login.TAG));
    }

    /**
     * Sets the phone field and then the password field. Tests check the button state right after,
     * with no click, so the state follows the text alone.
     */
    static void type(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.mUserNameEditText)).setText(phone);
        ((EditText) login.findViewById(R.id.mPasswordEditText)).setText(password);
    }
}
