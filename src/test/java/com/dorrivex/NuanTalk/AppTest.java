package com.dorrivex.NuanTalk;

import android.os.Looper;

import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Bean.VerificodeBean;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.server.StubServer;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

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
}
