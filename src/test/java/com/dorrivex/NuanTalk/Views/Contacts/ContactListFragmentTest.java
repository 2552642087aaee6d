/*
 * Exercises the main screen's contacts tab, where friends from the server and, once allowed, phone
 * contacts from a test contacts provider share one expandable list with a letter index. openTab
 * builds MainActivity, selects the contacts button and stores the tab's root view and inner list
 * in fields, so every other helper needs openTab to have run first. tapChild and openProfile tap a
 * row or its avatar and return what the tap started, and confirmDialog presses OK on the latest
 * dialog. The tests check the chat, SMS and call intents and header screens those taps start,
 * hiding a phone contact until contacts load again, and search across friends and group members.
 */
package com.dorrivex.NuanTalk.Views.Contacts;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrivex.NuanTalk.Adapter.ContactExpandableListAdapter;
import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.ChatActivity;
import com.dorrivex.NuanTalk.Views.Contacts.GroupList.GroupListActivity;
import com.dorrivex.NuanTalk.Views.MainActivity;
import com.dorrivex.NuanTalk.Views.SearchActivity;
import com.dorrivex.NuanTalk.contacts.ContactsProvider;
import com.example.warmcommunication.FriendsSearch;
import com.example.warmcommunication.PersonalData;
import com.example.warmcommunication.TelephoneListActivity;
import com.example.warmcommunication.http.ApiRequest;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactListFragmentTest extends AppTest {

    /**
     * Set by openTab and read by every helper; null until openTab runs.
     */
    private MainActivity main;
    private View tab;
    private ExpandableListView list;

    /** Opens the main screen's contacts tab as the logged-in user. */
    private void openTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.mMenuRadio)).getChildAt(1).performClick();
        settle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // If no ContactListFragment is attached, tab stays null and the next line throws.
            if (fragment instanceof ContactListFragment) tab = fragment.getView();
        }
        // The pull-to-refresh wrapper holds the real ExpandableListView, which carries the
        // adapter.
        list = ((PullToRefreshExpandableListView) tab.findViewById(R.id.mPullToRefreshExpandableListView)).getRefreshableView();
    }

    private ContactExpandableListAdapter adapter() {
        return (ContactExpandableListAdapter) list.getExpandableListAdapter();
    }

    private Intent tapChild(int group, int child) {
        // Expanding the group first gives the child a flat position; the packed position for
        // (group, child) is turned into the flat list position performItemClick expects.
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        // The activity the tap started, or null if it started none.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps a contact's avatar and opens the profile it starts. */
    private PersonalData openProfile(int group, int child) {
        // The child view is built afresh from the adapter rather than taken from the screen, so
        // its avatar handler is the one the adapter sets.
        adapter().getChildView(group, child, false, null, list).findViewById(R.id.mAvatarImageView).performClick();
        // Builds the profile from the intent the tap started; the test fails here if the tap
        // started nothing.
        return Robolectric.buildActivity(PersonalData.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private void confirmDialog() {
        // Lets the dialog appear before its OK view is clicked.
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.mOKTextView).performClick();
    }

    @Test
    public void friendsAndAllowedPhoneContactsInOneIndexedListOpenChatSmsCallAndHeaderScreens() {
        AccountBean me = registerAndLogin("阿明");
        AccountBean friend = register(newPhone(), "小红");
        befriend(me, friend);
        // The phone contact shows only after the address button's dialog is confirmed; until then
        // the list has one group, the friend's.
        ContactsProvider.install().add("张三", "13800001111");
        openTab();
        waitFor(() -> adapter().getGroupCount() == 1);

        tab.findViewById(R.id.address_layout).performClick();
        confirmDialog();
        waitFor(() -> adapter().getGroupCount() == 2);
        // One index letter per group in order: X for 小红's group and Z for 张三's, joined by a
        // newline.
        assertEquals("X\nZ", ((TextView) ((ViewGroup) tab.findViewById(R.id.mIndexLayout)).getChildAt(0)).getText().toString());

        // Group 0 holds the friend, whose tap opens a chat with her hx_account; group 1 holds the
        // phone contact, whose tap starts an SMS to its number.
        Intent chat = tapChild(0, 0);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(friend.hx_account, chat.getStringExtra("userId"));
        assertEquals("smsto:13800001111", tapChild(1, 0).getData().toString());

        // Tapping the number asks first; after OK a direct call, not a dial screen, is started.
        adapter().getChildView(1, 0, false, null, list).findViewById(R.id.mPhoneTextView).performClick();
        confirmDialog();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800001111", call.getData().toString());

        // The two arrays pair by index: buttons[i] must start screens[i].
        int[] buttons = {R.id.home_search, R.id.seach_layout, R.id.group_layout, R.id.telephone_layout};
        Class<?>[] screens = {SearchActivity.class, FriendsSearch.class, GroupListActivity.class, TelephoneListActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            tab.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void hiddenPhoneContactLeavesTheListUntilContactsAreLoadedAgain() {
        registerAndLogin("阿明");
        // Two phone contacts give two groups, L for 李四 and Z for 张三, so group 1 child 0 is 张三.
        ContactsProvider.install().add("张三", "13800001111").add("李四", "13800002222");
        openTab();
        tab.findViewById(R.id.address_layout).performClick();
        confirmDialog();
        waitFor(() -> adapter().getGroupCount() == 2);

        PersonalData profile = openProfile(1, 0);
        // Deleting from the profile asks for confirmation and then returns to MainActivity.
        profile.findViewById(R.id.delete_friend).performClick();
        confirmDialog();
        assertEquals(MainActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // After the pull the list reloads without the hidden contact, leaving only 李四's group.
        pull(tab.findViewById(R.id.mPullToRefreshExpandableListView), 400);
        waitFor(() -> adapter().getGroupCount() == 1);
        assertEquals("李四", adapter().getChild(0, 0).getName());

        // Loading contacts again through the address button, this time with no dialog confirmed,
        // brings the hidden contact back.
        tab.findViewById(R.id.address_layout).performClick();
        waitFor(() -> adapter().getGroupCount() == 2);
    }

    @Test
    public void pullRefreshesAndSearchFindsFriendsAndGroupMembersWhoCanBeAdded() {
        AccountBean me = registerAndLogin("阿明");
        openTab();
        // The friendship is made after the tab opened, so only the pull makes it appear.
        AccountBean friend = register(newPhone(), "小红");
        befriend(me, friend);
        pull(tab.findViewById(R.id.mPullToRefreshExpandableListView), 400);
        waitFor(() -> adapter().getGroupCount() == 1);
        assertEquals("小红", adapter().getChild(0, 0).getName());

        AccountBean member = register(newPhone(), "红叶");
        openToAll(member);
        String group = createGroup(member, "读书会", "0");
        // Puts me into the member's group, so her name can be found through the group.
        call((c, sign, h) -> ApiRequest.getAGroupVerify(c, group, me.user_id, sign, h));
        tab.findViewById(R.id.mSearchLayout).performClick();
        EditText search = tab.findViewById(R.id.mSearchEditText);
        search.setText("红");
        // Searching 红 matches friend 小红 and group member 红叶, each under its own heading.
        tab.findViewById(R.id.mSearchCheckBox).performClick();
        waitFor(() -> adapter().getGroupCount() == 2);
        assertEquals("我的好友 小红 读书会 红叶", adapter().getGroup(0) + " " + adapter().getChild(0, 0).getName()
                + " " + adapter().getGroup(1) + " " + adapter().getChild(1, 0).getName());
        assertEquals(friend.hx_account, tapChild(0, 0).getStringExtra("userId"));
        PersonalData profile = openProfile(1, 0);
        profile.findViewById(R.id.add_friend).performClick();
        // Adding her from the profile swaps in the delete button once done, and the server then
        // has them as friends.
        waitFor(() -> profile.findViewById(R.id.delete_friend).getVisibility() == View.VISIBLE);
        assertTrue(isFriend(me, member));

        search.setText("没有这个人");
        // Enter in the search box also runs the search; with no match the not-found text shows.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> tab.findViewById(R.id.mNotFindObjectTextView).getVisibility() == View.VISIBLE);
    }
}
