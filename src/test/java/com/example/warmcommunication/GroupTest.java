package com.example.warmcommunication;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.server.Store;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the group screens' tests: a group made on its create screen, screens started from the
 * intents the app starts, and the server's groups.
 */
public abstract class GroupTest extends AppTest {

    /** The logged-in user makes a group on the create screen; its details screen opens. */
    public static ActivityController<GroupInformationActivity> createGroup(String name) {
        EstablishGroup screen = Robolectric.buildActivity(EstablishGroup.class).setup().get();
        ((EditText) screen.findViewById(R.id.group_name)).setText(name);
        screen.findViewById(R.id.found_group_button).performClick();
        waitFor(screen::isFinishing);
        ActivityController<GroupInformationActivity> details = Robolectric.buildActivity(GroupInformationActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        settle();
        return details;
    }

    /** Accounts that made "读书会" and were invited to it, and the details screen it opened. */
    protected AccountBean owner, member;
    protected ActivityController<GroupInformationActivity> created;

    /** The owner makes "读书会" and invites his friend on its details screen. */
    protected void groupOfTwo() {
        owner = register(newPhone(), "小红");
        member = register(newPhone(), "小刚");
        befriend(member, owner);
        AccountBean.saveAccount(owner);
        created = createGroup("读书会");
        invite(created, 0);
    }

    /** Starts the activity that the screen started last, and waits for what it loads. */
    public static <T extends Activity> T follow(Activity screen) {
        T next = next(screen);
        settle();
        return next;
    }

    /** On the details screen, the user invites the friends at these rows of the invite list. */
    public static void invite(ActivityController<GroupInformationActivity> details, int... rows) {
        tapCell(details.get().findViewById(R.id.mGroupMemberGridView), -1);
        Activity select = follow(details.get());
        for (int row : rows) tap(select.findViewById(R.id.contact_list), row);
        select.findViewById(R.id.home_menu).performClick();
        back(details, select);
    }

    /** Back on a screen that another one covered, once that one has finished. */
    public static <T extends Activity> T back(ActivityController<T> screen, Activity covering) {
        waitFor(covering::isFinishing);
        screen.pause().resume();
        settle();
        return screen.get();
    }

    /** A view of the dialog shown last that holds it. */
    public static View inDialog(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View view = shown.get(i).findViewById(id);
            if (view != null && shown.get(i).isShowing()) return view;
        }
        throw new AssertionError("no dialog shows this view");
    }

    /** The shown view whose text is this, or null. */
    public static View shown(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && ((TextView) view).getText().toString().equals(text)) return view;
        }
        return null;
    }

    public static void clickText(Activity screen, String text) {
        shown(screen, text).performClick();
    }

    /** Taps the item at this place of a shown list or grid, and lets the screen redraw. */
    public static void tap(AbsListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the avatar of a cell of a grid on the details screen; the last one adds. */
    public static void tapCell(GridView grid, int position) {
        grid.getChildAt(position < 0 ? grid.getChildCount() - 1 : position).findViewById(R.id.iv_avatar).performClick();
    }

    /** The server's group; read under the Store's lock. */
    public static Store.Group group(String id) {
        for (Store.Group group : Store.groups) {
            if (group.id.equals(id)) return group;
        }
        return null;
    }

    /** A user's membership in the server's group, or null. */
    public static Store.Member member(String groupId, String userId) {
        for (Store.Member member : group(groupId).members) {
            if (member.user_id.equals(userId)) return member;
        }
        return null;
    }
}
