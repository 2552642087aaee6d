/*
 * Shows one existing task, lets the user edit and resubmit it, and forwards group tasks into a
 * chat. initContentView asks the base activity to load the task and report back through
 * onRefreshTask. That callback stores the task and fills the screen through strategy objects, and
 * for group tasks it shows the forward menu. Submitting sends the edited fields with the stored
 * task's id and type. Forwarding opens a group chat directly, or first goes through a contact
 * picker whose result arrives in onActivityResult.
 */
package com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement;

import android.content.Intent;
import android.view.View;

import com.example.warmcommunication.ShareForContactsActivity;
import com.example.warmcommunication.model.SharePhoneBean;
import com.dorrivex.NuanTalk.Bean.TaskBean;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.Listener.OnRefreshTaskListener;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.ChatActivity;
import com.dorrivex.NuanTalk.Views.Home.TaskList.BaseTaskActivity;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.Strategy.SimpleAccountStrategy;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.Strategy.SimpleReadProgressStrategy;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.Strategy.SimpleTaskStrategy;
import com.dorrivex.NuanTalk.Widget.MenuPopupWindow;

/**
 * 互助任务详情
 *
 */

public class TaskDetailActivity extends BaseTaskActivity implements OnRefreshTaskListener,
        View.OnClickListener {

    /**
     * Request code used when opening the contact picker; onActivityResult does not compare against
     * it.
     */
    public static final int REQUEST_CODE = 1024;

    /**
     * Set only by onRefreshTask. onSubmit and both share methods read its id, title and content,
     * so they rely on a task having loaded first.
     */
    private TaskBean taskBean;


    @Override
    protected void initContentView() {
        super.initContentView();

        refreshTask(this);
    }

    /**
     * 提交编辑后的任务
     */
    @Override
    public void onSubmit() {

        showLoadingDialog();

        String content = getTaskContent();
        String title = getTaskTitle();
        String remind_time = getRemindTime();
        String importance = String.valueOf(getImportance());
        String is_voice = getIsVoice();
        String is_shake = getIsShake();
        String is_image = getIsImage();

        // The type comes from the loaded task rather than the form, so editing keeps the task's
        // original type.
        HttpHelper.editTaskOk(taskBean.id, content, title, remind_time, importance,
                String.valueOf(taskBean.type), is_voice, is_shake, is_image, new ObjectCallBack<String>() {

                    @Override
                    public void onSuccess(String result) {
                        hideLoadingDialog();
                        ToastHelper.showShort(getString(R.string.toast_edit_task_success));
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }

                    @Override
                    public void onFailure(String message) {
                        hideLoadingDialog();
                        ToastHelper.showShort(message);
                    }
                });
    }

    @Override
    public void onRefreshTask(TaskBean taskBean) {
        // A null task means loading failed; the screen shows a toast and closes instead of leaving
        // an empty form.
        if (taskBean != null) {
            this.taskBean = taskBean;

            setImportance(taskBean.importance_id);

            // 群组任务显示转发菜单
            if (taskBean.isGroup())
                showMenuImageView(this);

            setTaskStrategy(new SimpleTaskStrategy(taskBean));
            setAccountStrategy(new SimpleAccountStrategy(taskBean.getAvatarUrl()));

            // The read-progress view is added only for categories above 2, such as 3 or 4;
            // categories of 2 and below get none.
            if (taskBean.category > 2) {
                setReadProgressStrategy(new SimpleReadProgressStrategy(taskBean));
            }

        } else {
            ToastHelper.showShort(getString(R.string.toast_load_task_fail));
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        // The popup registers this activity as the listener for its two items, so their clicks
        // land here too. Ids 1 and 0 select an item, and any other id, such as the menu icon's,
        // opens the popup anchored below the clicked view.
        switch (v.getId()) {

            case 1: // 转发给好友
                Intent intent = new Intent(this, ShareForContactsActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case 0: // 转发给群聊
                shareTaskToGroupChat();
                break;
            default:
                new MenuPopupWindow(this).addView(R.mipmap.share_group, R.string.share_group, this).
                        addView(R.mipmap.share_friend, R.string.share_friend, this).showAsDropDown(v);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result that carries data is read as a picked contact under the extra key
        // "data", whatever request code produced it.
        if (resultCode == RESULT_OK && data != null) {
            SharePhoneBean bean = (SharePhoneBean) data.getSerializableExtra("data");
            shareTaskToFriendChat(bean);
        }
    }

    /**
     * 转发给好友
     */
    private void shareTaskToFriendChat(SharePhoneBean bean) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("id", bean.id);
        intent.putExtra("head", bean.head_portrait);
        intent.putExtra("user_name", bean.nick_name);
        // The chat receives the peer's messaging account in lower case, along with the task's id,
        // title, content and category as share extras.
        intent.putExtra("userId", bean.getHx_account().toLowerCase());
        intent.putExtra("isShare", true);
        intent.putExtra("task_id", taskBean.id);
        intent.putExtra("title", taskBean.title);
        intent.putExtra("content", taskBean.content);
        intent.putExtra("category", String.valueOf(taskBean.category));
        intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
        startActivity(intent);
    }

    /**
     * 转发给群聊
     *
     */
    private void shareTaskToGroupChat() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("user_name", taskBean.name);
        // Both the server group id and the messaging group id are passed, and the task's name goes
        // in as user_name.
        intent.putExtra("group_id", taskBean.group_id);
        intent.putExtra("groupId", taskBean.hx_group_id);
        intent.putExtra("isShare", true);
        intent.putExtra("task_id", taskBean.id);
        intent.putExtra("title", taskBean.title);
        intent.putExtra("content", taskBean.content);
        intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
        intent.putExtra("category", String.valueOf(taskBean.category));
        startActivity(intent);
    }
}
