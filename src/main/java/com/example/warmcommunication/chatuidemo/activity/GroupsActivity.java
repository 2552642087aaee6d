/*
 * Shows the chat groups held by the EMGroupManager in a ListView through GroupAdapter. It also
 * asks the server for the user's created and joined groups. On every resume it starts that request
 * and rebuilds the adapter from the current group list and clist. The handler later refills clist
 * and jlist in place from the JSON response. The user id and the year and month used for the
 * request key are read once in onCreate.
 */
package com.example.warmcommunication.chatuidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.example.warmcommunication.chatuidemo.adapter.GroupAdapter;
import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.GroupListModel;
import com.google.gson.Gson;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊列表
 * 
 */
public class GroupsActivity extends BaseActivity {
	private GroupAdapter groupAdapter;
	private ListView groupListView;
	protected List<EMGroup> grouplist;
	private InputMethodManager inputMethodManager;
	/**
	 * Points to the live activity from onCreate until onDestroy clears it.
	 */
	public static GroupsActivity instance;
	private String id;
	private int year;
	private int month;
	/**
	 * This same list object is given to each GroupAdapter, and the handler clears and refills it
	 * instead of replacing it.
	 */
	List<GroupListModel.CreateGroup> clist = new ArrayList<GroupListModel.CreateGroup>();
	List<GroupListModel.JoinGroup> jlist = new ArrayList<GroupListModel.JoinGroup>();
	private static final String TAG = "GroupsActivity";
	GroupListModel groupListModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_groups);
		SharedPreferences share = getSharedPreferences("login_text",
				MODE_PRIVATE);
		// Falls back to an empty id when no login has been stored.
		id = share.getString("id", "");
		// Time.month is zero-based, and getGroupList adds 1 when it builds the request key.
		Time t = new Time();
		t.setToNow();
		year = t.year;
		month = t.month;
		instance = this;
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		grouplist = EMGroupManager.getInstance().getAllGroups();
		groupListView = (ListView) findViewById(R.id.list);
		groupAdapter = new GroupAdapter(this, 1, grouplist, clist);

		groupListView.setAdapter(groupAdapter);

		groupListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the soft keyboard when the list is touched and a view has focus. Returning
				// false lets the list still handle the touch.
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						&& getCurrentFocus() != null)
					inputMethodManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
	}

	public void onPublicGroups(View view) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The request is asynchronous, so the adapter built below sees clist as it was before the
		// response arrives.
		getGroupList();
		grouplist = EMGroupManager.getInstance().getAllGroups();
		groupAdapter = new GroupAdapter(this, 1, grouplist, clist);

		groupListView.setAdapter(groupAdapter);
		groupAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	public void back(View view){
		finish();
	}
	private void getGroupList() {
		// Month index 0 becomes "1", with no zero padding, so the ninth month is sent as "9" and
		// not "09" before the MD5 hash.
		String yearMonth = year + "-" + (month + 1);

		String secret = MD5Util.ToMD5(yearMonth);

		ApiRequest.getGroupList(this, id, secret,
				new GetGroupListHandler(this));

	}

	class GetGroupListHandler extends JsonHttpHandler {

		public GetGroupListHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String response) {

			super.onDo(response);
			Log.i(TAG, "response" + response);
			Gson gson = new Gson();

			// This expects both createGroup and joinGroup in the response; if either is absent its
			// field stays null and the loop below throws.
			groupListModel = gson.fromJson(response, GroupListModel.class);
			// Both lists are cleared before copying, so repeated responses replace the entries
			// instead of adding duplicates.
			clist.clear();
			jlist.clear();
			for (int k = 0; k < groupListModel.createGroup.size(); k++) {
				clist.add(groupListModel.createGroup.get(k));
			}
			for (int i = 0; i < groupListModel.joinGroup.size(); i++) {
				jlist.add(groupListModel.joinGroup.get(i));
			}

			Log.i(TAG, "创建的群组==" + clist.toString() + "==进入的群组=="
					+ jlist.toString());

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
