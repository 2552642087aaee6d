/*
 * A vertical letter index drawn as equal cells, A to Z and then #, that reports touches by letter.
 * onTouchEvent maps the finger's height to a cell index, stores it in choose and calls invalidate,
 * and onDraw then highlights that cell. The listener and the optional popup TextView are told only
 * when the index changes.
 */
package com.example.warmcommunication.pinyinsequence;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧 A–Z 字母索引条：按住或滑过某个字母时通知监听器，并在中间的 TextView 上放大显示该字母
 */
public class SideBar extends View {

	/**
	 * The array's order is the order of the cells from top to bottom, and both onDraw and
	 * onTouchEvent take the cell size from its length.
	 */
	public static final String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener listener;
	private TextView textDialog;
	/**
	 * The index of the highlighted cell, or -1 when no finger is down.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = getHeight() / (float) letters.length;
		// The text fills 80% of the smaller of cell height and view width, so the letters fit both
		// narrow bars and short ones.
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == choose);
			// The baseline sits 80% of the way down each cell: with a height of 540 px each cell
			// is 20 px, and B is drawn at y = 36.
			canvas.drawText(letters[i], getWidth() / 2f, cell * i + cell * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Scales y to a cell: at y = 270 in a 540 px bar the index is 13, which is N. A finger
		// dragged well past either end gives an index outside 0 to 26, and that index is ignored.
		int index = (int) (event.getY() / getHeight() * letters.length);
		// Lifting or cancelling clears the highlight and hides the popup, wherever the finger is.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
		} else if (index != choose && index >= 0 && index < letters.length) {
			choose = index;
			setBackgroundColor(Color.parseColor("#22000000"));
			if (listener != null) {
				listener.onTouchingLetterChanged(letters[index]);
			}
			if (textDialog != null) {
				textDialog.setText(letters[index]);
				textDialog.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Returning true keeps the gesture's later move and up events coming to this view.
		return true;
	}
}
