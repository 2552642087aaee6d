/*
 * Builds a fixed set of calendar pages that share one callback, and keeps them so their style can
 * later be switched all at once.
 */
package com.example.warmcommunication.time_select.calendar.doim;

import android.content.Context;

import com.example.warmcommunication.time_select.calendar.widget.CalendarView;
import com.example.warmcommunication.time_select.calendar.widget.CalendarView.CallBack;

/**
 * 创建供 ViewPager 循环使用的一组日历页
 */
public class CalendarViewBuilder {

	private CalendarView[] calendarViews;

	public CalendarView[] createMassCalendarViews(Context context, int count, CallBack callBack) {
		// Replaces any earlier set; only the latest set follows later style switches.
		calendarViews = new CalendarView[count];
		for (int i = 0; i < count; i++) {
			calendarViews[i] = new CalendarView(context, callBack);
		}
		return calendarViews;
	}

	/** 切换全部日历页的样式：CalendarView.MONTH_STYLE 或 CalendarView.WEEK_STYLE */
	public void swtichCalendarViewsStyle(int style) {
		// Does nothing before a set has been created.
		if (calendarViews != null) {
			for (CalendarView view : calendarViews) {
				view.switchStyle(style);
			}
		}
	}
}
