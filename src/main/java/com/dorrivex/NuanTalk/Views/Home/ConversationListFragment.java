/*
 * Builds the home tab from two sources that both load on every resume. The first is the chat
 * service's local conversations, turned into named rows by one server call. The second is a home
 * summary from ApiRequest that fills mHomeRowsLayout. Conversations are keyed by chat account or
 * group id and joined into one comma list for HttpHelper. Each friend or group that comes back is
 * matched to its conversation, which supplies the last message, its time and the unread count. The
 * fragment observes EMChatHelper from view setup until onDestroy and, when a new message arrives,
 * reloads only the conversation list.
 */
package com.dorrivex.NuanTalk.Views.Home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.example.warmcommunication.GroupInformListActivity;
import com.example.warmcommunication.MassTaskList;
import com.example.warmcommunication.SystemInformActivity;
import com.example.warmcommunication.chatuidemo.utils.SmileUtils;
import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.google.gson.Gson;
import com.dorrivex.NuanTalk.Base.BaseFragment;
import com.dorrivex.NuanTalk.Base.BaseListAdapter;
import com.dorrivex.NuanTalk.Base.BaseViewHolder;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Bean.ChatBean;
import com.dorrivex.NuanTalk.Bean.FriendBean;
import com.dorrivex.NuanTalk.Bean.GroupBean;
import com.dorrivex.NuanTalk.Bean.HomeMessageBean;
import com.dorrivex.NuanTalk.Helper.EMChatHelper;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ImageLoaderHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.ChatActivity;
import com.dorrivex.NuanTalk.Views.SearchActivity;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.TaskManagementActivity;
import com.dorrivex.NuanTalk.Widget.ControlMenuPopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 首页: the latest task and the latest notices or SMS on top, then the chat conversations, newest
 * first, named and pictured by the server. A new message refreshes the list.
 */
public class ConversationListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, Observer {

    /**
     * latestNoticeOrSms types: 1 group notice (the one whose is_active matters), 2 system notice,
     * 3 mass SMS.
     */
    private static final String[] NOTICE_NAMES = {"群通知", "系统通知", "群发短信"};
    /**
     * Indexed in step with NOTICE_NAMES: notice type t uses entry t - 1 of both arrays.
     */
    private static final Class<?>[] NOTICE_ACTIVITIES = {GroupInformListActivity.class,
            SystemInformActivity.class, MassTaskList.class};

    private LinearLayout mHomeRowsLayout;
    private ConversationAdapter adapter;

    @Override
    public int getContentView() {
        return R.layout.fragment_conversation_list;
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        $(R.id.home_menu).setOnClickListener(this);
        $(R.id.home_search).setOnClickListener(this);
        mHomeRowsLayout = $(R.id.mHomeRowsLayout);

        ListView listView = $(R.id.mListView);
        adapter = new ConversationAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Paired with deleteObserver in onDestroy. The observable is the shared singleton, so
        // without that removal it would keep this fragment referenced.
        EMChatHelper.getInstance().addObserver(this);
    }

    /**
     * Also after a chat was open, which has marked its conversation read.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Both loads run on every resume, so returning from a chat or a notice screen refreshes
        // the rows and their counts.
        loadConversations();
        loadHomeList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EMChatHelper.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // EMChatHelper passes the EMNotifierEvent itself as data. Only new-message events reload
        // the list, and only while the fragment is added; the home rows are left as they are.
        if (((EMNotifierEvent) data).getEvent() == EMNotifierEvent.Event.EventNewMessage && isAdded()) {
            loadConversations();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_menu:
                new ControlMenuPopupWindow(getActivity()).showAsDropDown(v);
                break;
            case R.id.home_search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
        }
    }

    private void loadConversations() {
        // The table captured here is read again in the callback, so replies are matched against
        // the conversations as they were when the request went out.
        final Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        ArrayList<String> keys = new ArrayList<>();
        for (Map.Entry<String, EMConversation> entry : conversations.entrySet()) {
            // Conversations without any message are left out of both the request and the list.
            if (entry.getValue().getLastMessage() != null) keys.add(entry.getKey());
        }
        if (keys.isEmpty()) {
            // With nothing to ask about, the list is cleared without a request.
            adapter.setData(new ArrayList<AccountBean>());
            return;
        }
        // Keys a1 and g7, for example, go out as "a1,g7".
        HttpHelper.getChatUserOrGroupList(TextUtils.join(",", keys), new ObjectCallBack<ChatBean>() {
            @Override
            public void onSuccess(ChatBean result) {
                ArrayList<AccountBean> rows = new ArrayList<>();
                // Either list may be missing from the reply, and a null list is skipped.
                if (result.friendList != null) {
                    for (FriendBean friend : result.friendList) {
                        addRow(rows, friend, conversations.get(friend.getHXAccount()));
                    }
                }
                if (result.groupList != null) {
                    for (GroupBean group : result.groupList) {
                        addRow(rows, group, conversations.get(group.getHXGroupId()));
                    }
                }
                Collections.sort(rows, new Comparator<AccountBean>() {
                    @Override
                    public int compare(AccountBean a, AccountBean b) {
                        // Newest first: with b at 200 and a at 100 the result is positive, so a
                        // sorts after b.
                        return Long.compare(b.lastMessage.getMsgTime(), a.lastMessage.getMsgTime());
                    }
                });
                adapter.setData(rows);
            }

            @Override
            public void onFailure(String message) {
                ToastHelper.showShort(message);
            }
        });
    }

    private void addRow(ArrayList<AccountBean> rows, AccountBean bean, EMConversation conversation) {
        // A friend or group whose hx id has no conversation, or one with no last message, gets no
        // row. lastMessage is set on every row kept, and both the sort and onBindViewHolder read
        // it without a null check.
        if (conversation != null && conversation.getLastMessage() != null) {
            bean.lastMessage = conversation.getLastMessage();
            rows.add(bean);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AccountBean bean = adapter.getItem(position);
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("user_name", bean.getName());
        intent.putExtra("head", bean.getAvatarImageUrl());
        // Rows come only from friendList and groupList, so anything that is not a GroupBean is a
        // FriendBean.
        if (bean instanceof GroupBean) {
            GroupBean group = (GroupBean) bean;
            intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
            intent.putExtra("groupId", group.hx_group_id);
            intent.putExtra("group_id", group.group_id);
            // id carries the server group id for a group, and the friend id for a single chat.
            intent.putExtra("id", group.group_id);
        } else {
            FriendBean friend = (FriendBean) bean;
            intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
            intent.putExtra("userId", friend.hx_account);
            intent.putExtra("id", friend.getId());
        }
        startActivity(intent);
    }

    private void loadHomeList() {
        Calendar calendar = Calendar.getInstance();
        // The same month sign that HttpHelper.post computes, built here because this request goes
        // through ApiRequest instead.
        String sign = MD5Util.ToMD5(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1));
        // AccountBean.getInstance() is dereferenced here, so a logged-in account is required.
        ApiRequest.getHomeList(getActivity(), AccountBean.getInstance().user_id, sign,
                new JsonHttpHandler(getActivity()) {
                    @Override
                    public void onDo(String data) {
                        super.onDo(data);
                        // The reply can arrive after the fragment is detached. refreshHomeRows
                        // builds views with getActivity(), so it runs only while the fragment is
                        // added.
                        if (isAdded()) refreshHomeRows(new Gson().fromJson(data, HomeMessageBean.class));
                    }
                });
    }

    private void refreshHomeRows(HomeMessageBean home) {
        // The layout is cleared first, so repeated resumes replace the rows instead of stacking
        // them. The task row comes before the notices, which keep the server's order.
        mHomeRowsLayout.removeAllViews();
        if (home.latestTask != null) {
            addHomeRow(R.mipmap.task_set, "任务", home.latestTask, TaskManagementActivity.class);
        }
        if (home.latestNoticeOrSms != null) {
            for (HomeMessageBean.LatestNotice notice : home.latestNoticeOrSms) {
                // Types outside 1 to 3 are skipped. Type 2, for example, uses index 1, giving 系统通知
                // and SystemInformActivity.
                if (notice.type >= 1 && notice.type <= NOTICE_NAMES.length) {
                    // A notice is passed where a LatestTask is expected, so LatestNotice is a
                    // LatestTask and supplies the same title, content, time and unread_num.
                    addHomeRow(R.mipmap.msm_touxiang_cion, NOTICE_NAMES[notice.type - 1], notice,
                            NOTICE_ACTIVITIES[notice.type - 1]);
                }
            }
        }
    }

    private void addHomeRow(int imageResId, String name, HomeMessageBean.LatestTask item, final Class<?> activity) {
        RowHolder holder = new RowHolder(getActivity());
        holder.mAvatarImageView.setDefaultImageResId(imageResId);
        // The title is shown when present, and the content otherwise.
        holder.bind(name, TextUtils.isEmpty(item.title) ? item.content : item.title, item.getCreateTime(),
                item.unread_num);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the target screen with no extras.
                startActivity(new Intent(getActivity(), activity));
            }
        });
        mHomeRowsLayout.addView(holder.getConvertView());
    }

    /**
     * One row of view_conversation: picture, name, last message, time and unread count.
     */
    static class RowHolder extends BaseViewHolder {
        /**
         * Field initializers run after the BaseViewHolder constructor, which is given the layout,
         * so these lookups come after it is set up.
         */
        final NetworkImageView mAvatarImageView = $(R.id.mAvatarImageView);
        final TextView mNameTextView = $(R.id.mNameTextView);
        final TextView mContentTextView = $(R.id.mContentTextView);
        final TextView mTimeTextView = $(R.id.mTimeTextView);
        final TextView mNumberTextView = $(R.id.mNumberTextView);

        RowHolder(Context context) {
            super(context, R.layout.view_conversation);
        }

        void bind(String name, CharSequence content, String time, int unread) {
            mNameTextView.setText(name);
            mContentTextView.setText(content);
            mTimeTextView.setText(time);
            mNumberTextView.setText(String.valueOf(unread));
            // INVISIBLE rather than GONE keeps the count's space in the row when it is zero.
            mNumberTextView.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    static class ConversationAdapter extends BaseListAdapter<AccountBean, RowHolder> {

        ConversationAdapter(Context context) {
            super(context);
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int position) {
            RowHolder holder = new RowHolder(getContext());
            // The default image is shown while the avatar URL loads.
            holder.mAvatarImageView.setDefaultImageResId(R.drawable.em_default_avatar);
            return holder;
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            AccountBean bean = getItem(position);
            EMMessage message = bean.lastMessage;
            // Text bodies go through SmileUtils.getSmiledText. Any other body type is shown as
            // [图片].
            CharSequence content = message.getBody() instanceof TextMessageBody
                    ? SmileUtils.getSmiledText(getContext(), ((TextMessageBody) message.getBody()).getMessage())
                    : "[图片]";
            String id = bean instanceof GroupBean ? ((GroupBean) bean).getHXGroupId() : ((FriendBean) bean).getHXAccount();
            // The count is read live at bind time rather than stored on the row, so counts cleared
            // by an opened chat show on the next bind.
            int unread = EMChatManager.getInstance().getConversation(id).getUnreadMsgCount();
            holder.mAvatarImageView.setImageUrl(bean.getAvatarImageUrl(), ImageLoaderHelper.getInstance());
            // The time text comes from the chat library's DateUtils, given the last message's
            // millisecond timestamp.
            holder.bind(bean.getName(), content, DateUtils.getTimestampString(new Date(message.getMsgTime())), unread);
        }
    }
}
