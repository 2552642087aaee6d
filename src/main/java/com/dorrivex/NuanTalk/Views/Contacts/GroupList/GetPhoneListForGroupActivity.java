/*
 * Lists the groups the user created and joined so that members can be picked from one of them.
 * Tapping a group opens SelectGroupItemActivity with that group's id and the caller's "ignore"
 * list. When that screen returns RESULT_OK, this screen passes the same result Intent back to its
 * own caller and closes. The group list is fetched once on start and again on each pull from the
 * top.
 */
package com.dorrivex.NuanTalk.Views.Contacts.GroupList;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.dorrivex.NuanTalk.Adapter.GroupListAdapter;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.GroupBean;
import com.dorrivex.NuanTalk.Bean.GroupListBean;
import com.dorrivex.NuanTalk.Bean.PhoneBean;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;

public class GetPhoneListForGroupActivity extends BaseActivity implements OnRefreshListener<ExpandableListView>,
		ExpandableListView.OnChildClickListener {

	public GroupListAdapter adapter;
	public PullToRefreshExpandableListView mPullToRefreshExpandableListView;

	/**
	 * This list is not used here; it is forwarded to the member screen, which does the filtering.
	 */
	private ArrayList<PhoneBean> ignore;

	/**
	 * Identifies the SelectGroupItemActivity launch when onActivityResult runs.
	 */
	private static final int REQUEST_CODE = 1024;

	@Override
	public int getContentView() {
		return R.layout.activity_get_phone_list;
	}

	@Override
	protected void initContentView() {
		super.initContentView();

		adapter = new GroupListAdapter();

		/* 传入 外面传进来的List，会去掉其中符合条件的数据 */
		ignore = (ArrayList<PhoneBean>) getIntent().getSerializableExtra("ignore");

		mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) $(R.id.mPullToRefreshExpandableListView);
		mPullToRefreshExpandableListView.setOnRefreshListener(this);
		mPullToRefreshExpandableListView.setMode(Mode.PULL_FROM_START);
		ExpandableListView refreshableView = mPullToRefreshExpandableListView.getRefreshableView();
		refreshableView.setAdapter(adapter);
		refreshableView.setOnChildClickListener(this);

		loadGroupList();
	}

	private void loadGroupList() {
		// The dialog is shown even when the load started from a pull.
		showLoadingDialog();
		HttpHelper.loadGroupList(new ObjectCallBack<GroupListBean>() {

			@Override
			public void onSuccess(GroupListBean result) {
				hideLoadingDialog();
				// Two sections are added in a fixed order, created groups first and then joined
				// groups, and the strings become their headers.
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

	@Override
	public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		loadGroupList();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		GroupBean group = adapter.getChild(groupPosition, childPosition);
		// A tap on a position with no group opens nothing, but the click is still reported as
		// handled.
		if (group != null) {
			Intent intent = new Intent(this, SelectGroupItemActivity.class);
			intent.putExtra("group_id", group.group_id);
			intent.putExtra("ignore", ignore);//过滤集合
			startActivityForResult(intent, REQUEST_CODE);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both checks are required: a cancelled member screen leaves this list open. On success,
		// the member screen's Intent and its "data" extra are passed back unchanged, so the
		// original caller receives the selected PhoneBeans directly.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
