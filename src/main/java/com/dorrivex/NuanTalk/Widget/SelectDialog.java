/*
 * Shows a full-width list dialog at the bottom of the screen, built from an ordered map of row
 * text to click listener, plus a cancel button. show() stores the map on a new instance and shows
 * it under TAG. initContentView gives the map's keys to an adapter in insertion order, then
 * stretches and anchors the window. Tapping a row looks up its listener by the row text, calls it,
 * then dismisses, while cancel only dismisses.
 */
package com.dorrivex.NuanTalk.Widget;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrivex.NuanTalk.Base.BaseListAdapter;
import com.dorrivex.NuanTalk.Base.BaseViewHolder;
import com.dorrivex.NuanTalk.R;

import java.util.LinkedHashMap;
import java.util.List;

public class SelectDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView mListView;
    private TextView mCancelTextView;

    /**
     * Insertion order sets the row order. Because the text is also the lookup key, two rows cannot
     * share the same text.
     */
    private LinkedHashMap<String, View.OnClickListener> items;//key:item显示文本,vlue:对应的点击事件

    @Override
    public int getContentView() {
        return R.layout.dialog_select;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        mListView = (ListView) $(R.id.mListView);
        mCancelTextView = (TextView) $(R.id.mCancelTextView);

        // The options are not saved, so a dialog the system re-creates has none and closes.
        if (items == null) {
            dismissAllowingStateLoss();
            return;
        }

        SelectAdapter adapter = new SelectAdapter(getActivity());
        // The key set yields the texts in insertion order, so row position matches map order.
        adapter.setData(items.keySet().toArray(new String[0]));
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(this);
        mCancelTextView.setOnClickListener(this);

        DisplayMetrics dm = new DisplayMetrics();

        // The display width from these metrics is used to stretch the dialog across the screen.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = dm.widthPixels;
        // Full width plus bottom gravity places the list along the bottom edge, with the window
        // animation set just before.
        layoutParams.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(layoutParams);

    }

    public static void show(FragmentManager manager, LinkedHashMap<String, View.OnClickListener> menu) {
        SelectDialog dialog = new SelectDialog();
        dialog.setSelectItems(menu);
        dialog.show(manager);
    }

    private void setSelectItems(LinkedHashMap<String, View.OnClickListener> menu) {
        this.items = menu;
    }

    private void show(FragmentManager manager) {
        show(manager, TAG);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row text is the map key. For example, tapping "Delete" calls the listener stored
        // under "Delete".
        String key = (String) parent.getAdapter().getItem(position);
        View.OnClickListener listener = items.get(key);
        if (listener != null) {
            // The tapped row view is passed on, not the cancel button.
            listener.onClick(view);//回调item点击事件
        }
        // Dismisses whether or not a listener was found for the row.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    private class SelectAdapter extends BaseListAdapter<String, SelectAdapter.ViewHolder> {

        public SelectAdapter(Context context) {
            super(context);
        }

        public SelectAdapter(Context context, List<String> data) {
            super(context, data);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            // Inflates view_select_item with the enclosing fragment's activity as context.
            return new ViewHolder(getActivity(), R.layout.view_select_item);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String item = getItem(position);
            // Each row shows only its key text.
            holder.mTextView.setText(item);
        }

        public class ViewHolder extends BaseViewHolder {
            private TextView mTextView;

            public ViewHolder(Context context, int layoutResId) {
                super(context, layoutResId);

                mTextView = (TextView) $(R.id.mTextView);
            }
        }
    }

}
