/*
 * Lets the user pick any number of group members from a grid and forwards their ids to
 * DemandSendGroupnInform. Every onResume requests the member list with a secret built from the
 * current year and month. The response refills mlist, the same list the GroupObjectAdapter
 * renders, so a data-change notice is enough to redraw the grid. The GridView keeps the checked
 * state in multiple-choice mode. Each tap rebuilds the selected count and the comma-joined ids,
 * and the adapter colours each cell from the grid's checked flags. The continue button then shows
 * a warning dialog or starts the next screen with those ids.
 */
package com.example.warmcommunication;

import com.example.warmcommunication.http.ApiUrl;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.GroupUserInfo;
import com.example.warmcommunication.task.cache.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;
import java.util.List;

public class GroupSendObject extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "GroupSendObject";
	
	/**
	 * Tapping it runs onClick, which either warns that nothing is picked or moves on with the
	 * current selection.
	 */
	private LinearLayout home_menu;//继续
	
	/**
	 * The adapter holds this same instance, so it is only cleared and refilled, never replaced.
	 */
	public List<GroupUserInfo> mlist = new ArrayList<GroupUserInfo>();
	public List<GroupUserInfo> members;
	GridView frind_list;
	String id;
	String group_id;
	String name;
	String head_portrait;
	/**
	 * Checked-item count as a string, rebuilt on every tap; it stays null until the first tap
	 * after the screen opens.
	 */
	String item;
	GroupObjectAdapter frindAdapter;
	String mtype;
	String type;
	private int year;
	private int month;
	
	@Override
	public int getContentView() {
		return R.layout.groupsendobject;
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		
		Intent intent = super.getIntent();
		id = intent.getStringExtra("id");
		group_id = intent.getStringExtra("group_id");
		name = intent.getStringExtra("name");
		head_portrait = intent.getStringExtra("head_portrait");
		
		// Time.month is zero-based, which is why the secret code below adds one to it.
		Time t = new Time();
		t.setToNow();
		year = t.year;
		month = t.month;
		
		initView();
	}
	
	private void initView(){
		
		home_menu = (LinearLayout) findViewById(R.id.home_menu);
		home_menu.setOnClickListener(this);
		frind_list = (GridView) findViewById(R.id.frind_list);
		// Sent as the type parameter of the member request.
		mtype = "1";
		
		frindAdapter = new GroupObjectAdapter(this, mlist, frind_list);
		// Multiple-choice mode makes the GridView remember which cells are checked; the adapter
		// reads those flags to pick each cell's background.
		frind_list.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		frind_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long arg3) {
				
				// Forces getView to run again, so updateBackground shows the check state this tap
				// just changed.
				frindAdapter.notifyDataSetChanged();
			
			item = Integer.toString(frind_list.getCheckedItemCount());
			Log.i(TAG, "item等于多少=="+item);
			// The string is rebuilt from scratch each time, so unchecking removes an id. For
			// example, if cells 0 and 2 are checked with ids "5" and "9", the result is "5,9,"
			// with a trailing comma.
			ids = "";
			for (int i = 0; i < mlist.size(); i++) {
				if (frind_list.isItemChecked(i)) ids += mlist.get(i).id + ",";
			}
			Log.i(TAG, "ids=="+ids);
			}
			
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		
		// Members are fetched again on every resume. Because the adapter already wraps mlist, the
		// response fills the list it shows whenever it arrives.
		getGroupMembers();
		frind_list.setAdapter(frindAdapter);
	}

	/**
	 * Comma-terminated ids of the checked members, written by the grid's click listener and sent
	 * on by onClick.
	 */
	String ids="";
	@Override
	public void onClick(View view) {
		switch (view.getId()){
		case R.id.home_menu:
			
			// A null count means no cell has been tapped since the screen opened, so it gets the
			// same dialog as a count of zero.
			if (item != null) {
				
				if (item.equals("0")) {
					
					dlg = new AlertDialog.Builder(GroupSendObject.this).create();
					dlg.setCancelable(true);
					dlg.show();
					Window window = dlg.getWindow();
					
					window.setContentView(R.layout.remover_task_dlg);
					
					TextView affirm_text = (TextView) window.findViewById(R.id.affirm_text);
					affirm_text.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							dlg.dismiss();
						}
					});
				}else {
					// The ids, the count and both group identifiers are handed on. finish() then
					// removes this picker from the back stack.
					Intent intent = new Intent(this,DemandSendGroupnInform.class);
					intent.putExtra("id", id);
					intent.putExtra("ids", ids);
					intent.putExtra("item", item);
					intent.putExtra("group_id", group_id);
					startActivity(intent);
					finish();
				}
			}else {
				
				dlg = new AlertDialog.Builder(GroupSendObject.this).create();
				dlg.setCancelable(true);
				dlg.show();
				Window window = dlg.getWindow();
				
				window.setContentView(R.layout.remover_task_dlg);
				
				TextView affirm_text = (TextView) window.findViewById(R.id.affirm_text);
				affirm_text.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dlg.dismiss();
					}
				});
			}		
			break;
		}
	}
	 
	/**
	 * Both dialog branches share this field, and each confirm button dismisses whatever dialog it
	 * holds at the time of the tap.
	 */
	public AlertDialog dlg;
	
	private void getGroupMembers() {

		// The secret is the MD5 of "year-month" with no zero padding. For year Y in March, Time
		// gives month 2, so the hashed text is "Y-3".
		String yearMonth = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(yearMonth);

		 ApiRequest.getGroupInviteParameter(GroupSendObject.this, group_id,id, mtype, secret, new 
				 GetGroupMembersHandler(this));
	}

	/**
	 * 获取推荐列表处理
	 */
	class GetGroupMembersHandler extends JsonHttpHandler {

		public GetGroupMembersHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String response) {
			super.onDo(response);
			Log.i(TAG, "response"+response);
			// The response is read as a JSON array of GroupUserInfo objects.
			members = new Gson().fromJson(response, new TypeToken<List<GroupUserInfo>>() {
			}.getType());
			
			// Clearing and then adding keeps the list instance the adapter refers to, so repeated
			// resumes do not pile up duplicates.
			mlist.clear();
			mlist.addAll(members);
			frindAdapter.notifyDataSetChanged();
			
			Log.i(TAG, "mlist=="+mlist.toString());
		}
		
		@Override
		public void onFail(String msg) {
			super.onFail(msg);
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}
	
	/**
	 * Renders each member as an avatar and a nickname. It takes the grid itself so it can ask
	 * which positions are checked.
	 */
	class GroupObjectAdapter extends BaseAdapter{
		
		Context context;
		public List<GroupUserInfo> list;
		private ImageLoader imgloader;
		private GridView listview;
		
		public GroupObjectAdapter(GroupSendObject groupSendObject,List<GroupUserInfo> mlist, GridView frind_list) {
				
			this.context = groupSendObject;
			this.list = mlist;
			imgloader = new ImageLoader(groupSendObject);
			this.listview = frind_list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, so ids change whenever the list is refilled.
			return position;
		}
		 @Override  
	     public boolean areAllItemsEnabled() {  
	          
	        return false;  
	    }  
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Holder holder;
			// Recycled cells reuse their stored Holder, which avoids repeated view lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.removegrouppeople_item, null);
				holder = new Holder();
				holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.button_avatar = (LinearLayout) convertView.findViewById(R.id.button_avatar);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			// The avatar URL is the API host plus "/" plus the stored path. For example, the path
			// "img/a.png" becomes HOST + "/img/a.png".
			final String head_image = ApiUrl.HOST + "/"+list.get(position).head_portrait;
			imgloader.DisplayImage(head_image, holder.iv_avatar, false);
			
			holder.tv_name.setText(list.get(position).nick_name);
			
			updateBackground(position,holder.button_avatar);
		
			return convertView;
		}
		/* 
         * 根据item的选中状态，更新对应Item所在的背景布局。 
         */  
		@SuppressLint("NewApi")
		public void updateBackground(int position, LinearLayout view) {
			Drawable background;
			//如果当前的item为选中状态
			if (listview.isItemChecked(position)) {
				background = context.getResources().getDrawable(R.color.group_list_remove);
				view.setBackground(background);
			} else {
				background = context.getResources().getDrawable(R.drawable.gridview_item_background_read);
				view.setBackground(background);
			}

			}
		
		class Holder{
			ImageView iv_avatar;
	       	TextView tv_name;
	       	LinearLayout button_avatar;
		}	
	}
}
