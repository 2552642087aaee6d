/*
 * Discover tab fragment that handles three clicks: the menu opens a popup under the tapped view,
 * search opens SearchActivity, and the image reads SIM data through SIMCardHelper. With no SIM
 * data it shows a confirm prompt. Otherwise it records the call through addDail and starts the
 * intent from getTelephoneBill. The recording request is not awaited, so the activity starts
 * whatever the server answers.
 */
package com.dorrivex.NuanTalk.Views.Discover;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.dorrivex.NuanTalk.Base.BaseFragment;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.SIMCardHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.SearchActivity;
import com.dorrivex.NuanTalk.Widget.ControlMenuPopupWindow;
import com.dorrivex.NuanTalk.Widget.PromptDialogFragment;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsFragment extends BaseFragment implements View.OnClickListener {
	private ImageView mImageView;

	@Override
	public int getContentView() {
		return R.layout.fragment_discover;
	}

	@Override
	protected void initContentView() {
		super.initContentView();

		$(R.id.home_menu).setOnClickListener(this);
		$(R.id.mImageView).setOnClickListener(this);
		$(R.id.home_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.mImageView:
				SIMCardHelper simCardHelper = new SIMCardHelper(getActivity());
				SIMCardHelper.TelephoneBill telephoneBill = simCardHelper.getTelephoneBill();
				// A null bill only shows the prompt; nothing is recorded or launched.
				if (telephoneBill == null) {
					PromptDialogFragment.showConfirm(getChildFragmentManager(), R.string.sim_card_empty, null);
				} else {
					String tophone = String.valueOf(telephoneBill.getPhone());
					// The target is the SIM's phone and the caller is the logged-in account's
					// number. addDail passes them to HttpHelper in from-then-to order.
					String fromphone = AccountBean.getInstance().phone_number;
					addDail(tophone, fromphone);
					startActivity(telephoneBill.getTelephoneBill());
				}
				break;
			case R.id.home_menu:
				new ControlMenuPopupWindow(getActivity()).showAsDropDown(view);
				break;
			case R.id.home_search:
				startActivity(new Intent(getActivity(), SearchActivity.class));
				break;
		}

	}

	private void addDail(String tophone, String fromphone) {
		// Both callbacks are empty, so neither success nor failure changes the screen.
		HttpHelper.addDail(fromphone,tophone, 2,new ObjectCallBack<String>() {

			@Override
			public void onSuccess(String result) {

			}

			@Override
			public void onFailure(String message) {

			}
		});

	}
}
