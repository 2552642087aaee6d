/*
 * Builds a four-row filter popup and passes the tapped row's position, 0 to 3 in the order added
 * here, to an OnFilterListener.
 */
package com.dorrivex.NuanTalk.Widget;

import android.content.Context;
import android.view.View;

import com.dorrivex.NuanTalk.R;

/**
 * 任务分组过滤菜单
 */
public class FilterMenuPopupWindow extends MenuPopupWindow implements View.OnClickListener {

	public OnFilterListener listener;

	public FilterMenuPopupWindow(Context context, OnFilterListener listener) {
		super(context);

		this.listener = listener;

		addView(R.mipmap.taskpopupwindow_all_icon, R.string.all_tasks, this);
		addView(R.mipmap.taskpopupwindow_individual_icon, R.string.astrid_task,
				this);
		addView(R.mipmap.taskpopupwindow_crowd_icon, R.string.group_tasks, this);
		addView(R.mipmap.taskpopupwindow_expire_icon, R.string.overdue_tasks, this);
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// The id is the row position set by MenuPopupWindow, and the popup dismisses itself
			// after this returns.
			listener.onFilter(v.getId());
		}
	}

	public interface OnFilterListener {
		public void onFilter(int id);
	}

}
