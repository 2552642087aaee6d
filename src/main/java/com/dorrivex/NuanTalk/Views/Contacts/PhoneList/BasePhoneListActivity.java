/*
 * Shared screen for building a named phone list. A header holding the name and phone fields plus
 * add, contacts and group buttons sits at the top of a ListView backed by an AddPhoneAdapter.
 * Numbers reach the adapter in two ways: typed in and checked by hand, or returned from the group
 * or contacts pickers through onActivityResult. Each addition refreshes the empty-label.
 * onFinishClick checks the name and the selection and passes them to the subclass's
 * onChangePhoneList, which submits them and may call showSuccessDialog to return RESULT_OK.
 * initContentView creates the header fields, so it must run before setName or refreshLabelView.
 */
package com.dorrivex.NuanTalk.Views.Contacts.PhoneList;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorrivex.NuanTalk.Adapter.AddPhoneAdapter;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.PhoneBean;
import com.dorrivex.NuanTalk.Helper.ContextHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.OnPromptDialogListener;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.Contacts.GroupList.GetPhoneListForContactsActivity;
import com.dorrivex.NuanTalk.Views.Contacts.GroupList.GetPhoneListForGroupActivity;
import com.dorrivex.NuanTalk.Widget.PromptDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * <pre>
 *  
 *  描述：添加/编辑通讯录列表界面
 *  
 * </pre>
 */
public abstract class BasePhoneListActivity extends BaseActivity implements View.OnClickListener {

	public EditText mNameEditText;
	public EditText mPhoneEditText;
	public ListView mListView;

	public AddPhoneAdapter adapter;

	private View mLabelTextView;

	@Override
	public int getContentView() {
		return R.layout.activity_phone_list;
	}

	@Override
	protected void initContentView() {
		super.initContentView();

		// Calling getHeaderView here inflates the header and binds its fields and listeners, so
		// the name and phone fields exist only after this point.
		mListView = (ListView) $(R.id.mListView);
		// 头部视图
		mListView.addHeaderView(getHeaderView(), null, true);
		adapter = new AddPhoneAdapter(this);
		mListView.setAdapter(adapter);

	}

	public void showControlImageView() {
		$(R.id.mControlImageView).setVisibility(View.VISIBLE);
	}

	public void showControlLayout() {
		$(R.id.mControlLayout).setVisibility(View.VISIBLE);
	}

	private View headerView;

	/**
	 * The header is inflated once and cached, so initHeaderView attaches the click listeners a
	 * single time however often this is called.
	 */
	public View getHeaderView() {
		if (headerView == null) {
			headerView = View.inflate(this, R.layout.view_phone_list_header, null);
			initHeaderView(headerView);
		}
		return headerView;
	}

	public void initHeaderView(View headerView) {

		mLabelTextView = headerView.findViewById(R.id.mLabelTextView);

		mNameEditText = (EditText) headerView.findViewById(R.id.mNameEditText);
		mPhoneEditText = (EditText) headerView.findViewById(R.id.mPhoneEditText);

		headerView.findViewById(R.id.mAddTextView).setOnClickListener(this);
		headerView.findViewById(R.id.mContactsTextView).setOnClickListener(this);
		headerView.findViewById(R.id.mGroupTextView).setOnClickListener(this);

	}

	/**
	 * Checks run in order: name, then adapter rows, then selected rows, and the first failure
	 * toasts and returns. A name of only spaces passes, because TextUtils.isEmpty does not trim.
	 */
	public void onFinishClick(View v) {

		String name = mNameEditText.getText().toString();
		if (TextUtils.isEmpty(name)) {
			ToastHelper.showShort(getString(R.string.toast_phone_list_name_empty));
			return;
		}

		if (adapter.isEmpty()) {
			ToastHelper.showShort(getString(R.string.toast_phone_list_empty));
			return;
		}

		// 获得已选中的电话号码
		ArrayList<PhoneBean> phoneBeans = adapter.getSelectedPhone();
		// Rows can exist while none are selected, which is why this check is separate from the
		// adapter.isEmpty check above.
		if (phoneBeans.isEmpty()) {
			ToastHelper.showShort(getString(R.string.toast_phone_list_selected_empty));
			return;
		}

		// 添加/修改列表
		onChangePhoneList(name, phoneBeans);

	}

	protected abstract void onChangePhoneList(String name, ArrayList<PhoneBean> phoneBeans);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mAddTextView:
				// 隐藏输入框
				ContextHelper.hideSoftInput(mPhoneEditText);
				// 添加电话号码
				addPhoneNumber();
				break;
			case R.id.mGroupTextView:
				gotoGroupActivity();
				break;
			case R.id.mContactsTextView:
				gotoContactsActivity();
				break;
		}
	}

	/**
	 * 手动添加电话号码
	 */
	private void addPhoneNumber() {
		String phone = mPhoneEditText.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastHelper.showShort(getString(R.string.toast_phone_space));
			return;
		}

		// Only an 11-character string made of a 1 followed by ten digits passes. For example,
		// 12345678901 passes, while a leading +, a space or ten digits fail.
		if (!phone.matches("1\\d{10}")) {
			ToastHelper.showShort(getString(R.string.toast_phone_matches));
			return;
		}

		PhoneBean phoneBean = new PhoneBean(phone, true);
		// Duplicates are found by adapter.contains, which relies on PhoneBean equality. The field
		// is cleared only after every check passes, so a rejected number stays in place for
		// editing.
		if (adapter.contains(phoneBean)) {
			ToastHelper.showShort(getString(R.string.toast_phone_contains));
			return;
		}

		// 重置
		mPhoneEditText.setText(null);

		addPhoneNumber(phoneBean);
	}

	/**
	 * 从数组添加联系人
	 */
	private void addPhoneNumber(PhoneBean... phoneBean) {
		// Both overloads add to the adapter and then refresh the label, so the empty hint always
		// matches the data.
		adapter.addData(phoneBean);
		refreshLabelView();
	}

	/**
	 * 从结果集添加联系人
	 * 
	 * @param phoneBean
	 */
	private void addPhoneNumber(ArrayList<PhoneBean> phoneBean) {
		adapter.addData(phoneBean);
		refreshLabelView();
	}

	/**
	 * 刷新标签视图<br>
	 * 用以隐藏/显示标签视图<br>
	 */
	public void refreshLabelView() {
		// The label is visible only while the adapter has no rows.
		mLabelTextView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void gotoGroupActivity() {
		Intent intent = new Intent(this, GetPhoneListForGroupActivity.class);
		// The current rows are sent as "ignore" so the picker can skip numbers already added. The
		// cast requires the adapter's list to be Serializable at runtime.
		intent.putExtra("ignore", (Serializable) adapter.getData());// 忽略已添加的列表
		startActivityForResult(intent, REQUEST_CODE);
	}

	private void gotoContactsActivity() {
		Intent intent = new Intent(this, GetPhoneListForContactsActivity.class);
		intent.putExtra("ignore", (Serializable) adapter.getData());// 忽略已添加的列表
		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * One request code serves both pickers, so results from groups and contacts are handled the
	 * same way.
	 */
	public static final int REQUEST_CODE = 1024;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from a cancelled picker or with any other request code are dropped. The chosen
		// beans come back under the "data" extra.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
			@SuppressWarnings("unchecked")
			ArrayList<PhoneBean> phoneBeans = (ArrayList<PhoneBean>) data.getSerializableExtra("data");
			// 添加电话号码
			addPhoneNumber(phoneBeans);
		}
	}

	/**
	 * 提交成功的提示对话框
	 */
	public void showSuccessDialog(String message) {
		// Whichever button closes the dialog, the confirm flag is ignored: RESULT_OK is set and
		// the screen finishes.
		PromptDialogFragment.showConfirm(getSupportFragmentManager(), message, new OnPromptDialogListener() {

			@Override
			public boolean onDialogClick(boolean confirm) {
				setResult(Activity.RESULT_OK);
				finish();
				return true;
			}
		});
	}

	/**
	 * Guarded because the name field exists only after initContentView has inflated the header.
	 */
	public void setName(String name) {
		if (mNameEditText != null) {
			mNameEditText.setText(name);
		}
	}
}
