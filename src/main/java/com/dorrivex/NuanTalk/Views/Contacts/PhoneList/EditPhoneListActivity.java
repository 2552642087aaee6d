/*
 * Edits an existing list identified by the "id" and "name" intent extras. On start it fills in the
 * name, shows the control layout and loads the list's numbers from the server, marking each one
 * selected. Saving posts the id, the name and the selected numbers' text to HttpHelper.editListOk,
 * then shows the server's reply in the success dialog. Mass-send opens GroupSendMessageActivity
 * with the list name and the selected numbers as a String array.
 */
package com.dorrivex.NuanTalk.Views.Contacts.PhoneList;

import android.content.Intent;
import android.view.View;

import com.example.warmcommunication.GroupSendMessageActivity;
import com.dorrivex.NuanTalk.Bean.PhoneBean;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ArrayCallBack;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;

import java.util.ArrayList;

public class EditPhoneListActivity extends BasePhoneListActivity {

	private String id;
	private String name;

	@Override
	protected void initContentView() {
		super.initContentView();

		// 获取传递的数据
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");

		// Must follow super.initContentView, which creates the name field that setName writes to.
		setName(name);

		getPhoneList();
		showControlLayout();
	}

	@Override
	protected void onChangePhoneList(String name, ArrayList<PhoneBean> phoneBeans) {
		changePhones(name, phoneBeans);
	}

	public void onMassSendClick(View view) {
		// This sends the name taken from the intent, not any text edited in the name field.
		gotoSendMessageActivity(name, adapter.getSelectedPhone());
	}

	/**
	 * 进入群发消息页面
	 * 
	 * @param phoneBeans
	 */
	private void gotoSendMessageActivity(String name, ArrayList<PhoneBean> phoneBeans) {
		// 列表名
		Intent intent = new Intent(this, GroupSendMessageActivity.class);
		intent.putExtra("phonename", name);
		// 电话号码
		String[] phoneNumbers = getPhoneNumbers(phoneBeans);
		intent.putExtra("phoneNumber", phoneNumbers);

		startActivity(intent);
	}

	/**
	 * 获取电话号码
	 * 
	 * @param phoneBeans
	 * @return
	 */
	private String[] getPhoneNumbers(ArrayList<PhoneBean> phoneBeans) {
		// Copies phone_number in list order, so array index i matches bean i. An empty selection
		// gives an empty array.
		String[] phonesArray = new String[phoneBeans.size()];
		for (int i = 0; i < phoneBeans.size(); i++) {
			PhoneBean phoneBean = phoneBeans.get(i);
			phonesArray[i] = phoneBean.phone_number;
		}
		return phonesArray;
	}

	/**
	 * 修改列表
	 * 
	 * @param name
	 * @param phoneBeans
	 */
	private void changePhones(String name, ArrayList<PhoneBean> phoneBeans) {
		showLoadingDialog();
		String detail_list = phoneBeans.toString();
		HttpHelper.editListOk(id, name, detail_list, new ObjectCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				hideLoadingDialog();
				// The server's reply string becomes the dialog message, unlike the add screen,
				// which uses a string resource.
				showSuccessDialog(result);
			}

			@Override
			public void onFailure(String message) {
				hideLoadingDialog();
				ToastHelper.showShort(message);
			}
		});
	}

	/**
	 * 获取电话列表
	 */
	private void getPhoneList() {
		showLoadingDialog();
		HttpHelper.editList(id, new ArrayCallBack<PhoneBean>() {

			@Override
			public void onSuccess(ArrayList<PhoneBean> result) {
				hideLoadingDialog();
				for (PhoneBean phoneBean : result) {
					// Every loaded number starts selected, so saving without changes keeps the
					// whole list. setData replaces the rows instead of appending to them.
					phoneBean.isSelected = true;
				}
				adapter.setData(result);
				refreshLabelView();
			}

			@Override
			public void onFailure(String message) {
				hideLoadingDialog();
				ToastHelper.showShort(message);
			}

		});
	}

}
