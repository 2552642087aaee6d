/*
 * Lists chat-SDK groups by name. Each row's avatar is looked up in the server group list by
 * matching its hx_group_id to the SDK group id, and the row is drawn with
 * CreateGroupAdapter.groupRow.
 */
package com.example.warmcommunication.chatuidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.easemob.chat.EMGroup;
import com.example.warmcommunication.adapter.CreateGroupAdapter;
import com.example.warmcommunication.model.GroupListModel;
import com.example.warmcommunication.task.cache.ImageLoader;

import java.util.List;

/**
 * 群聊列表：每行为一个聊天群的名字，群头像取自服务器的群列表（按环信群 id 对应）
 */
public class GroupAdapter extends ArrayAdapter<EMGroup> {

	private final List<GroupListModel.CreateGroup> groupInfos;
	private final ImageLoader imageLoader;

	public GroupAdapter(Context context, int resource, List<EMGroup> groups,
			List<GroupListModel.CreateGroup> groupInfos) {
		super(context, resource, groups);
		this.groupInfos = groupInfos;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EMGroup group = getItem(position);
		String head = null;
		// The scan runs for every row and has no break, so the last matching entry wins; with no
		// match head stays null and the URL ends in "null".
		for (GroupListModel.CreateGroup info : groupInfos) {
			if (group.getGroupId().equals(info.hx_group_id)) {
				head = info.head_portrait;
			}
		}
		return CreateGroupAdapter.groupRow(getContext(), imageLoader, convertView, parent, head, group.getGroupName());
	}
}
