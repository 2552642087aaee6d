/*
 * ArrayAdapter of strings that uses the platform's one-line text row and starts with no items.
 */
package com.example.warmcommunication.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 群发任务列表。调用方不传入数据，也没有接口提供群发任务，所以列表为空
 */
public class MassTaskListAdapter extends ArrayAdapter<String> {

	public MassTaskListAdapter(Context context) {
		// No list is passed, so ArrayAdapter creates its own empty list.
		super(context, android.R.layout.simple_list_item_1);
	}
}
