/*
 * Settings screen that reads the logged-in user id, fetches that user's privacy and notification
 * preferences from the server, and routes taps on each settings row to other screens or to
 * confirmation dialogs. The fetch runs in initContentView and again in every onResume. Its handler
 * stores the parsed result in privacyModel, which the notification and privacy rows read when they
 * open their screens. Logout and exit both return to MainActivity with FLAG_ACTIVITY_CLEAR_TOP and
 * a boolean extra, then finish this screen.
 */
package com.example.warmcommunication;

import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.PrivacyModel;
import com.google.gson.Gson;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Helper.EMChatHelper;
import com.dorrivex.NuanTalk.Listener.OnPromptDialogListener;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.MainActivity;
import com.dorrivex.NuanTalk.Widget.PromptDialogFragment;

public class SetActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "SetActivity";
	private LinearLayout enroll_back;
	private LinearLayout news_layout;
	private LinearLayout privacy_layout;
	private LinearLayout clear_layout;
	private LinearLayout assistant_layout;
	private LinearLayout exit_layout;
	private LinearLayout mLogoutLayout;
	private LinearLayout safety_layout;
	private String id;
	/**
	 * Zero-based month from Time, captured once in initContentView; getPrivacyShow adds 1 before
	 * formatting it.
	 */
	private int month;
	private int year;
	public Window window;
	
	@Override
	public int getContentView()
	{
		return R.layout.activity_set;
	}

	@Override
	protected void initContentView()
	{
		super.initContentView();
		// The id has to be set before getPrivacyShow runs below, because it is sent as the
		// request's user id.
		id = AccountBean.getInstance().user_id;
		Log.i(TAG, "用户id==" + id);
		// Year and month are captured only here, so every later refetch from onResume still builds
		// its secret from the month in which the screen was opened.
		Time time = new Time();
		time.setToNow();
		year = time.year;
		month = time.month;
		init();
		getPrivacyShow();
		
	}

	private void init()
	{
		enroll_back = $(R.id.enroll_back);
		enroll_back.setOnClickListener(this);

		news_layout = $(R.id.news_layout);
		news_layout.setOnClickListener(this);

		privacy_layout = $(R.id.privacy_layout);
		privacy_layout.setOnClickListener(this);
		
		safety_layout = $(R.id.safety_layout);
		safety_layout.setOnClickListener(this);

		clear_layout = $(R.id.clear_layout);
		clear_layout.setOnClickListener(this);

		assistant_layout = $(R.id.assistant_layout);
		assistant_layout.setOnClickListener(this);
		exit_layout = $(R.id.mExitLayout);
		exit_layout.setOnClickListener(this);

		mLogoutLayout = $(R.id.mLogoutLayout);
		mLogoutLayout.setOnClickListener(this);

		
	}


	@Override
	public void onClick(View v)
	{
		// Each row id maps to one action; any id not listed reaches default and is ignored.
		switch (v.getId())
		{
		case R.id.enroll_back:
			finish();
			break;
		case R.id.news_layout:
			gotoNotificationActivity();
			break;
		case R.id.privacy_layout:
			Intent privacyIntent = new Intent(SetActivity.this,PrivacyActivity.class);
			// Until a fetch has succeeded, privacyModel is null and tapping this row does nothing,
			// so PrivacyActivity is only opened with the five server values.
			if (privacyModel!=null) {
				privacyIntent.putExtra("add_validate", privacyModel.add_validate);
				privacyIntent.putExtra("is_show_oauth", privacyModel.is_show_oauth);
				privacyIntent.putExtra("is_blacklist", privacyModel.is_blacklist);
				privacyIntent.putExtra("search_for_id", privacyModel.search_for_id);
				privacyIntent.putExtra("search_for_phone", privacyModel.search_for_phone);
				startActivity(privacyIntent);
			}
			break;
		case R.id.safety_layout:
			Intent safetyIntent = new Intent(SetActivity.this,SafetyActivity.class);
			startActivity(safetyIntent);
			break;
		case R.id.clear_layout:
			showClearDialog();
			break;
		case R.id.assistant_layout:
			Intent aboutIntent = new Intent(SetActivity.this,AboutActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.mLogoutLayout:
			showLogoutDialog();
			break;
		case R.id.mExitLayout:
			showExitDialog();
			break;

		default:
			break;
		}

	}

	private void showClearDialog()
	{
		String message = getString(R.string.eliminate);
		PromptDialogFragment.show(getSupportFragmentManager(), message, new OnPromptDialogListener()
		{
			@Override
			public boolean onDialogClick(boolean isPositiveButton)
			{
				return true;
			}
		});
	}

	private void showExitDialog()
	{
		String message = getString(R.string.dialog_exit);
		PromptDialogFragment.show(getSupportFragmentManager(), message, new OnPromptDialogListener()
		{
			@Override
			public boolean onDialogClick(boolean isPositiveButton)
			{
				if (isPositiveButton) exit();
				return true;
			}
		});
	}

	/**
	 * Clearing the stack down to MainActivity and passing exit=true leaves MainActivity to act on
	 * the flag; finish() removes this screen as well.
	 */
	private void exit()
	{
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("exit", true);
		startActivity(intent);

		finish();
	}

	private void showLogoutDialog()
	{
		String message = getString(R.string.dialog_logout);
		PromptDialogFragment.show(getSupportFragmentManager(), message, new OnPromptDialogListener()
		{
			@Override
			public boolean onDialogClick(boolean isPositiveButton)
			{
				if (isPositiveButton) logout();
				return true;
			}
		});
	}

	/**
	 * Signs out through EMChatHelper first, then clears the back stack down to MainActivity with a
	 * logout extra and closes this screen.
	 */
	public void logout()
	{
		EMChatHelper.logout(true);
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("logout", true);
		startActivity(intent);
		finish();
	}

	private void gotoNotificationActivity()
	{
		Intent intent = new Intent(SetActivity.this, NotificationsActivity.class);
		// When the preferences have not loaded yet, both extras default to "1", the same value
		// ShowNotificationReceiver treats as sound or vibration enabled.
		intent.putExtra("is_voice", privacyModel == null ? "1" : privacyModel.is_voice);
		intent.putExtra("is_shake", privacyModel == null ? "1" : privacyModel.is_shake);
		startActivity(intent);
		
	}
	
	/**
	 * Last parsed server response; null until the first successful fetch and replaced by each
	 * later one.
	 */
	PrivacyModel privacyModel;
	private void getPrivacyShow() {
		// Time.month is zero-based, so month 0 becomes "1" and month 8 becomes "9"; the string is
		// the year, a dash, then the month number with no zero padding.
		String time = year+"-"+(month+1);
		// The MD5 of that year-month string is sent as the request secret alongside the user id.
		String secret = MD5Util.ToMD5(time);
		ApiRequest.getPrivacyShow(SetActivity.this, id, secret, new GetPrivacyShowHandler(this));
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on every resume refreshes privacyModel each time the screen comes back to the
		// front.
		getPrivacyShow();
	}
	/**
	 * Parses the response body with Gson into a PrivacyModel and stores it on the activity; onFail
	 * and onFinish only defer to JsonHttpHandler.
	 */
	class GetPrivacyShowHandler extends JsonHttpHandler
	{

		public GetPrivacyShowHandler(Context context)
		{
			super(context);
		}

		@Override
		public void onDo(String response)
		{
			super.onDo(response);
			Log.i(TAG, "response" + response);
			Gson gson = new Gson();
			 // Overwritten on each success, so the rows always use the latest response, while a
			 // failed request leaves the previous value in place.
			 privacyModel= gson.fromJson(response, PrivacyModel.class);
			 Log.i(TAG, "privacyModel" + privacyModel);
			
		}

		@Override
		public void onFail(String msg)
		{
			super.onFail(msg);
			
		}

		@Override
		public void onFinish()
		{
			super.onFinish();
		}
	}
	
}
