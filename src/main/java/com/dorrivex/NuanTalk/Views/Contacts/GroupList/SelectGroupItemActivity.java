/*
 * Fetches the members of the group named in the "group_id" extra and shows them in a grid. Members
 * whose phone number matches an entry in the "ignore" extra are removed first. The user toggles
 * members by tapping them, and the finish button converts the selected members to PhoneBeans and
 * returns them in the "data" extra with RESULT_OK, the form GetPhoneListForGroupActivity passes
 * on.
 */
package com.dorrivex.NuanTalk.Views.Contacts.GroupList;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.dorrivex.NuanTalk.Adapter.GridItemAdapter;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.FriendBean;
import com.dorrivex.NuanTalk.Bean.PhoneBean;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ArrayCallBack;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;

/**
 * 选择群成员
 */
public class SelectGroupItemActivity extends BaseActivity implements OnItemClickListener {

	private GridView mGridView;

	/**
	 * A fixed type argument sent with the group id on every member request.
	 */
	public static final String type = "4";

	private GridItemAdapter adapter;
	private String group_id;
	private ArrayList<PhoneBean> ignore;

	@Override
	public int getContentView() {
		return R.layout.activity_select_group_item;
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		mGridView = (GridView) $(R.id.mGridView);

		group_id = getIntent().getStringExtra("group_id");

		adapter = new GridItemAdapter(this);

		mGridView.setOnItemClickListener(this);
		mGridView.setAdapter(adapter);

		/* 传入 外面传进来的List，会去掉其中符合条件的数据 */
		ignore = (ArrayList<PhoneBean>) getIntent().getSerializableExtra("ignore");

		loadGroupItem();
	}

	private void loadGroupItem() {
		showLoadingDialog();
		HttpHelper.getGroupUserList(group_id, type, new ArrayCallBack<FriendBean>() {

			@Override
			public void onFailure(String message) {
				hideLoadingDialog();
				ToastHelper.showShort(message);
			}

			@Override
			public void onSuccess(ArrayList<FriendBean> result) {
				hideLoadingDialog();
				// Filtering happens in place on the result list before it is handed to the
				// adapter.
				ignorePhones(result, ignore);
				adapter.setData(result);
			}
		});
	}

	/*去掉 符合条件的 */
	private void ignorePhones(ArrayList<FriendBean> result, ArrayList<PhoneBean> ignore) {
		// Walking backwards keeps the indexes still to be visited valid while items are removed.
		// With three members where index 1 matches, removing it leaves index 0 unchanged for the
		// next step.
		for (int i = result.size() - 1; i >= 0 ; i--) {
			FriendBean friendBean = result.get(i);
			// Only the phone number is compared: it is wrapped in a PhoneBean so that contains
			// uses PhoneBean equality against the ignore list.
			PhoneBean phoneBean = new PhoneBean(friendBean.phone_number);
			if (ignore.contains(phoneBean)) {
				// remove(Object) removes the first element equal to friendBean, not necessarily
				// the one at index i.
				result.remove(friendBean);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FriendBean friendBean = adapter.getItem(position);
		// Toggles the selection on the member the adapter holds, then redraws the grid.
		friendBean.isSelected = !friendBean.isSelected;
		adapter.notifyDataSetChanged();
	}

	public void onFinishClick(View view) {
		ArrayList<FriendBean> friendBeans = adapter.getSelectedItems();
		// With nothing selected, a toast is shown and the screen stays open.
		if (friendBeans.isEmpty()) {
			ToastHelper.showShort(getString(R.string.toast_phone_list_selected_empty));
		} else {
			ArrayList<PhoneBean> phoneBeans = new ArrayList<PhoneBean>();

			for (int i = 0; i < friendBeans.size(); i++) {
				FriendBean friendBean = friendBeans.get(i);
				// Each selected member becomes a PhoneBean created with true, with nick_name and
				// name copied over; this matches the "data" shape the contacts picker returns.
				PhoneBean phoneBean = new PhoneBean(friendBean.phone_number, true);
				phoneBean.nick_name = friendBean.nick_name;
				phoneBean.name = friendBean.name;
				phoneBeans.add(phoneBean);
			}

			Intent intent = new Intent();
			intent.putExtra("data", phoneBeans);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
