package com.dorrivex.NuanTalk.Views.Startup;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

    @Test
    public void registeredPhoneAndPasswordOpenMain() {
        String phone = newPhone();
        register(phone, "小明");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.mUserNameEditText)).setText(phone);
        ((EditText) activity.findViewById(R.id.mPasswordEditText)).setText("abc123");
        activity.findViewById(R.id.mLoginButton).performClick();
        waitFor(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        assertEquals(phone, AccountBean.getInstance().phone_number);
    }
}
