/*
 * Runs the welcome screen on Robolectric's main looper, whose clock the test advances by hand. The
 * splash image is still shown at 1400 ms and gone at 1500 ms, after which the introduction pager
 * is swiped through until its enter button shows and opens login. A second welcome screen built in
 * the same test reaches login after 1.5 s with no swiping.
 */
package com.dorrivex.NuanTalk.Views.Startup;

import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.R;
import com.example.warmcommunication.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowView.clickOn;

/** The first launch: splash, then the introduction pages, whose last one leads to the login; a later launch goes straight there. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends AppTest {

    @Test
    public void firstLaunchShowsIntroductionWhoseLastPageOpensLogin() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The notification service is started at creation, before any clock advance.
        assertEquals(NotificationService.class.getName(), shadowOf(welcome).getNextStartedService().getComponent().getClassName());
        shadowOf(welcome.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertTrue(welcome.findViewById(R.id.mImageView).isShown());
        shadowOf(welcome.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(welcome.findViewById(R.id.mImageView).isShown());

        ViewPager pager = welcome.findViewById(R.id.mViewPager);
        View into = welcome.findViewById(R.id.mIntoTextView);
        // The enter button stays hidden on every page but the last. With a four-page adapter the
        // loop swipes three times, landing on pages 1, 2 and 3.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            assertFalse(into.isShown());
            swipeLeft(pager);
            assertEquals(page, pager.getCurrentItem());
        }
        clickOn(into);
        assertTrue(next(welcome) instanceof LoginActivity);
        assertTrue(welcome.isFinishing());

        WelcomeActivity later = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(later.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(next(later) instanceof LoginActivity);
    }

    /** A finger dragged from right to left across the view. */
    private static void swipeLeft(View view) {
        // Eleven events, 20 ms apart, run along the view's vertical middle. x goes from 0.9 of the
        // width at DOWN (i = 0) to 0.1 of it at UP (i = 10), moving 0.08 of the width per step.
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, view.getWidth() * (0.9f - 0.08f * i), y, 0));
        }
        // One simulated second lets the pager's settling scroll finish before the caller reads the
        // current page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
