/*
 * Base row for chat messages: the constructor finds the views every message layout shares, and
 * onDataBinding fills them for one message. Binding records the message, sends a read ack for an
 * unread received message, then shows the time header and feedback icon; received rows add the
 * task icon, sender avatar and group name, and sent rows add the read mark and the account's
 * avatar. Subclasses supply the layout, the long-click view and the long-press menu, which
 * onLongClick shows in a SelectDialog.
 */
package com.dorrivex.NuanTalk.ViewHolder;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.dorrivex.NuanTalk.Adapter.MessageAdapter;
import com.dorrivex.NuanTalk.Base.BaseViewHolder;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Bean.FriendBean;
import com.dorrivex.NuanTalk.Bean.TaskBean;
import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.Helper.ImageLoaderHelper;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Widget.SelectDialog;

import java.util.Date;
import java.util.LinkedHashMap;

public class MessageViewHolder extends BaseViewHolder implements View.OnLongClickListener {

    /**
     * Shared loader behind the avatar NetworkImageView.
     */
    private final ImageLoaderHelper imageLoaderHelper = ImageLoaderHelper.getInstance();
    public MessageAdapter adapter;
    public EMMessage.Direct direct;
    /**
     * Message of the latest binding; subclasses compare against it in late callbacks to drop stale
     * results.
     */
    public EMMessage message;

    public View mContentLayout;
    public ImageView mTaskImageView;
    public ImageView mFeedbackImageView;
    public ImageView mReadImageView;
    public TextView mTimeTextView;
    public NetworkImageView mAvatarImageView;
    public TextView mNameTextView;
    public ProgressBar mProgressBar;
    public ImageView mStateImageView;

    private View.OnClickListener feedbackClickListener;
    private View.OnClickListener taskClickListener;

    /**
     * Gap of 5 minutes (300000 ms) between neighbouring messages above which a time header is
     * shown.
     */
    public static final int MESSAGE_TIMEOUT = 5 * 60 * 1000;
    /**
     * Age of 1 hour (3600000 ms) after which the feedback icon, and a task icon without a task,
     * are hidden.
     */
    public static final int TASK_TIMEOUT = 60 * 60 * 1000;

    public MessageViewHolder(MessageAdapter adapter, int layoutResId, EMMessage.Direct direct) {
        super(ContextHelper.getContext(), layoutResId);
        this.adapter = adapter;
        this.direct = direct;

        mContentLayout = $(R.id.mContentLayout);

        mTaskImageView = (ImageView) $(R.id.mTaskImageView);
        mFeedbackImageView = (ImageView) $(R.id.mFeedbackImageView);
        mReadImageView = (ImageView) $(R.id.mReadImageView);
        mStateImageView = (ImageView) $(R.id.mStateImageView); // 发送失败
        mAvatarImageView = (NetworkImageView) $(R.id.mAvatarImageView);
        mTimeTextView = (TextView) $(R.id.mTimeTextView);
        mNameTextView = (TextView) $(R.id.mNameTextView);

        mProgressBar = (ProgressBar) $(R.id.mProgressBar);

        // Volley shows this image while loading or when the URL is empty.
        mAvatarImageView.setDefaultImageResId(R.drawable.em_default_avatar);
    }

    protected View getLongClickView() {
        return mContentLayout;
    }

    public void onDataBinding(int position, EMMessage message) {
        // Set first so that subclass bindings and listeners see the current message.
        this.message = message;
        checkMessageRead(message);

        refreshTimeView(position, message);
        refreshFeedbackImageView(position, message);

        if (message.direct == EMMessage.Direct.RECEIVE) {
            refreshTaskImageView(position, message);

            // When the sender is unknown, the avatar and name stay as the recycled view had them.
            FriendBean friendBean = adapter.getFriendBean(message.getFrom());
            if (friendBean != null) {
                refreshAvatarImageView(friendBean.getAvatarImageUrl());
                refreshNameTextView(message, friendBean.getName());
            }

        } else {
            refreshReadImageView(position, message);
            String avatarUrl = AccountBean.getInstance().getAvatarImageUrl();
            refreshAvatarImageView(avatarUrl);
        }

        // Re-attached on each bind to whichever view the subclass returns from getLongClickView.
        getLongClickView().setOnLongClickListener(this);
    }

    private void refreshAvatarImageView(String avatarUrl) {
        mAvatarImageView.setImageUrl(avatarUrl, imageLoaderHelper);
    }

    private void checkMessageRead(EMMessage message) {
        if (message.direct == EMMessage.Direct.RECEIVE && message.isUnread()) {
            try {
                EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
            } catch (EaseMobException e) {
                // A failed ack is only printed, so binding still completes.
                e.printStackTrace();
            }
        }
    }

    private boolean isTimeout(EMMessage message, long timeout) {

        long now = System.currentTimeMillis();
        long msgTime = message.getMsgTime();
        // Strictly greater: a 61-minute-old message exceeds the one-hour limit, and one exactly at
        // the limit does not.
        return now - msgTime > timeout;

    }

    private void refreshTaskImageView(int position, EMMessage message) {
        // Level, visibility and listener are reset on each bind because rows are recycled; the tag
        // carries the message for the click listener.
        mTaskImageView.setTag(message);
        mTaskImageView.setImageLevel(0);
        mTaskImageView.setVisibility(View.VISIBLE);
        mTaskImageView.setOnClickListener(taskClickListener);

        TaskBean taskBean = adapter.getTaskBean(message);
        if (taskBean == null) {
            // With no task the icon stays at level 0 and is hidden only for messages older than an
            // hour; INVISIBLE keeps its space.
            if (isTimeout(message, TASK_TIMEOUT)) mTaskImageView.setVisibility(View.INVISIBLE);
        } else {
            int importance_id = taskBean.importance_id;
            System.out.println("MessageViewHolder.importance_id = " + importance_id);
            // The task's importance picks the drawable level.
            mTaskImageView.setImageLevel(importance_id);
        }
    }

    private void refreshNameTextView(EMMessage message, String name) {
        boolean isGroup = message.getChatType() == EMMessage.ChatType.GroupChat;
        // Sender names show only in group chats.
        mNameTextView.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        if (isGroup) mNameTextView.setText(name);
    }

    private void refreshFeedbackImageView(int position, EMMessage message) {
        mFeedbackImageView.setTag(message);
        mFeedbackImageView.setImageLevel(0);
        mFeedbackImageView.setVisibility(View.VISIBLE);
        mFeedbackImageView.setOnClickListener(feedbackClickListener);

        boolean isTimeout = isTimeout(message, TASK_TIMEOUT);
        boolean isGroup = message.getChatType() == EMMessage.ChatType.GroupChat;
        // Group chats and messages older than an hour never show feedback, whatever the task.
        if (isGroup || isTimeout) {
            mFeedbackImageView.setVisibility(View.INVISIBLE);
            return;
        }

        TaskBean taskBean = adapter.getTaskBean(message);
        if (message.direct == EMMessage.Direct.RECEIVE) {
            if (taskBean != null) {
                // Received rows show feedback only for a task with a non-zero category; type 1
                // then maps to level 0 and other types keep their value, e.g. type 2 gives level
                // 2.
                if (taskBean.category == 0) {
                    mFeedbackImageView.setVisibility(View.INVISIBLE);
                } else {
                    int level = taskBean.type == 1 ? 0 : taskBean.type;
                    mFeedbackImageView.setImageLevel(level);
                }
            } else {
                mFeedbackImageView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (taskBean != null) {
                // Sent rows stay visible; without a task the icon keeps level 0.
                mFeedbackImageView.setImageLevel(taskBean.type);
            }
        }
    }

    private void refreshTimeView(int position, EMMessage message) {
        // Position 0 compares with itself and gets a zero gap, so the position check below is what
        // forces its header.
        EMMessage beforeMessage = adapter.getItem(Math.max(position - 1, 0));

        long interval = Math.abs(message.getMsgTime() - beforeMessage.getMsgTime());
        // For example, a 6-minute gap exceeds 5 minutes and shows the time; abs makes the order of
        // the two messages irrelevant.
        if (position == 0 || interval > MESSAGE_TIMEOUT) {
            mTimeTextView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
            mTimeTextView.setVisibility(View.VISIBLE);
        } else {
            mTimeTextView.setVisibility(View.GONE);
        }
    }

    private void refreshReadImageView(int position, EMMessage message) {
        // Read mark only for one-to-one chats; it is selected once the message is no longer
        // unread.
        boolean isSingleChat = message.getChatType() == EMMessage.ChatType.Chat;
        if (isSingleChat) {
            mReadImageView.setVisibility(View.VISIBLE);
            mReadImageView.setSelected(!message.isUnread());
        } else {
            mReadImageView.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public boolean onLongClick(View v) {
        LinkedHashMap<String, View.OnClickListener> menu = getLongPressOptionMenu(message);

        // Consumes the long press only when a menu is shown; otherwise normal handling continues.
        if (menu != null && !menu.isEmpty()) {
            FragmentManager manager = ((FragmentActivity) adapter.getContext()).getSupportFragmentManager();
            SelectDialog.show(manager, menu);
            return true;
        }
        return false;
    }

    public LinkedHashMap<String, View.OnClickListener> getLongPressOptionMenu(EMMessage message) {
        // No menu by default, so long presses do nothing until a subclass overrides this.
        return null;
    }

    public void deleteMessage(EMMessage message) {
        // Removes the message by id from the adapter's conversation, then redraws the list.
        adapter.conversation.removeMessage(message.getMsgId());
        adapter.notifyDataSetChanged();
    }

    /**
     * Read at bind time, so it must be set before binding to be attached.
     */
    public void setFeedbackClickListener(View.OnClickListener feedbackClickListener) {
        this.feedbackClickListener = feedbackClickListener;
    }

    public void setTaskClickListener(View.OnClickListener taskClickListener) {
        this.taskClickListener = taskClickListener;
    }

}
