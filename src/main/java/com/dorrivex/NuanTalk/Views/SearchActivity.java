/*
 * Searches for a keyword in two ways at once: locally through the text bodies of every chat
 * conversation, and remotely through a global search request that returns tasks and notices. Local
 * matches are collected along with their conversation keys. The keys go out in one batch request
 * for user and group details, and a background task fills in each match's title, avatar and id
 * before the match is added. Every result set is appended to the same expandable adapter through
 * refreshSearchList, which switches between the list and the empty label. Tapping a child opens a
 * group notice, task or chat screen according to the group type.
 */
package com.dorrivex.NuanTalk.Views;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.example.warmcommunication.GroupInformListDetails;
import com.example.warmcommunication.chatuidemo.video.util.AsyncTask;
import com.example.warmcommunication.model.GlobalSearchModel;
import com.dorrivex.NuanTalk.Adapter.SearchExpandableAdapter;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Bean.ChatBean;
import com.dorrivex.NuanTalk.Bean.FriendBean;
import com.dorrivex.NuanTalk.Bean.GroupBean;
import com.dorrivex.NuanTalk.Bean.MessageBean;
import com.dorrivex.NuanTalk.Bean.SearchData;
import com.dorrivex.NuanTalk.Bean.TaskData;
import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.TaskDetailActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SearchActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {

    private ExpandableListView mExpandableListView;

    private View mLabelLayout;

    private TextView mLabelTextView;

    private TextView mSearchEditText;

    private ImageView mCleanImageView;

    private SearchExpandableAdapter adapter;

    @Override
    public int getContentView() {
        return R.layout.activity_search;
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        mExpandableListView = $(R.id.mExpandableListView);

        mLabelLayout = $(R.id.mLabelLayout);
        mLabelTextView = $(R.id.mLabelTextView);

        mSearchEditText = $(R.id.mSearchEditText);
        mCleanImageView = $(R.id.mCleanImageView);

        // 初始化SearchEditText
        initSearchEditText();

        // 初始化数据适配器
        adapter = new SearchExpandableAdapter();
        mExpandableListView.setAdapter(adapter);
        mExpandableListView.setOnChildClickListener(this);
    }

    private void initSearchEditText() {
        // 监听输入框变化，动态显示清除按钮
        mSearchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 获取editText数据长度
                boolean hasContent = s.length() > 0;
                // The clear button appears only while the field has text and hides again once it
                // is emptied.
                mCleanImageView.setVisibility(hasContent ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        });

        // 监听输入框结束键盘事件
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a key event with ACTION_DOWN triggers a search. Editor actions delivered
                // with a null event, and the key's up event, return false and leave the default
                // handling in place.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 回车键
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    /**搜索(加载动画)*/
    public void onSearchClick(View v) {
        // Runs the same search as the enter key; the method is bound from the layout.
        search();
    }

    private void search() {
        // 隐藏键盘
        ContextHelper.hideSoftInput(mSearchEditText);

        // 获取输入框内容
        final String keyword = mSearchEditText.getText().toString();

        // 清空列表数据
        adapter.clear();

        if (!TextUtils.isEmpty(keyword)) {
            // 显示加载动画
            showLoadingDialog();

            // 检索聊天信息
            searchChatMessage(keyword);

            // 检索全局搜索
            HttpHelper.searchAll(keyword, new ObjectCallBack<GlobalSearchModel>() {
                @Override
                public void onFailure(String errorInfo) {
                    // 隐藏动画、弹出失败提示
                    hideLoadingDialog();
                    ToastHelper.showShort(errorInfo);
                }

                @Override
                public void onSuccess(GlobalSearchModel result) {
                    // 隐藏动画、更新搜索数据
                    hideLoadingDialog();

                    // Tasks and notices are appended separately, and each call updates visibility.
                    refreshSearchList(result.taskData);
                    refreshSearchList(result.noticeData);
                }
            });
        }
    }

    private void searchChatMessage(String keyword) {
        // 创建EMChatManager实例
        EMChatManager instance = EMChatManager.getInstance();

        // 获取所有的会话记录
        Hashtable<String, EMConversation> allConversations = instance.getAllConversations();

        // 检索数据
        ArrayList<MessageBean> searchDatas = new ArrayList<>();
        JSONArray keys = new JSONArray();
        for (Map.Entry<String, EMConversation> entry : allConversations.entrySet()) {
            String key = entry.getKey();
            List<EMMessage> allMessages = entry.getValue().getAllMessages();
            // Each conversation is walked from its last message to its first.
            for (int i = allMessages.size() - 1; i >= 0; i--) {
                EMMessage message = allMessages.get(i);
                MessageBody body = message.getBody();
                if (body instanceof TextMessageBody) {
                    TextMessageBody textMessageBody = (TextMessageBody) body;
                    String content = textMessageBody.getMessage();
                    // Case-sensitive substring match; keyword is never empty here.
                    if (content.indexOf(keyword) != -1) {
                        // 记录keys
                        keys.put(key);

                        // 生成SearchData数据
                        MessageBean searchData = new MessageBean();
                        searchData.content = content;
                        // The time is stored as display text, formatted from the message's epoch
                        // milliseconds.
                        searchData.time = DateUtils.getTimestampString(new Date(message.getMsgTime()));
                        searchData.hx_account = key;

                        // 加入搜索列表中
                        searchDatas.add(searchData);
                    }
                }
            }
        }
        // Nothing is requested when no text message matched.
        if (!searchDatas.isEmpty()) {
            // 加载头像昵称信息
            loadAccountInfo(searchDatas, keys);
        }
    }

    public void loadAccountInfo(final ArrayList<MessageBean> searchDatas, JSONArray keys) {
        // 获取To的拼接字符
        String keyStrings = keys.toString();
        // Turns the JSON array into a bare comma list: ["a","b"] becomes "a","b" once the brackets
        // are cut, and a,b once the quotes are removed.
        keyStrings = keyStrings.substring(1, keyStrings.length() - 1);
        keyStrings = keyStrings.replaceAll("\"", "");

        // 显示加载动画
        showLoadingDialog();

        // 调用批量获取用户信息网络请求
        HttpHelper.getChatUserOrGroupList(keyStrings, new ObjectCallBack<ChatBean>() {
            @Override
            public void onFailure(String errorInfo) {
                // 隐藏动画、弹出失败提示
                hideLoadingDialog();
                ToastHelper.showShort(errorInfo);
            }

            @Override
            public void onSuccess(ChatBean result) {
                // 隐藏动画、更新数据
                hideLoadingDialog();

                // 刷新聊天数据
                refreshSearchData(searchDatas, result);
            }
        });
    }

    private void refreshSearchData(final ArrayList<MessageBean> searchDatas, final ChatBean result) {

        // 数据适配
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                // Each match is looked up first among friends by chat account, then among groups
                // by chat group id. A friend hit skips the group scan, and a match found in
                // neither list keeps its title, id and avatar unset.
                for (MessageBean searchData : searchDatas) {
                    // 设置标题和图片
                    boolean isFound = false;
                    if (result.friendList != null && !result.friendList.isEmpty()) {
                        for (FriendBean friendBean : result.friendList) {
                            if (TextUtils.equals(friendBean.getHXAccount(), searchData.hx_account)) {
                                searchData.title = friendBean.nick_name;
                                searchData.id = friendBean.friend_id;
                                searchData.head_portrait = friendBean.head_portrait;
                                searchData.is_friend = friendBean.is_friend;
                                // isGroup decides which set of extras gotoChatActivity sends.
                                searchData.isGroup = false;
                                isFound = true;
                                break;
                            }
                        }
                    }

                    if (isFound) continue;

                    if (result.groupList != null && !result.groupList.isEmpty()) {
                        for (GroupBean groupBean : result.groupList) {
                            if (TextUtils.equals(groupBean.getHXGroupId(), searchData.hx_account)) {
                                searchData.id = groupBean.group_id;
                                searchData.title = groupBean.name;
                                searchData.head_portrait = groupBean.head_portrait;
                                searchData.isGroup = true;
                                break;
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The list is updated only after the whole matching loop finishes, in
                // onPostExecute.
                refreshSearchList(searchDatas);
            }
        }.execute();
    }

    private void refreshSearchList(List<? extends SearchData> data) {
        // Data is appended, not replaced; only search clears the adapter.
        adapter.addData(data);
        if (adapter.isEmpty()) {
            // With nothing in the adapter, the list is hidden and the label shows the no-data
            // text. Otherwise the label text is still set even though its layout is hidden.
            mExpandableListView.setVisibility(View.GONE);
            mLabelLayout.setVisibility(View.VISIBLE);
            mLabelTextView.setText(R.string.no_data);
        } else {
            mLabelLayout.setVisibility(View.GONE);
            mExpandableListView.setVisibility(View.VISIBLE);
            mLabelTextView.setText(R.string.search_model);
        }
    }

    public void onClearClick(View v) {
        // Setting null empties the field, which also fires the watcher and hides the clear button.
        mSearchEditText.setText(null);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // Group types are 0 for group notices, 1 for tasks and 2 for chat messages. The casts
        // below depend on the adapter putting TaskData and MessageBean children in those groups,
        // and any other type does nothing. Returning true marks the click as handled.
        int groupType = adapter.getGroupType(groupPosition);
        SearchData child = adapter.getChild(groupPosition, childPosition);
        switch (groupType) {
            case 0:
                // 群通知
                gotoGroupMessageActivity(child);
                break;
            case 1:
                // 帮助
                gotoTaskActivity((TaskData) child);
                break;
            case 2:
                // 消息记录
                gotoChatActivity((MessageBean) child);
                break;
        }
        return true;
    }

    /**跳转到群通知详情页面*/
    private void gotoGroupMessageActivity(SearchData searchData) {
        Intent intent = new Intent(this, GroupInformListDetails.class);
        intent.putExtra("user_id", AccountBean.getInstance().user_id);
        intent.putExtra("id", searchData.id);
        startActivity(intent);
    }

    /**跳转到显示任务的页面*/
    private void gotoTaskActivity(TaskData taskData) {
        Intent intent = new Intent(this, TaskDetailActivity.class);
        intent.putExtra("taskId", taskData.id);
        intent.putExtra("category", taskData.category);
        startActivity(intent);
    }

    /**跳转到聊天页面*/
    private void gotoChatActivity(MessageBean messageBean) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("user_name", messageBean.title);
        intent.putExtra("head", messageBean.getImageUrl());
        if (!messageBean.isGroup) {
            intent.putExtra("id", messageBean.id);
            intent.putExtra("userId", messageBean.hx_account);
            // is_friend is sent in its string form, not as a boolean or number extra.
            intent.putExtra("is_friend", String.valueOf(messageBean.is_friend));
            intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
        } else {
            // For groups, the group id goes under group_id and the conversation key under groupId,
            // with no is_friend extra.
            intent.putExtra("group_id", messageBean.id);
            intent.putExtra("groupId", messageBean.hx_account);
            intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
        }
        startActivity(intent);
    }
}
