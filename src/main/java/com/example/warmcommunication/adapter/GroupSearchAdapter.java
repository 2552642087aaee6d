/*
 * Adapter for group search results. Each row shows the group's avatar, its name and a member count
 * of existing over maximum. Views are recycled through a tag holder, and every field is rebound on
 * each getView call.
 */
package com.example.warmcommunication.adapter;

import com.example.warmcommunication.http.ApiUrl;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.warmcommunication.FriendsSearch;
import com.example.warmcommunication.model.GroupData;
import com.example.warmcommunication.task.cache.ImageLoader;
import com.dorrivex.NuanTalk.R;

import java.util.List;

public class GroupSearchAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	Context context;
	List<GroupData> groups;
	/**
	 * One loader per adapter, shared by all rows.
	 */
	private ImageLoader imgloader ;

	public GroupSearchAdapter(FriendsSearch friendsSearch,List<GroupData> groups) {
		this.context = friendsSearch;
		mInflater = LayoutInflater.from(friendsSearch);
		imgloader = new ImageLoader(context);
		this.groups = groups;
	}

	@Override
	public int getCount() {
		// A null groups list is treated as empty.
		return this.groups != null ? this.groups.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_list_item, null);
			holder = new Holder();
			holder.group_head = (ImageView) convertView.findViewById(R.id.group_head);
			holder.group_name_text = (TextView) convertView.findViewById(R.id.group_name_text);
			
			holder.number_text = (TextView) convertView.findViewById(R.id.number_text);
			convertView.setTag(holder);
		}else {
			holder = (Holder)convertView.getTag();
		}
		final GroupData group  = groups.get(position);
		// The avatar URL is the server host, a slash, then the group's relative head_portrait
		// path.
		imgloader.DisplayImage(ApiUrl.HOST + "/" +group.head_portrait, holder.group_head, false);
		holder.group_name_text.setText(group.name);
		// The two counts are joined by string concatenation, so 12 existing and 50 maximum show as
		// "12/50".
		holder.number_text.setText(group.exist_num+"/"+group.max_num);
		
		return convertView;
	}

	class Holder {
		ImageView group_head;
		TextView group_name_text;
		TextView number_text;
	}
}
