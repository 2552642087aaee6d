/*
 * Composes one text and sends it by SMS from the device to every number passed in the intent.
 * Sending runs on a background task, and a confirm prompt follows when it ends. Tapping that
 * prompt reports the send to the server via multiSMS, with the user id, the sender's number and an
 * MD5 "year-month" key. Only after the server replies does the screen return to
 * TelephoneListActivity.
 */
package com.example.warmcommunication;

import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.warmcommunication.chatuidemo.video.util.AsyncTask;
import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Listener.OnPromptDialogListener;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Widget.PromptDialogFragment;

import java.util.ArrayList;

/**
 * 群发短信
 * 
 */
public class GroupSendMessageActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	private EditText groupsend_content;
	private TextView groupsend_name;
	private Button sure_send;
	/**
	 * Recipients from the intent; their count is shown beside the name, and each one receives
	 * every message part.
	 */
	String[] phoneNumber;
	String phoneName;
	private TelephonyManager telephonyManager;
	/**
	 * Number reported to the server as the sender; filled in multiSMS.
	 */
	String senderPhoneNumber;

	@Override
	public int getContentView() {
		return R.layout.activity_group_send_message;
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneName = getIntent().getStringExtra("phonename");
		phoneNumber = getIntent().getStringArrayExtra("phoneNumber");
		initView();
	}

	private void initView() {
		findViewById(R.id.back_groupsend_mess).setOnClickListener(this);
		groupsend_content = (EditText) findViewById(R.id.content_groupsend_mess);
		groupsend_name = (TextView) findViewById(R.id.name_groupsend_mess);

		sure_send = (Button) findViewById(R.id.sure_send);

		sure_send.setOnClickListener(this);
		groupsend_content.addTextChangedListener(this);

		groupsend_name.setText(phoneName + "(" + phoneNumber.length + "人)");
		// Send stays disabled until onTextChanged sees non-blank text.
		sure_send.setEnabled(false);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_groupsend_mess:
			PromptDialogFragment.show(getSupportFragmentManager(), "是否放弃当前编辑短信？", new OnPromptDialogListener() {
				@Override
				public boolean onDialogClick(boolean confirm) {
					if (confirm) {
						finish();
					}
					return true;
				}
			});
			break;
		case R.id.sure_send:
			sureSend();
			break;
		}
	}

	private void sureSend() {
		// Disabled at once so a second tap cannot start another send while the task runs.
		sure_send.setEnabled(false);
		final String phoneContent = groupsend_content.getText().toString();

		final SmsManager smsManager = SmsManager.getDefault();

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// divideMessage splits long text into SMS-sized parts, and each part is sent
				// separately. With 3 numbers and 2 parts this makes 6 sendTextMessage calls.
				ArrayList<String> strings = smsManager.divideMessage(phoneContent);

				for (String phone : phoneNumber) {
					for (String message : strings) {
						// No sent or delivery intents are passed, so per-message outcomes are not
						// observed; the success prompt follows once the loop ends.
						smsManager.sendTextMessage(phone, null, message, null, null);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				PromptDialogFragment.showConfirm(getSupportFragmentManager(), R.string.send_message_successful,
						new OnPromptDialogListener() {

							@Override
							public boolean onDialogClick(boolean confirm) {
								// multiSMS runs whichever button closes the prompt, because
								// confirm is not checked.
								multiSMS();
								return true;
							}
						});
			}
		}.execute();
	}

	private void onSendMessageSuccess() {
		Intent intent = new Intent(this, TelephoneListActivity.class);
		// CLEAR_TOP brings an existing TelephoneListActivity back to the top and closes the
		// activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		finish();
	}

	private void multiSMS() {
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		int year = t.year;
		int month = t.month;
		String text = year + "-" + (month + 1);
		String key = MD5Util.ToMD5(text);
		showLoadingDialog();
		// getLine1Number can be empty; the account's stored phone number is used then.
		if (TextUtils.isEmpty(telephonyManager.getLine1Number())) {
			senderPhoneNumber = AccountBean.getInstance().phone_number;
		} else {

			senderPhoneNumber = telephonyManager.getLine1Number();
		}
		ApiRequest.multiSMS(GroupSendMessageActivity.this, AccountBean.getInstance().user_id, senderPhoneNumber, key,
				new GetMultiSmsHandler(GroupSendMessageActivity.this));
	}

	private class GetMultiSmsHandler extends JsonHttpHandler {

		public GetMultiSmsHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String response) {
			super.onDo(response);
			hideLoadingDialog();
			// Only a successful reply leaves the screen; on failure the loading dialog hides and
			// the user stays here.
			onSendMessageSuccess();
		}

		@Override
		public void onFail(String msg) {
			super.onFail(msg);
			hideLoadingDialog();
		}
	}

	private String getPhoneNumberList(String[] phoneNumber) {
		StringBuilder builder = new StringBuilder();
		for (String phone : phoneNumber) {
			// Each number is prefixed with ";" and the first character is dropped. Example: ["a",
			// "b"] gives ";a;b", then "a;b".
			builder.append(";").append(phone);
		}
		return builder.substring(1);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Text is trimmed, so whitespace alone does not enable sending.
		String content = groupsend_content.getText().toString().trim();
		sure_send.setEnabled(!TextUtils.isEmpty(content));
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
