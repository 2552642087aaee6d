/*
 * Base screen for viewing or editing one task, built on a single layout whose views are bound in
 * initContentView. Subclasses then pass in strategies that fill those views (avatar, task fields,
 * read progress) and a check strategy that decides whether a submit goes through. The user picks a
 * date and time through two chained dialogs, an importance level through a popup, and sound or
 * shake through check boxes. The getters turn these into strings for the subclass's onSubmit.
 * refreshTask loads a task from the server using the taskId and category intent extras. The
 * strategy setters use the bound views, so they must run after initContentView.
 */
package com.dorrivex.NuanTalk.Views.Home.TaskList;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.toolbox.NetworkImageView;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.TaskBean;
import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ImageLoaderHelper;
import com.dorrivex.NuanTalk.Helper.StringHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.Listener.OnAdapterClickListener;
import com.dorrivex.NuanTalk.Listener.OnRefreshTaskListener;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Widget.TaskImportancePopupWindow;

import java.util.Calendar;

/**
 * 任务类的父类
 */
public abstract class BaseTaskActivity extends BaseActivity {

    /**
     * Public view fields stay null until initContentView binds them, so subclasses may only touch
     * them after calling super.initContentView.
     */
    public EditText mTitleEditText;
    public EditText mContentEditText;
    public NetworkImageView mContentImageView;
    public NetworkImageView mAvatarImageView;
    private ImageView mImportanceImageView;
    private ImageView mFeedbackImageView;
    private ImageView mMenuImageView;
    public TextView mDateTextView;
    public TextView mTimeTextView;
    public CheckBox mSoundCheckBox;
    public CheckBox mShakeCheckBox;
    /**
     * Stub handed unchanged to a ReadProgressStrategy, which decides whether and how to inflate
     * it.
     */
    public ViewStub mReadViewSub;

    /**
     * Chosen remind time, null until refreshTaskView, onDateClick or initDateTimeLayout sets it;
     * getRemindTime formats whatever is held here.
     */
    private Calendar calendar;
    /**
     * Zero means no level picked yet, which SimpleCheckTaskStrategy rejects on submit.
     */
    private int importance;

    private AccountStrategy accountStrategy;
    private CheckTaskStrategy checkTaskStrategy;

    @Override
    public int getContentView() {
        return R.layout.activity_task_detail;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        mTitleEditText = $(R.id.mTitleEditText);
        mContentEditText = $(R.id.mContentEditText);
        mAvatarImageView = $(R.id.mAvatarImageView);
        mContentImageView = $(R.id.mContentImageView);
        mImportanceImageView = $(R.id.mImportanceImageView);
        mFeedbackImageView = $(R.id.mFeedbackImageView);
        mDateTextView = $(R.id.mDateTextView);
        mTimeTextView = $(R.id.mTimeTextView);
        mSoundCheckBox = $(R.id.mSoundCheckBox);
        mShakeCheckBox = $(R.id.mShakeCheckBox);
        mReadViewSub = $(R.id.mReadViewSub);
        mMenuImageView = $(R.id.mMenuImageView);
        // Installed as the default right after binding; a subclass can replace it by calling
        // setCheckTaskStrategy after super.initContentView.
        setCheckTaskStrategy(new SimpleCheckTaskStrategy());
    }

    /**
     * 设置账户信息
     *
     * @param accountStrategy
     */
    public void setAccountStrategy(AccountStrategy accountStrategy) {
        this.accountStrategy = accountStrategy;
        // The strategy is applied to the avatar at once, so this needs the views bound first.
        refreshAccountImageView();
    }

    private void refreshAccountImageView() {
        if (accountStrategy != null) {
            accountStrategy.initAvatarImageView(mAvatarImageView);
        }
    }

    /**
     * 设置文字内容
     */
    public void setTextContent(String content) {
        // Text and image content are shown one at a time; getIsImage reads the image view's
        // visibility, so these calls also decide the "1"/"0" image flag.
        mContentEditText.setVisibility(View.VISIBLE);
        mContentImageView.setVisibility(View.GONE);
        mContentEditText.setText(content);
    }

    /**
     * 设置图片内容
     */
    public void setImageContent(String remoteUrl) {
        mContentEditText.setVisibility(View.GONE);
        mContentImageView.setVisibility(View.VISIBLE);
        mContentImageView.setImageUrl(remoteUrl, ImageLoaderHelper.getInstance());
    }

    /**
     * 设置任务类信息
     *
     * @param taskStrategy
     */
    public void setTaskStrategy(TaskStrategy taskStrategy) {
        // The strategy is not stored: it fills the views once, and a later change needs another
        // call.
        refreshTaskView(taskStrategy);
    }

    /**
     * 根据策略刷新任务类信息
     */
    private void refreshTaskView(TaskStrategy taskStrategy) {
        if (taskStrategy != null) {
            taskStrategy.initTitleEditText(mTitleEditText);
            taskStrategy.initFeedbackImageView(mFeedbackImageView);
            taskStrategy.initImportanceImageView(mImportanceImageView);
            taskStrategy.initSoundCheckBox(mSoundCheckBox);
            taskStrategy.initShakeCheckBox(mShakeCheckBox);
            taskStrategy.initContentView(mContentEditText, mContentImageView);
            // getCalendar must return a non-null value, because initDateTimeLayout reads its hour
            // and minute and keeps that same object as the activity's calendar, which later date
            // picks change in place.
            initDateTimeLayout(taskStrategy.getCalendar());
        }
    }

    /**
     * 设置任务检测信息
     *
     * @param checkTaskStrategy
     */
    public void setCheckTaskStrategy(CheckTaskStrategy checkTaskStrategy) {
        this.checkTaskStrategy = checkTaskStrategy;
    }

    /**
     * 设置查看进度信息
     *
     * @param readProgressStrategy
     */
    public void setReadProgressStrategy(ReadProgressStrategy readProgressStrategy) {
        if (readProgressStrategy != null) {
            readProgressStrategy.initReadViewSub(mReadViewSub);
        }
    }

    /**
     * 提交信息
     *
     * @param view
     */
    public void onSubmitClick(View view) {

        // With no check strategy set, a submit click does nothing.
        if (checkTaskStrategy != null) {
            String title = getTaskTitle();
            String content = getTaskContent();
            // The && chain stops at the first failure, so at most one toast shows. For example,
            // empty content with importance 0 shows only the content toast, and onSubmit is not
            // called.
            if (checkTaskStrategy.checkTitleView(title) && checkTaskStrategy.checkContentView(content) && checkTaskStrategy.checkImportanceView(importance)) {
                onSubmit();
            }
        }
    }

    /**
     * Called only after the title, content and importance checks all pass.
     */
    public abstract void onSubmit();

    /**
     * 获得任务的ID
     *
     * @return
     */
    public String getTaskBeanId() {
        // Read from the launching intent; if the extra is absent this returns null.
        return getIntent().getStringExtra("taskId");
    }

    /**
     * 获得类型
     *
     * @return
     */
    public String getCategory() {
        return getIntent().getStringExtra("category");
    }

    /**
     * 刷新数据
     *
     * @param listener
     */
    public void refreshTask(final OnRefreshTaskListener listener) {

        // Both callbacks hide this dialog before calling the listener.
        showLoadingDialog();

        String task_id = getTaskBeanId();
        String category = getCategory();

        HttpHelper.editTask(task_id, category, new ObjectCallBack<TaskBean>() {
            @Override
            public void onFailure(String message) {
                hideLoadingDialog();
                // Failure reaches the listener as a null bean, so listeners must handle null.
                listener.onRefreshTask(null);
            }

            @Override
            public void onSuccess(TaskBean taskBean) {
                hideLoadingDialog();
                listener.onRefreshTask(taskBean);
            }
        });
    }

    /**
     * 设置查看进度
     */
    public interface ReadProgressStrategy {
        void initReadViewSub(ViewStub mReadViewSub);
    }

    /**
     * 检测任务
     */
    public interface CheckTaskStrategy {
        /**
         * Each check returns false to block the submit and may show its own message.
         */
        boolean checkTitleView(String title);

        boolean checkContentView(String content);

        boolean checkImportanceView(int importance);
    }

    /**
     * 设置任务类信息
     */
    public interface TaskStrategy {
        void initTitleEditText(EditText mTitleEditText);

        void initFeedbackImageView(ImageView mFeedbackImageView);

        void initImportanceImageView(ImageView mImportanceImageView);

        void initSoundCheckBox(CheckBox mSoundCheckBox);

        void initShakeCheckBox(CheckBox mShakeCheckBox);

        void initContentView(EditText mContentEditText, NetworkImageView mContentImageView);

        Calendar getCalendar();
    }

    /**
     * 设置账户信息
     */
    public interface AccountStrategy {
        void initAvatarImageView(NetworkImageView mAvatarImageView);
    }

    /**
     * 简单的检测策略
     */
    public class SimpleCheckTaskStrategy implements CheckTaskStrategy {

        @Override
        public boolean checkTitleView(String title) {
            System.out.println("SimpleCheckTaskStrategy.checkTitleView");
            return true;
        }

        @Override
        public boolean checkContentView(String content) {
            System.out.println("SimpleCheckTaskStrategy.checkContentView");
            // TextUtils.isEmpty is true for null or zero length, so whitespace-only content still
            // passes.
            boolean isFeedback = TextUtils.isEmpty(content);
            if (isFeedback) {
                ToastHelper.showShort(getString(R.string.toast_task_content_empty));
            }
            return !isFeedback;
        }

        @Override
        public boolean checkImportanceView(int importance) {
            System.out.println("SimpleCheckTaskStrategy.checkImportanceView");
            // Importance 0 is the field's initial value, so a level must be picked through
            // onImportanceClick or setImportance before this passes.
            boolean isFeedback = importance == 0;
            if (isFeedback) {
                ToastHelper.showShort(getString(R.string.toast_task_importance_empty));
            }
            return !isFeedback;
        }
    }

    /**
     * Reads the text box even when image content is shown instead.
     */
    public String getTaskContent() {
        return mContentEditText.getText().toString();
    }

    public String getTaskTitle() {
        return mTitleEditText.getText().toString();
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public int getImportance() {
        return importance;
    }

    /**
     * Uses the same "1"/"0" encoding as getIsShake, and getVoice matches getIsVoice.
     */
    public String getShake() {
        return mShakeCheckBox.isChecked() ? "1" : "0";
    }

    public String getVoice() {
        return mSoundCheckBox.isChecked() ? "1" : "0";
    }

    /**
     * 点击设置日期时间
     *
     * @param view
     */
    public void onDateClick(View view) {
        // The soft keyboard is hidden first so it does not cover the dialogs.
        ContextHelper.hideSoftInput(mContentEditText);
        // With no time set yet, the picker opens on the default of tomorrow at 12:30.
        if (calendar == null) {
            calendar = getDefaultCalendar();
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, final int monthOfYear, final int dayOfMonth) {

                // The time dialog opens on the calendar's current hour and minute. The picked date
                // is written only when a time is confirmed, so cancelling the time dialog leaves
                // the calendar unchanged.
                final int hour = calendar.get(Calendar.HOUR_OF_DAY);
                final int minute = calendar.get(Calendar.MINUTE);
                TimePickerDialog dialog = new TimePickerDialog(BaseTaskActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Calendar.set leaves seconds and milliseconds as they were, and
                        // initDateTimeLayout then refreshes both text views.
                        calendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);
                        initDateTimeLayout(calendar);
                    }
                }, hour, minute, true);

                dialog.show();
            }
        }, year, month, day);
        // The minimum is set one second before now, so earlier days cannot be picked while today
        // stays selectable.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    /**
     * 显示并选择重要级别
     *
     * @param view
     */
    public void onImportanceClick(View view) {
        TaskImportancePopupWindow.show(view, false, new OnAdapterClickListener<String>() {
            @Override
            public void onClick(String importance) {
                // The popup reports the level as a string; Integer.parseInt throws if it is not a
                // whole number.
                setImportance(Integer.parseInt(importance));
            }
        });
    }

    /**
     * 隐藏
     */
    public void hideFeedbackImageView() {
        mFeedbackImageView.setVisibility(View.INVISIBLE);
    }

    public void setImportance(int importance) {
        this.importance = importance;
        // The importance number is used as the drawable level, which selects the matching icon.
        mImportanceImageView.setImageLevel(importance);
    }

    public String getRemindTime() {
        return StringHelper.formatDate(calendar);
    }

    public String getIsShake() {
        return mShakeCheckBox.isChecked() ? "1" : "0";
    }

    public String getIsVoice() {
        return mSoundCheckBox.isChecked() ? "1" : "0";
    }

    public String getIsImage() {
        // "1" only when setImageContent (or a strategy) left the image view visible.
        return mContentImageView.getVisibility() == View.VISIBLE ? "1" : "0";
    }

    /**
     * 初始化才日期分组
     */
    public void initDateTimeLayout(Calendar calendar) {
        // Keeps a reference to the caller's object, not a copy, so later changes to it show up in
        // getRemindTime.
        this.calendar = calendar;
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // 24-hour, zero-padded: hour 9 and minute 5 give "09:05".
        mTimeTextView.setText(String.format("%02d:%02d", hour, minute));
        mDateTextView.setText(StringHelper.formatDay(calendar));
    }

    /**
     * 下一天
     */
    public Calendar getDefaultCalendar() {
        // Example: called at 18:47 on day D, this gives day D+1 at 12:30, with the current seconds
        // kept. add rolls over a month end, so the last day of a month moves to the first day of
        // the next.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }

    /**
     * 设置menu
     *
     * @param listener
     */
    public void showMenuImageView(View.OnClickListener listener) {
        // The menu icon stays in its layout state until a subclass calls this with a click
        // handler.
        mMenuImageView.setVisibility(View.VISIBLE);
        mMenuImageView.setOnClickListener(listener);
    }


}
