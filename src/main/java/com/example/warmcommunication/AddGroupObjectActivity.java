/*
 * Lets the user pick group members from a grid and sends the picks back to the caller by local
 * broadcast. On start it reads the group and filter extras, asks the server for the group's
 * members and fills mlist. Depending on the type extra, it can drop members whose nick name
 * appears in the objecId array. As cells redraw, GroupObjectAdapter colours the checked cells and
 * records their positions in its integers list. Pressing home_menu removes repeated positions,
 * turns each position into an EditListCompileModel and broadcasts the list under
 * ACTION_MEMBERS_SELECTED before finishing.
 */
package com.example.warmcommunication;

import com.example.warmcommunication.http.ApiUrl;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.EditListCompileModel;
import com.example.warmcommunication.model.PhoneGroupUserInfoBean;
import com.example.warmcommunication.task.cache.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Widget.PromptDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddGroupObjectActivity extends BaseActivity implements View.OnClickListener {
	public List<PhoneGroupUserInfoBean> members;
	GridView frind_list;
	GroupObjectAdapter frindAdapter;
	private LinearLayout enroll_back,home_menu;
	private static final String TAG = "AddGroupObjectActivity";
	/**
	 * Receivers must register for this action string to get the chosen members; its value is the
	 * same as TAG.
	 */
	public static final String ACTION_MEMBERS_SELECTED = "AddGroupObjectActivity";
	public AlertDialog dlg;
	private int year;
	private int month;
	
	/**
	 * The members shown in the grid. Adapter positions index into this list, so removeDuplicate
	 * depends on it matching the adapter.
	 */
	public List<PhoneGroupUserInfoBean> mlist = new ArrayList<PhoneGroupUserInfoBean>();
	String id,type,head_portrait;
	String name;
	String group_id;
	String phoneNumber,friendId,friendName;
	String ids = "";
	EditListCompileModel compileModel;
	List<EditListCompileModel> editListCompileModels = new ArrayList<EditListCompileModel>();
	String item;
	int phoneType;
	String[] objectId;
	String mtype;
	@Override
	public int getContentView() {
		return R.layout.groupsendobject;
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		Intent intent = super.getIntent();
		id = intent.getStringExtra("id");
		group_id = intent.getStringExtra("groupId");
		name = intent.getStringExtra("name");
		head_portrait = intent.getStringExtra("head_portrait");
		Time t = new Time();
		t.setToNow();
		year = t.year;
		month = t.month;
		// Reads an int extra under the key "name", with 100 when it is absent. Only 0 or 2 turn on
		// nick name filtering in the response handler.
		phoneType = intent.getIntExtra("name",100);
		objectId = intent.getStringArrayExtra("objecId");
		// initView must run before the request because it sets mtype, which the request sends, and
		// the grid that the response handler binds to.
		initView();
		// 网络加载
		getGroupMembers();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		((TextView) findViewById(R.id.title_text)).setText("添加成员");
		home_menu = (LinearLayout) findViewById(R.id.home_menu);
		home_menu.setOnClickListener(this);
		enroll_back = (LinearLayout) findViewById(R.id.enroll_back);
		enroll_back.setOnClickListener(this);
		frind_list = (GridView) findViewById(R.id.frind_list);
		mtype = "1";
		// In multiple-choice mode the GridView keeps each cell's checked state itself, and
		// updateBackground reads that state.
		frind_list.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		frind_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Redrawing reruns getView for the visible cells, so their backgrounds and the
				// adapter's integers list follow the new checked state.
				frindAdapter.notifyDataSetChanged();
			}

		});
	}
	
	/**
	 * Keeps the first copy of each repeated position. The inner loop scans from the end, so a
	 * removal never shifts an index it has still to visit; for example, [3, 1, 3, 1] becomes [3,
	 * 1]. Each remaining position is then looked up in mlist and appended as an
	 * EditListCompileModel with id, nick name and phone number. The list passed in is changed in
	 * place.
	 */
	public void removeDuplicate(List<Integer> list) {  
        Log.e("list",list.toString());
		  for ( int i = 0 ; i < list.size() - 1 ; i ++ )  
		  {  
		    for ( int j = list.size() - 1 ; j > i; j -- )  
		    {  
		      if (list.get(j).equals(list.get(i)))  
		      {  
		        list.remove(j);  
		      }  
		    }  
		  }  
		  Log.e("removeDuplicate",list.toString());
		  if (list.size()>0) {
			 for (int i = 0; i < list.size(); i++) {
				int  position = list.get(i);
				 friendId = mlist.get(position).id;
				 friendName = mlist.get(position).nick_name;
				 phoneNumber = mlist.get(position).phone_number;
				 compileModel = new EditListCompileModel(friendId,friendName,phoneNumber);
				 editListCompileModels.add(compileModel);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i(TAG, "onResume");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enroll_back:
			finish();
			break;
		case R.id.home_menu:
			// If the response has not arrived yet there is no adapter, so nothing is added and the
			// empty-selection prompt shows.
			if (frindAdapter != null) {
				removeDuplicate(frindAdapter.integers);
			}
			if (editListCompileModels.size()==0) {
				PromptDialogFragment.showConfirm(getSupportFragmentManager(), "你未选中任何项", null);
			}else {
				Log.e("editListCompileModels", "editListCompileModels=="+editListCompileModels);
				Intent intent = new Intent(ACTION_MEMBERS_SELECTED);
				Bundle bundle = new Bundle();
				bundle.putSerializable("editListCompileModels", (Serializable)editListCompileModels);
				intent.putExtras(bundle);

				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				finish();
			}

			break;
		}
	}
	
	/**
	 * 获取联系人
	 */
	private void getGroupMembers() {
		// Time.month counts from 0, so 1 is added; a call in January hashes "<year>-1" into the
		// request secret.
		String yearMonth = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(yearMonth);

		showLoadingDialog();

		SharedPreferences sp = getSharedPreferences("login_text", MODE_PRIVATE);
		// This local id, taken from the saved login, hides the id field read from the intent. An
		// empty string is sent if no id is saved.
		String id =sp.getString("id", "");
		ApiRequest.getGroupInviteParameter(this, group_id, id,mtype, secret, new GetGroupMembersHandler(this));
	}

	/**
	 * 获取联系人
	 */
	class GetGroupMembersHandler extends JsonHttpHandler {

		public GetGroupMembersHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String response) {
			super.onDo(response);

			hideLoadingDialog();
			Log.e("AddGroupObjectActivity", "response"+response);
			Gson gson = new Gson();
			// Parses the response as a JSON array of members; the TypeToken gives Gson the generic
			// list type.
			members = gson.fromJson(response, new TypeToken<List<PhoneGroupUserInfoBean>>() {
			}.getType());
			
			mlist.addAll(members);
			// For these types objectId must not be null. The loop runs over members rather than
			// mlist, so removing a matching member from mlist inside the loop does not disturb the
			// iteration.
			if (phoneType==0||phoneType==2) {
				for (PhoneGroupUserInfoBean mgroupUserInfoBean : members) {
					for (int i = 0; i < objectId.length; i++) {
						if (objectId[i].equals(mgroupUserInfoBean.nick_name) ) {
							mlist.remove(mgroupUserInfoBean);
						}
					}
					
				}
				
			}
			
			// The adapter wraps mlist itself, not a copy, so changes to mlist show in the grid
			// after a redraw.
			frindAdapter = new GroupObjectAdapter(AddGroupObjectActivity.this, mlist, frind_list);
			frind_list.setAdapter(frindAdapter);        
		
		}

		@Override
		public void onFail(String msg) {
			super.onFail(msg);

			hideLoadingDialog();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			hideLoadingDialog();
		}
	}

	/**
	 * Grid adapter that loads avatars from the API host and tracks which positions are checked.
	 */
	class GroupObjectAdapter extends BaseAdapter {
		private ImageLoader imgloader;
		Context context;
		public List<PhoneGroupUserInfoBean> list;
		/**
		 * Holds checked positions gathered while cells are drawn. A checked cell adds its position
		 * again on every redraw, so repeats are expected and are removed in removeDuplicate.
		 */
		public List<Integer> integers = new ArrayList<Integer>();
		private GridView listview;

		public GroupObjectAdapter(AddGroupObjectActivity groupSendObject, List<PhoneGroupUserInfoBean> mlist, GridView frind_list) {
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
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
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
			String head_image = ApiUrl.HOST + "/" + list.get(position).head_portrait;
			imgloader.DisplayImage(head_image, holder.iv_avatar, false);
			holder.tv_name.setText(list.get(position).nick_name);
			updateBackground(position, holder.button_avatar);
			return convertView;
		}

		private boolean flag = false;
		@SuppressLint("NewApi")
		public void updateBackground(int position, LinearLayout view ) {
			int colorId = 0;
			if (listview.isItemChecked(position)) {
				colorId = R.color.group_list_remove;
				flag = true;
				
			} else {
				colorId = R.drawable.gridview_item_background_read;
				flag = false;

			}
			Drawable back = context.getResources().getDrawable(colorId);

			view.setBackground(back);
			
			if (flag) {
				integers.add(position);
			}else {
				for (int i = 0; i < integers.size(); i++) {
					Integer it_position = integers.get(i);
					// it_position is unboxed for the == test, and remove(Integer) removes by value
					// rather than by index.
					if (it_position==position) {
						integers.remove(it_position);
						// 删除后下一项前移，重新检查当前下标
						i--;
					}
				}
				
			}

		}

		class Holder {
			ImageView iv_avatar;
			TextView tv_name;
			LinearLayout button_avatar;
		}
	}
	
	
}
