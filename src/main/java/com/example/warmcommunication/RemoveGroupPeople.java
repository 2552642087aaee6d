/*
 * Lists a group's members in a grid and lets the user pick members for removal. onResume requests
 * the member list; GetGroupMembersHandler parses it into the shared mlist that every
 * FriendInviteAdapter wraps. The header button toggles the activity-wide flag between browse mode
 * (an extra add cell, taps open a profile or GroupSelect) and edit mode (taps select members into
 * the adapter's strings list). Leaving edit mode with members picked shows a confirm dialog.
 * Confirming sends the picked ids to the server through clearGroupMember, whose handler reloads
 * the list.
 */
package com.example.warmcommunication;

import com.example.warmcommunication.http.ApiUrl;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;
import java.util.List;

public class RemoveGroupPeople extends BaseActivity implements
		View.OnClickListener {

	private final static String TAG = "RemoveGroupPeople";

	/**
	 * Request code for opening GroupSelect from the add cell; when that screen returns, onResume
	 * reloads the member list.
	 */
	private static final int REQUEST_CODE_ADD_USER = 0;
	FriendInviteAdapter frindAdapter;
	private LinearLayout home_menu;
	public AlertDialog dlg;
	private TextView title_text, compile_text, number_text;
	GridView frind_list;
	/**
	 * Shared by reference with each FriendInviteAdapter, so refilling it in place updates
	 * whichever adapter is currently set on the grid.
	 */
	public List<GroupUserInfo> mlist = new ArrayList<GroupUserInfo>();
	public List<GroupUserInfo> members;
	private int year;
	private int month;
	String mtype;
	String id;
	String group_id;
	String type;
	String user_count;
	String user_ids = "";
	/**
	 * true means browse mode and false means edit mode; FriendInviteAdapter reads this outer field
	 * directly in getCount and getView, not the copy passed to its constructor.
	 */
	private boolean flag = true;

	@Override
	protected void initContentView() {
		super.initContentView();
		Intent intent = super.getIntent();
		// 用户id
		id = intent.getStringExtra("id");
		// 群id
		group_id = intent.getStringExtra("group_id");
		// 页面类型，3 为仅查看
		type = intent.getStringExtra("type");

		// 群成员总数
		user_count = intent.getStringExtra("user_count");
		// Extras are read before initView because initView maps type to mtype.
		Log.e(TAG, "id==" + id + "==group_id==" + group_id + "==type==" + type);
		final Time t = new Time();
		t.setToNow();
		year = t.year;
		month = t.month;
		initView();

	}

	@Override
	public int getContentView() {
		return R.layout.removegrouppeople;
	}

	private void initView() {

		home_menu = (LinearLayout) findViewById(R.id.home_menu);
		home_menu.setOnClickListener(this);

		title_text = (TextView) findViewById(R.id.title_text);
		compile_text = (TextView) findViewById(R.id.compile_text);
		number_text = (TextView) findViewById(R.id.number_text);
		// type decides the mtype sent with the member request: "1" and "2" pass through, and "3"
		// becomes "5" and makes the header button unclickable, so edit mode cannot start. Any
		// other value leaves mtype null.
		if (type.equals("1")) {
			mtype = "1";
			home_menu.setClickable(true);
		} else if (type.equals("2")) {
			mtype = "2";
			home_menu.setClickable(true);
		} else if (type.equals("3")) {
			mtype = "5";
			home_menu.setClickable(false);
		}
		frind_list = (GridView) findViewById(R.id.frind_list);
	}

	@Override
	protected void onResume() {
		// Runs on first show and again after returning from GroupSelect or PersonalData. The
		// member request is asynchronous, so the adapter is built over the current mlist now and
		// filled when the reply arrives.
		super.onResume();
		Log.i(TAG, "onResume");
		getGroupMembers();
		frindAdapter = new FriendInviteAdapter(this, R.layout.removegrouppeople_item,
				mlist, frind_list, flag);
		frind_list.setAdapter(frindAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_menu:
			// Entering edit mode: the adapter is rebuilt so getCount drops the add cell and
			// selection starts from a fresh, empty strings list.
			if (flag == true) {
				flag = false;
				compile_text.setText("移除");
				title_text.setVisibility(View.GONE);
				number_text.setVisibility(View.VISIBLE);
				frindAdapter = new FriendInviteAdapter(this, R.layout.removegrouppeople_item,
						mlist, frind_list, flag);
				frind_list.setAdapter(frindAdapter);
		        //设置为多选模式  
				frind_list.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);  
				// Each item click appends a comma and then the clicked member's id, e.g. ""
				// becomes ",7"; the grid's position maps straight to list because edit mode has no
				// add cell.
				frind_list.setOnItemClickListener(new AdapterView.OnItemClickListener( )
		        {  
		            @Override  
		            public void onItemClick(AdapterView<?> parent, View view,  
		                    int position, long id)  {  

		                                         frindAdapter.notifyDataSetChanged();  

		                				if(frindAdapter.list.size()>0){
				          					user_ids=user_ids+",";
				          					user_ids=user_ids+frindAdapter.list.get(position).id;
		              					 	}
				              		Log.e("user_ids", "user_ids==" +user_ids);	
		                
		            }  
		        });  			
				
			} else {
				// With nothing picked, edit mode ends without asking, and the rebuilt adapter
				// brings the add cell back.
				if(frindAdapter.strings.isEmpty()) {
					flag = true;
					compile_text.setText("编辑");
					title_text.setVisibility(View.VISIBLE);
					number_text.setVisibility(View.GONE);
					frindAdapter = new FriendInviteAdapter(this, R.layout.removegrouppeople_item,
							mlist, frind_list, flag);
					frind_list.setAdapter(frindAdapter);
					frindAdapter.notifyDataSetChanged();
				} else {
					// The dialog cannot be cancelled by back or outside taps, so only its two
					// buttons close it.
					dlg = new AlertDialog.Builder(this,
							R.style.loading_dialog).create();
					dlg.setCancelable(false);
					dlg.setView(new EditText(this));
					dlg.show();
					Window window = dlg.getWindow();
					// The custom layout replaces the dialog's content after show(), and the
					// buttons are then looked up in that window.
					window.setContentView(R.layout.remover_member_dlg);

					TextView cancel_text = (TextView) window
							.findViewById(R.id.cancel_text);
					cancel_text.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dlg.dismiss();
							compile_text.setText("编辑");
							title_text.setVisibility(View.VISIBLE);
							number_text.setVisibility(View.GONE);
							frindAdapter = new FriendInviteAdapter(RemoveGroupPeople.this, R.layout.removegrouppeople_item,
									mlist, frind_list, flag);
							frind_list.setAdapter(frindAdapter);
							frindAdapter.notifyDataSetChanged();
							flag = true;
						}
					});
					TextView affirm_text = (TextView) window
							.findViewById(R.id.affirm_text);
					affirm_text.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The confirm button rechecks the selection: with ids picked it sends
							// the removal; otherwise it reloads the list through onResume.
							if (frindAdapter.strings.size()>0) {
								dlg.dismiss();
								clearGroupMember();
								compile_text.setText("编辑");
								title_text.setVisibility(View.VISIBLE);
								number_text.setVisibility(View.GONE);
								frindAdapter = new FriendInviteAdapter(
										RemoveGroupPeople.this,
										R.layout.removegrouppeople_item, mlist,
										frind_list, flag);
								frind_list.setAdapter(frindAdapter);
								frindAdapter.notifyDataSetChanged();
							} else {
								dlg.dismiss();
								onResume();
								compile_text.setText("编辑");
								title_text.setVisibility(View.VISIBLE);
								number_text.setVisibility(View.GONE);
								frindAdapter = new FriendInviteAdapter(
										RemoveGroupPeople.this,
										R.layout.removegrouppeople_item, mlist,
										frind_list, flag);
								frind_list.setAdapter(frindAdapter);
								frindAdapter.notifyDataSetChanged();
							}

						}
					});
					// Set as soon as the dialog is shown, before either button can be tapped, so
					// both listeners rebuild the adapter in browse mode.
					flag = true;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the loading dialog; GetGroupMembersHandler hides it in both onDo and onFail.
	 */
	private void getGroupMembers() {
		String yearMonth = "" + year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(yearMonth);
		showLoadingDialog();
		ApiRequest.getGroupInviteParameter(this, group_id, id, mtype, secret,
				new GetGroupMembersHandler(this));// 群聊邀请列表
	}

	/**
	 * 移除群成员(群成员删除)
	 */
	private void clearGroupMember() {
		// Rebuilds the id list from the adapter's picked ids, not from the item-click string, e.g.
		// ["12","34"] gives "12,34," and the substring trims it to "12,34". Callers reach this
		// only with at least one id picked; an empty list would make the substring end index -1.
		user_ids = "";
		if (frindAdapter.strings.size()>0) {
			for (int i = 0; i < frindAdapter.strings.size(); i++) {
				user_ids=user_ids+frindAdapter.strings.get(i);
				user_ids=user_ids+",";
			}
		}
		String ids=user_ids.substring(0, user_ids.length()-1);
		String yearMonth = "" + year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(yearMonth);
		Log.e(TAG, "删除群成员==group_id==" +group_id+"==user_ids=="+ids);
		ApiRequest.getRemoveGroupMember(this, group_id, ids, secret,
				new GetClearGroupHandler(this));
	}

	class GetClearGroupHandler extends JsonHttpHandler {
		public GetClearGroupHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String response) {
			super.onDo(response);
			// A successful removal triggers a fresh member request, so the grid catches up once
			// that reply lands.
			frindAdapter.notifyDataSetChanged();
			getGroupMembers();
			ToastHelper.showShort("移除成功");
			Log.e(TAG, "response" + response);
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
	 * Member ids from the latest reply, passed to GroupSelect so it knows who is already in the
	 * group.
	 */
	private String[] groupNumberId;

	class GetGroupMembersHandler extends JsonHttpHandler {
		public GetGroupMembersHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String response) {

			super.onDo(response);
			hideLoadingDialog();
			Log.e(TAG, "response" + response);
			// The reply is parsed as a JSON array of GroupUserInfo; mlist is cleared and refilled
			// in place rather than replaced, which keeps the adapter bound to it.
			members = new Gson().fromJson(response,
					new TypeToken<List<GroupUserInfo>>() {
					}.getType());
			mlist.clear();
			frindAdapter.notifyDataSetChanged();
			mlist.addAll(members);
			// Sized from members and filled from mlist, which now holds exactly the same entries.
			groupNumberId = new String[members.size()];
			for (int i = 0; i < mlist.size(); i++) {
				groupNumberId[i] = mlist.get(i).id;
			}
		}

		@Override
		public void onFail(String msg) {
			super.onFail(msg);
			hideLoadingDialog();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}

	/**
	 * Grid adapter over mlist; each instance keeps its own selection list, so rebuilding the
	 * adapter discards any picks made through it.
	 */
	class FriendInviteAdapter extends ArrayAdapter<GroupUserInfo> {
		Context context;
		int res;
		GridView frind_list;
		private ImageLoader imgloader;
		public List<GroupUserInfo> list;
		private int clickTemp = -1;
		/**
		 * Written in every getView (false after a browse-mode render, true after an edit-mode
		 * render); cell click listeners read it when tapped, so a tap follows the mode of this
		 * adapter's latest render.
		 */
		boolean flage = true;
		/**
		 * Ids picked in edit mode; clearGroupMember joins these into the removal request.
		 */
		public List<String> strings = new ArrayList<String>();

		public FriendInviteAdapter(RemoveGroupPeople context, int textViewResourceId,
				List<GroupUserInfo> objects, GridView frind_list, boolean flag) {
			super(context, textViewResourceId, objects);
			this.context = context;
			imgloader = new ImageLoader(context);
			this.list = objects;
			this.res = textViewResourceId;
			this.flage = flag;// 状态值
			this.frind_list = frind_list;
		}

		class Holder {
			ImageView iv_avatar;
			TextView tv_name;
			LinearLayout button_avatar;
		}

		@Override
		public int getCount() {
			// In browse mode one slot is added for the add cell, e.g. 4 members give a count of 5
			// with position 4 as the add cell.
			return flag == true ? super.getCount() + 1 : super.getCount();
		}

		@SuppressLint("NewApi")
		public void updateBackground(int position, LinearLayout view) {
			Drawable background;
			if (frind_list.isItemChecked(position)) {
				background = context.getResources().getDrawable(
						R.color.group_list_remove);
			} else {
				background = context.getResources().getDrawable(
						R.color.background_gray);
			}
			view.setBackground(background);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.removegrouppeople_item, null);
				holder = new Holder();
				holder.iv_avatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.button_avatar = (LinearLayout) convertView
						.findViewById(R.id.button_avatar);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Browse mode: the last position has no member behind it, so it shows the add icon
			// instead of reading list.
			if (flag == true) {
				if (position == getCount() - 1) {
					holder.tv_name.setText("");
					holder.iv_avatar.setImageResource(R.drawable.smiley_add_btn);
				} else {
					// Avatar URLs are the server host, a slash, and the member's head_portrait
					// path.
					String head_image = ApiUrl.HOST + "/"
							+ list.get(position).head_portrait;
					imgloader.DisplayImage(head_image, holder.iv_avatar, false);
					holder.tv_name.setText(list.get(position).nick_name);
				}
				flage = false;
			} else {
				String head_image = ApiUrl.HOST + "/"
						+ list.get(position).head_portrait;
				imgloader.DisplayImage(head_image, holder.iv_avatar, false);
				holder.tv_name.setText(list.get(position).nick_name);
				flage = true;
			}

			holder.button_avatar.findFocus();

			holder.button_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Edit mode: a tap toggles the member's isSelect, colors the cell, and adds
					// its id to strings or removes matching entries from strings.
					if (flage == true) {
						if (list.get(position).isSelect == false) {
							holder.button_avatar
									.setBackgroundColor(Color.parseColor("#e8a993"));
							strings.add(list.get(position).id);
							list.get(position).isSelect = true;
						} else {
							for (int i = 0; i < strings.size(); i++) {
								String u = strings.get(i);
								if (list.get(position).id.equals(u)) {
									strings.remove(u);
								}
							}
							list.get(position).isSelect = false;
							holder.button_avatar
									.setBackgroundColor(Color.parseColor("#eeeeee"));
						}
					} else {
						// Browse mode: the last cell opens GroupSelect for a result; any other
						// cell opens that member's PersonalData screen.
						if (position == getCount() - 1) {
							Intent intent = new Intent(RemoveGroupPeople.this,
									GroupSelect.class);
							intent.putExtra("groupNumberId", groupNumberId);
							intent.putExtra("id", id);
							intent.putExtra("group_id", group_id);
							startActivityForResult(intent, REQUEST_CODE_ADD_USER);
						} else {
							Intent intent = new Intent(context,
									PersonalData.class);
							intent.putExtra("FriendBean", list.get(position)
									.toFriendBean());
							context.startActivity(intent);
						}
					}
				}
			});

			return convertView;
		}
	}
}
