/*
 * Lists group members returned by a query in a grid, and lets the user select several of them for
 * a remove-administrator request. onResume reloads the grid through getGroupManagers, whose
 * handler refills mlist, the list the grid adapter reads. The menu button switches the grid to
 * multi-choice mode. As each row is drawn, the adapter's updateBackground syncs its userId list
 * with the rows the grid has checked. Confirming in the dialog turns those ids into a
 * comma-separated string with duplicates removed, sends the removal, and then reloads the list.
 * Each request carries an MD5 digest of the year and month read in initContentView.
 */
package com.example.warmcommunication;

import com.example.warmcommunication.http.ApiUrl;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

/**
 * 活动-移除群管理员页面
 * 
 */
public class GroupAdministratorSet extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "GroupAdministratorSet";
	private LinearLayout remove_lout, home_menu;
	private int year,month;
	private static final int REQUEST_CODE_ADD_USER = 0;
	private boolean flag = true;
	String id;
	String group_id;
	GridView frind_list;
	FriendInviteAdapter frindAdapter;
	/**
	 * Every FriendInviteAdapter built here reads this same instance, so it is refilled in place
	 * rather than replaced.
	 */
	public List<GroupUserInfo> mlist = new ArrayList<GroupUserInfo>();
	public List<GroupUserInfo> members ;
	public AlertDialog dlg;
	List<String> muser_ids = new ArrayList<String>();
	/**
	 * A comma-separated list of selected ids with duplicates removed. removeRepeat builds it and
	 * clearGroupMember reads it; it is empty when nothing is selected.
	 */
	String user_ids = "";
	private TextView title_text, number_text;
	String type, manager_count;
	String mtype;

	@Override
	public int getContentView() {
		return R.layout.groupadministratorset;
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		Intent intent = super.getIntent();
		id = intent.getStringExtra("id");
		group_id = intent.getStringExtra("group_id");
		type = intent.getStringExtra("type");
		manager_count = intent.getStringExtra("manager_count");
		Log.i(TAG, "id==" + id + "==group_id==" + group_id + "==type==" + type
				+ "==manager_count==" + manager_count);
		final Time t = new Time();
		t.setToNow(); // 取得系统时间。
		year = t.year;
		month= t.month;
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// Runs on every resume, so coming back from PersonalData also reloads the members. The
		// adapter is attached right away, before the asynchronous response arrives.
		getGroupManagers();
		frind_list.setAdapter(frindAdapter);
	}

	private void initView() {
		home_menu = (LinearLayout) findViewById(R.id.home_menu);
		home_menu.setOnClickListener(this);
		remove_lout = (LinearLayout) findViewById(R.id.remove_lout);
		remove_lout.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_text);
		number_text = (TextView) findViewById(R.id.number_text);

		// Sent unchanged as the type argument of every member query.
		mtype = "3";

		frind_list = (GridView) findViewById(R.id.frind_list);
		frindAdapter = new FriendInviteAdapter(this, mlist, frind_list);
		frind_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(GroupAdministratorSet.this,
						PersonalData.class);
				// Opens the tapped member's profile. In multi-choice mode the selection listener
				// replaces this one.
				intent.putExtra("FriendBean", mlist.get(position).toFriendBean());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 删除
		case R.id.home_menu:
			// 多选模式
			home_menu.setVisibility(View.GONE);
			remove_lout.setVisibility(View.VISIBLE);
			title_text.setVisibility(View.GONE);
			number_text.setVisibility(View.VISIBLE);
			// In multi-choice mode the grid itself tracks which rows are checked. The listener
			// only triggers a redraw, and during it updateBackground reads isItemChecked to color
			// rows and collect ids.
			frind_list.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
			frind_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					frindAdapter.notifyDataSetChanged();
				}

			});

			flag = false;
			break;
		case R.id.remove_lout:
			remove_lout.setVisibility(View.GONE);
			home_menu.setVisibility(View.VISIBLE);
			// Not cancelable, so it closes only through its cancel or confirm text.
			dlg = new AlertDialog.Builder(this, R.style.loading_dialog)
					.create();
			EditText et_pass = new EditText(this);
			dlg.setCancelable(false);
			dlg.setView(et_pass);
			dlg.show();
			Window window = dlg.getWindow();
			// The custom layout is set on the window after show(), replacing the dialog's default
			// content, and the two buttons are then looked up in that layout.
			window.setContentView(R.layout.remover_member_dlg);
			TextView cancel_text = (TextView) window
					.findViewById(R.id.cancel_text);
			cancel_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					home_menu.setVisibility(View.VISIBLE);
					remove_lout.setVisibility(View.GONE);
					title_text.setVisibility(View.VISIBLE);
					number_text.setVisibility(View.GONE);
					// A new adapter starts with an empty userId list, so cancelling drops the
					// selection collected so far.
					frindAdapter = new FriendInviteAdapter(
							GroupAdministratorSet.this, mlist, frind_list);
					frind_list.setAdapter(frindAdapter);
					frind_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent(
									GroupAdministratorSet.this,
									PersonalData.class);
							intent.putExtra("FriendBean",
									mlist.get(position).toFriendBean());
							startActivity(intent);
						}
					});
				}
			});
			TextView affirm_text = (TextView) window
					.findViewById(R.id.affirm_text);
			affirm_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The removal is sent first. Reattaching the same adapter then redraws the
					// grid, and the listener below restores profile opening on tap.
					clearGroupMember();
					dlg.dismiss();
					frind_list.setAdapter(frindAdapter);

					title_text.setVisibility(View.VISIBLE);
					number_text.setVisibility(View.GONE);
					frind_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent(
									GroupAdministratorSet.this,
									PersonalData.class);
							intent.putExtra("FriendBean",
									mlist.get(position).toFriendBean());
							startActivity(intent);

						}
					});
				}
			});
			break;
		default:
			break;
		}
	}

	// 查询
	private void getGroupManagers() {
		// Adding 1 turns the 0-based month into the calendar month, and the MD5 digest of that
		// "year-month" string is the secret.
		String date = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(date);
		ApiRequest.getGroupInviteParameter(GroupAdministratorSet.this,
				group_id, id, mtype, secret, new GetGroupManagersHandler(this));
	}

	class GetGroupManagersHandler extends JsonHttpHandler {
		public GetGroupManagersHandler(Context context) {
			super(context);
		}
		@Override
		public void onDo(String response) {
			super.onDo(response);
			Log.i(TAG, "response" + response);
			Gson gson = new Gson();
			// The response is parsed as a bare JSON array of members.
			members = gson.fromJson(response,
					new TypeToken<List<GroupUserInfo>>() {
					}.getType());
			mlist.clear();
			frindAdapter.notifyDataSetChanged();
			mlist.addAll(members);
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

	// 移除群管理
	private void clearGroupMember() {
		// This local shadows the field mlist. It is the adapter's own userId list, so removeRepeat
		// edits the adapter's selection in place.
		List<String> mlist = frindAdapter.userId;
		removeRepeat(mlist);
		Log.e("clearGroupMember", user_ids);
		String date = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(date);
		// No request is sent when no id is selected; a toast is shown instead.
		if (user_ids.equals("") || TextUtils.isEmpty(user_ids)) {
			ToastHelper.showShort("你没有选中任何人");
		} else {
			ApiRequest.getRemoveGroupAdministrator(GroupAdministratorSet.this,
					group_id, user_ids, secret, new GetClearGroupHandler(this));
		}
	}

	/**
	 * 移除重复
	 * 
	 * @param userId
	 */
	private void removeRepeat(List<String> userId) {
		// Each outer index i keeps the first copy of its id. The inner loop walks from the end
		// down to i+1, so a removal never shifts an index still to be checked. For [a, b, a, a]
		// the result is [a, b].
		for (int i = 0; i < userId.size() - 1; i++) {
			for (int j = userId.size() - 1; j > i; j--) {
				if (userId.get(j).equals(userId.get(i))) {
					userId.remove(j);
				}
			}
		}
		// 集合拼接为字符串
		StringBuffer sb = new StringBuffer();
		if (userId.size() > 0) {
			for (String userid : userId) {
				sb.append(userid).append(",");
			}
		}
		// Drops the trailing comma: ids a and b give "a,b", and no ids give an empty string.
		user_ids = sb.length() > 0 ? sb.toString().substring(0, sb.length() - 1) : "";
	}

	class GetClearGroupHandler extends JsonHttpHandler {
		public GetClearGroupHandler(Context context) {
			super(context);
		}
		@Override
		public void onDo(String response) {
			super.onDo(response);
			Log.i(TAG, "response" + response);
			// Reloads the list after a successful removal.
			getGroupManagers();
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
	 * A grid adapter over the activity's member list. Besides drawing rows, it records in userId
	 * the ids of the rows the grid has checked.
	 */
	class FriendInviteAdapter extends BaseAdapter {
		Context context;
		public List<GroupUserInfo> list;
		private ImageLoader imgloader;
		private GridView listview;
		public boolean flag = false;
		public List<String> userId = new ArrayList<String>();

		public FriendInviteAdapter(GroupAdministratorSet activity, List<GroupUserInfo> list,
				GridView lv) {
			this.context = activity;
			this.imgloader = new ImageLoader(activity);
			this.list = list;
			listview = lv;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the member; callers index mlist directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			// Each row is inflated once and then reused through the Holder stored in its tag.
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
			// The avatar URL is the server host followed by the member's relative head_portrait
			// path.
			String head_image = ApiUrl.HOST + "/" + list.get(position).head_portrait;
			imgloader.DisplayImage(head_image, holder.iv_avatar, false);
			holder.tv_name.setText(list.get(position).nick_name);
			// Runs on every draw, so the selection list is updated whenever a row is drawn.
			updateBackground(position, holder.button_avatar);
			return convertView;
		}

		class Holder {
			ImageView iv_avatar;
			TextView tv_name;
			LinearLayout button_avatar;
		}

		/**
		 * 更新背景
		 * 
		 * @param position
		 * @param view
		 */
		@SuppressLint("NewApi")
		public void updateBackground(int position, LinearLayout view) {
			int bgResId;
			// The grid's checked state, not anything in the adapter, decides whether a row counts
			// as selected.
			if (listview.isItemChecked(position)) {
				flag = true;
				bgResId = R.color.group_list_remove;
			} else {
				flag = false;
				bgResId = R.color.background_gray;
			}
			@SuppressWarnings("deprecation")
			Drawable drawable = context.getResources()
					.getDrawable(bgResId);
			view.setBackground(drawable);
			// A checked row's id is appended on every redraw, so it can appear many times until
			// removeRepeat collapses the copies. An unchecked row has every copy removed, scanning
			// backwards so removals skip no entry.
			if (flag) {
				userId.add(list.get(position).id);
			} else {
				for (int i = userId.size() - 1; i >= 0; i--) {
					String obj = userId.get(i);
					if (obj.equals(list.get(position).id)) {
						userId.remove(i);
					}
				}
			}
		}
	}
}
