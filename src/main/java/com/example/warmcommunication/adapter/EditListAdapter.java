/*
 * List adapter that toggles a selected flag on each EditListCompileModel when its row is tapped.
 * The row's image shows that flag through its selected state. getSelectedItems returns the flagged
 * items. Rows are shared by reference with the caller's list, so toggles change the caller's
 * models.
 */
package com.example.warmcommunication.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.warmcommunication.model.EditListCompileModel;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;
import java.util.List;

public class EditListAdapter extends BaseAdapter {
	public List<EditListCompileModel> ecm_list;
	private Context context;

	public EditListAdapter(Activity activity,
			List<EditListCompileModel> listItem) {
		super();
		this.context = activity;
		this.ecm_list = listItem;
	}

	public void setDatas(List<EditListCompileModel> elist) {
		// Skips adding the adapter's own list to itself, which would duplicate every row.
		if (elist.size() > 0 && elist != ecm_list) {
			addItems(elist);
		}
		notifyDataSetChanged();
	}

	public void addItems(List<EditListCompileModel> list) {
		if (list != null && list.size() > 0) {
			this.ecm_list.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return this.ecm_list != null ? this.ecm_list.size() : 0;
	}

	@Override
	public EditListCompileModel getItem(int position) {

		return this.ecm_list == null ? null : this.ecm_list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_editlist, null);
			holder = new Holder();
			holder.choke_image = (ImageView) convertView
					.findViewById(R.id.choke_image);
			holder.item_name = (TextView) convertView
					.findViewById(R.id.item_name);
			// The single listener is attached once per inflated view. It finds the current item
			// through the view's tag holder.
			convertView.setOnClickListener(listener);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		EditListCompileModel item = getItem(position);
		// Rebinding the item on every call keeps a recycled view's click toggling the row it now
		// shows.
		holder.item = item;
		holder.choke_image.setSelected(item.isSelect);
		holder.item_name.setText(item.getName());

		return convertView;
	}

	private android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Holder h = (Holder) v.getTag();
			// Flips the model's flag and redraws, so the image's selected state follows on the
			// next getView.
			h.item.isSelect = !h.item.isSelect;
			notifyDataSetChanged();
		}
	};

	/**
	 * Returns a new list of flagged items in ecm_list order; it is empty when nothing is selected.
	 */
	public List<EditListCompileModel> getSelectedItems() {

		List<EditListCompileModel> list = new ArrayList<EditListCompileModel>();

		for (EditListCompileModel item : ecm_list) {
			if (item.isSelect) {
				list.add(item);
			}
		}
		return list;
	}

	class Holder {
		EditListCompileModel item;
		ImageView choke_image;
		TextView item_name;

	}

}
