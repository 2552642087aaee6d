/*
 * Builds a pick list of phone entries from the device contacts and the server friend list, filters
 * out entries that match the PhoneBean list passed in the "ignore" extra, and returns the ones the
 * user selects. initContentView wires the index bar and the pull-to-refresh list to one
 * SelectContactsAdapter, then refreshContactList clears the adapter and starts both loads. Each
 * load appends to the shared adapter when it finishes and rebuilds the index keys from it, so the
 * two results can arrive in either order. Tapping a child toggles its selection, and the finish
 * button returns the selected entries in the "data" extra with RESULT_OK.
 */
package com.dorrivex.NuanTalk.Views.Contacts.GroupList;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.dorrivex.NuanTalk.Adapter.SelectContactsAdapter;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.PhoneBean;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ArrayCallBack;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Widget.IndexLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 挑选联系人
 */
public class GetPhoneListForContactsActivity extends BaseActivity implements IndexLayout.OnPositionChangeListener,
		ExpandableListView.OnChildClickListener, OnRefreshListener<ExpandableListView> {

	/**
	 * Only the display name and number columns are queried; the loop below looks up both columns
	 * by name.
	 */
	private static final String[] PHONES_PROJECTION = new String[]{Phone.DISPLAY_NAME, Phone.NUMBER};

	private SelectContactsAdapter adapter;
	private IndexLayout mIndexLayout;

	/**
	 * PhoneBean entries supplied by the caller; both loads drop matches through contains or
	 * removeAll, so PhoneBean equality decides what counts as a match.
	 */
	private List<PhoneBean> ignore;
	private PullToRefreshExpandableListView mPullToRefreshExpandableListView;

	@Override
	public int getContentView() {
		return R.layout.activity_get_phone_list_for_contacts;
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		mIndexLayout = (IndexLayout) $(R.id.mIndexLayout);
		mIndexLayout.setOnPositionChangeListener(this);

		adapter = new SelectContactsAdapter();

		/* 传入 外面传进来的List，会去掉其中符合条件的数据 */
		ignore = (List<PhoneBean>) getIntent().getSerializableExtra("ignore");

		initPullToRefreshScrollView();
		refreshContactList();
	}

	/**
	 * Clearing first means a pull-to-refresh replaces the rows rather than adding to them; the two
	 * loads then run independently and both append to the same adapter.
	 */
	private void refreshContactList() {
		//清空适配器数据
		adapter.clearData();
		//加载手机联系人
		loadPhoneNumbers();
		//加载好友列表
		getFriendList();
	}

	private void initPullToRefreshScrollView() {
		mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) $(R.id.mPullToRefreshExpandableListView);
		// Only a pull down from the top of the list triggers onRefresh.
		mPullToRefreshExpandableListView.setMode(Mode.PULL_FROM_START);
		mPullToRefreshExpandableListView.setOnRefreshListener(this);
		ExpandableListView refreshableView = mPullToRefreshExpandableListView.getRefreshableView();
		// An empty ColorDrawable replaces the default expand/collapse indicator, so group headers
		// show no arrow.
		refreshableView.setGroupIndicator(new ColorDrawable());
		refreshableView.setOnChildClickListener(this);
		refreshableView.setAdapter(adapter);

	}

	@Override
	public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		refreshContactList();
	}

	/**
	 * 加载好友列表
	 */
	private void getFriendList() {
		// During a pull-to-refresh the list header already shows progress, so the dialog appears
		// only for loads that did not start from a pull.
		if (!mPullToRefreshExpandableListView.isRefreshing()) {
			showLoadingDialog();
		}
		HttpHelper.getFriendList(new ArrayCallBack<PhoneBean>() {

			@Override
			public void onFailure(String message) {
				hideLoadingDialog();
				ToastHelper.showShort(message);
				// onRefreshComplete is called only in this callback, so the pull header is
				// released when the friend list returns, not when the device contacts finish.
				mPullToRefreshExpandableListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ArrayList<PhoneBean> result) {
				hideLoadingDialog();
				// removeAll drops every friend equal to any entry in ignore before the remaining
				// friends are appended.
				result.removeAll(ignore);
				adapter.addData(result);
				mIndexLayout.setIndexKeys(adapter.getKeys());
				mPullToRefreshExpandableListView.onRefreshComplete();
			}
		});
	}


	/**
	 * 加载手机联系人
	 */
	private synchronized void loadPhoneNumbers() {
		/* 开启异步任务 加载 */
		new AsyncTask<Void, Void, ArrayList<PhoneBean>>() {

			// Unlike getFriendList, this shows the loading dialog even when the load started from
			// a pull.
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog();
			}

			@Override
			protected ArrayList<PhoneBean> doInBackground(Void... params) {
				// doInBackground runs on a worker thread, so the contacts query does not block the
				// UI.
				ContentResolver resolver = getContentResolver();

				ArrayList<PhoneBean> phoneBeans = new ArrayList<PhoneBean>();
				// 获取手机联系人
				Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);

				// A null or empty cursor produces null instead of an empty list, and onPostExecute
				// passes that value straight to the adapter.
				if (phoneCursor != null && phoneCursor.getCount() > 0) {
					int PHONES_NUMBER_INDEX = phoneCursor.getColumnIndex(Phone.NUMBER);
					int PHONES_DISPLAY_NAME_INDEX = phoneCursor.getColumnIndex(Phone.DISPLAY_NAME);

					while (phoneCursor.moveToNext()) {
						// 得到手机号码
						String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
						// Rows without a number are skipped; each phone row becomes its own entry,
						// so a contact with two numbers yields two entries.
						if (TextUtils.isEmpty(phoneNumber)) {
							continue;
						}
						// The ignore check runs before the name is filled in, so it can depend
						// only on what this constructor sets.
						PhoneBean phoneBean = new PhoneBean(phoneNumber, false);

						if (ignore.contains(phoneBean)) {
							continue;
						}

						// 得到联系人名称
						phoneBean.nick_name = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

						phoneBeans.add(phoneBean);
					}
				} else {
					phoneBeans = null;
				}
				// The cursor is closed on both branches whenever the query returned one.
				if (phoneCursor != null) {
					phoneCursor.close();
				}
				return phoneBeans;
			}

			@Override
			protected void onPostExecute(ArrayList<PhoneBean> result) {
				super.onPostExecute(result);
				hideLoadingDialog();
				// onPostExecute runs on the UI thread, where the adapter and the index keys are
				// updated just as in the friend-list path.
				adapter.addData(result);
				mIndexLayout.setIndexKeys(adapter.getKeys());
			}

		}.execute();
	}


	/**
	 * A result is set only when at least one entry is selected; with nothing selected the tap does
	 * nothing and the screen stays open.
	 */
	public void onFinishClick(View v) {
		ArrayList<PhoneBean> phoneBeans = adapter.getSelectedItems();
		if (!phoneBeans.isEmpty()) {
			Intent intent = new Intent();
			intent.putExtra("data", phoneBeans);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Scrolls the list to the group selected in the index bar; the position is used directly as a
	 * group index in the adapter.
	 */
	@Override
	public void onChange(int position, String key) { //选择索引key时
		ExpandableListView refreshableView = mPullToRefreshExpandableListView.getRefreshableView();
		refreshableView.setSelectedGroup(position);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Toggles the selection on the bean the adapter holds and redraws the list; returning true
		// marks the click as handled.
		PhoneBean phoneBean = adapter.getChild(groupPosition, childPosition);
		phoneBean.isSelected = !phoneBean.isSelected;
		adapter.notifyDataSetChanged();
		return true;
	}
}
