/*
 * Shows the user's groups in two sections, created and joined, and opens a group chat when one is
 * tapped. The list reloads on every onResume, on each pull from the top, and after the
 * group-creation screen returns RESULT_OK. Each successful load clears the adapter before adding
 * both sections, so a reload replaces the list rather than adding to it.
 */
package com.dorrivex.NuanTalk.Views.Contacts.GroupList;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.example.warmcommunication.EstablishGroup;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.dorrivex.NuanTalk.Adapter.GroupListAdapter;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.GroupBean;
import com.dorrivex.NuanTalk.Bean.GroupListBean;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.ChatActivity;

public class GroupListActivity extends BaseActivity implements OnRefreshListener<ExpandableListView>,
		ExpandableListView.OnChildClickListener {

	public GroupListAdapter adapter;
	public PullToRefreshExpandableListView mPullToRefreshExpandableListView;

	/**
	 * Public request code that this screen matches only against the EstablishGroup launch.
	 */
	public static final int REQUEST_CODE = 1024;

	@Override
	public int getContentView() {
		return R.layout.activity_group_list;
	}

	@Override
	protected void initContentView() {
		super.initContentView();

		adapter = new GroupListAdapter();
		mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) $(R.id.mPullToRefreshExpandableListView);
		mPullToRefreshExpandableListView.setOnRefreshListener(this);
		mPullToRefreshExpandableListView.setMode(Mode.PULL_FROM_START);
		ExpandableListView refreshableView = mPullToRefreshExpandableListView.getRefreshableView();
		refreshableView.setAdapter(adapter);
		refreshableView.setOnChildClickListener(this);
	}

	@Override
	protected void onResume() {
		// The first load happens here rather than in initContentView, so the list is also
		// refreshed every time the screen returns to the foreground.
		super.onResume();
		loadGroupList();
	}

	private void loadGroupList() {
		showLoadingDialog();
		HttpHelper.loadGroupList(new ObjectCallBack<GroupListBean>() {

			@Override
			public void onSuccess(GroupListBean result) {
				hideLoadingDialog();
				// The adapter is cleared only on success, so a failed load leaves the previous
				// list on screen.
				adapter.clearData();
				adapter.addData("我创建的群", result.createGroup);
				adapter.addData("我加入的群", result.joinGroup);

				adapter.notifyDataSetChanged();
				mPullToRefreshExpandableListView.onRefreshComplete();
			}

			@Override
			public void onFailure(String message) {
				hideLoadingDialog();
				ToastHelper.showShort(message);
				mPullToRefreshExpandableListView.onRefreshComplete();
			}
		});
	}


	public void onCreateGroupClick(View v) {
		Intent intent = new Intent(this, EstablishGroup.class);
		startActivityForResult(intent, REQUEST_CODE);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from EstablishGroup runs onActivityResult and then onResume, so this load
		// comes in addition to the one onResume starts.
		if (resultCode == RESULT_OK && REQUEST_CODE == requestCode) {
			loadGroupList();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		loadGroupList();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The result stays false when no group exists at the tapped position, which leaves the
		// click unhandled.
		boolean result = false;
		GroupBean group = adapter.getChild(groupPosition, childPosition);
		System.out.println("child = " + group);
		if (group != null) {
			Intent intent = new Intent(GroupListActivity.this, ChatActivity.class);
			// The chat opens in group mode with the group name as user_name; groupId carries
			// hx_group_id, while group_id and id both carry group_id.
			intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
			intent.putExtra("user_name", group.name);
			intent.putExtra("groupId", group.hx_group_id);
			intent.putExtra("group_id", group.group_id);
			intent.putExtra("id", group.group_id);
			startActivity(intent);
			result = true;
		}
		return result;
	}
}
