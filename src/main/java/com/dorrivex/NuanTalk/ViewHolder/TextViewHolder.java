/*
 * Shows a plain text chat message, with the direction choosing the received or sent row layout,
 * and passes the text through SmileUtils before display. Long-pressing the text opens a menu whose
 * entries copy the text to the clipboard and delete the message.
 */
package com.dorrivex.NuanTalk.ViewHolder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.Direct;
import com.easemob.chat.TextMessageBody;
import com.example.warmcommunication.chatuidemo.utils.SmileUtils;
import com.dorrivex.NuanTalk.Adapter.MessageAdapter;
import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.R;

import java.util.LinkedHashMap;

public class TextViewHolder extends MessageViewHolder {

    private TextView mContentTextView = $(R.id.mContentTextView);

    public TextViewHolder(MessageAdapter adapter, Direct direct) {
        super(adapter, getLayoutResId(direct), direct);
        // Long presses on the text view go to this holder, and getLongClickView returns the same
        // view.
        mContentTextView.setOnLongClickListener(this);
    }

    private static int getLayoutResId(Direct direct) {
        return direct == Direct.RECEIVE ? R.layout.row_received_message : R.layout.row_sent_message;
    }

    @Override
    public void onDataBinding(int position, final EMMessage message) {
        super.onDataBinding(position, message);

        TextMessageBody body = (TextMessageBody) message.getBody();

        // The raw body text is converted to a Spannable here, so the view shows SmileUtils'
        // version rather than the plain string.
        Spannable span = SmileUtils.getSmiledText(ContextHelper.getContext(), body.getMessage());
        // 设置内容到TextView中
        mContentTextView.setText(span);
    }

    @Override
    public LinkedHashMap<String, OnClickListener> getLongPressOptionMenu(final EMMessage message) {
        // LinkedHashMap keeps insertion order, so the menu lists copy before delete.
        LinkedHashMap<String, OnClickListener> optionMenu = new LinkedHashMap<>();

        optionMenu.put("复制", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // add message to clipboard
                TextMessageBody messageBody = (TextMessageBody) message.getBody();
                ClipboardManager clip = (ClipboardManager) adapter.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip gets no label; only the body text is copied.
                clip.setPrimaryClip(ClipData.newPlainText(null, messageBody.getMessage()));
            }
        });

        optionMenu.put("删除", new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMessage(message);
            }
        });
        return optionMenu;
    }

    @Override
    protected View getLongClickView() {
        return mContentTextView;
    }
}
