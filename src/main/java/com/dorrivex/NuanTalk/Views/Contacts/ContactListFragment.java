/*
 * Shows the contacts screen: one pull-to-refresh expandable list that merges the account's friends
 * from the server with the device's phone contacts (once the user agrees), plus an index bar that
 * jumps to groups. Tapping a row opens chat for entries with an hx_account and SMS for the rest,
 * and phone rows can place a call after a prompt. A search bar swaps the list's adapter for
 * searchAdapter. Its state lives in two checkboxes whose listeners toggle each other, and in the
 * isSearch flag that onChildClick reads. Both loaders add into the same adapter, and
 * hideLoadingDialog ends either the dialog or the pull gesture.
 */
package com.dorrivex.NuanTalk.Views.Contacts;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.example.warmcommunication.FriendsSearch;
import com.example.warmcommunication.PersonalData;
import com.example.warmcommunication.TelephoneListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.dorrivex.NuanTalk.Adapter.ContactExpandableListAdapter;
import com.dorrivex.NuanTalk.Adapter.FriendSearchListAdapter;
import com.dorrivex.NuanTalk.Base.BaseFragment;
import com.dorrivex.NuanTalk.Base.FriendsSearchBean;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Bean.FriendBean;
import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ArrayCallBack;
import com.dorrivex.NuanTalk.Listener.OnAdapterClickListener;
import com.dorrivex.NuanTalk.Listener.OnPromptDialogListener;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.ChatActivity;
import com.dorrivex.NuanTalk.Views.Contacts.GroupList.GroupListActivity;
import com.dorrivex.NuanTalk.Views.SearchActivity;
import com.dorrivex.NuanTalk.Widget.ControlMenuPopupWindow;
import com.dorrivex.NuanTalk.Widget.IndexLayout;
import com.dorrivex.NuanTalk.Widget.PromptDialogFragment;

import java.util.ArrayList;
import java.util.Set;

public class ContactListFragment extends BaseFragment implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, IndexLayout.OnPositionChangeListener,
        TextView.OnEditorActionListener, TextWatcher {

    private IndexLayout mIndexLayout;
    private PullToRefreshExpandableListView mListView;
    /**
     * Main list data, filled by both getFriendList and loadPhoneNumbers and cleared only in
     * refreshContactList.
     */
    private ContactExpandableListAdapter adapter;
    private TextView mNotFindObjectTextView;
    private CheckBox mSearchCheckBox;
    private EditText mSearchEditText;
    private TextView mSearchTextView;
    /**
     * Checked means the search bar is open. loadPhoneList does nothing while it is checked.
     */
    private CheckBox mCancelCheckBox;
    /**
     * Holds server search results. It is declared as ContactExpandableListAdapter but built as
     * FriendSearchListAdapter in initSearch.
     */
    private ContactExpandableListAdapter searchAdapter;
    /**
     * Set true once a search request succeeds and false when search is cancelled. getAdapter uses
     * it to choose which adapter onChildClick reads from.
     */
    public boolean isSearch;

    @Override
    public int getContentView() {
        return R.layout.fragment_linkman;
    }

    /**
     * initPullToRefreshScrollView must run before refreshContactList, because it creates adapter,
     * which refreshContactList clears and fills.
     */
    @Override
    protected void initContentView() {
        super.initContentView();

        mIndexLayout = (IndexLayout) $(R.id.mIndexLayout);
        mIndexLayout.setOnPositionChangeListener(this);

        // 打开菜单
        $(R.id.home_menu).setOnClickListener(this);

        // 查询好友/群
        $(R.id.home_search).setOnClickListener(this);
        $(R.id.seach_layout).setOnClickListener(this);

        // 群组列表
        $(R.id.group_layout).setOnClickListener(this);

        // 拨号
        $(R.id.telephone_layout).setOnClickListener(this);
        // 刷新通讯录
        $(R.id.address_layout).setOnClickListener(this);

        // 初始化下拉刷新列表
        initPullToRefreshScrollView();

        // 加载通讯录
        refreshContactList();

        // 初始化搜索控件
        initSearch();
    }

    /**
     * Tapping mSearchLayout opens the search bar through startSearch, typing is watched by
     * onTextChanged, and Enter is handled by onEditorAction. searchAdapter gets the same account
     * listener as the main list but no phone listener.
     */
    private void initSearch() {
        mSearchEditText = (EditText) $(R.id.mSearchEditText);
        mCancelCheckBox = (CheckBox) $(R.id.mCancelCheckBox);
        mSearchCheckBox = (CheckBox) $(R.id.mSearchCheckBox);
        mSearchTextView = (TextView) $(R.id.mSearchTextView);
        mNotFindObjectTextView = (TextView) $(R.id.mNotFindObjectTextView);

        $(R.id.mSearchLayout).setOnClickListener(this);
        mCancelCheckBox.setOnCheckedChangeListener(getCancelCheckedChangeListener());
        mSearchCheckBox.setOnCheckedChangeListener(getSearchCheckedChangeListener());
        mSearchEditText.setOnEditorActionListener(this);

        searchAdapter = new FriendSearchListAdapter();
        searchAdapter.setAccountListener(getAccountListener());
        mSearchEditText.addTextChangedListener(this);
    }

    /**
     * 刷新通讯录
     */
    private void refreshContactList() {
        // Cleared first because both loaders below add their results to this adapter
        // asynchronously, in whatever order their responses arrive.
        adapter.clearData();

        if (AccountBean.getInstance().isLoadPhoneList)
            loadPhoneNumbers();

        // 加载好友列表
        getFriendList();
    }

    private void initPullToRefreshScrollView() {
        mListView = (PullToRefreshExpandableListView) $(R.id.mPullToRefreshExpandableListView);

        // Only pulling down from the top refreshes. Search mode switches this to DISABLED, and
        // cancelling search restores it.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                refreshContactList();
            }
        });

        adapter = new ContactExpandableListAdapter();
        adapter.setAccountListener(getAccountListener());
        adapter.setPhoneListener(getPhoneListener());

        ExpandableListView refreshableView = mListView.getRefreshableView();
        // An empty ColorDrawable stands in for the default group arrow, so no indicator is drawn.
        refreshableView.setGroupIndicator(new ColorDrawable());// 隐藏默认的箭头
        refreshableView.setOnChildClickListener(this);
        refreshableView.setAdapter(adapter);
    }

    private void getFriendList() {
        // During a pull refresh the list header already shows progress, so the dialog is skipped.
        // hideLoadingDialog makes the matching choice.
        if (!mListView.isRefreshing()) {
            showLoadingDialog();
        }

        HttpHelper.getFriendList(new ArrayCallBack<FriendBean>() {

            @Override
            public void onFailure(String msg) {
                hideLoadingDialog();
                ToastHelper.showShort(msg);
            }

            @Override
            public void onSuccess(ArrayList<FriendBean> beans) {
                hideLoadingDialog();
                // Every server entry is flagged as a friend before it reaches the adapter. The
                // index bar is rebuilt from the adapter's keys after each add, so it covers rows
                // from both sources.
                for (FriendBean friendBean : beans) {
                    friendBean.setFriend(true);
                }
                adapter.addData(beans);
                mIndexLayout.setIndexKeys(adapter.getKeys());
            }
        });
    }

    @Override
    public void hideLoadingDialog() {
        // Used by both loaders and the search. During a pull refresh it finishes the gesture
        // instead of closing the dialog. When both loaders run in one refresh, whichever finishes
        // first ends the gesture and the other takes the dialog path.
        if (!mListView.isRefreshing()) {
            super.hideLoadingDialog();
        } else {
            mListView.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_menu:
                ControlMenuPopupWindow controlMenu = new ControlMenuPopupWindow(getActivity());
                controlMenu.showAsDropDown(v);
                break;

            case R.id.home_search:// 搜索
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.seach_layout://搜索好友
                startActivity(new Intent(getActivity(), FriendsSearch.class));
                break;
            case R.id.address_layout://通讯录
                loadPhoneList();
                break;

            case R.id.group_layout:// 群组列表
                startActivity(new Intent(getActivity(), GroupListActivity.class));
                break;

            case R.id.telephone_layout:// 拨号
                startActivity(new Intent(getActivity(), TelephoneListActivity.class));
                break;
            case R.id.mSearchLayout:// 开始搜索
                startSearch();
                break;
        }
    }

    private void startSearch() {
        // Opens the search bar only when it is closed. Checking mCancelCheckBox fires its
        // listener, which shows the text field, hides the index bar and raises the keyboard.
        if (!mCancelCheckBox.isChecked() && !mSearchCheckBox.isChecked())
            mCancelCheckBox.setChecked(true);
    }

    /**
     * 加载通讯录
     */
    private void loadPhoneList() {
        // 搜索状态下则不加载通讯录
        if (mCancelCheckBox.isChecked())
            return;

        // The first use asks for permission and stores a yes in AccountBean. A no leaves the flag
        // false, so the prompt comes back on the next tap. Later taps skip the prompt, empty the
        // ignore set and reload.
        final AccountBean accountBean = AccountBean.getInstance();
        if (!accountBean.isLoadPhoneList) {
            // 弹出是否加载通讯录
            String message = getString(R.string.dialog_load_contact_list);
            PromptDialogFragment.show(getChildFragmentManager(), message, new OnPromptDialogListener() {

                @Override
                public boolean onDialogClick(boolean isConfirm) {
                    if (isConfirm) {
                        accountBean.setLoadPhoneList(true);
                        loadPhoneNumbers();
                    }

                    return true;
                }
            });
        } else {
            // 清空已经屏蔽的通讯录列表
            clearIgnore();
            // 直接刷新通讯录
            loadPhoneNumbers();
        }
    }

    /**
     * 清空已经屏蔽的通讯录列表
     */
    private void clearIgnore() {
        SharedPreferences sharedPreferences = ContextHelper.getDefaultSharedPreferences();
        // commit() saves before returning, so the next getIgnoreList finds no "ignore" key and the
        // query returns every contact.
        sharedPreferences.edit().remove("ignore").commit();
    }

    /**
     * Only name and number are read. The cursor's column indexes are looked up by these names.
     */
    private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER };

    private synchronized void loadPhoneNumbers() {
        // Reads device contacts off the main thread and adds them to the main adapter in
        // onPostExecute, on the main thread. The result is null, not an empty list, when the query
        // gives no cursor or no rows, and that null is passed to adapter.addData as is.
        new AsyncTask<Void, Void, ArrayList<FriendBean>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog();
            }

            @Override
            protected ArrayList<FriendBean> doInBackground(Void... params) {
                ArrayList<FriendBean> list = null;

                ContentResolver resolver = getActivity().getContentResolver();

                // 获取屏蔽的通讯录列表
                String ignoreList = getIgnoreList();
                // 获取手机联系人
                Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, ignoreList, null, null);

                if (phoneCursor != null && phoneCursor.getCount() > 0) {
                    list = new ArrayList<FriendBean>();

                    int PHONES_NUMBER_INDEX = phoneCursor.getColumnIndex(Phone.NUMBER);
                    int PHONES_DISPLAY_NAME_INDEX = phoneCursor.getColumnIndex(Phone.DISPLAY_NAME);

                    while (phoneCursor.moveToNext()) {
                        String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);

                        // Rows with an empty number are dropped. Each kept row becomes a
                        // FriendBean flagged to show its phone and as a friend, with the contact's
                        // display name as nick_name.
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            FriendBean friendBean = new FriendBean();
                            friendBean.phone_number = phoneNumber;
                            friendBean.nick_name = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                            friendBean.setShowPhone(true);
                            friendBean.setFriend(true);

                            list.add(friendBean);
                        }
                    }
                }
                // Closes the cursor whenever the query returned one, including when it had zero
                // rows.
                if (phoneCursor != null) {
                    phoneCursor.close();
                }

                return list;
            }

            /** 获取屏蔽的通讯录列表 */
            private String getIgnoreList() {
                String result = null;

                SharedPreferences sharedPreferences = ContextHelper.getDefaultSharedPreferences();
                Set<String> ignoreSet = sharedPreferences.getStringSet("ignore", null);
                // Builds a selection that excludes ignored numbers. For a set holding "123" and
                // "456", sqlEscapeString quotes each value, giving ",'123','456'", and
                // substring(1) drops the leading comma. The result is the Phone.NUMBER column name
                // followed by NOT IN ('123','456'). Set order is not fixed, which does not change
                // the filter. A null result means no selection, so every row is returned.
                if (ignoreSet != null && !ignoreSet.isEmpty()) {
                    StringBuilder numberList = new StringBuilder();
                    for (String phoneNumber : ignoreSet) {
                        numberList.append(",").append(DatabaseUtils.sqlEscapeString(phoneNumber));
                    }

                    result = String.format("%s NOT IN (%s)", Phone.NUMBER, numberList.substring(1));
                }

                return result;
            }

            @Override
            protected void onPostExecute(ArrayList<FriendBean> result) {
                super.onPostExecute(result);
                // Runs on the main thread, so the adapter and index bar can be touched here.
                hideLoadingDialog();
                adapter.addData(result);
                mIndexLayout.setIndexKeys(adapter.getKeys());
            }

        }.execute();
    }

    /**
     * Given to the main adapter only. A phone click reported by the adapter opens the call prompt.
     */
    public OnAdapterClickListener<FriendBean> getPhoneListener() {
        return new OnAdapterClickListener<FriendBean>() {

            @Override
            public void onClick(FriendBean friendBean) {
                showCallPhoneDialog(friendBean);
            }
        };
    }

    /**
     * 弹出拨号框
     * 
     * @param friendBean
     */
    private void showCallPhoneDialog(final FriendBean friendBean) {
        // Spaces are removed only for the number shown in the prompt. callPhone receives the
        // original number and strips spaces again for the URI.
        String phoneNumber = friendBean.phone_number.replaceAll(" ", "");
        String title = getString(R.string.call_phone);
        PromptDialogFragment.show(getChildFragmentManager(), title, phoneNumber, new OnPromptDialogListener() {

            @Override
            public boolean onDialogClick(boolean isConfirm) {
                if (isConfirm)
                    callPhone(friendBean.phone_number); // 拨号

                return true;
            }
        });

    }

    /**
     * 拨号
     * 
     * @param phoneNumber
     */
    private void callPhone(String phoneNumber) {
        // 增加电话号码
        addCallPhone(phoneNumber);

        // The dial is reported to the server before the call starts. ACTION_CALL starts the call
        // directly rather than opening the dialer, so the prompt is the user's only confirmation,
        // and the app needs the CALL_PHONE permission.
        Uri uri = Uri.parse("tel:" + phoneNumber.replaceAll(" ", ""));
        Intent intent = new Intent(Intent.ACTION_CALL, uri);
        startActivity(intent);
    }

    /**
     * 增加电话号码
     * 
     * @param phoneNumber
     */
    private void addCallPhone(String phoneNumber) {
        // 自己手机号码
        String mobile = AccountBean.getInstance().phone_number;
        // Sends the account's own number and the called number. The null callback means no result
        // is handled here.
        HttpHelper.addDail(mobile, phoneNumber, 1, null);
    }

    private OnAdapterClickListener<FriendBean> getAccountListener() {
        return new OnAdapterClickListener<FriendBean>() {

            @Override
            public void onClick(FriendBean data) {
                gotoAccountDetail(data);
            }
        };
    }

    private void gotoAccountDetail(FriendBean friendBean) {
        Intent intent = new Intent(getActivity(), PersonalData.class);
        intent.putExtra("FriendBean", friendBean);
        startActivity(intent);
    }

    // 点击列表触发事件
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Reads the child from the adapter currently in use, so in search mode a tap refers to a
        // search result. Returning true marks the click as consumed.
        ContactExpandableListAdapter adapter = getAdapter();
        FriendBean child = adapter.getChild(groupPosition, childPosition);

        // An open row is collapsed instead of navigating, and the main adapter is notified so it
        // redraws.
        if (child.isOpen) {

            child.isOpen = false;
            this.adapter.notifyDataSetChanged();

        } else {

            // 不是好友
            if (TextUtils.isEmpty(child.hx_account)) {

                // 打开短信
                gotoSMSActivity(child);

            } else {

                // 通过好友列表点击联系人进入聊天
                gotoChatActivity(child);

            }

        }

        return true;
    }

    private ContactExpandableListAdapter getAdapter() {
        return isSearch ? searchAdapter : adapter;
    }

    /**
     * 点击跳转到聊天详情
     * 
     * @param child
     */
    private void gotoChatActivity(FriendBean child) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // Chat is keyed by hx_account under "userId". Name, id and avatar URL go along as extras.
        intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
        intent.putExtra("userId", child.hx_account);
        intent.putExtra("user_name", child.getName());
        intent.putExtra("id", child.id);
        intent.putExtra("head", child.getAvatarImageUrl());
        startActivity(intent);
    }

    /**
     * 打开短信
     * 
     * @param child
     */
    private void gotoSMSActivity(FriendBean child) {
        // smsto: with ACTION_VIEW opens a messaging app addressed to the number, with spaces
        // removed.
        Uri uri = Uri.parse("smsto:" + child.phone_number.replaceAll(" ", ""));
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(sendIntent);
    }

    @Override
    public void onChange(int position, String key) {
        // The index bar's keys come from adapter.getKeys(), and position is used directly as a
        // group index to jump to.
        ExpandableListView refreshableView = mListView.getRefreshableView();
        refreshableView.setSelectedGroup(position);
    }

    private CompoundButton.OnCheckedChangeListener getCancelCheckedChangeListener() {
        return new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The box is visible only while checked. Search closes only when both boxes are
                // unchecked: results are dropped, the field is emptied and hidden, and the index
                // bar, main adapter and pull refresh are restored. setText(null) fires
                // onTextChanged, which does nothing then, because the search box is unchecked and
                // the text is empty.
                buttonView.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                // 取消搜索
                if (!isChecked && !mSearchCheckBox.isChecked()) {
                    isSearch = false;
                    searchAdapter.clearData();
                    mSearchEditText.setText(null);
                    mSearchEditText.setVisibility(View.GONE);
                    mSearchTextView.setVisibility(View.VISIBLE);
                    ContextHelper.hideSoftInput(mSearchEditText);
                    mNotFindObjectTextView.setVisibility(View.GONE);
                    mIndexLayout.setVisibility(View.VISIBLE);
                    mListView.getRefreshableView().setAdapter(adapter);
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    // Otherwise the field stays visible. The keyboard is raised only when this box
                    // became checked, not when the search box took over.
                    mSearchTextView.setVisibility(View.GONE);
                    mSearchEditText.setVisibility(View.VISIBLE);
                    mIndexLayout.setVisibility(View.GONE);

                    if (isChecked) {
                        mSearchEditText.requestFocus();
                        ContextHelper.showSoftInput(mSearchEditText);
                    }
                }
            }
        };
    }

    /**
     * 搜索好友及群中的好友
     * 
     * @param key
     */
    private void searchFriendAndGroupFriend(String key) {
        // A successful answer always enters search mode, even with no matches. An empty or null
        // list shows the not-found text and notifies the cleared adapter so old results disappear.
        showLoadingDialog();
        HttpHelper.getUserInfoList(key, new ArrayCallBack<FriendsSearchBean>() {

            @Override
            public void onFailure(String msg) {
                hideLoadingDialog();
                ToastHelper.showShort(msg);
            }

            @Override
            public void onSuccess(ArrayList<FriendsSearchBean> list) {
                hideLoadingDialog();
                isSearch = true;
                searchAdapter.clearData();
                if (list != null && !list.isEmpty()) {
                    mNotFindObjectTextView.setVisibility(View.GONE);
                    searchAdapter.addData(list);
                } else {
                    mNotFindObjectTextView.setVisibility(View.VISIBLE);
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private CompoundButton.OnCheckedChangeListener getSearchCheckedChangeListener() {
        return new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The two boxes mirror each other. Checking this one unchecks the cancel box.
                // Unchecking it checks the cancel box and, if the field holds text, starts a
                // search.
                buttonView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                mCancelCheckBox.setChecked(!isChecked);
                if (!isChecked) {
                    String key = mSearchEditText.getText().toString();
                    if (!TextUtils.isEmpty(key))// 如果不为空则，搜索好友及群中的好友
                        searchFriendAndGroupFriend(key);
                }
            }
        };
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only a key-down with IME_NULL, as sent by Enter, is handled. IME action buttons such as
        // Done arrive with other ids and are not consumed. Empty text is consumed without
        // searching.
        if (actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            CharSequence key = v.getText();

            if (!TextUtils.isEmpty(key)) {
                ContextHelper.hideSoftInput(v);
                mSearchCheckBox.setChecked(false);
                searchFriendAndGroupFriend(key.toString());
            }
            handled = true;
        }

        return handled;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The first character typed switches to search mode: the search box is checked, pull
        // refresh is disabled and searchAdapter is shown. Clearing the field unchecks the box,
        // whose listener re-checks the cancel box without searching because the text is empty.
        if (!mSearchCheckBox.isChecked()) {
            if (!TextUtils.isEmpty(mSearchEditText.getText())) {
                mSearchCheckBox.setChecked(true);
                mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                mListView.getRefreshableView().setAdapter(searchAdapter);
            }
        } else if (TextUtils.isEmpty(mSearchEditText.getText())) {
            mSearchCheckBox.setChecked(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
