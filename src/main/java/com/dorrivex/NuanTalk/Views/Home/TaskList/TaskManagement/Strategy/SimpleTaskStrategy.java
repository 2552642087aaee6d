/*
 * Fills the task detail form from one task object: title, text or image content, feedback icon,
 * importance icon, sound and shake switches, and the reminder time. The host activity calls each
 * init method with the matching view. The feedback icon's click handler changes the task's type
 * field directly, so the object this strategy holds changes as the user taps.
 */
package com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.Strategy;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorrivex.NuanTalk.Bean.TaskBean;
import com.dorrivex.NuanTalk.Helper.ImageLoaderHelper;
import com.dorrivex.NuanTalk.Views.Home.TaskList.BaseTaskActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SimpleTaskStrategy implements BaseTaskActivity.TaskStrategy {
    /**
     * Reminder times are expected in this pattern; a value in any other form fails in getCalendar.
     */
    public final static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private TaskBean taskBean;

    public SimpleTaskStrategy(TaskBean taskBean) {
        this.taskBean = taskBean;
    }

    @Override
    public void initTitleEditText(EditText titleEditText) {
        titleEditText.setText(taskBean.title);
    }

    @Override
    public void initContentView(EditText contentEditText, NetworkImageView contentImageView) {
        // An image task shows its picture only when the content starts with "http"; any other
        // image content hides the image view.
        if (taskBean.isImage()) {
            String remoteUrl = taskBean.content;
            if (remoteUrl.startsWith("http")) {
                contentEditText.setVisibility(View.GONE);
                contentImageView.setVisibility(View.VISIBLE);
                contentImageView.setImageUrl(remoteUrl, ImageLoaderHelper.getInstance());
            } else {
                contentImageView.setVisibility(View.GONE);
            }
        }
        // The text is set in every case, even when the text box has just been hidden to show an
        // image.
        contentEditText.setText(taskBean.content);
    }

    @Override
    public void initFeedbackImageView(final ImageView feedbackImageView) {
        // Categories above 1 hide the feedback icon but keep its space.
        if (taskBean.category > 1) {
            feedbackImageView.setVisibility(View.INVISIBLE);
        } else {
            // Category 1 with type 1 starts at icon level 0; any other case uses the type as the
            // level, for example type 3 gives level 3.
            int imagelevel = taskBean.category == 1 && taskBean.type == 1 ? 0 : taskBean.type;
            feedbackImageView.setImageLevel(imagelevel);
            feedbackImageView.setVisibility(View.VISIBLE);
            feedbackImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps cycle the type as 1 to 2 to 3 to 2 and so on, so once tapped it never
                    // returns to 1.
                    if (taskBean.type == 1) {
                        taskBean.type = 2;
                    } else if (taskBean.type == 2) {
                        taskBean.type = 3;
                    } else {
                        taskBean.type = 2;
                    }
                    // After a tap the level always equals the new type, so the level-0 start is
                    // not shown again.
                    feedbackImageView.setImageLevel(taskBean.type);
                }
            });
        }
    }

    @Override
    public void initImportanceImageView(ImageView importanceImageView) {
        importanceImageView.setImageLevel(taskBean.importance_id);
    }

    @Override
    public void initSoundCheckBox(CheckBox soundCheckBox) {
        soundCheckBox.setChecked(taskBean.isVoice());
    }

    @Override
    public void initShakeCheckBox(CheckBox shakeCheckBox) {
        shakeCheckBox.setChecked(taskBean.isShake());
    }

    @Override
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        try {
            // If parsing fails, the stack trace is printed and the calendar keeps the current time
            // it was created with.
            calendar.setTime(format.parse(taskBean.remind_time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }
}
