/*
 * A side index bar in which one TextView shows the keys one per line. Dragging over the layout
 * turns the touch's vertical position into a key index and reports it to a listener. setIndexKeys
 * must be called before touches arrive, since the move handling reads keys. The index is the
 * distance from the text view's top divided by its line height. A change is reported only when the
 * index differs from the last one reported.
 */
package com.dorrivex.NuanTalk.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IndexLayout extends LinearLayout {
	public float baseHeight;
	public float startY;
	private TextView textView;
	private String[] keys;
	public float position = -1;
	private OnPositionChangeListener onPositionChangeListener;

	public IndexLayout(Context context) {
		super(context);
		initialize();
	}

	public IndexLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();

	}

	public IndexLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize();

	}

	private void initialize() {
		this.setGravity(Gravity.CENTER);
		initIndexView(getIndexTextView());
	}

	// 初始化索引视图
	private void initIndexView(TextView indexTextView) {
		removeAllViews();
		addView(indexTextView);
	}

	// 设置索引内容
	public void setIndexKeys(String... keys) {
		if (keys == null || keys.length == 0) {
			return;
		}
		this.keys = keys;
		StringBuilder builder = new StringBuilder();

		for (String key : keys) {
			// Each key gets a leading newline and the first character is dropped afterwards. For
			// example, {"A","B"} becomes "A\nB", one key per line, which the touch math relies on.
			builder.append("\n").append(key);
		}
		getIndexTextView().setText(builder.substring(1));
	}

	// 设置索引的展示视图
	public void setIndexTextView(TextView textView) {
		if (textView == null) {
			return;
		}
		if (this.textView != null) {
			// The new view takes over the old one's text, gravity and colour, so keys already set
			// stay visible.
			textView.setText(this.textView.getText());
			textView.setGravity(this.textView.getGravity());
			textView.setTextColor(this.textView.getTextColors());
		}
		this.textView = textView;
		initIndexView(getIndexTextView());
	}

	// 获取索引的展示视图
	private TextView getIndexTextView() {
		if (textView == null) {
			textView = new TextView(getContext());
			textView.setGravity(Gravity.CENTER);
			int textColor = getResources().getColor(android.R.color.darker_gray);
			textView.setTextColor(textColor);
		}
		return textView;
	}

	public void setOnPositionChangeListener(
			OnPositionChangeListener onPositionChangeListener) {
		this.onPositionChangeListener = onPositionChangeListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Line height and top are measured on each press, so a move is only handled
				// correctly after a press in the same gesture.
				baseHeight = textView.getLineHeight();
				startY = textView.getTop();
				break;
			case MotionEvent.ACTION_MOVE:
				float touchY = event.getY();
				// For example, with the top at 10, a line height of 20 and a touch at 55,
				// (55-10)/20 = 2.25, which truncates to 2. Truncation goes toward zero, so a touch
				// up to one line above the top still gives 0.
				int position = (int) ((touchY - startY) / baseHeight);
				if (position < 0 || position >= keys.length
						|| position == this.position) {
					break;
				}
				this.position = position;
				String key = keys[position];
				if (onPositionChangeListener != null) {
					onPositionChangeListener.onChange(position, key);
				}
				break;
		}
		// The event is always consumed, so the layout keeps receiving the rest of the gesture.
		return true;
	}

	public interface OnPositionChangeListener {

		public void onChange(int position, String key);
	}
}
