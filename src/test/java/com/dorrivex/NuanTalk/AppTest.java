package com.dorrivex.NuanTalk;

import android.os.Looper;

import com.dorrivex.NuanTalk.server.StubServer;

import java.util.concurrent.Callable;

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

    /** Runs the main looper until the condition holds; the server answers on other threads. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }

    /** Runs the main looper until the app's requests in flight have come back. */
    public static void settle() {
        try {
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
