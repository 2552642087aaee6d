/*
 * Groups SharePhoneBean contacts by their key for an ExpandableListView, sorts the groups by key
 * and forces every group open. addData merges beans into the key-to-list map, skipping beans
 * already present by equals, then rebuilds and sorts the keys array that maps group positions to
 * keys. clearData drops the keys and empties the map. Child rows show avatar, name and the bean's
 * isSelected flag, and getSelectedItems collects the selected beans of all groups.
 */
package com.example.warmcommunication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.example.warmcommunication.model.SharePhoneBean;
import com.dorrivex.NuanTalk.Base.BaseViewHolder;
import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.Helper.ImageLoaderHelper;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ShareSelectContactsAdapter extends BaseExpandableListAdapter {

	/**
	 * Sorted snapshot of the map's keys; group position i is keys[i], so the array is rebuilt
	 * whenever addData adds beans.
	 */
	private String[] keys;
	private HashMap<String, ArrayList<SharePhoneBean>> data;

	@Override
	public int getGroupCount() {
		return this.keys == null ? 0 : this.keys.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		String group = this.getGroup(groupPosition);
		// A key with no entry in data throws here.
		return this.data.get(group).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return this.keys[groupPosition];
	}

	@Override
	public SharePhoneBean getChild(int groupPosition, int childPosition) {
		String group = this.getGroup(groupPosition);
		return this.data.get(group).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder;
		if (convertView == null) {
			// A new holder is made only for a fresh row; otherwise the holder is read from the
			// recycled view's tag.
			viewHolder = new GroupViewHolder(ContextHelper.getContext(), R.layout.view_select_contacts_group);
		} else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}
		String group = this.getGroup(groupPosition);
		viewHolder.bindData(group);
		// keep every group expanded
		if (!isExpanded) {
			((ExpandableListView) parent).expandGroup(groupPosition);
		}

		return viewHolder.getConvertView();
	}

	public String[] getKeys() {
		return keys;
	}

	public ArrayList<SharePhoneBean> getSelectedItems() {
		ArrayList<SharePhoneBean> selectedItems = new ArrayList<SharePhoneBean>();
		// Results come in sorted group order, then insertion order within a group; with keys null
		// after clearData, the loop throws.
		for (String key : keys) {
			ArrayList<SharePhoneBean> phoneBeans = data.get(key);
			for (SharePhoneBean phoneBean : phoneBeans) {
				if (phoneBean.isSelected) {
					selectedItems.add(phoneBean);
				}
			}
		}

		return selectedItems;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ChildViewHolder(ContextHelper.getContext(), R.layout.view_select_contacts_child);
		} else {
			viewHolder = (ChildViewHolder) convertView.getTag();
		}
		SharePhoneBean phoneBean = this.getChild(groupPosition, childPosition);
		viewHolder.bindData(phoneBean);

		return viewHolder.getConvertView();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void clearData() {
		if (this.keys != null) {
			// Keys go back to null so getGroupCount returns 0; the map object is kept and emptied.
			this.keys = null;
		}
		if (this.data != null) {
			this.data.clear();
		}
	}

	public void addData(ArrayList<SharePhoneBean> result) {
		if (this.data == null) {
			this.data = new HashMap<>();
		}

		if (result != null) {
			for (SharePhoneBean phoneBean : result) {
				String key = phoneBean.getKey();
				ArrayList<SharePhoneBean> phoneBeans = this.data.get(key);
				if (phoneBeans == null) {
					phoneBeans = new ArrayList<>();
				}
				// Duplicates are found with SharePhoneBean.equals, so adding the same result twice
				// adds no new rows.
				if (!phoneBeans.contains(phoneBean)) {
					phoneBeans.add(phoneBean);
				}
				// Needed for a newly created list; putting an existing list back leaves it
				// unchanged.
				this.data.put(key, phoneBeans);
			}
			// Example: beans with keys B and A give keys ["A", "B"], sorted in String order.
			this.keys = this.data.keySet().toArray(new String[] {});
			Arrays.sort(this.keys);
			// Refreshes only when result is not null; a null result leaves everything as it was.
			this.notifyDataSetChanged();
		}
	}

	public class GroupViewHolder extends BaseViewHolder {

		/**
		 * Field initializers run after the super constructor, so this lookup happens once
		 * BaseViewHolder's constructor has finished.
		 */
		private TextView mTextView = $(R.id.mTextView);

		public GroupViewHolder(Context context, int layoutResId) {
			super(context, layoutResId);
		}

		public void bindData(String group) {
			this.mTextView.setText(group);
		}
	}

	public class ChildViewHolder extends BaseViewHolder {

		private View mLayout = $(R.id.mLayout);
		private NetworkImageView mAvatarImageView = $(R.id.mAvatarImageView);
		private TextView mNameTextView = $(R.id.mNameTextView);

		public ChildViewHolder(Context context, int layoutResId) {
			super(context, layoutResId);

			// Volley's NetworkImageView shows this resource until the image at the URL is loaded,
			// and when the URL is empty.
			this.mAvatarImageView.setDefaultImageResId(R.mipmap.msm_touxiang_cion);
		}

		public void bindData(SharePhoneBean phoneBean) {
			this.mAvatarImageView.setImageUrl(phoneBean.getAvatarUrl(), ImageLoaderHelper.getInstance());
			this.mNameTextView.setText(phoneBean.getName());
			// Marks the row layout as selected whenever the bean is.
			this.mLayout.setSelected(phoneBean.isSelected);
		}
	}

}
