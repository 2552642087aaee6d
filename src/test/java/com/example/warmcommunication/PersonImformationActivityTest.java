/*
 * Tests of the own-profile screen PersonImformationActivity cover changing the avatar from the
 * album or the camera with a crop step, editing nickname, sex and region, and changing the phone
 * number through a password check and an SMS code. The test plays the host's picker, camera and
 * crop screens itself: it takes the intent the activity started, writes a JPEG where that intent
 * asks, and feeds a result back with receiveResult. Pictures are one solid colour, so the shown
 * avatar can be checked by sampling its centre pixel with a tolerance. Several tests then open
 * MainActivity or log in again to see the changes outside this screen.
 */
package com.example.warmcommunication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.MainActivity;
import com.dorrivex.NuanTalk.media.MediaScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonImformationActivityTest extends AppTest {

    /**
     * Kept so a test can recreate the same activity or pause and resume it.
     */
    private ActivityController<PersonImformationActivity> controller;
    private PersonImformationActivity activity;

    private void open() {
        controller = Robolectric.buildActivity(PersonImformationActivity.class).setup();
        activity = controller.get();
        // A non-empty id_text is taken as the sign that the profile has loaded.
        waitFor(() -> text(R.id.id_text).length() > 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** A picture the album or camera gives, written where the host puts it. */
    private static File picture(File file, int color) throws Exception {
        // 300×300 ARGB, with eraseColor filling every pixel with the one colour.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The output path comes from the app's intent, and its folder may not exist yet. The
        // boolean result is ignored because the folder may already exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 is lossy, so colours come back only approximately; near() allows
            // for that.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The host's crop screen: writes the cropped picture where the app asked and returns. */
    private void crop(int color) throws Exception {
        Intent crop = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent from the queue, so the pick or capture intent
        // must already have been taken before this is called.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(output.getPath()), color);
        // The result intent is empty, so the app must read the cropped picture from the output URI
        // it chose itself, not from the result data.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    private static int shownColor(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Samples the centre, e.g. (150,150) for a 300-px bitmap, which a solid-colour picture
        // keeps through scaling.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Each channel may differ by at most 23. For example, red 255 shown as 240 differs by 15 and
     * passes, while 230 differs by 25 and fails.
     */
    private static boolean near(int color, int expected) {
        return Math.abs(Color.red(color) - Color.red(expected)) < 24 && Math.abs(Color.green(color) - Color.green(expected)) < 24
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 24;
    }

    /** Picks album or camera in the avatar dialog of the own profile: the host's screen it starts. */
    private Intent changeAvatar(int source) {
        // Each caller registers its own user, so the tests share no account.
        registerAndLogin("头像");
        open();
        activity.findViewById(R.id.headportrait_lout).performClick();
        // source is the button id inside the avatar dialog: storage_btn leads to the album and
        // photograph_btn to the camera.
        dialog().findViewById(source).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void avatarFromAlbumIsCroppedUploadedAndShown() throws Exception {
        Intent pick = changeAvatar(R.id.storage_btn);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File album = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg"), Color.RED);
        // The album result carries the picture's file URI as its data, as a picker returns it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        crop(Color.RED);
        // The success toast marks the upload as done, so the shown views are checked only after it
        // appears.
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        ImageView head = activity.findViewById(R.id.headportrait_image);
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable && near(shownColor(head), Color.RED));
        // A fresh MainActivity must also show the red avatar on its me tab, so the change has to
        // reach beyond this screen.
        ImageView meTab = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.head_portait_image);
        waitFor(() -> meTab.getDrawable() instanceof BitmapDrawable && near(shownColor(meTab), Color.RED));
    }

    @Test
    public void avatarFromCameraIsUploaded() throws Exception {
        MediaScanner.install();
        Intent capture = changeAvatar(R.id.photograph_btn);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera path writes the photo at the EXTRA_OUTPUT URI the capture intent names.
        picture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.BLUE);
        // No result data: the app must find the photo by the URI it gave the camera.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        crop(Color.BLUE);
        ImageView head = activity.findViewById(R.id.headportrait_image);
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable && near(shownColor(head), Color.BLUE));
    }

    @Test
    public void avatarCropIsUploadedWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        Intent pick = changeAvatar(R.id.storage_btn);
        File album = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg"), Color.GREEN);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        // Recreating between the pick result and the crop result means the new instance must still
        // handle the crop. crop() reads the started crop intent from the recreated activity.
        activity = controller.recreate().get();
        crop(Color.GREEN);
        ImageView head = activity.findViewById(R.id.headportrait_image);
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable && near(shownColor(head), Color.GREEN));
    }

    @Test
    public void nicknameSexAndRegionAreSavedAndShownAfterANewLogin() {
        AccountBean me = registerAndLogin("旧名");
        open();
        activity.findViewById(R.id.nickname_lout).performClick();
        ((EditText) dialog().findViewById(R.id.nickname_text)).setText("新名");
        dialog().findViewById(R.id.affirm_lout).performClick();
        waitFor(() -> text(R.id.nickname_text).equals("新名"));

        // A new account starts with the first sex value. Clicking the bar_radiobutton_package
        // option must switch it to the other value.
        assertEquals("男", text(R.id.gender_text));
        activity.findViewById(R.id.gender_lout).performClick();
        dialog().findViewById(R.id.bar_radiobutton_package).performClick();
        waitFor(() -> text(R.id.gender_text).equals("女"));

        activity.findViewById(R.id.region_lout).performClick();
        Intent region = shadowOf(activity).getNextStartedActivity();
        // The region screen is built from the intent the region row started. A province and then a
        // city are chosen, and choosing the city finishes it.
        DistrictActivity district = Robolectric.buildActivity(DistrictActivity.class, region).setup().get();
        choose(district, "河北省");
        choose(district, "石家庄市");
        assertTrue(district.isFinishing());
        waitFor(() -> "修改地区成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Pausing and resuming the profile makes it show the region again, which is then expected
        // as province and city joined.
        controller.pause().resume();
        waitFor(() -> text(R.id.region_text).equals("河北省石家庄市"));

        // Logging in again, with the password registerAndLogin set up, checks that all three edits
        // were kept for the account, not only on screen.
        logIn(me.phone_number, "abc123");
        TextView meTab = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.nikename_text);
        waitFor(() -> meTab.getText().toString().equals("新名"));
        open();
        assertEquals("女", text(R.id.gender_text));
        assertEquals("河北省石家庄市", text(R.id.region_text));
    }

    /**
     * Finds the row whose adapter item equals name and clicks it with a real row view, passing
     * position and id both as i. The main looper is then idled so the click's handlers run. An
     * AssertionError is thrown if no row matches.
     */
    private static void choose(DistrictActivity district, String name) {
        ListView list = district.findViewById(R.id.district_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void phoneChangeNeedsPasswordAndRightCode() {
        registerAndLogin("换号");
        String newPhone = newPhone();
        open();
        // The first dialog asks for the password, and confirming it brings up a second dialog with
        // a new_phone field. The wait holds until the latest dialog has that field.
        activity.findViewById(R.id.phone_lout).performClick();
        ((EditText) dialog().findViewById(R.id.login_password)).setText("abc123");
        dialog().findViewById(R.id.affirm_text).performClick();
        waitFor(() -> dialog().findViewById(R.id.new_phone) != null);
        ((EditText) dialog().findViewById(R.id.new_phone)).setText(newPhone);
        dialog().findViewById(R.id.affirm_text).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent verifyIntent = shadowOf(activity).getNextStartedActivity();
        PersonalVerify verify = Robolectric.buildActivity(PersonalVerify.class, verifyIntent).setup().get();
        assertEquals(newPhone, ((TextView) verify.findViewById(R.id.phone_text)).getText().toString());

        // The first code is passed to the verify screen in the "data" extra.
        String code = verifyIntent.getStringExtra("data");
        // Each 60 s idle lets the countdown end so the resend button works. After each click the
        // test waits until the code sent for "change" differs from the previous one and keeps the
        // newest. before is a copy because the lambda needs an effectively final value.
        for (int i = 0; i < 2; i++) {// each countdown ends in a resend that sends a new code
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            verify.findViewById(R.id.identifying_code_tiem2).performClick();
            String before = code;
            waitFor(() -> !before.equals(sentCode("change", newPhone)));
            code = sentCode("change", newPhone);
        }
        // A wrong code chosen so it can never equal the real one: "1111" if the code is "0000",
        // otherwise "0000".
        String wrong = code.equals("0000") ? "1111" : "0000";
        ((EditText) verify.findViewById(R.id.validate_kuang)).setText(wrong);
        verify.findViewById(R.id.enroll).performClick();
        // Idling one second lets the delayed work after the click run before the toast is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("绑定失败!"));

        ((EditText) verify.findViewById(R.id.validate_kuang)).setText(code);
        verify.findViewById(R.id.enroll).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(verify::isFinishing);
        // The new number must be both in the logged-in account and accepted by a fresh login with
        // the same password.
        assertEquals(newPhone, AccountBean.getInstance().phone_number);
        assertEquals(newPhone, logIn(newPhone, "abc123").phone_number);
    }
}
