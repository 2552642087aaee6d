package com.dorrivex.NuanTalk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Bean.VerificodeBean;
import com.dorrivex.NuanTalk.Helper.EMChatHelper;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.Views.Startup.LoginActivity;
import com.dorrivex.NuanTalk.server.Store;
import com.dorrivex.NuanTalk.server.StubServer;
import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowView.clickOn;

/**
 * Base of the app's tests: starts the stand-in server before any app class loads (the app reads
 * its address once), and waits for what comes back from it.
 */
public abstract class AppTest {

    static {
        StubServer.start();
    }

    /**
     * Runs the main looper, its clock moving with the time waited, until the condition holds; the
     * server answers on other threads.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }

    private static final AtomicInteger PHONES = new AtomicInteger();

    /** A phone number no other test has used in this run. */
    public static String newPhone() {
        return String.format("139%08d", (System.nanoTime() / 1000 % 90000000) + PHONES.incrementAndGet());
    }

    /** Registers an account through the app's own registration requests; its password is "abc123". */
    public static AccountBean register(String phone, String nickName) {
        final AtomicReference<Object> code = new AtomicReference<>();
        HttpHelper.getVerificode(phone, new ObjectCallBack<VerificodeBean>() {
            @Override
            public void onSuccess(VerificodeBean result) {
                code.set(result);
            }

            @Override
            public void onFailure(String errorMsg) {
                code.set(errorMsg);
            }
        });
        waitFor(() -> code.get() != null);
        final AtomicReference<Object> account = new AtomicReference<>();
        HttpHelper.checkVerify(phone, ((VerificodeBean) code.get()).validate_code, nickName, "中国", "abc123",
                new ObjectCallBack<AccountBean>() {
                    @Override
                    public void onSuccess(AccountBean result) {
                        account.set(result);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        account.set(errorMsg);
                    }
                });
        waitFor(() -> account.get() != null);
        return (AccountBean) account.get();
    }

    /** Registers an account and keeps it as the logged-in one, as a successful login does. */
    public static AccountBean registerAndLogin(String nickName) {
        AccountBean account = register(newPhone(), nickName);
        AccountBean.saveAccount(account);
        return account;
    }

    /** Logs out, then in through the login screen: the account it keeps, or null when refused. */
    public static AccountBean logIn(String phone, String password) {
        EMChatHelper.logout(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mUserNameEditText)).setText(phone);
        ((EditText) login.findViewById(R.id.mPasswordEditText)).setText(password);
        ShadowToast.reset();
        login.findViewById(R.id.mLoginButton).performClick();
        waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return login.isFinishing() ? AccountBean.getInstance() : null;
    }

    /** Runs the main looper until the app's requests in flight have come back. */
    public static void settle() {
        try {
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts, as Android would, the activity that the app asked for last, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The last code the server sent to a phone for a purpose (register, find, change), as its SMS would. */
    public static String sentCode(String purpose, String phone) {
        synchronized (Store.class) {
            return Store.codes.get(purpose + ":" + phone);
        }
    }

    /** Taps OK on the prompt dialog on screen and returns the message it showed. */
    public static String promptOk() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no prompt shown", dialog != null && dialog.isShowing());
        String message = ((TextView) dialog.findViewById(R.id.mMessageTextView)).getText().toString();
        clickOn(dialog.findViewById(R.id.mOKTextView));
        return message;
    }

    /** The text that a view of the screen shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The month's sign that every request carries. */
    public static String sign() {
        Calendar now = Calendar.getInstance();
        return MD5Util.ToMD5(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1));
    }

    /** Lets anyone add the account as a friend without asking, as its privacy setting does. */
    public static void openToAll(AccountBean account) {
        call((c, sign, h) -> ApiRequest.getAmendInformation(c, account.user_id, "0", sign, h));
    }

    /** Makes two accounts friends through the app's requests: a lets anyone add him, b adds him. */
    public static void befriend(AccountBean a, AccountBean b) {
        openToAll(a);
        call((c, sign, h) -> ApiRequest.getAFriendVerify(c, a.user_id, b.user_id, sign, h));
    }

    /** Whether the server holds b as a friend of a. */
    public static boolean isFriend(AccountBean a, AccountBean b) {
        synchronized (Store.class) {
            return Store.friends.stream().anyMatch(f -> f.user_id.equals(a.user_id) && f.friend_id.equals(b.user_id));
        }
    }

    /** Makes a group through the app's request and returns its id; validate "1": joining asks the owner. */
    public static String createGroup(AccountBean owner, String name, String validate) {
        try {
            return call((c, sign, h) -> ApiRequest.getFoundGroup(c, owner.user_id, name, "100", validate, "1",
                    owner.hx_account, sign, h)).getString("id");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Drags a pull-to-refresh list by dy pixels, down to refresh or up for more, and lets go. */
    public static void pull(View view, int dy) {
        int[] steps = {0, dy / 8, dy / 4, dy, dy};
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < steps.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == steps.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 10, view.getHeight() / 2 + steps[i], 0));
        }
    }

    /** An ApiRequest call, sent with the sign the app computes. */
    public interface Request {
        void send(Context context, String sign, JsonHttpHandler handler);
    }

    /**
     * Sends one of ApiRequest's requests with the month's sign and waits for its data: the object,
     * or null for any other data. A refused request never brings data, and the wait fails.
     */
    public static JSONObject call(Request request) {
        final AtomicReference<String> data = new AtomicReference<>();
        request.send(RuntimeEnvironment.getApplication(), sign(), new JsonHttpHandler(RuntimeEnvironment.getApplication()) {
            @Override
            public void onDo(String result) {
                data.set(result);
            }
        });
        waitFor(() -> data.get() != null);
        try {
            return data.get().startsWith("{") ? new JSONObject(data.get()) : null;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
