/*
 * A popup window holding a vertical list of icon-and-text rows built at runtime. The constructor
 * inflates the container and sets width, focus and dismissal on outside touch. Callers or
 * subclasses then call addView once per row. Each row's view id is its position in the container,
 * and each click goes to the caller's listener and then dismisses the popup.
 */
package com.dorrivex.NuanTalk.Widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.R;

/**
 * 带图标的菜单
 */
public class MenuPopupWindow extends PopupWindow {

	private LinearLayout mContentLayout;// 内容容器

	public MenuPopupWindow(Context context) {
		super(context);

		setContentView(View.inflate(context, R.layout.view_menu_popup_window,
				null));
		mContentLayout = (LinearLayout) getContentView().findViewById(
				R.id.mContentLayout);

		initialize();
	}

	private void initialize() {
		// Width comes from a dimension resource, while height wraps however many rows are added.
		int menuWidth = (int) ContextHelper.getDimension(R.dimen.menu_width);
		setWidth(menuWidth);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setFocusable(true); // 设置此参数获得焦点，否则无法点击
		setOutsideTouchable(true);// 设置外部可点击
		update();

		setBackgroundDrawable(new ColorDrawable()); // 随New一个空的颜色图片为了点击外部可以取消。
	}

	public MenuPopupWindow addView(@DrawableRes int iconResId,
			@StringRes int contentResId, OnClickListener listener) {
		// Resolves the text through the application-wide context, then delegates to the String
		// overload.
		String content = ContextHelper.getContext().getString(contentResId);
		return addView(iconResId, content, listener);
	}

	public MenuPopupWindow addView(@DrawableRes int iconResId, String content,
			OnClickListener listener) {
		View view = View
				.inflate(ContextHelper.getContext(), R.layout.view_menu_itme, null);
		ImageView mIconImageView = (ImageView) view
				.findViewById(R.id.mIconImageView);
		TextView mContentTextView = (TextView) view
				.findViewById(R.id.mContentTextView);

		mContentTextView.setText(content);
		mIconImageView.setImageResource(iconResId);

		// The id is the child count before adding, so the first row gets 0, the second 1, and so
		// on. Adding any other child to mContentLayout would shift these ids.
		view.setId(mContentLayout.getChildCount());// 位置用来作为点击事件传递的参数
		view.setOnClickListener(getMenuClickListener(listener));// 当点击菜单后由这里统一处理

		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Every row, the first included, gets a small top margin from a dimension resource.
		layoutParams.topMargin = (int) ContextHelper
				.getDimension(R.dimen.divider_small);
		mContentLayout.addView(view, layoutParams);
		// Returning this lets rows be added in a chain.
		return this;
	}

	// 处理回调
	private OnClickListener getMenuClickListener(final OnClickListener listener) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				// Dismisses even when the listener is null. It runs after the listener, so the
				// listener still sees the row view.
				dismiss();
			}
		};
	}

}
