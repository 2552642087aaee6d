/*
 * Binds a contact picker list. Each row of the sorted SortModel list shows a letter header if it
 * is the first row with that letter, a name and avatar looked up by nick name in the
 * GroupInviteList list, and a background that follows the ListView's checked state. getView uses
 * the two SectionIndexer position methods to place headers and getSameNameBefore to choose among
 * friends who share a name. It then calls updateBackground, which both restyles the row and keeps
 * the public integers list of checked positions. slist sets the row count and order;
 * updateListView replaces it and refreshes.
 */
package com.example.warmcommunication.adapter;

import com.example.warmcommunication.http.ApiUrl;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.example.warmcommunication.GroupSelect;
import com.example.warmcommunication.model.GroupInviteList;
import com.example.warmcommunication.pinyinsequence.SortModel;
import com.example.warmcommunication.task.cache.ImageLoader;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectAdapter extends BaseAdapter implements SectionIndexer{
	
	Context context;
	private LayoutInflater inflater;
	
	private ImageLoader imgloader;
	/**
	 * Searched by nick name in getView, never indexed by row; among equal names, its order decides
	 * which friend each repeated name gets.
	 */
	public List<GroupInviteList> list;
	/**
	 * Gives the row count and row order; replaced by updateListView.
	 */
	private List<SortModel> slist;
	private ListView listview;
	
	/**
	 * Holds the checked state of the row updateBackground last styled; it is only read inside that
	 * same call.
	 */
	private boolean flag = false;
	/**
	 * Positions recorded by updateBackground as checked; a checked row appends its position each
	 * time it is bound, and an unchecked bind removes every copy of its position.
	 */
	public List<Integer> integers = new ArrayList<Integer>();

	public GroupSelectAdapter(GroupSelect groupSelect, List<GroupInviteList> list, List<SortModel> sourceDateList, ListView contact_list) {
		this.context = groupSelect;
		inflater = LayoutInflater.from(groupSelect);
        imgloader  = new ImageLoader(context);
        this.list = list;
        this.slist = sourceDateList;
        this.listview = contact_list;
	}
	
	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * @param list
	 */
	public void updateListView(List<SortModel> list){
		this.slist = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null slist gives an empty list rather than an exception.
		return slist == null ? 0 : slist.size();
	}

	@Override
	   public Object getItem(int position) {
	        // Returns the position itself, not the row's SortModel.
	        return position;
	    }
	 
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	 
	    @Override
	    public boolean areAllItemsEnabled() {
	        // Returning false makes the ListView ask isEnabled for each row, which stays at
	        // BaseAdapter's default.
	        return false;
	    }
	 
	@SuppressWarnings("deprecation")
	@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        final ViewHolder holder;
	        // slist is read before any view work, so position must be below getCount.
	        SortModel mContent = slist.get(position);
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.group_select_item, null);
	            holder = new ViewHolder();
	            holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
	            holder.opt_lout = (LinearLayout) convertView.findViewById(R.id.opt_lout);
	            holder.choke_image = (ImageView) convertView.findViewById(R.id.choke_image);
	            holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
	        // The section is the char code of the row's first sort letter; the header shows only
	        // on the first row with that code. Example: sort letters A, A, B show headers on rows
	        // 0 and 2.
	        int section = getSectionForPosition(position);
			if (position == getPositionForSection(section)) {
				holder.tvLetter.setVisibility(View.VISIBLE);
				holder.tvLetter.setText(mContent.getSortLetters());
			} else {
				holder.tvLetter.setVisibility(View.GONE);
			}
			// Rows are matched to `list` by nick name; rows of one name take that name's friends in
			// turn. With no match, the name and avatar are not set for this bind.
			int same = getSameNameBefore(position);
			for (int i = 0; i < list.size(); i++) {
				GroupInviteList bean = list.get(i);
				// Because of &&, same-- runs only on a name match. Example: two friends named Li
				// and same = 1: the first Li compares 1 with 0 and leaves 0, the second compares 0
				// with 0 and is shown.
				if (bean.nick_name.equals(mContent.getName()) && same-- == 0) {
					holder.item_name.setText(slist.get(position).getName());
					imgloader.DisplayImage(ApiUrl.HOST + "/"+bean.head_portrait, holder.choke_image,false);
				}
			}
			
			// Runs on every bind because it also keeps integers in line with the checked state.
			updateBackground(position, holder.opt_lout);
	         
	        return convertView;
	    }
	
	/**
	 * 此行之前同名的行数：排序不改变同名好友的先后，同名的第几行即是该名字的第几个好友
	 */
	public int getSameNameBefore(int position) {
		// Counts earlier rows with an equal name. Example: names Li, Wang, Li give 1 for position
		// 2.
		int same = 0;
		for (int i = 0; i < position; i++) {
			if (slist.get(i).getName().equals(slist.get(position).getName())) {
				same++;
			}
		}
		return same;
	}

	 private static class ViewHolder {
			ImageView choke_image;
			LinearLayout opt_lout;
			TextView tvLetter;
			TextView item_name;
	        
	    }


	@Override
	public int getPositionForSection(int section) {
		// Linear scan that returns the first row whose upper-cased first sort char equals the
		// section code, or -1 if none; an empty sort string throws.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = slist.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
					return i;
				}
			}
			return -1;
	}

	/**
	 * 提取英文的首字母,非英文字母用#代替。
	 * 
	 * @param str
	 * @return  
	 */
	private String getAlpha(String str) {
		// Trims, then takes the first character; an empty or blank string throws. Example: "
		// zhang" gives "Z", and a digit gives "#".
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		// No section labels are offered; getView relies only on the two position methods.
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the raw char code, with no case change. Example: "B" gives 66.
		return slist.get(position).getSortLetters().charAt(0);
	}
	@SuppressLint("NewApi")
	public void updateBackground(int position, LinearLayout view) {
		// Reads the ListView given to the constructor, so this adapter must be the one that
		// ListView shows for the positions to agree.
		boolean ischecked = listview.isItemChecked(position);
		int id ;
		if (ischecked) {
			flag = true;
			id = R.drawable.kuang;
		} else {
			id = R.drawable.conversation_item_background_read;
			flag = false;
		}
		if (flag) {
			integers.add(position);
		} else {
			// Walks backwards so that removing an entry does not shift entries still to be
			// checked; the Integer is unboxed for the comparison.
			for (int i = integers.size() - 1; i >= 0; i--) {
				Integer integer = integers.get(i);
				if (integer == position) {
					integers.remove(i);
				}
			}
		}
		// View.setBackground exists from API level 16; the NewApi suppression silences lint for
		// lower minimum levels.
		view.setBackground(context.getResources().getDrawable(id));
	}

}
