/*
 * Form screen that creates a new mutual-help task. The base task activity supplies the form and
 * its field getters. This class sets the current account's avatar and a default reminder time,
 * then on submit sends every field to the server through HttpHelper.addTask and closes once that
 * succeeds.
 */
package com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement;

import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Bean.ReceiverTaskBean;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.StringHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.Home.TaskList.BaseTaskActivity;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.Strategy.SimpleAccountStrategy;

/**
 * 创建互助任务
 *
 */

public class CreateTaskActivity extends BaseTaskActivity {

    /**
     * Sent unchanged with the new task; nothing in this class assigns these two fields, so they
     * carry whatever a caller stored before submit.
     */
    public String hx_msg_id;
    public String is_image;


    @Override
    protected void initContentView() {
        super.initContentView();

        hideFeedbackImageView();

        String avatarImageUrl = AccountBean.getInstance().getAvatarImageUrl();
        setAccountStrategy(new SimpleAccountStrategy(avatarImageUrl));
        initDateTimeLayout(getDefaultCalendar());
    }

    @Override
    public void onSubmit() {
        String title = getTaskTitle();
        String content = getTaskContent();
        String importance = String.valueOf(getImportance());
        // The reminder is the calendar chosen in the date-time layout, formatted to text by
        // StringHelper.
        String remind_time = StringHelper.formatDate(getCalendar());
        String is_voice = getVoice();
        String is_shake = getShake();


        showLoadingDialog();
        HttpHelper.addTask(importance, title, content, remind_time, is_voice, is_shake, hx_msg_id, is_image, new ObjectCallBack<ReceiverTaskBean>() {

            @Override
            public void onSuccess(ReceiverTaskBean result) {
                hideLoadingDialog();
                ToastHelper.showShort(getString(R.string.toast_add_task_success));
                // RESULT_OK lets the launching screen reload; on failure the form stays open for
                // another try.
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
}
