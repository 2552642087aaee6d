/*
 * Shows a focusable popup of four importance options below an anchor view and reports the chosen
 * option's content description as a string. show() builds a new instance with the anchor and a
 * flag for the extra set button, stores the listener and displays it. initContentView wires the
 * options, and makes the back key and outside taps dismiss the popup.
 */
package com.dorrivex.NuanTalk.Widget;

import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.Listener.OnAdapterClickListener;
import com.dorrivex.NuanTalk.R;

// 选择任务的重要程度
public class TaskImportancePopupWindow extends PopupWindow implements View.OnClickListener {
    private OnAdapterClickListener<String> listener;
    private View anchor;

    /**
     * Private, so instances come only from the static show overloads. The true passed to super
     * makes the popup focusable, which the back-key handling relies on.
     */
    private TaskImportancePopupWindow(View anchor, boolean isSetting) {
        super(View.inflate(ContextHelper.getContext(), R.layout.popup_task_importance, null),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        this.anchor = anchor;
        initContentView(isSetting);
    }

    public void initContentView(boolean isSetting) {
        setTouchable(true);
        setOutsideTouchable(true);
        // A background drawable is set so that touches outside dismiss the popup.
        setBackgroundDrawable(new ColorDrawable());

        View contentView = getContentView();
        // The content view takes focus so it receives key events. The key listener closes only on
        // the first back key-down, with repeat count 0, and lets other keys pass.
        contentView.setFocusableInTouchMode(true);
        contentView.setFocusable(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        contentView.findViewById(R.id.red_urgency).setOnClickListener(this);
        contentView.findViewById(R.id.orange_significance).setOnClickListener(this);
        contentView.findViewById(R.id.yellow_urgency).setOnClickListener(this);
        contentView.findViewById(R.id.green_unimportance).setOnClickListener(this);

        // When isSetting is false, the set button is hidden and gets no listener. The one-argument
        // show() passes true.
        if (isSetting) {
            contentView.findViewById(R.id.btn_set).setOnClickListener(this);
        } else {
            contentView.findViewById(R.id.btn_set).setVisibility(View.GONE);
        }
    }

    public static void show(View v, OnAdapterClickListener<String> listener) {
        show(v, true, listener);
    }

    public static void show(View v, boolean isSetting, OnAdapterClickListener<String> listener) {
        TaskImportancePopupWindow taskImportancePopupWindow = new TaskImportancePopupWindow(v, isSetting);
        taskImportancePopupWindow.setOnItemClickListener(listener);
        taskImportancePopupWindow.show();
    }

    private void setOnItemClickListener(OnAdapterClickListener<String> listener) {
        this.listener = listener;
    }

    public void show() {
        showAsDropDown(anchor);
        // Moves the already shown popup relative to the anchor with x offset 1024 and y offset 10.
        // The -1 width and height keep its current size.
        update(anchor, 1024, 10, -1, -1);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The reported value is the tapped view's content description from the layout, so
            // every clickable option, and the set button when shown, needs one or toString()
            // throws NullPointerException.
            String importance = v.getContentDescription().toString();
            listener.onClick(importance);
        }
        // Closes after any tap, with or without a listener.
        dismiss();
    }
}
