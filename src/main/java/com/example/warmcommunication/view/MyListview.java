/*
 * A ListView that measures itself tall enough for all of its rows, so inside a ScrollView it shows
 * every row and has nothing left to scroll.
 */
package com.example.warmcommunication.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部行、自身不滚动的 ListView，用于放在 ScrollView 中
 */
public class MyListview extends ListView {

	public MyListview(Context context) {
		super(context);
	}

	public MyListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListview(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting MAX_VALUE right by 2 gives a size that fits in the 30 bits a MeasureSpec keeps
		// for size; with AT_MOST the list measures its rows and takes their total height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
