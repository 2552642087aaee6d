/*
 * Lists system notices, some of them friend requests, each with avatar, title, content and
 * creation time. The adapter owns its data list: setItems clears and refills it, addItems appends
 * to it, and both refresh the view. In getView the notice's type and status decide whether the
 * consent button or the already-accepted label shows. Each bind sets a click handler that passes
 * require_id and id to AgreeListener for a pending type "1" request.
 */
package com.example.warmcommunication.adapter;

import com.example.warmcommunication.http.ApiUrl;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.warmcommunication.SystemInformActivity;
import com.example.warmcommunication.model.SystemInformList;
import com.example.warmcommunication.task.cache.ImageLoader;
import com.dorrivex.NuanTalk.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SystemInformAdapter extends BaseAdapter {
	private static final String TAG = "SystemInformAdapter";
	Context context;
	private ImageLoader imgloader;
	public List<SystemInformList> data;
	View.OnClickListener onClickListener;
	private AgreeListener agreeListener;
	
	private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public SystemInformAdapter(SystemInformActivity systemInformActivity,
			View.OnClickListener onClickListener, AgreeListener agreeListener) {
		context = systemInformActivity;
		imgloader = new ImageLoader(context);
		this.onClickListener = onClickListener;
		// The list starts empty rather than null, so getView can index it at once.
		this.data = new ArrayList<SystemInformList>();
		this.agreeListener = agreeListener;
	}
	
	public void setItems(List<SystemInformList> list) {
		this.data.clear();
		// addItems already refreshes, so this is a second refresh; a null or empty list leaves the
		// adapter empty.
		addItems(list);
		this.notifyDataSetChanged();
	}
	
	public void addItems(List<SystemInformList> list) {
		// A null or empty list is ignored, but the view still refreshes.
		if (null != list && list.size() > 0) {
			this.data.addAll(list);
			Log.i(TAG, "data=="+data);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the notice itself, unlike getItemId, which returns the position.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.systeminformadapter, null);
			holder = new Holder();
			holder.head_image = (ImageView) convertView
					.findViewById(R.id.head_image);
			holder.request_title = (TextView) convertView
					.findViewById(R.id.request_title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time_text = (TextView) convertView
					.findViewById(R.id.time_text);
			holder.consent = (TextView) convertView.findViewById(R.id.consent);
			holder.already_consent = (TextView) convertView.findViewById(R.id.already_consent);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Log.i("tag", "data=="+data);
		// Kept final so the click handler can capture this row's notice; setting a new handler on
		// each bind keeps recycled buttons from acting on an earlier row.
		final SystemInformList sys = data.get(position);
		imgloader.DisplayImage(ApiUrl.HOST + "/"+data.get(position).head_portrait, holder.head_image,false);
		holder.request_title.setText(data.get(position).title);
		holder.content.setText(data.get(position).content);
		// create_time is shown as received, with no formatting.
		holder.time_text.setText(data.get(position).create_time);
		// A row shows the consent button and hides the already-accepted label, whatever item its
		// view showed before. Type "1" with status "1" hides the consent button and shows the
		// already-accepted label. Types "2" and "3" hide the consent button. A null type throws.
		holder.consent.setVisibility(View.VISIBLE);
		holder.already_consent.setVisibility(View.GONE);
		if (data.get(position).type.equals("1")) {
			if (data.get(position).status.equals("1")) {
				holder.consent.setVisibility(View.GONE);
				holder.already_consent.setVisibility(View.VISIBLE);
			}
		}else if (data.get(position).type.equals("2")) {
			holder.consent.setVisibility(View.GONE);
		}else if (data.get(position).type.equals("3")) {
			holder.consent.setVisibility(View.GONE);
		}
		holder.consent.setOnClickListener(this.onClickListener);
		// The button's tag carries the row's notice.
		holder.consent.setTag(data.get(position));
		holder.consent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only type "1" reacts. Status "0" passes require_id and id to the listener,
				// status "1" shows a short toast, and any other status does nothing.
				if (sys.type.equals("1")) {
					if (sys.status.equals("0")) {
						agreeListener.agreeListener(sys.require_id,sys.id);
					}else if (sys.status.equals("1")) {
						Toast.makeText(context, "\u7528\u6237\u5df2\u662f\u60a8\u597d\u53cb!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		Log.i("tag", "data99999999=="+data);
		return convertView;
	}

	class Holder {
		ImageView head_image;
		TextView request_title, content, time_text, consent,already_consent;
	}
	
	/**
	 * Callback that getView uses only for type "1" notices with status "0".
	 */
	public interface AgreeListener{
		public void agreeListener(String require_id, String id);
	}

}
