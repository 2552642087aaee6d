/*
 * Drives sign-up under Robolectric from the login screen's register link, through the form and the
 * code screen, to the main screen, and checks the refusals on the way: bad formats, a phone
 * already taken and a superseded code. Each step that depends on the server is awaited with
 * waitFor or settle before its assert. sentCode reads back the code the server stored for a
 * purpose and a phone, which is how the tests enter a valid one, and newPhone gives each test its
 * own number.
 */
package com.dorrivex.NuanTalk.Views.Startup;

import android.view.View;
import android.widget.TextView;

import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.MainActivity;
import com.example.warmcommunication.AgreementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowView.clickOn;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AppTest {

    @Test
    public void newAccountFromLoginThroughCodeToMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        clickOn(login.findViewById(R.id.mRegisterTextView));
        RegisterActivity register = next(login);
        View button = register.findViewById(R.id.mRegisterTextView);
        String phone = newPhone();
        // With the password empty, the button stays disabled even though the nickname and phone
        // are filled.
        type(register, "小李", phone, "");
        assertFalse(button.isEnabled());

        // Both inputs below enable the button but are refused on tap. A seven-digit phone gives
        // the phone-format prompt, and a letters-only password with a good phone gives the
        // password-format prompt. promptOk returns the prompt's text.
        type(register, "小李", "1380000", "abc123");
        clickOn(button);
        assertEquals(register.getString(R.string.toast_phone_format), promptOk());
        type(register, "小李", phone, "abcdef");
        clickOn(button);
        assertEquals(register.getString(R.string.toast_password_format), promptOk());
        clickOn(register.findViewById(R.id.mAgreementTextView));
        assertTrue(next(register) instanceof AgreementActivity);

        VerificodeActivity verify = codeSent(register, "小李", phone);
        assertEquals(phone, text(verify, R.id.mPhoneTextView));
        // Strips the non-digits from the countdown label. A label holding 60 gives 60, and after
        // ten simulated seconds the label must then show 50.
        int seconds = Integer.parseInt(text(verify, R.id.mReloadVerificodeTextView).replaceAll("\\D", ""));
        shadowOf(verify.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(verify.getString(R.string.reload_verificode, seconds - 10), text(verify, R.id.mReloadVerificodeTextView));

        // The code the server stored for this phone under "register" is the one that passes.
        enterCode(verify, sentCode("register", phone));
        waitFor(AccountBean::isAutoLogin);
        assertEquals("注册成功", promptOk());
        assertEquals(phone, AccountBean.getInstance().phone_number);
        // The code screen then opens login, which is already finishing and has itself started the
        // main screen.
        LoginActivity loginAgain = next(verify);
        assertTrue(loginAgain.isFinishing());
        MainActivity main = next(loginAgain);
        assertNotNull(main.findViewById(R.id.mViewPager));
    }

    @Test
    public void registeredPhoneAndWrongOrOldCodeAreRefused() throws Exception {
        String taken = newPhone();
        // The phone is registered first under another nickname, so the form's attempt with it must
        // fail.
        register(taken, "小王");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, "小张", taken, "abc123");
        clickOn(register.findViewById(R.id.mRegisterTextView));
        // The refusal only comes after the send-code confirmation is accepted, and no code screen
        // follows it.
        promptOk();
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(register).getNextStartedActivity());

        String phone = newPhone();
        VerificodeActivity verify = codeSent(register, "小张", phone);
        String first = sentCode("register", phone);
        // Sixty simulated seconds run the countdown out, so the label returns to the get-code text
        // and can be tapped to resend.
        shadowOf(verify.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(verify.getString(R.string.get_verificode), text(verify, R.id.mReloadVerificodeTextView));
        clickOn(verify.findViewById(R.id.mReloadVerificodeTextView));
        // A resend replaces the stored code, so the wait ends once the code differs from the
        // first. The label is then disabled again for the new countdown.
        waitFor(() -> !first.equals(sentCode("register", phone)));
        settle();
        assertFalse(verify.findViewById(R.id.mReloadVerificodeTextView).isEnabled());

        // The superseded code is refused with an error toast and the screen stays open; only the
        // latest code completes sign-up.
        enterCode(verify, first);
        assertEquals(verify.getString(R.string.toast_verificode_error), ShadowToast.getTextOfLatestToast());
        assertFalse(verify.isFinishing());
        enterCode(verify, sentCode("register", phone));
        waitFor(AccountBean::isAutoLogin);
    }

    /** Fills the form, taps register and confirms the phone; the server sends a code. */
    private static VerificodeActivity codeSent(RegisterActivity register, String nick, String phone) throws Exception {
        // The password abc123 passes the format check, so the phone alone decides what follows.
        type(register, nick, phone, "abc123");
        clickOn(register.findViewById(R.id.mRegisterTextView));
        assertEquals(register.getString(R.string.dialog_get_verificode, phone), promptOk());
        // Waits until the server holds a code, then lets the main looper run so that the code
        // screen has been started before next picks it up.
        waitFor(() -> sentCode("register", phone) != null);
        settle();
        return next(register);
    }

    private static void enterCode(VerificodeActivity verify, String code) {
        ((TextView) verify.findViewById(R.id.mVerificationEditText)).setText(code);
        clickOn(verify.findViewById(R.id.mVerificationTextView));
    }

    private static void type(RegisterActivity register, String nick, String phone, String password) {
        ((TextView) register.findViewById(R.id.mNicknameEditText)).setText(nick);
        ((TextView) register.findViewById(R.id.mPhoneEditText)).setText(phone);
        ((TextView) register.findViewById(R.id.mPasswordEditText)).setText(password);
    }
}
