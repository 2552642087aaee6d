/*
 * Shows a dialog with a title text, an input field and Cancel and OK buttons, and passes the tap
 * to a listener. show() sets message and listener on a new instance before displaying it, and
 * initContentView then reads message once the view exists. The listener's boolean result decides
 * whether the dialog closes.
 */
package com.dorrivex.NuanTalk.Widget;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.dorrivex.NuanTalk.Listener.OnEditDialogListener;
import com.dorrivex.NuanTalk.R;

/**
 * 通用可编辑对话框
 */
public class EditDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private TextView mTitleTextView;

    private String message;
    private TextView mEditText;
    private OnEditDialogListener listener;

    @Override
    public int getContentView() {
        return R.layout.dialog_edit;
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        mTitleTextView = (TextView) $(R.id.mTitleTextView);
        mEditText = (TextView) $(R.id.mEditText);
        $(R.id.mCancelTextView).setOnClickListener(this);
        $(R.id.mOKTextView).setOnClickListener(this);

        // message was set by show() before the view was built, so it is available here. It fills
        // the title view, not the input field.
        mTitleTextView.setText(message);
    }

    public static void show(FragmentManager manager, String message, OnEditDialogListener listener) {
        EditDialogFragment dialog = new EditDialogFragment();
        dialog.message = message;
        dialog.listener = listener;

        dialog.show(manager, null);
    }

    @Override
    public void onClick(View v) {
        // Closing is the default, so with no listener either button just dismisses. A listener
        // that returns false keeps the dialog open.
        boolean isClose = true;
        if (listener != null) {
            if (v.getId() == R.id.mCancelTextView) {
                // Cancel reports false with no text, while OK reports true with the field's
                // current text.
                isClose = listener.onDialogClick(false, null);
            } else if (v.getId() == R.id.mOKTextView) {
                String content = mEditText.getText().toString();
                isClose = listener.onDialogClick(true, content);
            }
        }
        if (isClose) {
            dismiss();
        }
    }
}
