/*
 * Keeps the pages on either side of the current one set to the months before and after it, and
 * tells the current page's callback which month is now shown. The constructor runs the same step
 * for the opening page, so the first neighbours are ready before any swipe.
 */
package com.example.warmcommunication.time_select.calendar.widget;

import android.support.v4.view.ViewPager;

/**
 * 翻页时让新的当前页两侧的日历页显示上一月和下一月，左右滑动即逐月翻看
 */
public class CalendarViewPagerListener implements ViewPager.OnPageChangeListener {

	/** 日历打开时所在的页（GroupNoticeTaskActivity.setViewPager） */
	private static final int START_PAGE = 498;

	private final CalendarView[] views;

	public CalendarViewPagerListener(CustomViewPagerAdapter<CalendarView> viewPagerAdapter) {
		views = viewPagerAdapter.getAllItems();
		onPageSelected(START_PAGE);
	}

	@Override
	public void onPageSelected(int position) {
		// Pages reuse the array in turn: with 3 views, page 498 uses views[0], page 499 uses
		// views[1] and page 497 uses views[2].
		CalendarView current = views[position % views.length];
		views[(position + 1) % views.length].showMonth(current.getShowDate(), 1);
		views[(position - 1) % views.length].showMonth(current.getShowDate(), -1);
		current.notifyDateChanged();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
