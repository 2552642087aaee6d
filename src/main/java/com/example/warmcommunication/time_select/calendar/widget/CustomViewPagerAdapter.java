/*
 * Each position maps to one view in a small array, chosen by the position modulo the array's
 * length, so the same few views serve every page.
 */
package com.example.warmcommunication.time_select.calendar.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 几乎无限页的 PagerAdapter：第 position 页循环使用 views[position % views.length]
 */
public class CustomViewPagerAdapter<V extends View> extends PagerAdapter {

	private final V[] views;

	public CustomViewPagerAdapter(V[] views) {
		this.views = views;
	}

	public V[] getAllItems() {
		return views;
	}

	@Override
	public int getCount() {
		// The very large count lets the pager open far from both ends, so it can be swiped in
		// either direction.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		V view = views[position % views.length];
		// The view may still be attached for another position, and a view can have only one
		// parent, so it is taken off its old parent first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page object is the view itself, which is what isViewFromObject expects.
		container.removeView((View) object);
	}
}
