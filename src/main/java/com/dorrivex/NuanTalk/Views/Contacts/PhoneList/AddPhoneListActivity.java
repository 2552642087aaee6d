/*
 * Creates a new phone list on top of the shared list screen, and shows the control image view.
 * After the base checks pass, it posts the name and the selected numbers through
 * HttpHelper.addList, with a loading dialog shown while the request runs. Success opens the
 * closing success dialog and failure shows a toast.
 */
package com.dorrivex.NuanTalk.Views.Contacts.PhoneList;

import com.dorrivex.NuanTalk.Bean.PhoneBean;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;

public class AddPhoneListActivity extends BasePhoneListActivity {

	@Override
	protected void initContentView() {
		super.initContentView();
		showControlImageView();
	}

	@Override
	protected void onChangePhoneList(String name, ArrayList<PhoneBean> phoneBeans) {
		showLoadingDialog();
		// The selected beans travel as the text of ArrayList.toString, so the payload format
		// depends on how PhoneBean prints itself.
		String detail_list = phoneBeans.toString();
		HttpHelper.addList(name, detail_list, new ObjectCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				hideLoadingDialog();
				String message = getString(R.string.dialog_add_phone_list);
				showSuccessDialog(message);
			}

			@Override
			public void onFailure(String message) {
				hideLoadingDialog();
				ToastHelper.showShort(message);
			}
		});
	}

}
