package com.example.warmcommunication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 群发任务列表。调用方不传入数据，也没有接口提供群发任务，所以列表为空
 */
public class MassTaskListAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> tasks = new ArrayList<String>();

	public MassTaskListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView == null ? new TextView(context) : (TextView) convertView;
		view.setText(tasks.get(position));
		return view;
	}
}
