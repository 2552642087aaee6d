/*
 * Adapts the user's created groups to list rows. It also exposes groupRow, which JoinGroupAdapter
 * and GroupAdapter use so that every group list draws the same row.
 */
package com.example.warmcommunication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.warmcommunication.http.ApiUrl;
import com.example.warmcommunication.model.GroupListModel;
import com.example.warmcommunication.task.cache.ImageLoader;
import com.dorrivex.NuanTalk.R;

import java.util.List;

/**
 * 我创建的群：每行为群头像和群名
 */
public class CreateGroupAdapter extends ArrayAdapter<GroupListModel.CreateGroup> {

	private final ImageLoader imgloader;

	public CreateGroupAdapter(Context context, List<GroupListModel.CreateGroup> list) {
		// Resource 0 is never inflated, because getView builds rows through groupRow.
		super(context, 0, list);
		imgloader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupListModel.CreateGroup group = getItem(position);
		return groupRow(getContext(), imgloader, convertView, parent, group.head_portrait, group.name);
	}

	/** 群列表的一行（group_list_item）：群头像和群名 */
	public static View groupRow(Context context, ImageLoader imgloader, View convertView, ViewGroup parent,
			String headPortrait, String name) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_list_item, parent, false);
			// The counter is hidden only when the row is first inflated; nothing here shows it
			// again, so recycled rows keep it hidden.
			convertView.findViewById(R.id.number_text).setVisibility(View.GONE);
		}
		// Image and name are set on every call so a recycled row doesn't keep the previous group's
		// picture; a null headPortrait gives a URL ending in "null".
		imgloader.DisplayImage(ApiUrl.HOST + "/" + headPortrait, (ImageView) convertView.findViewById(R.id.group_head), false);
		((TextView) convertView.findViewById(R.id.group_name_text)).setText(name);
		return convertView;
	}
}
