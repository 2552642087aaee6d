package com.example.warmcommunication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.warmcommunication.model.GroupListModel;
import com.example.warmcommunication.task.cache.ImageLoader;

import java.util.List;

/**
 * 我加入的群：每行为群头像和群名
 */
public class JoinGroupAdapter extends BaseAdapter {

	private final Context context;
	private final List<GroupListModel.JoinGroup> list;
	private final ImageLoader imgloader;

	public JoinGroupAdapter(Context context, List<GroupListModel.JoinGroup> list) {
		this.context = context;
		this.list = list;
		imgloader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupListModel.JoinGroup group = list.get(position);
		return CreateGroupAdaoter.groupRow(context, imgloader, convertView, parent, group.head_portrait, group.name);
	}
}
