/*
 * One month drawn as a Sunday-first grid: row 0 holds the weekday names and each later row holds
 * one week, all cells the same size. showMonth sets the month, onDraw places the days from the
 * column of the 1st, and onTouchEvent turns a tap back into a day with the same layout. The
 * selection is static, so every page shares it, and creating any page clears it. Week style has
 * only two rows: the header and one chosen week.
 */
package com.example.warmcommunication.time_select.calendar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.example.warmcommunication.time_select.calendar.doim.CustomDate;
import com.example.warmcommunication.time_select.util.DateUtil;

import java.util.Calendar;

/**
 * 一个月的日历页：首行为星期（周日在前），其下每行一周。点击某天即选中并通知 CallBack。
 * 周样式只显示选中日（或今天）所在的那一周。
 */
public class CalendarView extends View {

	public static final int MONTH_STYLE = 0;
	public static final int WEEK_STYLE = 1;

	public interface CallBack {
		void clickDate(CustomDate date);

		void changeDate(CustomDate date);

		void onMesureCellHeight(int cellSpace);
	}

	/** 选中的日期，同一组日历页共用，创建新的一组时清空 */
	private static CustomDate selectedDate;

	private final CallBack callBack;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Only its year and month affect drawing; it starts as the current date.
	 */
	private CustomDate showDate = new CustomDate();
	private int style = MONTH_STYLE;

	public CalendarView(Context context, CallBack callBack) {
		super(context);
		this.callBack = callBack;
		selectedDate = null;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** 显示 date 所在月份之后第 offset 个月（offset 可为负） */
	public void showMonth(CustomDate date, int offset) {
		// Starting from the 1st keeps the day at 1 whatever the lengths of the months passed over.
		Calendar calendar = firstDay(date);
		calendar.add(Calendar.MONTH, offset);
		showDate = new CustomDate(calendar);
		invalidate();
	}

	public CustomDate getShowDate() {
		return showDate;
	}

	public void notifyDateChanged() {
		callBack.changeDate(showDate);
	}

	public void switchStyle(int style) {
		this.style = style;
		invalidate();
	}

	private static Calendar firstDay(CustomDate date) {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the time of day, so the result is midnight on the 1st.
		calendar.clear();
		calendar.set(date.year, date.month - 1, 1);
		return calendar;
	}

	private int rows() {
		// The header plus one week, or the header plus six weeks, the most a month can span.
		return style == WEEK_STYLE ? 2 : 7;
	}

	/** 周样式下显示的那一周：选中日或今天在本月时为其所在周，否则为第一周 */
	private int weekRow(int firstColumn) {
		// The selection counts only when it is in the shown month; otherwise today is tried.
		CustomDate date = selectedDate != null && selectedDate.month == showDate.month
				&& selectedDate.year == showDate.year ? selectedDate : new CustomDate();
		if (date.month != showDate.month || date.year != showDate.year) {
			return 0;
		}
		// Example: a month that starts on a Wednesday has firstColumn 3, so day 10 falls in row (3
		// + 9) / 7 = 1, the second week.
		return (firstColumn + date.day - 1) / 7;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Tells the callback the height of one row: the view height divided by 2 or by 7,
		// depending on the style.
		callBack.onMesureCellHeight(h / rows());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellWidth = getWidth() / 7f;
		float cellHeight = getHeight() / (float) rows();
		paint.setTextSize(Math.min(cellWidth, cellHeight) * 0.4f);
		paint.setColor(Color.parseColor("#999999"));
		for (int i = 0; i < 7; i++) {
			// substring(1) drops the first character of each weekday name, leaving one character
			// for each column.
			canvas.drawText(DateUtil.weekName[i].substring(1), (i + 0.5f) * cellWidth,
					cellHeight / 2 + paint.getTextSize() / 3, paint);
		}

		Calendar calendar = firstDay(showDate);
		// The column of the 1st, from 0 for Sunday to 6 for Saturday.
		int firstColumn = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int weekRow = weekRow(firstColumn);
		CustomDate today = new CustomDate();
		for (int day = 1; day <= days; day++) {
			// Week rows count from 0; the y below adds 1.5 cells to step over the header and reach
			// the middle of the cell.
			int row = (firstColumn + day - 1) / 7;
			if (style == WEEK_STYLE) {
				if (row != weekRow) {
					continue;
				}
				// In week style the chosen week is drawn in the first row under the header.
				row = 0;
			}
			float x = ((firstColumn + day - 1) % 7 + 0.5f) * cellWidth;
			float y = (row + 1.5f) * cellHeight;
			CustomDate date = new CustomDate(showDate.year, showDate.month, day);
			// When the selected day is also today, the selection's look is used.
			if (date.isSameDay(selectedDate)) {
				paint.setColor(Color.parseColor("#3399FF"));
				canvas.drawCircle(x, y, Math.min(cellWidth, cellHeight) * 0.4f, paint);
				paint.setColor(Color.WHITE);
			} else if (date.isSameDay(today)) {
				paint.setColor(Color.parseColor("#FF6600"));
			} else {
				paint.setColor(Color.parseColor("#333333"));
			}
			// Moves the baseline down by a third of the text size so the digits sit about centred
			// on y.
			canvas.drawText(String.valueOf(day), x, y + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down and move events are taken so that the up event arrives; only the up event selects a
		// day.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		int column = (int) (event.getX() / (getWidth() / 7f));
		// Subtracting 1 makes the header row -1, so taps there are ignored.
		int row = (int) (event.getY() / (getHeight() / (float) rows())) - 1;
		if (row < 0 || column < 0 || column > 6) {
			return true;
		}
		Calendar calendar = firstDay(showDate);
		int firstColumn = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (style == WEEK_STYLE) {
			// In week style every tap below the header lands in the shown week, so the row comes
			// from weekRow and not from the touch.
			row = weekRow(firstColumn);
		}
		// Reverses the drawing layout: with firstColumn 3, a tap in row 1, column 5 gives 7 + 5 -
		// 3 + 1 = 10.
		int day = row * 7 + column - firstColumn + 1;
		// Empty cells before the 1st or after the last day give numbers out of range and do
		// nothing.
		if (day >= 1 && day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			selectedDate = new CustomDate(showDate.year, showDate.month, day);
			invalidate();
			callBack.clickDate(selectedDate);
		}
		return true;
	}
}
