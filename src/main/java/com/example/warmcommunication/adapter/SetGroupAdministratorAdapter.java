/*
 * Backs a GridView of group members, each cell showing avatar and nick name. A cell's background
 * follows whether the GridView has that position checked. Each bind goes through updateBackground,
 * which also adds or drops the member's id in the public strings list, so that list tracks cells
 * as they are drawn. setData appends more members to the held list and refreshes.
 */
package com.example.warmcommunication.adapter;

import com.example.warmcommunication.http.ApiUrl;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.warmcommunication.model.GroupUserInfo;
import com.example.warmcommunication.task.cache.ImageLoader;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置管理员界面
 */
public class SetGroupAdministratorAdapter extends BaseAdapter {
	

	private boolean flag = false;
	private Context context;
	private List<GroupUserInfo> list;
	private ImageLoader imageLoader;
	/**
	 * Member ids recorded as checked. A checked cell appends its id on every bind, and an
	 * unchecked bind removes every copy of that id.
	 */
	public List<String> strings = new ArrayList<String>();
	private GridView group_object_list;
	
	public SetGroupAdministratorAdapter(Context context, List<GroupUserInfo> mlist, GridView group_object_list) {
		imageLoader = new ImageLoader(context);
		this.list = mlist;
		this.context = context;
		this.group_object_list = group_object_list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Gives the member, or null while no list is held.
		return list == null ? null :list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.removegrouppeople_item, null);
			viewHolder = new ViewHolder();
			viewHolder.button_avatar = (LinearLayout) convertView.findViewById(R.id.button_avatar);
			viewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder =  (ViewHolder) convertView.getTag(); 
		}
		GroupUserInfo groupUserInfo = list.get(position);
		imageLoader.DisplayImage(ApiUrl.HOST + "/"+groupUserInfo.head_portrait, viewHolder.iv_avatar, false);
		viewHolder.tv_name.setText(groupUserInfo.nick_name);
		
		// Must run on every bind so the background and strings stay in step with the GridView's
		// checked state.
		updateBackground(position, viewHolder.button_avatar);
		
		return convertView;
	}

	@SuppressLint("NewApi")
	public void updateBackground(int position, LinearLayout view) {
		// Reads the GridView passed in, which must be the one showing this adapter.
		boolean ischecked = group_object_list.isItemChecked(position);
		int id;
		if (ischecked) {
			// Both ids are color resources; getDrawable turns them into color drawables for
			// setBackground.
			id = R.color.group_list_remove;
			flag = true;
		} else {
			id = R.color.background_gray;
			flag = false;
		}
		
		if (flag) {
			strings.add(list.get(position).id);
		} else {
			// Walks backwards so that removals do not skip entries; ids are compared with equals.
			for (int i = strings.size() - 1; i >= 0; i--) {
				String string = strings.get(i);
				if (list.get(position).id.equals(string)) {
					strings.remove(i);
				}
			}
		}
		view.setBackground(context.getResources().getDrawable(id));
	}
	
	public void setData(List<GroupUserInfo> mlist) {
		// An empty list changes nothing, and a null list throws.
		if (!mlist.isEmpty()) {
			addData(mlist);
			notifyDataSetChanged();
		}
	}
	
	private void addData(List<GroupUserInfo> mlist) {
		// With no held list, nothing is added but the view still refreshes; setData then refreshes
		// a second time.
		if (this.list != null && !mlist.isEmpty()) {
			this.list.addAll(mlist);
		}
		notifyDataSetChanged();
	}
	class ViewHolder {
		LinearLayout button_avatar;
		ImageView iv_avatar;
		TextView tv_name;
	}
}
