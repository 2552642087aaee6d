/*
 * Tests of changing the password. The test reaches SafetyActivity from SetActivity and enters the
 * current password in an EditDialogFragment, which either leads on to ResetPassword or is refused.
 * The success path checks that the new password is kept in no value of the "login_text"
 * preferences, and that only the new password logs in afterwards.
 */
package com.example.warmcommunication;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Widget.EditDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SafetyActivityTest extends AppTest {

    /** Opens the security screen from the settings and types the current password into its dialog. */
    private static SafetyActivity askToChange(String current) {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.safety_layout).performClick();
        // SafetyActivity is built from the intent the settings row started.
        SafetyActivity safety = Robolectric.buildActivity(SafetyActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        safety.findViewById(R.id.change_password_lout).performClick();
        EditDialogFragment dialog = editDialog(safety);
        ((EditText) dialog.getView().findViewById(R.id.mEditText)).setText(current);
        dialog.getView().findViewById(R.id.mOKTextView).performClick();
        return safety;
    }

    private static EditDialogFragment editDialog(SafetyActivity safety) {
        // Idling first commits the pending fragment transaction so the dialog is in the list. The
        // first added EditDialogFragment is returned, or null when none is shown.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : safety.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EditDialogFragment && fragment.isAdded()) return (EditDialogFragment) fragment;
        }
        return null;
    }

    @Test
    public void newPasswordIsSetAndLogsIn() {
        AccountBean me = registerAndLogin("改密");
        SafetyActivity safety = askToChange("abc123");
        // The wait is needed because the check of the current password ends in starting
        // ResetPassword, which is awaited here.
        waitFor(() -> shadowOf(safety).peekNextStartedActivity() != null);
        Intent next = shadowOf(safety).getNextStartedActivity();
        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class, next).setup().get();
        ((EditText) reset.findViewById(R.id.original_password)).setText("xyz789");
        ((EditText) reset.findViewById(R.id.affirm_password)).setText("xyz789");
        reset.findViewById(R.id.retrieve_password).performClick();
        waitFor(() -> "重设密码成功".equals(ShadowToast.getTextOfLatestToast()) && reset.isFinishing());
        // After the reset, the app goes back to SafetyActivity.
        assertEquals(SafetyActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        // containsValue over getAll() checks every stored value, whatever its key, for the new
        // password.
        assertFalse(reset.getSharedPreferences("login_text", 0).getAll().containsValue("xyz789"));
        // A failed login returns null, so the old password must now fail.
        assertNull(logIn(me.phone_number, "abc123"));
        assertNotNull(logIn(me.phone_number, "xyz789"));
    }

    @Test
    public void wrongCurrentPasswordIsRefused() {
        registerAndLogin("错密");
        SafetyActivity safety = askToChange("wrong99");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(safety).getNextStartedActivity());
        // After a refusal the dialog must still be added, so the user can type the password again.
        assertNotNull(editDialog(safety));
    }
}
