/*
 * Contact picker for sharing a link. It loads the user's friend list over HTTP into an expandable,
 * letter-grouped list and keeps an alphabet index bar in step with the adapter's group keys. The
 * first load and each pull-to-refresh both go through refreshContactList, which empties the
 * adapter before fetching. Tapping a contact asks for confirmation; on the positive button the
 * screen sets RESULT_OK with the contact under the "data" extra and closes.
 */
package com.example.warmcommunication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.example.warmcommunication.adapter.ShareSelectContactsAdapter;
import com.example.warmcommunication.model.SharePhoneBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ArrayCallBack;
import com.dorrivex.NuanTalk.Listener.OnPromptDialogListener;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Widget.IndexLayout;
import com.dorrivex.NuanTalk.Widget.PromptDialogFragment;

import java.util.ArrayList;

public class ShareForContactsActivity extends BaseActivity implements IndexLayout.OnPositionChangeListener,
		ExpandableListView.OnChildClickListener, PullToRefreshBase.OnRefreshListener<ExpandableListView>
{

	/**
	 * Created in initContentView before the list is set up, because initPullToRefreshScrollView
	 * attaches it to the list.
	 */
	private ShareSelectContactsAdapter adapter;
	private IndexLayout mIndexLayout;
	private PullToRefreshExpandableListView mPullToRefreshExpandableListView;

	@Override
	public int getContentView()
	{
		return R.layout.activity_share_for_contacts;
	}

	@Override
	protected void initContentView()
	{
		super.initContentView();
		mIndexLayout = $(R.id.mIndexLayout);
		mIndexLayout.setOnPositionChangeListener(this);
		adapter = new ShareSelectContactsAdapter();
		initPullToRefreshScrollView();
		// Must follow initPullToRefreshScrollView, because getFriendList reads the refreshing
		// state of the pull-to-refresh view.
		refreshContactList();
	}

	private void refreshContactList()
	{
		// Clearing first means a failed fetch leaves the list empty rather than showing the
		// earlier contacts.
		adapter.clearData();
		getFriendList();
	}

	private void initPullToRefreshScrollView()
	{
		mPullToRefreshExpandableListView = $(R.id.mPullToRefreshExpandableListView);
		mPullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshExpandableListView.setOnRefreshListener(this);

		ExpandableListView mExpandableListView = mPullToRefreshExpandableListView.getRefreshableView();
		// An empty ColorDrawable replaces the default expand/collapse indicator on group rows.
		mExpandableListView.setGroupIndicator(new ColorDrawable());
		mExpandableListView.setOnChildClickListener(this);
		mExpandableListView.setAdapter(adapter);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView)
	{
		refreshContactList();
	}

	private void getFriendList()
	{
		// During a pull gesture the list shows its own refresh header, so the loading dialog
		// appears only for loads not started by pulling.
		if (!mPullToRefreshExpandableListView.isRefreshing()) showLoadingDialog();
		HttpHelper.getFriendList(new ArrayCallBack<SharePhoneBean>()
		{
			@Override
			public void onFailure(String result)
			{
				hideLoadingDialog();
				ToastHelper.showShort(result);
				// onRefreshComplete is called on both the failure and success paths so the pull
				// header does not stay in its refreshing state.
				mPullToRefreshExpandableListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ArrayList<SharePhoneBean> result)
			{
				hideLoadingDialog();
				Log.e("result", "result==" + result);
				adapter.addData(result);
				// Index keys are read from the adapter after adding the data, so the bar's letters
				// follow the group order that onChange relies on.
				mIndexLayout.setIndexKeys(adapter.getKeys());
				mPullToRefreshExpandableListView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onBackClick(View view)
	{
		finish();
	}

	@Override
	public void onChange(int index, String letter)
	{
		ExpandableListView mExpandableListView = mPullToRefreshExpandableListView.getRefreshableView();
		// The index bar's position is used directly as a group position, which requires getKeys to
		// list one key per group in the same order.
		mExpandableListView.setSelectedGroup(index);
	}
	
	private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER };// 联系人电话

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		// Looked up before the dialog opens and held as final so the listener can place it in the
		// result.
		final SharePhoneBean phoneBean = adapter.getChild(groupPosition, childPosition);
		PromptDialogFragment.show(getSupportFragmentManager(), "是否将链接发给该好友？", new OnPromptDialogListener()
		{
			@Override
			public boolean onDialogClick(boolean isPositiveButton)
			{
				if (isPositiveButton) {
					Intent intent = new Intent();
					intent.putExtra("data", phoneBean);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				return true;
			}
		});
		// Returning true marks the child click as handled here.
		return true;
	}

}
