/*
 * Shows a shared task as a chat bubble and opens that task's detail screen when the bubble is
 * tapped. The constructor picks the received or sent layout by direction, and binding writes the
 * message text into the content view. A tap reads the category and task id attributes from the
 * message and puts them into the launch intent. The long-press menu offers deletion only.
 */
package com.dorrivex.NuanTalk.ViewHolder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.Direct;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.dorrivex.NuanTalk.Adapter.MessageAdapter;
import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.TaskDetailActivity;

import java.util.LinkedHashMap;

public class ShareViewHolder extends MessageViewHolder implements OnClickListener {

    private TextView mTitleTextView = $(R.id.mTitleTextView);

    private TextView mContentTextView = $(R.id.mContentTextView);

    private ImageView mContentImageView;

    public ShareViewHolder(MessageAdapter adapter, Direct direct) {
        // getLayoutResId must be static because it is called in the super constructor's argument
        // list, before the instance exists.
        super(adapter, getLayoutResId(direct), direct);
        mTimeTextView = $(R.id.mTimeTextView);

        mContentImageView = $(R.id.mContentImageView);

        // The whole bubble, not only the text, takes taps and routes them to onClick below.
        mContentLayout.setOnClickListener(this);
    }

    private static int getLayoutResId(Direct direct) {
        return direct == Direct.RECEIVE ? R.layout.row_received_share : R.layout.row_sent_share;
    }

    @Override
    public void onDataBinding(int position, EMMessage message) {
        super.onDataBinding(position, message);

        TextMessageBody body = (TextMessageBody) message.getBody();
        mContentTextView.setText(body.getMessage());
    }

    @Override
    public LinkedHashMap<String, OnClickListener> getLongPressOptionMenu(
            final EMMessage message) {
        LinkedHashMap<String, OnClickListener> optionMenu = new LinkedHashMap<>();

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
        return mContentLayout;
    }

    @Override
    public void onClick(View v) {
        try {
            // 获取跳转页面
            Context context = ContextHelper.getContext();
            Intent intent = new Intent(context, TaskDetailActivity.class);
            // Android requires this flag when an activity is started from a context that is not an
            // Activity, and the helper's context may be one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // 获取分享的信息
            String category = message.getStringAttribute("category");
            String taskId = message.getStringAttribute("task_id");

            // 设置分享信息
            intent.putExtra("category", category);
            intent.putExtra("taskId", taskId);
            intent.putExtra("isShare", true);

            // 打开页面
            context.startActivity(intent);
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
    }
}
