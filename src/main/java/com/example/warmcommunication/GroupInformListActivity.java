/*
 * Shows a paged, pull-to-refresh list of group notices and opens the detail screen for a tapped
 * notice. The first page is requested once the content view is set up. Pulling down reloads page 1
 * and replaces the adapter data, and pulling up asks for the next page and appends it. The shared
 * page field tracks the last loaded page, and a tap passes the notice id and the signed-in user's
 * id to GroupInformListDetails.
 */
package com.example.warmcommunication;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.warmcommunication.adapter.GroupInformListAdapter;
import com.example.warmcommunication.model.GroupInformListModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ArrayCallBack;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;

/**
 * 我的群通知列表
 */
public class GroupInformListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> 
{
	private PullToRefreshListView mPullToRefreshExpandableListView;
	private GroupInformListAdapter groupInformListAdapter;
	/**
	 * Holds the last page that loaded: onSuccess sets it, and pull-down resets it to 1. A failed
	 * pull-up leaves it unchanged, so the next pull-up asks for the same page again.
	 */
	private int page = 1;// 滚动的页数 

	@Override
	public int getContentView() 
	{
		return R.layout.groupinformlist;
	}

	@Override
	protected void initContentView() 
	{
		super.initContentView();
		initView();	
		getGroupNoticeList(page);
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() 
	{
		mPullToRefreshExpandableListView = $(R.id.mPullToRefreshExpandableListView);
		groupInformListAdapter = new GroupInformListAdapter(this);
		mPullToRefreshExpandableListView.setOnItemClickListener(this);
		mPullToRefreshExpandableListView.setAdapter(groupInformListAdapter);
		mPullToRefreshExpandableListView.setOnRefreshListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The click position is one ahead of the adapter index, so the first row (position 1)
		// reads item 0.
		GroupInformListModel model = groupInformListAdapter.getItem(position - 1);
		Intent intent = new Intent(GroupInformListActivity.this, GroupInformListDetails.class);
		intent.putExtra("user_id", AccountBean.getInstance().user_id);
		intent.putExtra("id", model.id);
		startActivity(intent);
	}
	
	/**
	 * 群通知列表获取数据
	 * @param paging_num 页数
	 */
	private void getGroupNoticeList(final int paging_num) 
	{
		showLoadingDialog();
		HttpHelper.groupNoticeList(paging_num, new ArrayCallBack<GroupInformListModel>() 
		{
			@Override
			public void onFailure(String msg) 
			{
				hideLoadingDialog();
				ToastHelper.showShort(msg);
				// Ends the refresh animation on failure too, so the list can be pulled again.
				mPullToRefreshExpandableListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ArrayList<GroupInformListModel> groupInformListModel)
			{
				hideLoadingDialog();
				// Page 1 replaces the adapter contents, and any later page is appended after the
				// rows already shown.
				GroupInformListActivity.this.page = paging_num;
				if (paging_num == 1) 
				{
					groupInformListAdapter.setData(groupInformListModel);
				} 
				else 
				{
					groupInformListAdapter.addData(groupInformListModel);
				}
				mPullToRefreshExpandableListView.onRefreshComplete();
			}
		});

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) 
	{
		page = 1;
		getGroupNoticeList(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		getGroupNoticeList(page + 1);
	}

}
