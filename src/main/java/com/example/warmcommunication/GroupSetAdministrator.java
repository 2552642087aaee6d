/*
 * Shows the group's members in a grid and lets the user mark some of them as administrators.
 * Members are fetched once on creation, with the same year-month MD5 secret used elsewhere.
 * Tapping a member normally opens their profile. The edit button switches the grid to multiple
 * choice and swaps the tap handler. The confirm button then checks the adapter's strings list: if
 * it is empty, a prompt is shown; otherwise those values are sent with getSetAdministrator, and
 * the screen closes once the request succeeds.
 */
package com.example.warmcommunication;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.example.warmcommunication.adapter.SetGroupAdministratorAdapter;
import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.GroupUserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.OnPromptDialogListener;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Widget.PromptDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupSetAdministrator extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "GroupSetAdministrator";
	
	private GridView group_object_list;
	String id;
	String group_id;
	String type;
	SetGroupAdministratorAdapter administratorAdapter;
	public List<GroupUserInfo> mlist = new ArrayList<GroupUserInfo>();
	public List<GroupUserInfo> members;
	String mtype;
	private int year;
	private int month;
	private TextView compile_text;//编辑
	private TextView title_set;
	private TextView sure;//确定
	/**
	 * Each tap in edit mode appends the tapped member's id plus a comma.
	 */
	String user_ids = "";
	
	@Override
	public int getContentView() {
	
		return R.layout.groupsetadministrator;
	}
	@Override
	protected void initContentView() {
		super.initContentView();
		
		Intent intent = super.getIntent();
		id = intent.getStringExtra("id");
		group_id = intent.getStringExtra("group_id");
		type = intent.getStringExtra("type");
		
		Time t = new Time();
		t.setToNow();
		year = t.year;
		month = t.month;
	
		initView();
		// Unlike the picker screen, members are fetched only here, not on every resume.
		getGroupMembers();
	}
	private void initView() {
		 
		group_object_list = (GridView) findViewById(R.id.group_object_list);
		
		compile_text = (TextView) findViewById(R.id.compile_text);
		title_set = (TextView) findViewById(R.id.title_set);
		sure = (TextView) findViewById(R.id.sure);
		
		// Sent as the type parameter of the member request.
		mtype = "2";
		
		compile_text.setOnClickListener(this);
		sure.setOnClickListener(this);
		
		
		// Browse-mode handler: a tap passes the member to PersonalData as a FriendBean.
		group_object_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long arg3) {
				
				Intent intent=new Intent(GroupSetAdministrator.this, 
						PersonalData.class);
				//将FriendBean对象，传递过去
				intent.putExtra("FriendBean", mlist.get(position).toFriendBean());
				startActivity(intent); 
				
			}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// On the first resume the adapter is still null, because it is only built when the member
		// response arrives. Later resumes reattach the built adapter.
		group_object_list.setAdapter(administratorAdapter);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.compile_text:
			compile_text.setVisibility(View.GONE);
			sure.setVisibility(View.VISIBLE);
			
			//将设置成多选模式
			group_object_list.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
			 group_object_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
                          // The tapped id is appended on every tap, including a second tap on the
                          // same cell. Tapping the member with id "5" twice gives "5,5,".
                          administratorAdapter.notifyDataSetChanged();
					
					String item_id = mlist.get(position).id;
					 item_id = item_id+",";
					 user_ids+=item_id;
				
				}
				 
			});
			 
			break;
		case R.id.sure:
			compile_text.setVisibility(View.VISIBLE);
			sure.setVisibility(View.GONE);

			// A null adapter means the member response has not arrived yet, and it is handled like
			// an empty selection.
			if (administratorAdapter == null || administratorAdapter.strings.size() == 0) {
				PromptDialogFragment.show(getSupportFragmentManager(),"你未选中任何项",new OnPromptDialogListener() {
					@Override
					public boolean onDialogClick(boolean isCancel) {
						// Only the cancel path puts back the profile-opening handler; the grid
						// stays in multiple-choice mode.
						if (isCancel) {
							group_object_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,View view, int position,long id) {

									Intent intent = new Intent(GroupSetAdministrator.this,PersonalData.class);
									// 将FriendBean对象，传递过去
									intent.putExtra("FriendBean", mlist.get(position).toFriendBean());
									startActivity(intent);

								}
							});
						}
						return true;
					}
				});
			}else {

				getConfirm();
			}
			
			
			break;
		}
	}
	
	
	private void getGroupMembers() {

		String yearMonth = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(yearMonth);
		
		showLoadingDialog();

		 ApiRequest.getGroupInviteParameter(GroupSetAdministrator.this, group_id,id, mtype, secret, new GetGroupMembersHandler(this));
	}
	
	class GetGroupMembersHandler extends JsonHttpHandler {

		public GetGroupMembersHandler(Context context) {
			super(context);
		}

		@TargetApi(16)
		@Override
		public void onDo(String response) {
			super.onDo(response);
			hideLoadingDialog();
			Log.i(TAG, "response"+response);
			members = new Gson().fromJson(response, new TypeToken<List<GroupUserInfo>>() {
			}.getType());
			
			// Members are appended without clearing first, which is safe here only because the
			// fetch runs once per activity.
			mlist.addAll(members);
			
			// The adapter is given the grid so it can read the grid's selection state.
			administratorAdapter = new SetGroupAdministratorAdapter(GroupSetAdministrator.this, mlist,group_object_list);
			group_object_list.setAdapter(administratorAdapter);
		
		}
		
		@Override
		public void onFail(String msg) {
			super.onFail(msg);
			hideLoadingDialog();
		}

	}
	
	private void getConfirm() {

		// The strings are joined with commas into the ids parameter; for example, "3" and "7"
		// become "3,7".
		String ids = TextUtils.join(",", administratorAdapter.strings);
		
		String yearMonth = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(yearMonth);
		
		showLoadingDialog();

		ApiRequest.getSetAdministrator(GroupSetAdministrator.this, group_id,ids, secret, new GetConfirmListHandler(this));
	}
	
	class GetConfirmListHandler extends JsonHttpHandler {

		public GetConfirmListHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String response) {
			super.onDo(response);
			
			hideLoadingDialog();
	
			ToastHelper.showShort("设置成功");
			// The screen closes only on success; a failure just hides the loading dialog and
			// leaves the selection in place.
			finish();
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
	
}
