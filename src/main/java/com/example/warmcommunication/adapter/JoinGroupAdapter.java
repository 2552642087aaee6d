/*
 * Adapts the groups the user has joined to list rows, drawn with CreateGroupAdapter.groupRow so
 * they look the same as created groups.
 */
package com.example.warmcommunication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.example.warmcommunication.model.GroupListModel;
import com.example.warmcommunication.task.cache.ImageLoader;

import java.util.List;

/**
 * 我加入的群：每行为群头像和群名
 */
public class JoinGroupAdapter extends ArrayAdapter<GroupListModel.JoinGroup> {

	private final ImageLoader imgloader;

	public JoinGroupAdapter(Context context, List<GroupListModel.JoinGroup> list) {
		// Resource 0 is never inflated, because getView delegates to groupRow.
		super(context, 0, list);
		imgloader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupListModel.JoinGroup group = getItem(position);
		return CreateGroupAdapter.groupRow(getContext(), imgloader, convertView, parent, group.head_portrait, group.name);
	}
}
