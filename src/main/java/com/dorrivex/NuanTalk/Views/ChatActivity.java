/*
 * Runs one chat screen, either with a single peer or with a group, on top of an EMChatManager
 * conversation. The launching intent supplies the ids, and the conversation is bound to a
 * MessageAdapter. Text, image, shared-task and CMD messages are sent through EMChatManager, and
 * each send redraws the list. Events from EMChatHelper reach this screen through the Observer
 * interface and are replayed on the UI thread to the ack, new-message and task handlers. Task
 * actions on a message go through HttpHelper; their callbacks refresh the adapter's task data and
 * may send an "addTask" CMD message so the other side refreshes too.
 */
package com.dorrivex.NuanTalk.Views;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.PathUtil;
import com.example.warmcommunication.ChatParticulars;
import com.example.warmcommunication.GroupInformationActivity;
import com.dorrivex.NuanTalk.Adapter.CollectAdapter;
import com.dorrivex.NuanTalk.Adapter.EmoticonPagerAdapter;
import com.dorrivex.NuanTalk.Adapter.MessageAdapter;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Bean.FriendBean;
import com.dorrivex.NuanTalk.Bean.ReceiverTaskBean;
import com.dorrivex.NuanTalk.Bean.TaskBean;
import com.dorrivex.NuanTalk.Helper.AndroidBugsSolution;
import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.Helper.EMChatHelper;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ArrayCallBack;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.Listener.OnAdapterClickListener;
import com.dorrivex.NuanTalk.Listener.OnPromptDialogListener;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.ViewHolder.ClickHelper;
import com.dorrivex.NuanTalk.Views.Home.TaskList.ChatTask.CreateChatTaskActivity;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.TaskDetailActivity;
import com.dorrivex.NuanTalk.Widget.PromptDialogFragment;
import com.dorrivex.NuanTalk.Widget.ShowImageDialog;
import com.dorrivex.NuanTalk.Widget.TaskImportancePopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the pull-to-refresh listener, and as an Observer that receives EMNotifierEvent objects
 * from EMChatHelper from initData until onDestroy.
 */
public class ChatActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, Observer {

    /**
     * Values read from the "chatType" intent extra; any value other than CHATTYPE_SINGLE is
     * handled as a group chat by the branches below.
     */
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    /**
     * Request code for TaskDetailActivity and CreateChatTaskActivity; their OK result must carry
     * the chat message under the "message" extra.
     */
    private static final int REQUEST_CODE_TASK = 1024;
    public static final int REQUEST_CODE_CAMERA = 3;
    public static final int REQUEST_CODE_LOCAL = 4;
    private MessageAdapter messageAdapter;
    private CollectAdapter collectAdapter;

    /**
     * The app-side ids from the "id" and "group_id" extras go to the adapter and detail screens.
     * The HX fields hold the chat account or group that keys the conversation and receives sends.
     * Only the pair matching chatType is filled.
     */
    private String userId;
    private String groupId;
    private String userHX;
    private String groupHX;
    private int chatType;

    private View mMoreTextView;
    private View mEmoticonsImageView;
    private View mUserDetailImageView;
    private View mGroupDetailImageView;
    private EditText mContentEditText;
    private View mEmoticonsLayout;
    private View mImageLayout;
    /**
     * The file the camera app is told to write to; it is kept here so onActivityResult can send it
     * once capture returns.
     */
    private File cameraFile;
    private GridView mCollectGridView;
    private View mCollectLayout;
    private TextView mTitleTextView;
    private ViewPager mEmoticonPager;
    private TextView mNoCollectTextView;
    private ListView mContentListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public int getContentView() {
        return R.layout.activity_chat;
    }

    /**
     * Views are bound before any init call, because refreshTitle in initData writes to
     * mTitleTextView. The order of the calls that follow matters as well.
     */
    @Override
    protected void initContentView() {
        super.initContentView();
        AndroidBugsSolution.assistActivity(this, null);
        mTitleTextView = (TextView) $(R.id.mTitleTextView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) $(R.id.mSwipeRefreshLayout);
        mContentListView = (ListView) $(R.id.mContentListView);
        mContentEditText = (EditText) $(R.id.mContentEditText);
        mEmoticonsLayout = $(R.id.mEmoticonsLayout);
        mImageLayout = $(R.id.mImageLayout);
        mMoreTextView = $(R.id.mMoreTextView);
        mEmoticonsImageView = $(R.id.mEmoticonsImageView);
        mGroupDetailImageView = $(R.id.mGroupDetailImageView);
        mUserDetailImageView = $(R.id.mUserDetailImageView);
        mCollectLayout = $(R.id.mCollectLayout);
        mEmoticonPager = (ViewPager) $(R.id.mEmoticonPager);
        mCollectGridView = (GridView) $(R.id.mCollectGridView);
        mNoCollectTextView = (TextView) $(R.id.mNoCollectTextView);

        // Must run first: it sets chatType and the HX ids, which getEMConversation, loadAvatar and
        // refreshDetailButton read.
        initData();
        initListView();
        initEditText();
        initSwipeRefreshLayout();
        // Needs messageAdapter, which initListView has just created.
        loadAvatar(chatType);
        initEmoticonLayout();
        initCollectLayout();
        refreshDetailButton(chatType);

        // When opened to share a task, the intent's title, content, category and task_id are sent
        // at once. This happens after the list exists, because the send ends with refreshMessage.
        if (getIntent().getBooleanExtra("isShare", false)) {
            String title = getIntent().getStringExtra("title");
            String content = getIntent().getStringExtra("content");
            String category = getIntent().getStringExtra("category");
            String task_id = getIntent().getStringExtra("task_id");
            sendShareTaskMessage(title, content, category, task_id);
        }
    }

    /**
     * The grid lists collected image paths. A delete click asks for confirmation before deleting
     * the file, and an item click previews and sends that image.
     */
    private void initCollectLayout() {
        collectAdapter = new CollectAdapter(this);
        collectAdapter
                .setDeleteListener(new OnAdapterClickListener<String>() {
                    @Override
                    public void onClick(final String imageUrl) {
                        PromptDialogFragment.show(getSupportFragmentManager(),
                                "确定删除该收藏", new OnPromptDialogListener() {
                                    @Override
                                    public boolean onDialogClick(
                                            boolean confirm) {
                                        if (confirm) {
                                            deleteCollectImage(imageUrl);
                                        }
                                        return true;
                                    }
                                });
                    }
                });
        mCollectGridView.setAdapter(collectAdapter);

        mCollectGridView
                .setOnItemClickListener((parent, view, position, id) -> {
                    // The item is a local file path, the same value deleteCollectImage opens as a
                    // File.
                    String imageUrl = collectAdapter.getItem(position);
                    sendPicture(imageUrl);
                });

    }

    /**
     * Acts only when the file exists; a missing path produces no toast and no change. The adapter
     * entry is dropped only if the delete succeeds, while the empty label and the result toast
     * update in both outcomes.
     */
    private void deleteCollectImage(String imageUrl) {
        File file = new File(imageUrl);
        if (file.exists()) {
            boolean delete = file.delete();
            if (delete) {
                collectAdapter.deleteData(imageUrl);
            }

            mNoCollectTextView.setVisibility(collectAdapter.isEmpty() ? View.VISIBLE : View.GONE);
            ToastHelper.showShort(delete ? "删除成功" : "删除失败");
        }
    }

    private void initEmoticonLayout() {
        // The pager gets the input field itself, so emoticons picked from its pages land directly
        // in the message text.
        EmoticonPagerAdapter adapter = new EmoticonPagerAdapter(mContentEditText);
        mEmoticonPager.setAdapter(adapter);
    }


    /**
     * For a single chat, builds a one-entry map keyed by userHX with the avatar from the "head"
     * extra. For a group, fetches the member list and keys each member by HX account, so a
     * repeated account keeps the last member. The adapter uses the map to look up message senders.
     */
    private void loadAvatar(int chatType) {
        if (chatType == CHATTYPE_SINGLE) {
            HashMap<String, FriendBean> avatarMap = new HashMap<>();
            FriendBean friendBean = new FriendBean();
            friendBean.head_portrait = getIntent().getStringExtra("head");
            avatarMap.put(userHX, friendBean);
            messageAdapter.setAvatarMap(avatarMap);
        } else {
            // A failure only shows the server message; the adapter then keeps whatever avatar map
            // it had before.
            HttpHelper.getGroupUserList(groupId, "5", new ArrayCallBack<FriendBean>() {
                @Override
                public void onFailure(String message) {
                    hideLoadingDialog();
                    ToastHelper.showShort(message);
                }

                @Override
                public void onSuccess(ArrayList<FriendBean> result) {
                    hideLoadingDialog();
                    HashMap<String, FriendBean> avatarMap = new HashMap<>();
                    for (FriendBean friendBean : result) {
                        avatarMap.put(friendBean.getHXAccount(),
                                friendBean);
                    }
                    messageAdapter.setAvatarMap(avatarMap);
                }
            });
        }
    }

    private void initSwipeRefreshLayout() {
        int color = getResources().getColor(R.color.theme);
        mSwipeRefreshLayout.setColorSchemeColors(color);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Wires the keyboard's send action, the visibility of the more button and touch handling on
     * the input field.
     */
    private void initEditText() {
        mContentEditText
                .setOnEditorActionListener((v, actionId, event) -> {
                    // soft keyboard actions arrive without a key event
                    if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                        // A hardware Enter key fires both ACTION_DOWN and ACTION_UP; sending only
                        // on ACTION_UP sends the text once per key press.
                        sendTextMessage();
                    }
                    ContextHelper.hideSoftInput(mContentEditText);
                    // The keyboard is hidden even when no send happened, and returning true
                    // consumes the action.
                    return true;
                });
        mContentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The more button shows only while the input is empty, e.g. typing "a" hides it
                // and clearing the text brings it back.
                boolean isEmpty = TextUtils.isEmpty(s);
                mMoreTextView.setVisibility(isEmpty ? View.VISIBLE
                        : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Touching the input closes the panels; returning false lets the EditText still take focus
        // and place the cursor.
        mContentEditText.setOnTouchListener((v, event) -> {
            hideMoreLayout();
            return false;
        });
    }

    /**
     * Opening the screen marks every message in the conversation as read before the adapter is
     * built on that conversation.
     */
    private void initListView() {
        EMConversation conversation = getEMConversation();
        conversation.markAllMessagesAsRead();
        messageAdapter = new MessageAdapter(this, conversation, userId);
        messageAdapter.setFeedbackClickListener(feedbackClickListener);
        messageAdapter.setTaskClickListener(taskClickListener);
        // When a message image is collected, the collection grid reloads so the panel is current
        // the next time it opens.
        messageAdapter.setCollectChangeListener(new OnAdapterClickListener<Boolean>() {
            @Override
            public void onClick(Boolean collected) {
                if (collected) {
                    collectAdapter.refresh();
                    mNoCollectTextView.setVisibility(collectAdapter.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
        // Returning false keeps normal list scrolling while the panels and keyboard are dismissed.
        mContentListView.setOnTouchListener((v, event) -> {
            hideMoreLayout();
            ContextHelper.hideSoftInput(mContentEditText);
            return false;
        });
        mContentListView.setAdapter(messageAdapter);
        refreshMessage();

    }

    /**
     * Does nothing for empty input. Otherwise it sends to getHXAccount(), marking the message as a
     * group message where needed. A send exception is only printed, and the input is still cleared
     * and the list redrawn.
     */
    private void sendTextMessage() {
        ContextHelper.hideSoftInput(mContentEditText);
        String content = mContentEditText.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            try {
                EMMessage message = EMMessage.createTxtSendMessage(content,
                        getHXAccount());
                if (chatType == CHATTYPE_GROUP) {
                    message.setChatType(EMMessage.ChatType.GroupChat);
                }
                EMChatManager.getInstance().sendMessage(message);
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
            mContentEditText.setText(null);
            refreshMessage();
        }
    }

    private void sendShareTaskMessage(String title, String content, String category, String task_id) {
        try {
            // The title is the message text; an empty or missing title falls back to the content.
            String message = TextUtils.isEmpty(title) ? content : title;
            EMMessage msg = EMMessage.createTxtSendMessage(message, getHXAccount());
            if (chatType == CHATTYPE_GROUP) {
                msg.setChatType(EMMessage.ChatType.GroupChat);
            }
            // These attributes let the receiving side recognise a shared task and find it by id
            // and category.
            msg.setAttribute("category", category);
            msg.setAttribute("task_id", task_id);
            msg.setAttribute("isShare", true);
            EMChatManager.getInstance().sendMessage(msg);
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
        mContentEditText.setText(null);
        refreshMessage();
    }

    /**
     * An empty path is ignored. Otherwise the image is previewed, and the callback closes the
     * image and collection panels, sends the image to the current account, redraws the list and
     * returns true.
     */
    private void sendPicture(final String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            ShowImageDialog.show(getSupportFragmentManager(), filePath, new OnPromptDialogListener() {
                @Override
                public boolean onDialogClick(boolean confirm) {
                    setImageLayoutVisibility(false);

                    mCollectLayout.setVisibility(View.GONE);

                    EMMessage message;
                    try {
                        message = EMMessage.createImageSendMessage(
                                filePath, true, getHXAccount());
                        if (chatType == CHATTYPE_GROUP) {
                            message.setChatType(EMMessage.ChatType.GroupChat);
                        }
                        EMChatManager.getInstance().sendMessage(message);
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }

                    refreshMessage();
                    return true;
                }
            });
        }
    }

    // 根据图库图片uri发送图片
    private void sendPicByUri(Uri selectedImage) {
        // Content URIs are resolved through MediaStore's DATA column. A missing column gives a
        // null path, and both null and the literal string "null" are rejected with a toast.
        Cursor cursor = getContentResolver().query(selectedImage, null, null,
                null, null);
        if (cursor != null) {
            System.out.println("cursor.getColumnNames = "
                    + Arrays.toString(cursor.getColumnNames()));
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
            cursor.close();
            if (TextUtils.isEmpty(picturePath) || picturePath.equals("null")) {
                ToastHelper.showShort(getString(R.string.cant_find_pictures));
                return;
            }
            sendPicture(picturePath);
        } else {
            // With no cursor, the URI's path is treated as a file path, and a missing file is
            // rejected with the same toast.
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                ToastHelper.showShort(getString(R.string.cant_find_pictures));
                return;

            }
            sendPicture(file.getAbsolutePath());
        }

    }

    /**
     * The conversation is keyed by userHX in a single chat and by groupHX in a group chat, so
     * chatType must be set before this is called.
     */
    public EMConversation getEMConversation() {
        EMChatManager instance = EMChatManager.getInstance();
        return chatType == CHATTYPE_SINGLE ?
                instance.getConversation(userHX) :
                instance.getConversation(groupHX);
    }

    /**
     * A missing chatType defaults to single. The observer registered here is removed in onDestroy.
     * The peer's chat account is lowercased before it is used as the conversation key.
     */
    private void initData() {
        Intent intent = getIntent();
        chatType = intent.getIntExtra("chatType", CHATTYPE_SINGLE);
        EMChatHelper.getInstance().addObserver(this);

        if (chatType == CHATTYPE_SINGLE) {
            userId = intent.getStringExtra("id");
            userHX = intent.getStringExtra("userId").toLowerCase();
        } else {
            groupId = intent.getStringExtra("group_id");
            groupHX = intent.getStringExtra("groupId");
        }
        String userName = intent.getStringExtra("user_name");
        refreshTitle(userName);
    }

    private void refreshTitle(String userName) {
        mTitleTextView.setText(userName);
    }

    /**
     * The buttons are switched only when "isFriend" is true or absent, showing the user button in
     * single chats and the group button in group chats. Otherwise the layout's own visibility
     * stays.
     */
    private void refreshDetailButton(int chatType) {
        boolean isFriend = getIntent().getBooleanExtra("isFriend", true);
        if (isFriend) {
            boolean isGroup = chatType == CHATTYPE_GROUP;
            mUserDetailImageView.setVisibility(isGroup ? View.GONE : View.VISIBLE);
            mGroupDetailImageView.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens the peer profile with the app id and chat account, or the group page with both group
     * ids, matching the extras read in initData.
     */
    public void onDetailClick(View view) {
        Intent intent = new Intent();
        if (chatType == CHATTYPE_SINGLE) {
            intent.setClass(this, ChatParticulars.class);
            intent.putExtra("id", userId);
            intent.putExtra("hx_account", userHX);
        } else {
            intent.setClass(this, GroupInformationActivity.class);
            intent.putExtra("group_id", groupId);
            intent.putExtra("groupId", groupHX);
        }
        startActivity(intent);
    }

    public void onPhotographClick(View view) {
        // The file name is the current time in milliseconds plus ".jpg", inside the SDK image
        // directory. That directory is created first so the camera app has somewhere to write.
        cameraFile = new File(PathUtil.getInstance().getImagePath(),
                System.currentTimeMillis() + ".jpg");
        cameraFile.getParentFile().mkdirs();
        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                        MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
                REQUEST_CODE_CAMERA);
    }

    public void onPictureClick(View view) {
        System.out.println("ChatActivity.onPictureClick");
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    /**
     * Closes the emoticon and image panels and reloads the collection before showing it, so
     * deletes and new collections show up.
     */
    public void onCollectClick(View view) {
        setEmoticonsLayoutVisibility(false);
        setImageLayoutVisibility(false);
        collectAdapter.refresh();
        mNoCollectTextView.setVisibility(collectAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        mCollectLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The button's selected state mirrors the panel's visibility, and the click handlers use it to
     * toggle.
     */
    private void setEmoticonsLayoutVisibility(boolean isSelected) {
        mEmoticonsImageView.setSelected(isSelected);
        mEmoticonsLayout.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }

    public void onEmotionsClick(View view) {

        ContextHelper.hideSoftInput(mContentEditText);

        // Toggles from the clicked view's selected state, so a second click on the emoticon button
        // closes the panel. The image and collection panels are always closed.
        setEmoticonsLayoutVisibility(!view.isSelected());
        setImageLayoutVisibility(false);

        mCollectLayout.setVisibility(View.GONE);

    }

    private void setImageLayoutVisibility(boolean isSelected) {
        mMoreTextView.setSelected(isSelected);
        mImageLayout.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }

    public void onMoreClick(View view) {
        ContextHelper.hideSoftInput(mContentEditText);
        // Same toggle pattern as the emoticon button, using the more button's selected state.
        setImageLayoutVisibility(!view.isSelected());
        setEmoticonsLayoutVisibility(false);
        mCollectLayout.setVisibility(View.GONE);
    }

    public void onSendClick(View view) {
        sendTextMessage();
    }

    /**
     * Closes all three panels; called when the input or the message list is touched.
     */
    private void hideMoreLayout() {
        setImageLayoutVisibility(false);
        setEmoticonsLayoutVisibility(false);
        mCollectLayout.setVisibility(View.GONE);
    }

    /**
     * The data is cast to EMNotifierEvent, and the UI work is posted to the main thread because
     * the notifier may call from another thread. Event types not listed are ignored.
     */
    @Override
    public synchronized void update(Observable observable, Object data) {
        final EMNotifierEvent event = (EMNotifierEvent) data;
        System.out.println("ChatActivity.update ==> event = "
                + event.getEvent());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event.getEvent()) {
                    case EventNewMessage:
                        refreshNewMessage(event);
                        break;
                    case EventDeliveryAck:
                        refreshDeliveryAck(event);
                        break;
                    case EventReadAck:
                        refreshReadAck(event);
                        break;
                    case EventNewCMDMessage:
                        refreshNewCMDMessage(event);
                        break;
                }
            }
        });

    }

    /**
     * Only acks for messages sent to the open conversation's account update the adapter; acks for
     * other chats are dropped.
     */
    private void refreshReadAck(EMNotifierEvent event) {
        EMMessage message = (EMMessage) event.getData();
        String hxAccount = getHXAccount();
        if (TextUtils.equals(message.getTo(), hxAccount)) {
            messageAdapter.refreshReadAck(message);
        }
    }

    private void refreshDeliveryAck(EMNotifierEvent event) {
        EMMessage message = (EMMessage) event.getData();
        String hxAccount = getHXAccount();
        if (TextUtils.equals(message.getTo(), hxAccount)) {
            messageAdapter.refreshDeliveryAck(message);
        }
    }

    /**
     * Both "addTask" and "updTask" refresh the task linked to the message named by the "messageId"
     * attribute; other actions are ignored. The "addTask" CMD sent by sendRefreshNotice ends up
     * here on the peer's device.
     */
    private void refreshNewCMDMessage(EMNotifierEvent event) {
        EMMessage message = (EMMessage) event.getData();
        CmdMessageBody body = (CmdMessageBody) message.getBody();
        String action = body.action;
        switch (action) {
            case "addTask":
            case "updTask":
                try {
                    String messageId = message.getStringAttribute("messageId");
                    messageAdapter.refreshTaskData(messageId);
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void refreshNewMessage(EMNotifierEvent event) {
        try {
            EMMessage message = (EMMessage) event.getData();
            // Only messages of the open conversation (the sender's account, or the group a group
            // message is sent to) are acked as read and redrawn.
            boolean isGroup = message.getChatType() == EMMessage.ChatType.GroupChat;
            if (TextUtils.equals(isGroup ? message.getTo() : message.getFrom(), getHXAccount())) {
                // The read ack goes back to the sender, naming this message's id.
                EMChatManager.getInstance().ackMessageRead(message.getFrom(),
                        message.getMsgId());
                refreshMessage();
            }
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
    }

    /**
     * The recipient for every send and the match key for incoming events: the peer account in a
     * single chat, the group account otherwise.
     */
    private String getHXAccount() {
        return chatType == CHATTYPE_SINGLE ? userHX : groupHX;
    }

    private void refreshMessage() {
        // Selecting the position equal to the item count moves the list to its end, so the newest
        // message is shown after every send or receive.
        messageAdapter.notifyDataSetChanged();
        mContentListView.setSelection(messageAdapter.getCount());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so EMChatHelper stops posting events to a destroyed screen.
        EMChatHelper.getInstance().deleteObserver(this);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only redraws the current messages and stops the spinner; no older
        // history is loaded here.
        messageAdapter.notifyDataSetChanged();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA: // 发送照片
                    // The stored cameraFile is sent only if the camera app actually wrote it.
                    if (cameraFile != null && cameraFile.exists()) {
                        sendPicture(cameraFile.getAbsolutePath());
                    }
                    break;
                case REQUEST_CODE_LOCAL:// 发送本地图片
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            sendPicByUri(selectedImage);
                        }
                    }
                    break;
                case REQUEST_CODE_TASK:
                    // The task screens return the chat message; its task data is reloaded here,
                    // and the peer is told to reload it as well.
                    EMMessage message = data.getParcelableExtra("message");
                    messageAdapter.refreshTaskData(message.getMsgId());
                    sendRefreshNotice(message);
                    break;
            }
        }
    }

    /**
     * Ignores double clicks; the view's tag holds the message. With no task yet, a task request is
     * sent. A received message with a task gets the task-type update. A message of our own that
     * already has a task only gets a toast.
     */
    public View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickHelper.checkDoubleClick(v)) {
                EMMessage message = (EMMessage) v.getTag();
                TaskBean taskBean = messageAdapter.getTaskBean(message);
                if (taskBean == null) {
                    sendApply(message);
                } else if (message.direct == EMMessage.Direct.RECEIVE) {
                    sendConsentApply(message);
                } else {
                    ToastHelper.showShort(getString(R.string.toast_non_repeatable_application));
                }
            }

        }
    };

    public View.OnClickListener taskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the message; its task may be null, and the popup handles both cases.
            EMMessage message = (EMMessage) v.getTag();
            TaskBean taskBean = messageAdapter.getTaskBean(message);
            showTaskImportancePopupWindow(v, message, taskBean);
        }
    };

    /**
     * The popup returns an importance string. "5" opens the task screen, and any other value
     * becomes the importance of the existing task or of a newly created one.
     */
    private void showTaskImportancePopupWindow(View v, final EMMessage message, final TaskBean taskBean) {
        TaskImportancePopupWindow.show(v, new OnAdapterClickListener<String>() {
            @Override
            public void onClick(String importance) {
                // 到任务页面
                if ("5".equals(importance)) {
                    gotoTaskInfoActivity(message, taskBean);
                } else {
                    // 改变任务重要程度
                    if (taskBean != null) {
                        changeTaskImportance(message, taskBean, importance);
                    } else { // 直接建任务
                        createTask(message, importance);
                    }
                }
            }
        });
    }

    /**
     * An image body contributes its remote URL with is_image "1", and any other body is read as
     * text with "0". The callback is built with notice false, so success shows a toast instead of
     * notifying the peer.
     */
    private void createTask(EMMessage message, String importance) {
        String hx_msg_id = message.getMsgId();
        MessageBody body = message.getBody();
        String content;
        String is_image;
        if (body instanceof ImageMessageBody) {
            content = ((ImageMessageBody) body).getRemoteUrl();
            is_image = "1";
        } else {
            content = ((TextMessageBody) body).getMessage();
            is_image = "0";
        }
        showLoadingDialog();
        HttpHelper.addSimpleTask(importance, content, hx_msg_id, is_image, getAddTaskBeanCallBack(message, false));
    }

    /**
     * Inside this callback, onFailure's message parameter is the error text and hides the outer
     * EMMessage. onSuccess uses the outer message to refresh its task. With notice true the peer
     * is sent an "addTask" CMD; otherwise a success toast is shown.
     */
    public ObjectCallBack<ReceiverTaskBean> getAddTaskBeanCallBack(final EMMessage message, final boolean notice) {
        return new ObjectCallBack<ReceiverTaskBean>() {
            @Override
            public void onFailure(String message) {
                hideLoadingDialog();
                ToastHelper.showShort(message);
            }

            @Override
            public void onSuccess(ReceiverTaskBean result) {
                hideLoadingDialog();
                messageAdapter.refreshTaskData(message.getMsgId());
                if (notice) {
                    sendRefreshNotice(message);
                } else {
                    ToastHelper.showShort(getString(R.string.toast_add_task_success));
                }
            }
        };
    }

    /**
     * Sends an "addTask" CMD message carrying this message's id, which refreshNewCMDMessage on the
     * receiving side uses to reload the task.
     */
    private void sendRefreshNotice(EMMessage message) {
        HashMap<String, String> attribute = new HashMap<>();
        attribute.put("messageId", message.getMsgId());
        sendCMDMessage("addTask", attribute);
    }

    /**
     * With an existing task, TaskDetailActivity gets the task id, the category as a string and the
     * sender's FriendBean. Without a task, CreateChatTaskActivity opens. Both return under
     * REQUEST_CODE_TASK with the message attached.
     */
    private void gotoTaskInfoActivity(EMMessage message, TaskBean taskBean) {
        Intent intent = new Intent();
        intent.putExtra("message", message);
        if (taskBean != null) {
            intent.putExtra("taskId", taskBean.id);
            intent.putExtra("category", String.valueOf(taskBean.category));
            FriendBean friendBean = messageAdapter.getFriendBean(message.getFrom());
            intent.putExtra("friendBean", friendBean);
            intent.setClass(this, TaskDetailActivity.class);
        } else {
            intent.setClass(this, CreateChatTaskActivity.class);
        }
        startActivityForResult(intent, REQUEST_CODE_TASK);
    }

    /**
     * Only the local adapter is refreshed on success; no CMD notice is sent, and no loading dialog
     * is shown.
     */
    private void changeTaskImportance(final EMMessage message, TaskBean taskBean, String importance) {
        HttpHelper.updateImportance(taskBean.id, importance, new ObjectCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                messageAdapter.refreshTaskData(message.getMsgId());
            }

            @Override
            public void onFailure(String message) {
                ToastHelper.showShort(message);
            }
        });
    }

    /**
     * The logged-in user is the sender, and the receiver comes from the adapter. The body is read
     * the same way as in createTask, but with notice true, so success informs the peer.
     */
    private void sendApply(EMMessage message) {
        String sender_id = AccountBean.getInstance().user_id;
        String receiver_id = messageAdapter.getReceiverId();
        String hx_msg_id = message.getMsgId();
        MessageBody body = message.getBody();
        String content;
        String is_image;
        if (body instanceof ImageMessageBody) {
            content = ((ImageMessageBody) body).getRemoteUrl();
            is_image = "1";
        } else {
            content = ((TextMessageBody) body).getMessage();
            is_image = "0";
        }
        showLoadingDialog();
        HttpHelper.addTask(sender_id, receiver_id, hx_msg_id, content, is_image, getAddTaskBeanCallBack(message, true));
    }

    /**
     * Nothing happens if the message has no task.
     */
    private void sendConsentApply(final EMMessage message) {
        TaskBean taskBean = messageAdapter.getTaskBean(message);
        if (taskBean != null) {
            showLoadingDialog();

            // Type 1 becomes 2, type 2 becomes 3 and any other type becomes 2. For example, type 2
            // sends "3" and the success toast shows termination_agreement; type 1 sends "2" and
            // shows performance_agreement.
            int newType = 2;
            if (taskBean.type != 1) {
                if (taskBean.type == 2) {
                    newType = 3;
                }
            }
            final int type = newType;
            HttpHelper.updateTaskType(taskBean.id, String.valueOf(type), new ObjectCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    hideLoadingDialog();
                    messageAdapter.refreshTaskData(message.getMsgId());
                    int result_id = type == 3 ? R.string.termination_agreement : R.string.performance_agreement;
                    ToastHelper.showShort(getString(result_id));
                    sendRefreshNotice(message);
                }

                @Override
                public void onFailure(String message) {
                    hideLoadingDialog();
                    ToastHelper.showShort(message);
                }
            });
        }
    }

    /**
     * Builds a CMD message addressed to getHXAccount(), marked as a group message in group chats.
     * Each attribute pair is copied onto it, and a null or empty map adds none. The body is
     * attached last. A send exception is only printed.
     */
    public void sendCMDMessage(String action, HashMap<String, String> attribute) {
        try {
            EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
            if (chatType == CHATTYPE_GROUP) {
                cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
            }

            CmdMessageBody cmdBody = new CmdMessageBody(action);
            cmdMsg.setReceipt(getHXAccount());
            if (attribute != null && !attribute.isEmpty()) {
                for (Map.Entry<String, String> entry : attribute.entrySet()) {
                    cmdMsg.setAttribute(entry.getKey(), entry.getValue());
                }
            }
            System.out.println("cmdBody = " + cmdBody);

            cmdMsg.addBody(cmdBody);
            EMChatManager.getInstance().sendMessage(cmdMsg);

        } catch (EaseMobException e) {
            e.printStackTrace();
        }

    }


}
