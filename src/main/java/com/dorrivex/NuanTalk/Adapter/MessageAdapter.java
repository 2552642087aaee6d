/*
 * Feeds a chat conversation's messages into a list and pairs each message with a task record
 * fetched from the server. It picks one of three holder kinds (text, image or share) from each
 * message's type and direction. The conversation constructor hands the messages to the base
 * adapter and, when there are any, requests tasks for all their ids. Replies are stored in a map
 * keyed by message id and exposed through getTaskBean. Avatar data comes from a map the caller
 * sets. Read and delivery acknowledgements update the message flags and redraw the list.
 */
package com.dorrivex.NuanTalk.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.dorrivex.NuanTalk.Base.BaseListAdapter;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Bean.FriendBean;
import com.dorrivex.NuanTalk.Bean.TaskBean;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ImageLoaderHelper;
import com.dorrivex.NuanTalk.Helper.StringHelper;
import com.dorrivex.NuanTalk.Listener.ArrayCallBack;
import com.dorrivex.NuanTalk.Listener.OnAdapterClickListener;
import com.dorrivex.NuanTalk.ViewHolder.ImageViewHolder;
import com.dorrivex.NuanTalk.ViewHolder.MessageViewHolder;
import com.dorrivex.NuanTalk.ViewHolder.ShareViewHolder;
import com.dorrivex.NuanTalk.ViewHolder.TextViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageAdapter extends BaseListAdapter<EMMessage, MessageViewHolder> {

    /**
     * 文本消息类型--接收
     */
    private static final int MESSAGE_TYPE_RECV_TXT  = 0;
    /**
     * 文本消息类型--发送
     */
    private static final int MESSAGE_TYPE_SENT_TXT  = 1;
    /**
     * 图片消息类型--接收
     */
    private static final int MESSAGE_TYPE_RECV_IMAGE = 2;
    /**
     * 图片消息类型--发送
     */
    private static final int MESSAGE_TYPE_SENT_IMAGE = 3;
    /**
     * 分享消息类型--接收
     */
    private static final int MESSAGE_TYPE_RECV_SHARE = 4;
    /**
     * 分享消息类型--发送
     */
    private static final int MESSAGE_TYPE_SENT_SHARE = 5;

    public ImageLoader imageLoader = ImageLoaderHelper.getInstance();

    /**
     * Maps a messaging account (hxAccount) to its friend data; stays null until setAvatarMap is
     * called.
     */
    private HashMap<String, FriendBean> avatarMap;
    private String receiver_id;
    public EMConversation conversation;
    private boolean isGroup;

    /**
     * Message id to task, filled only by setTaskData; entries are added or replaced but never
     * removed in this adapter.
     */
    private HashMap<String, TaskBean> taskBeanHashMap = new HashMap<>();

    public MessageAdapter(Context context) {
        super(context);
    }

    /**
     * 获取接收方的id
     */
    public String getReceiverId() {
        return receiver_id;
    }

    public void setAvatarMap(HashMap<String, FriendBean> avatarMap) {
        // Redraws at once so rows already on screen pick up the new avatars.
        this.avatarMap = avatarMap;
        notifyDataSetChanged();
    }

    public FriendBean getFriendBean(String hxAccount) {
        // Gives null when no map has been set, when the map is empty, or when the account is not
        // in it.
        return avatarMap != null && !avatarMap.isEmpty() ? avatarMap.get(hxAccount) : null;
    }

    public void setCollectChangeListener(OnAdapterClickListener<Boolean> collectChangeListener) {
        this.collectChangeListener = collectChangeListener;
    }

    public OnAdapterClickListener<Boolean> collectChangeListener;

    public MessageAdapter(Context context, EMConversation conversation, String receiver_id) {
        // The list returned by getAllMessages is what the base adapter shows, so positions here
        // are positions in the conversation.
        super(context, conversation.getAllMessages());
        this.conversation = conversation;
        isGroup = conversation.isGroup();
        this.receiver_id = receiver_id;

        List<EMMessage> allMessages = conversation.getAllMessages();
        // An empty conversation sends no request, so refreshTaskData never gets an empty id array
        // from here.
        if (!allMessages.isEmpty()){
            refreshTaskData(getAllMessageId(allMessages));
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The item is read only for its direction; the view type picks the holder class, and the
        // two directions of one kind share a class.
        EMMessage message = getItem(position);

        int type = getItemViewType(position);
        MessageViewHolder holder = null;
        switch (type) {
            case MESSAGE_TYPE_RECV_TXT:
            case MESSAGE_TYPE_SENT_TXT:
                holder = new TextViewHolder(this, message.direct);
                break;
            case MESSAGE_TYPE_RECV_IMAGE:
            case MESSAGE_TYPE_SENT_IMAGE:
                holder = new ImageViewHolder(this, message.direct);
                break;
            case MESSAGE_TYPE_RECV_SHARE:
            case MESSAGE_TYPE_SENT_SHARE:
                holder = new ShareViewHolder(this, message.direct);
                break;
        }

        // The listeners reach holders only here, at creation, so a listener set later is not
        // passed to holders already made.
        holder.setFeedbackClickListener(feedbackClickListener);
        holder.setTaskClickListener(taskClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        holder.onDataBinding(position, getItem(position));
    }

    @Override
    public int getViewTypeCount() {
        // One view type for each of the six constants 0 to 5.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        EMMessage message = getItem(position);
        int type = -1;
        // A TXT message whose isShare attribute is true counts as a share. For example, a received
        // TXT with isShare true gives 4 and a sent image gives 3. Any other message type gives -1.
        if (message.getType() == EMMessage.Type.TXT) {

            boolean isShare = message.getBooleanAttribute("isShare", false);
            if (isShare) {
                type = message.direct == EMMessage.Direct.RECEIVE ?
                        MESSAGE_TYPE_RECV_SHARE : MESSAGE_TYPE_SENT_SHARE;
            } else {
                type = message.direct == EMMessage.Direct.RECEIVE ?
                        MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
            }
        } else if (message.getType() == EMMessage.Type.IMAGE) {
            type = message.direct == EMMessage.Direct.RECEIVE ?
                    MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;
        }
        return type;
    }

    /**
     * 根据传入的消息id获取task_bean
     */
    public void refreshTaskData(String... messageIds) {
        // For example, ids {"a","b"} become "a,b". Group chats query by ids alone; one-to-one
        // chats also send the signed-in user's id as sender and receiver_id.
        String hx_msg_ids = StringHelper.joins(messageIds, ",");
        if (isGroup) {
            HttpHelper.getGroupNoteTask(hx_msg_ids, getCallBack());
        } else {
            String sender_id = AccountBean.getInstance().user_id;
            HttpHelper.getNoteTask(sender_id, receiver_id, hx_msg_ids, getCallBack());
        }
    }

    public ArrayCallBack<TaskBean> getCallBack() {
        // Each call builds a new callback; on failure the error is ignored and the task map stays
        // as it was.
        return new ArrayCallBack<TaskBean>() {
            @Override
            public void onSuccess(ArrayList<TaskBean> result) {
                setTaskData(result);
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        };
    }

    private void setTaskData(ArrayList<TaskBean> taskDatas) {
        // A null or empty reply leaves the map alone and skips the redraw.
        if (taskDatas == null || taskDatas.isEmpty()) return;
        // Walks backward, so when two entries share an hx_msg_id the earlier one wins: [A(x),
        // B(x)] puts B and then A, keeping A.
        for (int i = taskDatas.size() - 1; i >= 0; i--) {
            TaskBean taskBean = taskDatas.get(i);
            taskBeanHashMap.put(taskBean.hx_msg_id, taskBean);
        }
        notifyDataSetChanged();
    }

    private String[] getAllMessageId(List<EMMessage> allMessages) {
        // Ids come out in the same order as the messages.
        String[] msg_ids = new String[allMessages.size()];
        for (int i = 0; i < msg_ids.length; i++) {
            msg_ids[i] = allMessages.get(i).getMsgId();
        }
        return msg_ids;
    }

    public TaskBean getTaskBean(EMMessage message) {
        // Gives null when no task has been loaded for this message.
        return taskBeanHashMap.get(message.getMsgId());
    }

    private View.OnClickListener feedbackClickListener;

    public void setFeedbackClickListener(View.OnClickListener feedbackClickListener) {
        this.feedbackClickListener = feedbackClickListener;
    }

    private View.OnClickListener taskClickListener;

    public void setTaskClickListener(View.OnClickListener taskClickListener) {
        this.taskClickListener = taskClickListener;
    }

    public void refreshReadAck(EMMessage message) {
        // A null message is ignored; otherwise the message is marked read and the list is redrawn
        // so its row shows the new flag.
        if (message != null) {
            message.setUnread(false);
            notifyDataSetChanged();
        }
    }

    public void refreshDeliveryAck(EMMessage message) {
        // A null message is ignored; otherwise the message is marked delivered and the list is
        // redrawn.
        if (message != null) {
            message.setDelivered(true);
            notifyDataSetChanged();
        }
    }

}
