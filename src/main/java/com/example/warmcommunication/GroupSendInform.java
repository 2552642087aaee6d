/*
 * Shows the groups the logged-in user created and the groups they joined, and lets them open the
 * group-message screen for one. The user id comes from the "login_text" preferences, and the list
 * is refetched on every resume with an MD5 of "year-month" as the key. A created group always
 * opens GroupSendObject with its id, name and portrait. A joined group does so only when
 * is_manager is "1"; otherwise a dialog explains that there is no permission.
 */
package com.example.warmcommunication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;
import java.util.List;

public class GroupSendInform extends BaseActivity { 
	private TextView add_text, found_text;
	private LinearLayout found_group;
	private MyListview found_group_list, join_group_list;
	private String id;

	CreateGroupAdapter cgadapter;
	JoinGroupAdapter jgadapter;
	/**
	 * Backing lists wrapped by the two adapters, so clearing or filling them and then calling
	 * notifyDataSetChanged is how the lists refresh.
	 */
	List<GroupListModel.CreateGroup> clist = new ArrayList<>();
	List<GroupListModel.JoinGroup> jlist = new ArrayList<>();
	/**
	 * page starts at 1.
	 */
	int page = 1;
	private static final String TAG = "GroupSendInform";
	private int year;
	private int month;
	GroupListModel groupListModel;

	@Override
	public int getContentView() {
		return R.layout.mygroup;
	}

	protected void initContentView() {
		super.initContentView();
		SharedPreferences prefs = getSharedPreferences("login_text", MODE_PRIVATE);
		id = prefs.getString("id", "");
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		year = t.year;
		month = t.month;
		initView();
	}

	protected void onResume() {
		super.onResume();
		// removeAll with the list itself empties it. This relies on initView having created both
		// adapters before onResume runs.
		clist.removeAll(clist);
		cgadapter.notifyDataSetChanged();
		jlist.removeAll(jlist);
		jgadapter.notifyDataSetChanged();
		getGroupList();
		// Adapters are attached after the request starts; the response arrives later through
		// GetGroupListHandler, which fills the same lists.
		found_group_list.setAdapter(cgadapter);
		join_group_list.setAdapter(jgadapter);
	}

	private void initView() {
		add_text = (TextView) findViewById(R.id.add_text);
		found_text = (TextView) findViewById(R.id.found_text);
		found_group = (LinearLayout) findViewById(R.id.found_group);
		found_group.setVisibility(View.GONE);
		found_group_list = (MyListview) findViewById(R.id.found_group_list);
		cgadapter = new CreateGroupAdapter(this, clist);
		found_group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				Intent intent = new Intent(GroupSendInform.this, GroupSendObject.class);
				// Row positions equal clist indices because the adapter wraps clist directly.
				intent.putExtra("group_id", clist.get(position).group_id);
				intent.putExtra("id", id);
				intent.putExtra("name", clist.get(position).name);
				intent.putExtra("head_portrait", clist.get(position).head_portrait);
				startActivity(intent);
			}
		});
		join_group_list = (MyListview) findViewById(R.id.join_group_list);
		jgadapter = new JoinGroupAdapter(this, jlist);
		join_group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// Only a joined group whose is_manager string is exactly "1" may send group
				// messages.
				if (jlist.get(position).is_manager.equals("1")) {
					Intent intent = new Intent(GroupSendInform.this, GroupSendObject.class);
					intent.putExtra("group_id", jlist.get(position).group_id);
					intent.putExtra("id", id);
					intent.putExtra("name", jlist.get(position).name);
					intent.putExtra("head_portrait", jlist.get(position).head_portrait);
					startActivity(intent);
				} else {
					// The dialog is kept in the dlg field so the confirm text's listener can
					// dismiss it.
					dlg = new AlertDialog.Builder(GroupSendInform.this, R.style.loading_dialog).create();
					dlg.setCancelable(true);
					dlg.show();
					Window window = dlg.getWindow();
					// 一定要設在 show 的後面
					window.setContentView(R.layout.remover_task_dlg);
					TextView content = (TextView) window.findViewById(R.id.content);
					content.setText("您暂无该群群发通知权限,如有需要请联系该群管理人员");
					TextView affirm_text = (TextView) window.findViewById(R.id.affirm_text);
					affirm_text.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg.dismiss();
						}
					});
				}
			}
		});
	}

	public AlertDialog dlg;

	private void getGroupList() {
		String text = year + "-" + (month + 1);
		String key = MD5Util.ToMD5(text);
		// 获取群组列表
		ApiRequest.getGroupList(this, id, key, new GetGroupListHandler(this));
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
			// The body is one object that holds separate createGroup and joinGroup lists.
			groupListModel = gson.fromJson(response, GroupListModel.class);
			for (int i = 0; i < groupListModel.createGroup.size(); i++) {
				clist.add(groupListModel.createGroup.get(i));
			}
			cgadapter.notifyDataSetChanged();
			for (int i = 0; i < groupListModel.joinGroup.size(); i++) {
				jlist.add(groupListModel.joinGroup.get(i));
			}
			// add_text is shown as a placeholder when the user joined no groups.
			if (jlist.isEmpty()) {
				add_text.setVisibility(View.VISIBLE);
			} else {
				add_text.setVisibility(View.GONE);
			}
			// cgadapter was already notified above, so isEmpty reflects the groups just added.
			if (cgadapter.isEmpty()) {
				found_text.setVisibility(View.VISIBLE);
			} else {
				found_text.setVisibility(View.GONE);
			}
			jgadapter.notifyDataSetChanged();
			Log.i(TAG, "创建的群组==" + clist.toString() + "==进入的群组==" + jlist.toString());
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
