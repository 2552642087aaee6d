/*
 * Adapter for a contact picker whose rows come from a pinyin-sorted SortModel list (slist). It
 * shows a letter header on the first row of each initial. It matches each row's name against
 * cmlist to find the avatar and label. The row's checked state is read from the owning ListView,
 * which sets its background. Positions of checked rows are tracked in the public integers list.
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

import com.example.warmcommunication.EditContactsSelect;
import com.example.warmcommunication.model.EditContactsSelectBean;
import com.example.warmcommunication.pinyinsequence.SortModel;
import com.example.warmcommunication.task.cache.ImageLoader;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;
import java.util.List;

public class EditContactsSelectAdapter extends BaseAdapter implements
		SectionIndexer {
	Context context;
	/**
	 * Source of avatars and labels. A row is labelled only when a bean's nick_name equals the
	 * row's name.
	 */
	public List<EditContactsSelectBean> cmlist;
	private List<SortModel> slist;
	private boolean flag = false;
	/**
	 * Positions whose rows were last drawn as checked; kept in step by updateBackground during
	 * getView.
	 */
	public List<Integer> integers = new ArrayList<Integer>();
	private ImageLoader imgloader;
	private ListView listView;
	public int selectIndex;



	public EditContactsSelectAdapter(EditContactsSelect editContactsSelect,
			List<EditContactsSelectBean> mlist, List<SortModel> sourceDateList,ListView contact_list) {
		this.context = editContactsSelect;
		this.cmlist = mlist;
		imgloader = new ImageLoader(context);
		this.slist = sourceDateList;
		this.listView=contact_list;
		
	}

	/**
	 * Replaces the sorted rows, for example after a search filter, and redraws the list.
	 */
	public void updateListView(List<SortModel> list) {
		this.slist = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.slist == null ? 0 : this.slist.size();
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
		final SortModel mContent = slist.get(position);
		final Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.editlistadapter, null);
			holder = new Holder();
			holder.choke_image = (ImageView) convertView
					.findViewById(R.id.choke_image);
			holder.item_name = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			holder.select_layout = (LinearLayout) convertView.findViewById(R.id.select_layout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		updateBackground(position, holder.select_layout);	
		// The section is the character code of the row's first sort letter. For rows lettered A,
		// B, B, row 1 has section 66 and getPositionForSection(66) returns 1, so its header shows.
		// Row 2 also gives 1, which is not 2, so its header is hidden.
		int section = getSectionForPosition(position);

		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(mContent.getSortLetters());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}

		// Each bean whose nick_name matches sets the label and starts loading its avatar from
		// ApiUrl.HOST plus "/" plus head_portrait.
		for (int i = 0; i < cmlist.size(); i++) {
			EditContactsSelectBean cbean = cmlist.get(i);

			if (cbean.nick_name.equals(mContent.getName())) {
				holder.item_name.setText(slist.get(position).getName());
				imgloader.DisplayImage(ApiUrl.HOST + "/" + cbean.head_portrait, holder.choke_image, false);
			}

		}
		return convertView;

	}

	@SuppressLint("NewApi")
	public void updateBackground(int position, LinearLayout view) {
		// 判断哪些ItemView被选中
		int backgroundId;
		// The checked state comes from the ListView's choice state, not from this adapter, so it
		// survives view recycling.
		if (listView.isItemChecked(position)) {
			backgroundId = R.drawable.kuang;
			flag = true;
		} else {
			flag = false;
			backgroundId = R.drawable.conversation_item_background_read;
		}
		view.setBackground(context.getResources().getDrawable(backgroundId));
		if (flag) {
			if (!integers.contains(position)) {
				integers.add(position);
			}

		} else {
			// The Integer object is removed rather than an index, so remove(Object) drops the
			// matching position value.
			for (int i = 0; i < integers.size(); i++) {
				Integer integer = integers.get(i);
				if (integer == position) {
					integers.remove(integer);
				}
			}
		}


	}


	class Holder {
		ImageView choke_image;
		TextView item_name;
		TextView tvLetter;
		LinearLayout select_layout;
	}

	@Override
	public int getSectionForPosition(int position) {
		return slist.get(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans rows in order and returns the first whose upper-cased first letter equals the
		// section code. It returns -1 when none matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = slist.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	private String getAlpha(String str) {
		// Takes the first character after trimming and upper-cases it. " zhang" gives "Z" and
		// "1abc" gives "#".
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
