/*
 * Shows the list of report reasons fetched from the server and sends a report against either a
 * user or a group. onCreate reads the target ids and the mode from the Intent, then captures the
 * current year and month. onResume empties mlist and requests the reasons. The response handler
 * fills mlist, refreshes TypeAdapter and installs the row click listener. A row click stores
 * item_id and highlights that row. confirm then picks reportUser or reportGroup by q_inform, and
 * each report handler closes the screen when its request finishes. Every request is signed with an
 * MD5 of a year-month string.
 */
package com.example.warmcommunication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.warmcommunication.chatuidemo.activity.BaseActivity;
import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.GroupInformModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;
import java.util.List;

public class InformActivity extends BaseActivity {

	private static final String TAG = "InformActivity";
	private LinearLayout enroll_back;
	private ListView type_list;
	/**
	 * TypeAdapter holds this same list reference, so whatever is added or removed here is what the
	 * list view shows after a notify call.
	 */
	public List<GroupInformModel> mlist = new ArrayList<GroupInformModel>();;
	private Button confirm_button;
	/**
	 * Year and zero-based month are captured once in onCreate, and every request signature is
	 * built from them, so the screen keeps using the month it was opened in.
	 */
	private int year;
	private int month;
	public List<GroupInformModel> informTypes;
	TypeAdapter typeAdapter;
	String group_id;
	String item_id;
	String yh_id;
	String id;
	String from_id;
	int q_inform;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		Log.i(TAG,"onCreate==");
		setContentView(R.layout.inform_type);
		Intent intent = super.getIntent();
		group_id = intent.getStringExtra("group_id");
		// yh_id and id both come from the same "id" extra; yh_id is sent as the reporter id in
		// both report requests.
		yh_id = intent.getStringExtra("id");
		//接收点击群成员还是圈子
		q_inform = intent.getIntExtra("q_inform", 1);
		from_id = intent.getStringExtra("from_id");
		id = intent.getStringExtra("id");
		Time t = new Time();
		t.setToNow();
		year = t.year;
		month = t.month;
		initView();
	}
	private void initView(){
		Log.i(TAG, "initView==");
		enroll_back = (LinearLayout) findViewById(R.id.enroll_back);
		type_list = (ListView) findViewById(R.id.type_list);
		confirm_button = (Button) findViewById(R.id.confirm_button);
		// Clickability is turned back on only in the row listener, the same place item_id is
		// assigned, so a confirm through this button carries a chosen reason id.
		confirm_button.setClickable(false);

		typeAdapter = new TypeAdapter(this,mlist);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG,"onResume==");
		// Clears the earlier response before refetching, so coming back to the screen does not
		// duplicate the reasons; the notify keeps the view in step with the emptied list.
		mlist.removeAll(mlist);
		typeAdapter.notifyDataSetChanged();
		getInformTypes();
		// The adapter is attached after the request starts; rows appear when the handler adds to
		// mlist and notifies.
		type_list.setAdapter(typeAdapter);
	}
	/*
	 * 群举报类型
	 * */
	private void getInformTypes(){
		// month is zero-based, so one is added: a month value of 11 gives the suffix -12 in the
		// hashed string.
		String yearMonth = year+"-"+(month+1);
		String secret = MD5Util.ToMD5(yearMonth);
		ApiRequest.getGroupInform(this,secret, new GetInformTypesHandler(this));
	}
	class GetInformTypesHandler extends JsonHttpHandler {

		public GetInformTypesHandler(Context context) {
			super(context);
		}

		public void onDo(String response) {
			super.onDo(response);
			Log.i(TAG,"response"+response);
			Gson gson = new Gson();
			// The response must be a JSON array of reason objects; each supplies the id and title
			// shown in a row.
			informTypes = gson.fromJson(response,new TypeToken<List<GroupInformModel>>(){}.getType());
			mlist.addAll(informTypes);
			typeAdapter.notifyDataSetChanged();
			Log.i(TAG,"mlist=="+mlist.toString());
			// The listener is installed only after data arrives, so rows cannot be selected before
			// the list is loaded.
			type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				item_id = mlist.get(position).id;
				confirm_button.setClickable(true);
				typeAdapter.setSelectedPosition(position);
				// Invalidating makes getView run again for the visible rows, so the old highlight
				// is cleared and the new one is drawn.
				typeAdapter.notifyDataSetInvalidated();
				}
			});
			
		}

		public void onFail(String msg) {
			super.onFail(msg);
		}

		public void onFinish() {
			super.onFinish();
		}
	}
	public void back(View v){
		finish();
	}
	public void confirm(View v){
		if(q_inform == 2){
			reportUser();
		}else{
			reportGroup();
		}
	}
	/*
	 * 确认群举报
	 * */
	private void reportGroup(){
		String yearMonth = year+"-"+(month+1);
		String secret = MD5Util.ToMD5(yearMonth);
		Log.i(TAG,"report_id=="+item_id+"==from_id=="+yh_id+"==group_id=="+group_id+"==sign=="+secret);
		ApiRequest.getGroupInformType(this, item_id, yh_id, group_id, secret, new ReportGroupHandler(this));
	}
	private void reportUser(){
		String yearMonth = year+"-"+(month+1);
		String secret = MD5Util.ToMD5(yearMonth);
		Log.i(TAG,"report_id=="+item_id+"==from_id=="+yh_id+"==user_id=="+from_id+"==sign=="+secret);
		// Unlike the group report, this sends from_id as the reported user in place of group_id.
		ApiRequest.getGroupInformType2(this, item_id, yh_id, from_id, secret, new ReportUserHandler(this));
	}

	class ReportUserHandler extends JsonHttpHandler {
		public ReportUserHandler(Context context) {
			super(context);
		}

		public void onDo(String response) {
			super.onDo(response);
			Log.i(TAG,"response"+response);
		}

		public void onFail(String msg) {
			super.onFail(msg);
		}

		public void onFinish() {
			super.onFinish();
			// Closes the report screen once the base handler signals that the request has
			// finished.
			InformActivity.this.finish();
		}
	}
	class ReportGroupHandler extends JsonHttpHandler {
		public ReportGroupHandler(Context context) {
			super(context);
		}

		public void onDo(String response) {
			super.onDo(response);
			Log.i(TAG,"response"+response);
		}

		public void onFail(String msg) {
			super.onFail(msg);
		}

		public void onFinish() {
			super.onFinish();
			InformActivity.this.finish();
		}
	}
	 class TypeAdapter extends BaseAdapter{
		/**
		 * A value of -1 means no row is highlighted; the row click listener sets the real
		 * position.
		 */
		private int selectedPosition = -1;
		Context context;
	     public List<GroupInformModel> group_in;
	     
	     public TypeAdapter(InformActivity informActivity,
				List<GroupInformModel> mlist) {
			this.context = informActivity;
			this.group_in = mlist;
		}
	     /**
	      * Scratch references that are reassigned on every getView call; they point at the last
	      * bound row's views and hold no per-row state.
	      */
	     LinearLayout buttonLayout = null;
	     TextView buttonText = null;
	     ImageView image = null;
		@Override
		public int getCount() {
			return group_in.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position rather than the model; the click listener reads the data from
			// mlist instead.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Each row view is inflated once and then recycled; the Holder tag avoids repeating
			// findViewById on reused views.
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.inform_item,null);
				holder = new Holder();
				holder.inform_text = (TextView) convertView.findViewById(R.id.inform_text);
				holder.inform_image = (ImageView) convertView.findViewById(R.id.inform_image);
				holder.inform_id = (TextView) convertView.findViewById(R.id.inform_id);
				holder.lout = (LinearLayout) convertView.findViewById(R.id.lout);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			
			buttonLayout = holder.lout;
			buttonText = holder.inform_id;
			image = holder.inform_image;
			// Both branches are needed because recycled rows keep their old state, so a reused
			// highlighted row would otherwise stay marked. INVISIBLE keeps the image's space, so
			// rows do not shift.
			if (selectedPosition == position) {
				buttonText.setSelected(true);
				buttonText.setPressed(true);
				image.setVisibility(View.VISIBLE);
			} else {
				buttonText.setSelected(false);
				buttonText.setPressed(false);
				image.setVisibility(View.INVISIBLE);
			}
			holder.inform_id.setText(group_in.get(position).id);
			holder.inform_text.setText(group_in.get(position).title);
			return convertView;
		}
		public void setSelectedPosition(int position) {
            selectedPosition = position;
        }
	}
	class Holder{
		TextView inform_text,inform_id;
		ImageView inform_image;
		LinearLayout lout;
	}
}
