/*
 * Searches the server for users and groups that match a typed query, and lets the signed-in user
 * add a friend or join a group from the results. The query goes from search() to getSearchResult,
 * whose handler refills the two lists userd and groupd and chooses which result sections are
 * visible. Tapping a result does one of three things: it refuses when the user is already a friend
 * or member, it opens a verification screen when the target needs approval, or it sends a direct
 * add request whose success handler closes this screen. Every request carries an MD5 digest of the
 * year and month read in initContentView, so that method must run before any request.
 */
package com.example.warmcommunication;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.warmcommunication.adapter.FriendsSearchAdapter;
import com.example.warmcommunication.adapter.GroupSearchAdapter;
import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.AddFriends;
import com.example.warmcommunication.model.GroupData;
import com.example.warmcommunication.model.UserData;
import com.example.warmcommunication.view.MyListview;
import com.google.gson.Gson;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;
import java.util.List;

public class FriendsSearch extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "FriendsSearch";
	/**
	 * Holds the last parsed search response and is overwritten by each successful search.
	 */
	AddFriends addFriends;
	private LinearLayout enroll_back;
	private EditText edit_note;
	private ImageView search_DeleteText;
	private ImageView search;
	private LinearLayout search_xinxi_layout;
	private TextView hide_text;
	private LinearLayout friend_lout;
	MyListview individual_list;
	FriendsSearchAdapter friendsSearchAdapter;
	/**
	 * The adapter holds this same list instance, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	List<UserData> userd = new ArrayList<UserData>();
	List<GroupData> groupd = new ArrayList<GroupData>();
	private LinearLayout group_lout;
	MyListview group_list;
	GroupSearchAdapter groupSearchAdapter;
	/**
	 * id is the signed-in user's id. lxr_id and group_id hold the target picked by the last tap,
	 * and getAddFriend and getAddGroup read them from here.
	 */
	String id, lxr_id, group_id;
	/**
	 * Read from the clock once in initContentView and reused for every request digest, so they do
	 * not change while the screen stays open; month is 0-based.
	 */
	private int year;
	private int month;

	@Override
	public int getContentView() {
		return R.layout.friendssearch;
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		id = AccountBean.getInstance().user_id;
		final Time t = new Time();
		t.setToNow(); // 取得系统时间。
		year = t.year;
		month = t.month;
		initView();
	}

	private void initView() {
		search = (ImageView) this.findViewById(R.id.search);
		search.setOnClickListener(this);
		search_xinxi_layout = (LinearLayout) this
				.findViewById(R.id.search_xinxi_layout);
		hide_text = (TextView) this.findViewById(R.id.hide_text);
		search_DeleteText = (ImageView) findViewById(R.id.search_DeleteText);
		search_DeleteText.setOnClickListener(this);
		friend_lout = (LinearLayout) findViewById(R.id.friend_lout);
		individual_list = (MyListview) findViewById(R.id.individual_list);
		// Created here but attached to the list only in the search handler, once there are user
		// rows to show.
		friendsSearchAdapter = new FriendsSearchAdapter(FriendsSearch.this,
				userd);
		individual_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The checks run in order. An is_friend of "1" refuses the add. Otherwise an
				// add_validate of "1" sends the profile fields to SendFriendVerify for an approval
				// request. In any other case the add is sent directly.
				if (userd.get(position).is_friend.equals("1")) {
					Toast.makeText(getApplicationContext(),
							"不能添加自己或好友或已加入的群组!", Toast.LENGTH_SHORT)
							.show();
				} else if (userd.get(position).add_validate.equals("1")) {
					Intent intent = new Intent(FriendsSearch.this,
							SendFriendVerify.class);
					intent.putExtra("yh_id", userd.get(position).id);
					intent.putExtra("yh_sn", userd.get(position).sn);
					intent.putExtra("nick_name", userd.get(position).nick_name);
					intent.putExtra("sex", userd.get(position).sex);
					intent.putExtra("head_portrait",
							userd.get(position).head_portrait);
					intent.putExtra("address", userd.get(position).address);
					startActivity(intent);
				} else {
					// Stored in a field because getAddFriend reads its target from lxr_id, not
					// from a parameter.
					lxr_id = userd.get(position).id;
					getAddFriend();
				}
			}
		});
		group_lout = (LinearLayout) findViewById(R.id.group_lout);
		group_list = (MyListview) findViewById(R.id.group_list);
		groupSearchAdapter = new GroupSearchAdapter(FriendsSearch.this, groupd);
		group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The same three-way choice as the user list, keyed on is_join_group and then
				// is_validate.
				if (groupd.get(position).is_join_group.equals("1")) {
					Toast.makeText(getApplicationContext(),
							"不能添加自己或好友或已加入的群组!", Toast.LENGTH_SHORT)
							.show();
				} else if (groupd.get(position).is_validate.equals("1")) {
					Intent intent = new Intent(FriendsSearch.this,
							SendGroupVerify.class);
					// Qualified with the activity because this callback's parameter named id, the
					// row id, shadows the field.
					intent.putExtra("yh_id", FriendsSearch.this.id);
					intent.putExtra("group_id", groupd.get(position).id);
					intent.putExtra("group_name", groupd.get(position).name);
					intent.putExtra("group_sn", groupd.get(position).sn);
					intent.putExtra("group_max", groupd.get(position).max_num);
					intent.putExtra("group_exist", groupd.get(position).exist_num);
					intent.putExtra("group_head_portrait",
							groupd.get(position).head_portrait);
					startActivity(intent);
				} else {
					// Stored for getAddGroup, which reads group_id from the field.
					group_id = groupd.get(position).id;
					getAddGroup();
				}
			}
		});
		enroll_back = (LinearLayout) findViewById(R.id.enroll_back);
		enroll_back.setOnClickListener(this);
		initSearchEditText();
	}

	private void initSearchEditText() {
		edit_note = (EditText) findViewById(R.id.edit_note);
		edit_note.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当搜索框有内容时，右边显示删除图标
				search_DeleteText.setVisibility(s.length() > 0 ? View.VISIBLE
						: View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edit_note.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				// This accepts a hardware Enter, which arrives as IME_ACTION_UNSPECIFIED with a
				// key event, and the keyboard's search action, which may have a null event.
				// Requiring ACTION_DOWN or a null event means one Enter press searches once, not
				// on both press and release.
				if ((actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
					search();
					flag = true;
				}
				// Returning true marks the action as handled so the editor's default handling does
				// not also run.
				return flag;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enroll_back:
			finish();
			break;
		case R.id.search_DeleteText:// 清除搜索内容
			// Emptying the text also hides this icon again through the watcher's onTextChanged.
			edit_note.setText("");
			break;
		case R.id.search:
			search();
			break;
		default:
			break;
		}

	}

	private void search() {
		// The keyboard is hidden first, so it closes even when an empty query is refused.
		ContextHelper.hideSoftInput(edit_note);
		String param = edit_note.getText().toString();
		// Only an exactly empty string is refused; a query of spaces is sent as typed.
		if (param.equals("")) {
			Toast.makeText(getApplicationContext(), "搜索的内容不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			getSearchResult(param);
		}
	}

	private void getSearchResult(String param) {
		// Adding 1 turns the 0-based month into the calendar month. For year Y and month index 4
		// the string is "Y-5", and its MD5 digest is sent as the secret.
		String date = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(date);
		// Hidden again in the handler's onFinish.
		showLoadingDialog();
		ApiRequest.getFriendAddition(FriendsSearch.this, param, id, secret,
				new GetSearchResultHandler(this));

	}

	// 查询
	class GetSearchResultHandler extends JsonHttpHandler {

		public GetSearchResultHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String response) {
			super.onDo(response);
			Gson gson = new Gson();
			addFriends = gson.fromJson(response, AddFriends.class);
			// Both lists are emptied before refilling so rows from an earlier search never mix
			// with the new ones.
			userd.clear();
			friendsSearchAdapter.notifyDataSetChanged();
			groupd.clear();
			groupSearchAdapter.notifyDataSetChanged();
			userd.addAll(addFriends.userData);
			groupd.addAll(addFriends.groupData);
			// If both lists are empty, the placeholder text shows and both sections are hidden.
			// Otherwise each section shows only when it has rows, and the placeholder hides as
			// soon as either one does.
			if (userd.isEmpty() && groupd.isEmpty()) {
				search_xinxi_layout.setVisibility(View.VISIBLE);
				friend_lout.setVisibility(View.GONE);
				group_lout.setVisibility(View.GONE);
				hide_text.setText("暂无查找内容");
			} else {
				if (userd.isEmpty()) {
					friend_lout.setVisibility(View.GONE);
				} else {
					search_xinxi_layout.setVisibility(View.GONE);
					// Attaching the adapter here is what makes the list draw the refilled rows.
					individual_list.setAdapter(friendsSearchAdapter);
					friend_lout.setVisibility(View.VISIBLE);
				}
				if (groupd.isEmpty()) {
					group_lout.setVisibility(View.GONE);
				} else {
					search_xinxi_layout.setVisibility(View.GONE);
					group_list.setAdapter(groupSearchAdapter);
					group_lout.setVisibility(View.VISIBLE);
				}
			}

		}

		@Override
		public void onFail(String msg) {
			super.onFail(msg);
		}

		@Override
		public void onFinish() {
			// Hidden before super.onFinish so the dialog closes however the request ended.
			hideLoadingDialog();
			super.onFinish();
		}
	}

	// 加好友
	private void getAddFriend() {
		String date = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(date);
		// Unlike the search, the add requests show no loading dialog.
		ApiRequest.getAFriendVerify(FriendsSearch.this, lxr_id, id, secret,
				new GetAddFriendHandler(this));

	}

	class GetAddFriendHandler extends JsonHttpHandler {
		public GetAddFriendHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String response) {
			super.onDo(response);
			Toast.makeText(FriendsSearch.this, "你已成功添加好友",
					Toast.LENGTH_SHORT).show();
			// Closes the search screen after a direct add succeeds.
			finish();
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

	// 加群
	private void getAddGroup() {
		String date = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(date);
		ApiRequest.getAGroupVerify(FriendsSearch.this, group_id, id, secret,
				new GetAddGroupHandler(this));
	}

	class GetAddGroupHandler extends JsonHttpHandler {
		public GetAddGroupHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String response) {
			super.onDo(response);
			Toast.makeText(FriendsSearch.this, "你已成功加入该群", Toast.LENGTH_SHORT)
					.show();
			// Closes the search screen after a direct join succeeds.
			finish();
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
}
