/*
 * Shows NoticeData entries, one row per notice with avatar, title, content and time. Row views are
 * reused through a Holder kept in each view's tag. The constructor keeps the caller's list
 * reference, so the caller must call notifyDataSetChanged after changing that list.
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

import com.example.warmcommunication.task.cache.ImageLoader;
import com.dorrivex.NuanTalk.Bean.NoticeData;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.SearchActivity;

import java.util.List;

	public class NoticeDataAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		List<NoticeData> notices;
		private ImageLoader imgloader;
		Context context;

		public NoticeDataAdapter(SearchActivity searchActivity,
				List<NoticeData> notices) {
			this.context = searchActivity;
			this.notices = notices;
			mInflater = LayoutInflater.from(searchActivity);
			imgloader = new ImageLoader(searchActivity);
		}

		@Override
		public int getCount() {
			// A null list gives an empty list view.
			return notices != null ? notices.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the notice.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A Holder is made only when a row is first inflated; recycled rows reuse the one
			// stored in their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.noticedataadatepr, null);
				holder = new Holder();
				holder.number_image = (ImageView) convertView
						.findViewById(R.id.number_image);
				holder.type_name = (TextView) convertView
						.findViewById(R.id.type_name);
				holder.content_text = (TextView) convertView
						.findViewById(R.id.content_text);
				holder.found_time = (TextView) convertView
						.findViewById(R.id.found_time);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			NoticeData notice = notices.get(position);
					// The avatar URL is ApiUrl.HOST, then "/", then head_portrait; a null
					// head_portrait becomes the text "null" in the URL.
					imgloader.DisplayImage(ApiUrl.HOST + "/"+notice.head_portrait, holder.number_image,false);
					holder.type_name.setText(notice.title);
					holder.content_text.setText(notice.content);
					holder.found_time.setText(notice.time);
					return convertView;
		}

		

		class Holder {
			ImageView number_image;
			TextView type_name, content_text, found_time;
		}
	}
