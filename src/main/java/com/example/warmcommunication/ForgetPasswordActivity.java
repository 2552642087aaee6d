/*
 * Second step of password recovery. It takes the phone and verification code from the intent,
 * requires the two password fields to match and to pass the length and ResetPassword.isLetterDigit
 * checks, then posts them with a month-based sign to user/findPasswordOk. A TextWatcher on both
 * fields keeps the submit button enabled only while both have text. On success it returns to the
 * login screen; on failure the handler's default toast shows the server message.
 */
package com.example.warmcommunication;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiUrl;
import com.example.warmcommunication.http.AsyncHttp;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.loopj.android.http.RequestParams;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.Startup.LoginActivity;

/**
 * 忘记密码第二步：为已通过验证码校验的手机号（extra "phone"、验证码 "data"）设置新密码
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	private EditText original_password;
	private EditText affirm_password;
	private Button retrieve_password;
	private String phone, code;
	/**
	 * Captured in initContentView and used only for the sign.
	 */
	private int year, month;

	@Override
	public int getContentView() {
		return R.layout.activity_retrievepassword;
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("data");
		Time t = new Time();
		t.setToNow();
		year = t.year;
		month = t.month;

		original_password = (EditText) findViewById(R.id.original_password);
		original_password.addTextChangedListener(this);
		affirm_password = (EditText) findViewById(R.id.affirm_password);
		affirm_password.addTextChangedListener(this);
		retrieve_password = (Button) findViewById(R.id.retrieve_password);
		retrieve_password.setOnClickListener(this);
		// Starts disabled because both fields are empty.
		retrieve_password.setEnabled(false);
		findViewById(R.id.enroll_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enroll_back:
			finish();
			break;
		case R.id.retrieve_password:
			String password = original_password.getText().toString();
			// Match is checked first, so the length rule is only reported once both entries are
			// equal.
			if (!password.equals(affirm_password.getText().toString())) {
				Toast.makeText(this, "两次密码不一致!", Toast.LENGTH_SHORT).show();
			} else if (password.length() < 4 || password.length() > 16 || !ResetPassword.isLetterDigit(password)) {
				Toast.makeText(this, "密码必须是4(含4)位以上或16(含16)位以下的数字字符组合", Toast.LENGTH_SHORT).show();
			} else {
				setPassword(password);
			}
			break;
		default:
			break;
		}
	}

	private void setPassword(String password) {
		showLoadingDialog();
		RequestParams params = new RequestParams();
		params.put("phone_number", phone);
		params.put("validate_code", code);
		// Only the password is hashed; phone and code are sent as received.
		params.put("password", MD5Util.ToMD(password));
		params.put("sign", MD5Util.ToMD5(year + "-" + (month + 1)));
		AsyncHttp.post(this, ApiUrl.getUrl("user/findPasswordOk"), params, new JsonHttpHandler(this) {
			@Override
			public void onDo(String data) {
				super.onDo(data);
				hideLoadingDialog();
				Toast.makeText(ForgetPasswordActivity.this, "重设密码成功", Toast.LENGTH_SHORT).show();
				// 回到登录页，关闭找回密码的两个页面
				Intent intent = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
				// With CLEAR_TOP and SINGLE_TOP, if LoginActivity is already in the back stack,
				// the screens above it are finished and the existing instance gets the intent
				// instead of a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}

			@Override
			public void onFail(String msg) {
				super.onFail(msg);
				hideLoadingDialog();
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both fields register this watcher, so any edit to either one re-evaluates the button.
		retrieve_password.setEnabled(!TextUtils.isEmpty(original_password.getText())
				&& !TextUtils.isEmpty(affirm_password.getText()));
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
