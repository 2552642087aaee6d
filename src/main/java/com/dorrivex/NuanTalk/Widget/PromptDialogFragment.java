/*
 * Shows a message dialog with OK and, unless in confirm mode, Cancel, and reports the tap to a
 * listener. Each show and showConfirm overload ends in one that creates a new instance, sets
 * title, message, listener and the confirm flag, then displays it. initContentView reads these
 * fields once the view is built. The listener's return value decides whether the dialog closes.
 */
package com.dorrivex.NuanTalk.Widget;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.Listener.OnPromptDialogListener;
import com.dorrivex.NuanTalk.R;

/**
 * 通用消息提示对话框
 */
public class PromptDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private TextView mMessageTextView;
    private OnPromptDialogListener listener;//点击回调

    private String title;//标题
    private String message;//内容
    private boolean isConfirm;// 是否确认

    @Override
    public int getContentView() {
        return R.layout.dialog_prompt;
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        mMessageTextView = (TextView) $(R.id.mMessageTextView);
        $(R.id.mCancelTextView).setOnClickListener(this);
        $(R.id.mOKTextView).setOnClickListener(this);

        // Confirm mode hides Cancel and the divider next to it, leaving only OK.
        if (isConfirm) {
            $(R.id.mCancelTextView).setVisibility(View.GONE);
            $(R.id.mLineView).setVisibility(View.GONE);
        }

        // With an empty or null title only the message shows. Otherwise title, a blank line and
        // the message share one view: for example, title "Tip" and message "Saved" give
        // "Tip\n\nSaved".
        mMessageTextView.setText(TextUtils.isEmpty(title) ? message : title + "\n\n" + message);

    }

    public static void show(FragmentManager manager, String message, OnPromptDialogListener listener) {
        // Passes a null title, which the empty check in initContentView treats as no title.
        show(manager, null, message, listener);
    }

    public static void show(FragmentManager manager, String title, String message, OnPromptDialogListener listener) {
        PromptDialogFragment dialog = new PromptDialogFragment();
        dialog.title = title;
        dialog.message = message;
        dialog.listener = listener;

        dialog.show(manager, null);
    }

    @Override
    public void onClick(View v) {
        // Closing is the default. A listener can return false to keep the dialog open, and with no
        // listener either button just closes it.
        boolean isClose = true;
        if (listener != null) {
            if (v.getId() == R.id.mCancelTextView) {
                isClose = listener.onDialogClick(false);
            } else if (v.getId() == R.id.mOKTextView) {
                isClose = listener.onDialogClick(true);
            }
        }
        if (isClose) {
            dismiss();
        }
    }

    public static void showConfirm(FragmentManager manager, int message, OnPromptDialogListener listener) {
        // The int is a string resource id, resolved to text before delegating.
        String messageString = ContextHelper.getString(message);
        showConfirm(manager, null, messageString, listener);
    }

    public static void showConfirm(FragmentManager manager, String message, OnPromptDialogListener listener) {
        showConfirm(manager, null, message, listener);
    }

    public static void showConfirm(FragmentManager manager, String title, int message, OnPromptDialogListener listener) {
        String messageString = ContextHelper.getString(message);
        showConfirm(manager, title, messageString, listener);
    }

    public static void showConfirm(FragmentManager manager, String title, String message, OnPromptDialogListener listener) {
        PromptDialogFragment dialog = new PromptDialogFragment();
        dialog.message = message;
        dialog.listener = listener;
        dialog.title = title;
        // Set before show(), so initContentView sees the flag and hides Cancel.
        dialog.isConfirm = true;

        dialog.show(manager, null);
    }
}
