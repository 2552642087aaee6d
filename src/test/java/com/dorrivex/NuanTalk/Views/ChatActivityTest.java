/*
 * Drives ChatActivity under Robolectric, with native graphics on a 360x640dp xhdpi screen. The
 * accounts are registered through AppTest helpers and logged into the Easemob chat client. Each
 * test usually registers a peer and logs in its own account, then sends messages through the
 * client of a chosen account. It builds the chat screen from the intent extras a contact row or
 * group row would send. It then checks the message ListView rows, the dialogs held by the support
 * fragment manager, toasts, started intents and files on disk. The helpers find views by their
 * shown text, pick dialogs by tag and build touch events. They also write one-colour PNGs, whose
 * pixel colour later proves which picture a view draws.
 */
package com.dorrivex.NuanTalk.Views;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrivex.NuanTalk.Adapter.MessageAdapter;
import com.dorrivex.NuanTalk.AppTest;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.Helper.EMChatHelper;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Widget.SelectDialog;
import com.dorrivex.NuanTalk.Widget.ShowImageDialog;
import com.dorrivex.NuanTalk.media.MediaScanner;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.example.warmcommunication.ChatParticulars;
import com.example.warmcommunication.GroupInformationActivity;
import com.example.warmcommunication.http.ApiRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatActivityTest extends AppTest {

    /** The colour of the head picture the server gives a new account. */
    private static final int SERVED_HEAD = 0xFF4CAF50;

    @Test
    public void opensOneToOneAndGroupChats() throws Exception {
        AccountBean bob = register(newPhone(), "小红");
        AccountBean me = loginToChat("小明");
        // The peer's own client sends this message before the chat screen exists. Row 0 must
        // therefore come from the conversation the client already holds, not from a live event.
        EMChatManager.forAccount(bob.hx_account).sendMessage(EMMessage.createTxtSendMessage("你好", me.hx_account));
        settle();
        ChatActivity single = open(single(bob));
        assertEquals("小红", text(single, R.id.mTitleTextView));
        assertEquals("你好", text(row(single, 0), R.id.mContentTextView));
        // The avatar loads after the screen opens. `shows` compares one pixel against SERVED_HEAD,
        // so a placeholder of any other colour fails the check.
        waitFor(() -> shows(row(single, 0), R.id.mAvatarImageView, SERVED_HEAD));
        assertEquals(View.VISIBLE, single.findViewById(R.id.mUserDetailImageView).getVisibility());

        // `createGroup` returns the server's group id, the chat service's group id and the name,
        // in that order. Index 1 is the id that group messages are addressed to.
        String[] group = createGroup("周末", bob);
        ChatActivity groupChat = open(group(group));
        assertEquals("周末", text(groupChat, R.id.mTitleTextView));
        EMMessage hello = EMMessage.createTxtSendMessage("大家好", group[1]);
        // The message is addressed to the chat service's group id. This setting marks it as a
        // group message rather than a one-to-one one.
        hello.setChatType(EMMessage.ChatType.GroupChat);
        EMChatManager.forAccount(bob.hx_account).sendMessage(hello);
        // This message arrives while the screen is open, so the row is checked only after waiting
        // for it. A group row carries the sender's nickname in mNameTextView.
        waitFor(() -> "小红".equals(text(row(groupChat, 0), R.id.mNameTextView)));
        waitFor(() -> shows(row(groupChat, 0), R.id.mAvatarImageView, SERVED_HEAD));
        assertEquals(View.VISIBLE, groupChat.findViewById(R.id.mGroupDetailImageView).getVisibility());
    }

    @Test
    public void sentTextArrivesLiveAndTurnsRead() throws Exception {
        AccountBean bob = register(newPhone(), "小红");
        AccountBean me = loginToChat("小明");
        ChatActivity chat = open(single(bob));
        // This first click happens with an empty input box. The peer's conversation is later
        // asserted to hold exactly one message, so an empty send must send nothing.
        click(chat, "发送");
        ((EditText) chat.findViewById(R.id.mContentEditText)).setText("晚上见");
        click(chat, "发送");
        settle();
        // On the peer's side the conversation is keyed by this account's chat id.
        EMConversation bobs = EMChatManager.forAccount(bob.hx_account).getConversation(me.hx_account);
        assertEquals(1, bobs.getAllMessages().size());
        EMMessage received = bobs.getLastMessage();
        assertEquals("晚上见", ((TextMessageBody) received.getBody()).getMessage());
        // The read mark of our sent row stays unselected until the peer acknowledges the message.
        assertFalse(row(chat, 0).findViewById(R.id.mReadImageView).isSelected());

        // The peer acknowledges the read and then replies. After that the first row's mark must be
        // selected and the reply must appear as row 1. The reply must also count as read, because
        // the screen that received it is open.
        EMChatManager.forAccount(bob.hx_account).ackMessageRead(me.hx_account, received.getMsgId());
        EMMessage reply = EMMessage.createTxtSendMessage("好的", me.hx_account);
        EMChatManager.forAccount(bob.hx_account).sendMessage(reply);
        settle();
        assertTrue(row(chat, 0).findViewById(R.id.mReadImageView).isSelected());
        assertEquals("好的", text(row(chat, 1), R.id.mContentTextView));
        assertFalse(reply.isUnread());
    }

    @Test
    public void emoticonsGoIntoTextAndRows() throws Exception {
        AccountBean bob = register(newPhone(), "小红");
        loginToChat("小明");
        ChatActivity chat = open(single(bob));
        chat.findViewById(R.id.mEmoticonsImageView).performClick();
        settle();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.mEmoticonsLayout).getVisibility());
        // The first child of the pager is the first page of emoticons. Clicking its item 0 puts
        // the code text into the input box, not an image.
        AbsListView page = (AbsListView) ((ViewGroup) chat.findViewById(R.id.mEmoticonPager)).getChildAt(0);
        page.performItemClick(page.getChildAt(0), 0, 0);
        EditText input = (EditText) chat.findViewById(R.id.mContentEditText);
        assertEquals("[微笑]", input.getText().toString());
        click(chat, "发送");
        settle();
        CharSequence shown = ((TextView) row(chat, 0).findViewById(R.id.mContentTextView)).getText();
        // Once sent, the same code text must appear in the row as exactly one ImageSpan.
        assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
    }

    @Test
    public void picturesFromCameraAndGalleryAreSentAndShown() throws Exception {
        AccountBean bob = register(newPhone(), "小红");
        AccountBean me = loginToChat("小明");
        ChatActivity chat = open(single(bob));
        MediaScanner.install();
        chat.findViewById(R.id.mMoreTextView).performClick();
        click(chat, "拍照");
        // The camera is started for a result, with an EXTRA_OUTPUT uri. The test writes the
        // picture to that path as a camera would, then returns RESULT_OK with an empty intent. The
        // screen therefore has to read the file from its own output uri.
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
        settle();
        // The picture first goes to a preview dialog tagged ShowImageDialog; its confirm button
        // sends it.
        dialog(chat, "ShowImageDialog").getView().findViewById(R.id.mConfirmImageView).performClick();
        settle();

        chat.findViewById(R.id.mMoreTextView).performClick();
        click(chat, "图片");
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        // Unlike the camera, the gallery answers with the picture's file uri in the result's data.
        File file = picture(new File(chat.getCacheDir(), "gallery.png"));
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle();
        dialog(chat, "ShowImageDialog").getView().findViewById(R.id.mConfirmImageView).performClick();
        settle();

        // a picker may answer with a document whose rows name no file path: the picture is not found
        Robolectric.setupContentProvider(Documents.class, "documents");
        chat.findViewById(R.id.mMoreTextView).performClick();
        click(chat, "图片");
        gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The content uri resolves to Documents, whose row has no path column. The toast is
        // checked without settling, so the screen must show it while handling the result.
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://documents/1")));
        assertEquals(chat.getString(R.string.cant_find_pictures), ShadowToast.getTextOfLatestToast());

        // the other account opens the chat: both pictures come from the chat service
        AccountBean.saveAccount(bob);
        // Logs the peer into the chat client, so the next screen shows the conversation from its
        // side, where both pictures arrive from the service.
        chatLogin(bob);
        // `start` does not settle, so the tap below lands before the pictures have loaded.
        ChatActivity bobs = start(single(me));
        // tapped before it has come, the picture shows fitted to the screen once it is there
        row(bobs, 1).findViewById(R.id.mContentImageView).performClick();
        // `picture` always writes 60x40 bitmaps, and `width` returns 0 until a bitmap drawable is
        // set. A width of 60 on both rows therefore means both pictures have arrived.
        waitFor(() -> width(row(bobs, 0)) == 60 && width(row(bobs, 1)) == 60);
        ImageView full = (ImageView) dialog(bobs, "ShowImageDialog").getView().findViewById(R.id.mImageView);
        // A 60x40 picture fitted to the full view width is centred horizontally. Its mapped rect
        // is therefore as wide as the view, with its centre at half the width, to within 1 px.
        RectF fitted = shown(full);
        assertEquals(full.getWidth() / 2f, fitted.centerX(), 1);
        assertEquals(full.getWidth(), fitted.width(), 1);
        // A one-finger drag from (100,100) to (150,130) moves the picture by dx 50. The left edge
        // must therefore shift by exactly 50.
        touch(full, MotionEvent.ACTION_DOWN, 100, 100);
        touch(full, MotionEvent.ACTION_MOVE, 150, 130);
        assertEquals(fitted.left + 50, shown(full).left, 1);
        // Pointer index 1 goes down, which makes the fingers 100 px apart, at x 150 and x 250.
        // Moving the second finger to 350 makes the gap 200 px, a ratio of 2, so the shown width
        // must double.
        touch(full, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 150, 130, 250, 130);
        touch(full, MotionEvent.ACTION_MOVE, 150, 130, 350, 130);
        assertEquals(fitted.width() * 2, shown(full).width(), 1);
    }

    /** A documents provider, as pickers answer with: its rows name a picture and give no file path. */
    public static class Documents extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{"picture.png", 1024});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider reports an image type, so the uri reads as a picture even though no
            // file can be found for it.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void aRowReusedWhileItsPictureIsReadShowsItsNewMessage() throws Exception {
        AccountBean bob = register(newPhone(), "小红");
        loginToChat("小明");
        File first = picture(new File(ContextHelper.getContext().getCacheDir(), "first.png"), Color.RED);
        File second = picture(new File(ContextHelper.getContext().getCacheDir(), "second.png"), Color.BLUE);
        // The logged-in account's own client sends both pictures, so each row shows a sent
        // message. Red goes first and blue second.
        EMChatManager.getInstance().sendMessage(EMMessage.createImageSendMessage(first.getPath(), true, bob.hx_account));
        EMChatManager.getInstance().sendMessage(EMMessage.createImageSendMessage(second.getPath(), true, bob.hx_account));
        // the second picture is gone from the phone: its row shows the copy the chat service keeps
        second.delete();
        ChatActivity chat = open(single(bob));
        // The blue file has been deleted. Row 1 must still draw blue, from the copy the chat
        // service keeps.
        waitFor(() -> shows(row(chat, 1), R.id.mContentImageView, Color.BLUE));

        // scrolling, the list hands the first row's view to the second message before its picture is read
        ListView list = (ListView) chat.findViewById(R.id.mContentListView);
        MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        // Binding position 0 without a recycled view starts reading the red picture. Handing that
        // same view to position 1 before settling means the late red result must not replace the
        // blue picture.
        View reused = adapter.getView(0, null, list);
        adapter.getView(1, reused, list);
        settle();
        assertTrue(shows(reused, R.id.mContentImageView, Color.BLUE));
    }

    @Test
    public void longPressMenuClosesAndPictureStaysShownWhenTheScreenTurns() throws Exception {
        AccountBean bob = register(newPhone(), "小红");
        AccountBean me = loginToChat("小明");
        EMChatManager.forAccount(bob.hx_account).sendMessage(
                EMMessage.createImageSendMessage(picture(new File(ContextHelper.getContext().getCacheDir(), "b.png")).getPath(), true, me.hx_account));
        settle();
        // A controller is kept so that `recreate` can stand in for turning the screen while the
        // same intent is used.
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class,
                single(bob).setClass(RuntimeEnvironment.getApplication(), ChatActivity.class)).setup();
        settle();
        row(screen.get(), 0).findViewById(R.id.mContentImageView).performLongClick();
        settle();
        // The long press has opened the SelectDialog. After recreation, no fragment of that type
        // may be restored.
        screen.recreate();
        settle();
        assertFalse(dialogShown(screen.get(), SelectDialog.class));

        // turned again, the picture shown in between comes back; once closed, it stays closed
        row(screen.get(), 0).findViewById(R.id.mContentImageView).performClick();
        settle();
        // No settle runs between recreation and the lookup, so the ShowImageDialog must come back
        // with the recreated fragments.
        screen.recreate();
        View shown = dialog(screen.get(), "ShowImageDialog").getView();
        waitFor(() -> shows(shown, R.id.mImageView, Color.BLUE));
        shown.findViewById(R.id.mBackImageView).performClick();
        settle();
        // The back button closed the dialog, and a further recreation must not bring it back.
        screen.recreate();
        settle();
        assertFalse(dialogShown(screen.get(), ShowImageDialog.class));
        // The title must still come from the intent extras after three recreations.
        assertEquals("小红", text(screen.get(), R.id.mTitleTextView));
    }

    /**
     * Checks the type against every fragment the support manager holds, whatever its tag.
     */
    private static boolean dialogShown(FragmentActivity screen, Class<? extends DialogFragment> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return true;
        }
        return false;
    }

    /** The width of the picture a row shows. */
    private static int width(View row) {
        // Returns 0 while the drawable is missing or is not a bitmap, so a wait on 60 keeps going
        // until the picture is set.
        Drawable image = ((ImageView) row.findViewById(R.id.mContentImageView)).getDrawable();
        Bitmap bitmap = image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap() : null;
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    /** Where the image view draws its picture. */
    private static RectF shown(ImageView view) {
        // The drawable bounds are mapped through the image matrix to give the drawn rect in view
        // coordinates. Both scale and translation show in this rect.
        RectF rect = new RectF(view.getDrawable().getBounds());
        view.getImageMatrix().mapRect(rect);
        return rect;
    }

    /** A touch with one finger or two, at x, y pairs. */
    private static void touch(View view, int action, float... xy) {
        // The values are read as x,y pairs, with pointer ids 0 to count-1. An odd trailing value
        // is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are 0, and x and y precision are 1. Meta state, button state,
        // device id, edge flags, source and flags are all 0. The event is dispatched straight to
        // the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void collectedImagesAreListedSentAndDeleted() throws Exception {
        AccountBean bob = register(newPhone(), "小红");
        AccountBean me = loginToChat("小明");
        EMChatManager.forAccount(bob.hx_account).sendMessage(
                EMMessage.createImageSendMessage(picture(new File(ContextHelper.getContext().getCacheDir(), "b.png")).getPath(), true, me.hx_account));
        settle();
        ChatActivity chat = open(single(bob));
        row(chat, 0).findViewById(R.id.mContentImageView).performLongClick();
        settle();
        // Picks the collect item of the long-press menu. It must produce exactly one toast and one
        // file in the collect folder.
        clickItem(chat, "收藏");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(chat.getString(R.string.toast_collect_image_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        File[] collected = new File(ContextHelper.getCollectDirPath()).listFiles();
        assertEquals(1, collected.length);

        chat.findViewById(R.id.mMoreTextView).performClick();
        // Opens the collection panel from the more menu. Its grid must list the one collected
        // picture.
        click(chat, "收藏");
        settle();
        AbsListView grid = (AbsListView) chat.findViewById(R.id.mCollectGridView);
        assertEquals(1, grid.getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        settle();
        dialog(chat, "ShowImageDialog").getView().findViewById(R.id.mConfirmImageView).performClick();
        settle();
        // The peer's conversation holds its own first message plus the collected picture sent back
        // through the preview's confirm, two in all.
        assertEquals(2, EMChatManager.forAccount(bob.hx_account).getConversation(me.hx_account).getAllMessages().size());

        chat.findViewById(R.id.mMoreTextView).performClick();
        click(chat, "收藏");
        settle();
        grid.getChildAt(0).findViewById(R.id.mDeleteTextView).performClick();
        settle();
        // The delete confirmation has no tag passed here, so the last dialog found is taken and
        // its OK button pressed.
        dialog(chat, null).getView().findViewById(R.id.mOKTextView).performClick();
        settle();
        assertFalse(collected[0].exists());
        // Deleting the collected picture must remove its file and empty the grid, even though the
        // grid view was looked up before the panel was reopened.
        assertEquals(0, grid.getCount());
    }

    @Test
    public void textIsCopiedAndMessagesDeleted() throws Exception {
        AccountBean bob = register(newPhone(), "小红");
        AccountBean me = loginToChat("小明");
        EMChatManager.forAccount(bob.hx_account).sendMessage(EMMessage.createTxtSendMessage("[微笑]明天见", me.hx_account));
        settle();
        ChatActivity chat = open(single(bob));
        row(chat, 0).findViewById(R.id.mContentTextView).performLongClick();
        settle();
        clickItem(chat, "复制");
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold the raw text with the emoticon code, not the rendered image.
        assertEquals("[微笑]明天见", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(chat, 0).findViewById(R.id.mContentTextView).performLongClick();
        settle();
        clickItem(chat, "删除");
        settle();
        // Deletion must empty this account's stored conversation with the peer and leave the list
        // with no rows.
        assertTrue(EMChatManager.getInstance().getConversation(bob.hx_account).getAllMessages().isEmpty());
        assertEquals(0, ((ListView) chat.findViewById(R.id.mContentListView)).getChildCount());
    }

    @Test
    public void detailButtonsOpenParticularsAndGroupInformation() throws Exception {
        AccountBean bob = register(newPhone(), "小红");
        loginToChat("小明");
        ChatActivity chat = open(single(bob));
        chat.findViewById(R.id.mUserDetailImageView).performClick();
        Intent particulars = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatParticulars.class.getName(), particulars.getComponent().getClassName());
        // The particulars screen gets the peer's server id from the "id" extra set in `single`. It
        // is then built to check that it starts from that intent.
        assertEquals(bob.id, particulars.getStringExtra("id"));
        Robolectric.buildActivity(ChatParticulars.class, particulars).setup();

        String[] group = createGroup("周末", bob);
        chat = open(group(group));
        chat.findViewById(R.id.mGroupDetailImageView).performClick();
        Intent information = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupInformationActivity.class.getName(), information.getComponent().getClassName());
        // Group information gets the chat service's group id, index 1 of the array `createGroup`
        // returns.
        assertEquals(group[1], information.getStringExtra("groupId"));
        Robolectric.buildActivity(GroupInformationActivity.class, information).setup();
        settle();
    }

    /** Registers and logs in an account, then logs it into the chat service as MainActivity does. */
    private static AccountBean loginToChat(String nickName) {
        AccountBean account = registerAndLogin(nickName);
        chatLogin(account);
        return account;
    }

    /** The chat login of the account; no screen here stands for MainActivity, which hears its connection. */
    private static void chatLogin(AccountBean account) {
        // The listener does nothing, because no screen here reacts to the connection.
        EMChatHelper.getInstance().login(account.hx_account, new EMConnectionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected(int errorCode) {
            }
        });
    }

    /** The extras a contact's row opens a one-to-one chat with. */
    private static Intent single(AccountBean peer) {
        // chatType 1 marks a one-to-one chat. The peer is named by its chat id, nickname, server
        // id and avatar url.
        return new Intent().putExtra("chatType", 1).putExtra("userId", peer.hx_account)
                .putExtra("user_name", peer.getName()).putExtra("id", peer.id).putExtra("head", peer.getAvatarImageUrl());
    }

    /** The extras a row of the group list opens a group chat with: its ids and name. */
    private static Intent group(String[] group) {
        // chatType 2 marks a group chat. The server's group id goes in both "group_id" and "id",
        // and the chat service's group id goes in "groupId".
        return new Intent().putExtra("chatType", 2).putExtra("group_id", group[0]).putExtra("groupId", group[1])
                .putExtra("id", group[0]).putExtra("user_name", group[2]);
    }

    /** Starts the chat screen; its requests are still on their way. */
    private static ChatActivity start(Intent intent) {
        // The intents built by `single` and `group` have no component, so the class is set here
        // before building.
        intent.setClass(RuntimeEnvironment.getApplication(), ChatActivity.class);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static ChatActivity open(Intent intent) {
        ChatActivity chat = start(intent);
        settle();
        return chat;
    }

    /** Makes a group of the logged-in account through the app's request, with the member invited. */
    private static String[] createGroup(String name, AccountBean member) throws Exception {
        AccountBean me = AccountBean.getInstance();
        // The request is made through the app's own ApiRequest call. Only the "id" and
        // "hx_group_id" fields of its JSON answer are used.
        JSONObject created = call((c, sign, h) -> ApiRequest.getFoundGroup(c, me.user_id, name, "100", "0", "1",
                me.hx_account, sign, h));
        String groupId = created.getString("id");
        AtomicReference<String> invited = new AtomicReference<>();
        // The invite sends a JSON array with the one member's server id.
        HttpHelper.inviteFriend(groupId, "[{\"id\":\"" + member.id + "\"}]", new ObjectCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // The reference is set on success and on failure alike. The wait below therefore
                // ends either way, and the result is not checked.
                invited.set(result);
            }

            @Override
            public void onFailure(String errorMsg) {
                invited.set(errorMsg);
            }
        });
        waitFor(() -> invited.get() != null);
        return new String[]{groupId, created.getString("hx_group_id"), name};
    }

    /** A picture file, as the camera or the gallery leaves it. */
    private static File picture(File file) throws Exception {
        return picture(file, Color.BLUE);
    }

    private static File picture(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        // Every test picture is 60x40, which is what the width checks rely on. Filling it with one
        // colour makes any pixel, such as (10,10) in `shows`, report that colour.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static View row(Activity chat, int position) {
        ListView list = (ListView) chat.findViewById(R.id.mContentListView);
        // Visible rows are indexed from the first visible position, so a row scrolled off screen
        // gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The row's image view draws a picture of the colour. */
    private static boolean shows(View row, int id, int color) {
        Drawable image = ((ImageView) row.findViewById(id)).getDrawable();
        // The result is false while the drawable is missing or not a bitmap, so it can serve as a
        // wait condition.
        return image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap().getPixel(10, 10) == color;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks the view showing the text, below the root. */
    private static void click(ChatActivity chat, String text) {
        // The search covers only this activity's window, so text inside dialog fragments is not
        // reached here; those are reached through `dialog`.
        View view = find(chat.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        settle();
    }

    private static View find(View view, String text) {
        // Views are searched depth first and the first shown match wins. Hidden views with the
        // same text are skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The dialog shown with the tag; with null, the last dialog shown. */
    private static DialogFragment dialog(FragmentActivity chat, String tag) {
        DialogFragment found = null;
        for (Fragment fragment : chat.getSupportFragmentManager().getFragments()) {
            // The loop keeps overwriting `found`, so the last matching fragment in the manager's
            // list is returned.
            if (fragment instanceof DialogFragment && (tag == null || tag.equals(fragment.getTag()))) {
                found = (DialogFragment) fragment;
            }
        }
        assertNotNull(tag, found);
        return found;
    }

    /** Clicks the item of the long-press menu. */
    private static void clickItem(ChatActivity chat, String item) {
        // Menu entries are compared with `equals` against the adapter's items, so the items are
        // expected to be the label strings.
        ListView menu = (ListView) dialog(chat, "SelectDialog").getView().findViewById(R.id.mListView);
        for (int i = 0; i < menu.getCount(); i++) {
            if (item.equals(menu.getItemAtPosition(i))) {
                // The child index is taken as the item position, which holds while the menu is not
                // scrolled.
                menu.performItemClick(menu.getChildAt(i), i, 0);
                settle();
                return;
            }
        }
        // Fails the test when no menu entry has the label.
        throw new AssertionError("no item " + item);
    }
}
