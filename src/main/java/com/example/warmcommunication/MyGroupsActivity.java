/*
 * Shows the groups the signed-in user created and the ones they joined, and opens a group chat
 * when one is tapped. The user id comes from AccountBean, and the year and month are captured in
 * initContentView. Each onResume empties both lists and refetches, so the screen reflects changes
 * such as a group made in EstablishGroup. The response handler fills the lists, switches the
 * empty-state texts, and attaches the adapters and the row listeners that start ChatActivity.
 */
package com.example.warmcommunication;

import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.warmcommunication.adapter.CreateGroupAdapter;
import com.example.warmcommunication.adapter.JoinGroupAdapter;
import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.GroupListModel;
import com.example.warmcommunication.view.MyListview;
import com.google.gson.Gson;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的群组
 */
public class MyGroupsActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout enroll_back, found_group;
	/**
	 * Read once from AccountBean when the view is built; this screen instance does not pick up a
	 * later change of account.
	 */
	private String id;
	private int year;// 年
	private int month;// 月
	private TextView found_text,add_text;
	CreateGroupAdapter cgadapter;
	JoinGroupAdapter jgadapter;
	List<GroupListModel.CreateGroup> clist = new ArrayList<GroupListModel.CreateGroup>();
	List<GroupListModel.JoinGroup> jlist = new ArrayList<GroupListModel.JoinGroup>();

	MyListview found_group_list;
	MyListview join_group_list;
	GroupListModel groupListModel;

	@Override
	protected void initContentView() {
		super.initContentView();
		id = AccountBean.getInstance().user_id;
		Time t = new Time();
		t.setToNow();
		year = t.year;
		month = t.month;
		initView();
	}

	public int getContentView() {
		return R.layout.mygroup;
	}

	private void initView() {
		found_text = (TextView) findViewById(R.id.found_text);
		add_text = (TextView) findViewById(R.id.add_text);

		enroll_back = (LinearLayout) findViewById(R.id.enroll_back);
		enroll_back.setOnClickListener(this);
		found_group = (LinearLayout) findViewById(R.id.found_group);
		found_group.setOnClickListener(this);

		found_group_list = (MyListview) findViewById(R.id.found_group_list);
		cgadapter = new CreateGroupAdapter(this, clist);
		join_group_list = (MyListview) findViewById(R.id.join_group_list);
		jgadapter = new JoinGroupAdapter(this, jlist);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing before each fetch stops the lists from doubling every time the screen resumes.
		// The notify calls keep the views in step with the emptied lists until the response
		// arrives.
		clist.removeAll(clist);
		cgadapter.notifyDataSetChanged();
		jlist.removeAll(jlist);
		jgadapter.notifyDataSetChanged();
		getGroupList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enroll_back:
			finish();
			break;
		case R.id.found_group:
			// Opens the create-group screen; when the user returns, onResume reloads both lists so
			// a new group can appear.
			Intent intent = new Intent(this, EstablishGroup.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void getGroupList() {
		// month is zero-based, so one is added: a month value of 5 becomes -6 in the hashed
		// string.
		String yearMonth = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(yearMonth);
		showLoadingDialog();
		ApiRequest.getGroupList(this, id, secret, new GetGroupListHandler(this));
	}

	class GetGroupListHandler extends JsonHttpHandler {

		public GetGroupListHandler(Context context) {
			super(context);
		}

		public void onDo(String response) {
			super.onDo(response);
			hideLoadingDialog();
			Log.e(TAG, "response" + response);
			Gson gson = new Gson();
			groupListModel = gson.fromJson(response, GroupListModel.class);
			// Appends into the lists the adapters already hold, so a notify is enough to show the
			// new rows.
			for (int k = 0; k < groupListModel.createGroup.size(); k++) {
				clist.add(groupListModel.createGroup.get(k));
			}
			cgadapter.notifyDataSetChanged();
			for (int i = 0; i < groupListModel.joinGroup.size(); i++) {
				jlist.add(groupListModel.joinGroup.get(i));
			}
			jgadapter.notifyDataSetChanged();

			if (clist.size() == 0) {
				found_text.setVisibility(View.VISIBLE);
				found_group_list.setVisibility(View.GONE);
			} else {
				found_text.setVisibility(View.GONE);
				found_group_list.setVisibility(View.VISIBLE);
				found_group_list.setAdapter(cgadapter);
			}
			
			if (jlist.size() == 0) {
				add_text.setVisibility(View.VISIBLE);
				join_group_list.setVisibility(View.GONE);
			} else {
				add_text.setVisibility(View.GONE);
				join_group_list.setVisibility(View.VISIBLE);
				join_group_list.setAdapter(jgadapter);
			}
			
			// The listeners are set again on each response and replace the previous ones; the row
			// position maps straight into clist.
			found_group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 进入群聊界面
					Intent intent = new Intent(MyGroupsActivity.this, ChatActivity.class);
					intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
					intent.putExtra("groupId", clist.get(position).hx_group_id);
					intent.putExtra("group_id", clist.get(position).group_id);
					Log.e(TAG, "环信群组id==" + clist.get(position).hx_group_id + "群组id==" + clist.get(position).group_id);
					startActivity(intent);
				}
			});
			
			join_group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 进入群聊界面
					Intent intent = new Intent(MyGroupsActivity.this, ChatActivity.class);
					intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
					// For joined groups hx_group_id is lowercased before being passed as groupId,
					// while created groups pass it unchanged.
					intent.putExtra("groupId", jlist.get(position).hx_group_id.toLowerCase());
					intent.putExtra("group_id", jlist.get(position).group_id);
					startActivity(intent);
				}
			});
		}

		public void onFail(String msg) {
			super.onFail(msg);
			hideLoadingDialog();
		}

		public void onFinish() {
			super.onFinish();
		}
	}
}
