/*
 * Adapter for user search results. Each row shows an avatar loaded by ImageLoader, a nickname, an
 * address and a sex icon. All of these come from the UserData at that position. Views are recycled
 * through a tag holder, so findViewById runs only when a row is first inflated.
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
import com.example.warmcommunication.model.UserData;
import com.example.warmcommunication.task.cache.ImageLoader;
import com.dorrivex.NuanTalk.R;

import java.util.List;

public class FriendsSearchAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	List<UserData> users;
	/**
	 * Built once per adapter and shared by all rows. Avatar loads go through this one instance.
	 */
	private ImageLoader imgloader ;

	public FriendsSearchAdapter(FriendsSearch friendsSearch, List<UserData> users) {
		this.context = friendsSearch;
		mInflater = LayoutInflater.from(friendsSearch);
		imgloader = new ImageLoader(context);
		this.users = users;
	}

	@Override
	public int getCount() {
		// A null users list is treated as empty rather than failing.
		return this.users != null ? this.users.size() : 0;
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
		final Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_items_tag, null);
			holder = new Holder();
			
			holder.individual_head = (ImageView) convertView
					.findViewById(R.id.individual_head);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.nickname);
			holder.address_text = (TextView) convertView
					.findViewById(R.id.address_text);
			
			holder.sex = (ImageView) convertView.findViewById(R.id.sex);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		// Data is bound after the holder branch, so recycled views are fully overwritten with this
		// row's user.
		final UserData user =users.get(position);
		// The avatar URL is the server host, a slash, then the relative head_portrait path.
		imgloader.DisplayImage(ApiUrl.HOST + "/" +user.head_portrait, holder.individual_head, false);
		holder.nickname.setText(user.nick_name);
		holder.address_text.setText(user.address);
		// Only the exact string "男" selects boy_icon; any other value, including an empty one,
		// shows girl_icon.
		if(user.sex.equals("男")){
		    holder.sex.setImageResource(R.mipmap.boy_icon);
        }else{
            holder.sex.setImageResource(R.mipmap.girl_icon);
        }
		return convertView;
	}

	class Holder {
		ImageView individual_head;
		TextView nickname;
		TextView address_text;
		ImageView sex;
	}
}
