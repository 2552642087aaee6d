package com.dorrivex.NuanTalk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dorrivex.NuanTalk.contacts.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): starts the stand-in server, lets Robolectric create the application from
 * the manifest, fires the launcher intent, runs the main looper so the app goes where it goes by
 * itself, and for each screen reached prints the activity's name and writes a screenshot under
 * target/screens/. It launches the app twice, as a user opening it for the first time and again
 * later; it drives no screen itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    private final List<String> reached = new ArrayList<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContactsProvider.install().add("张三", "13800001111");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("First launch");
        run(launcher);
        System.out.println("Later launch");
        run(launcher);
        assertEquals("WelcomeActivity", reached.get(0));
        assertEquals("LoginActivity", reached.get(reached.size() - 1));
    }

    /** Launches the intent and follows every activity the app starts by itself. */
    private void run(Intent intent) throws Exception {
        while (intent != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            settle();
            String name = type.getSimpleName();
            reached.add(name);
            System.out.println(name);
            screenshot(activity, reached.size() + "-" + name);
            intent = shadowOf(app()).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) intent = null;
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
