/*
 * Opens the task-creation screen pre-filled from a chat message passed in the intent. The message
 * id is kept, and the message body decides whether the task content is an image URL or text.
 */
package com.dorrivex.NuanTalk.Views.Home.TaskList.ChatTask;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.CreateTaskActivity;

/**
 * 从聊天中新建任务
 */
public class CreateChatTaskActivity extends CreateTaskActivity {


    @Override
    protected void initContentView() {
        super.initContentView();
        // Requires a "message" parcelable extra; if it is missing, message is null and getMsgId
        // throws.
        EMMessage message = getMessage();
        // The id is stored in a field inherited from CreateTaskActivity, alongside is_image set
        // below.
        this.hx_msg_id = message.getMsgId();
        refreshContent(message);
    }

    private EMMessage getMessage() {
        return getIntent().getParcelableExtra("message");
    }

    private void refreshContent(EMMessage message) {
        MessageBody messageBody = message.getBody();

        // A body that is neither image nor text leaves is_image and the content views unchanged.
        if (messageBody instanceof ImageMessageBody) {
            is_image = "1";
            String remoteUrl = ((ImageMessageBody) messageBody).getRemoteUrl();
            setImageContent(remoteUrl);
        } else if (messageBody instanceof TextMessageBody) {
            is_image = "0";
            String content = ((TextMessageBody) messageBody).getMessage();
            setTextContent(content);
        }
    }

}
