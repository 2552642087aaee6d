/*
 * Lets the user confirm a new phone number for an account by entering an SMS code. The phone, user
 * id and password come from the launching intent. A 60-second countdown driven by mHandler limits
 * how often acquire can request a new code, and the enroll button sends the entered code through
 * requestData. Both requests run on plain threads, post form data with submitPostData, and report
 * back to the UI through mHandler message codes that show toasts. When the server returns status
 * "1" for the binding, the number is saved to the "login_text" preferences and to AccountBean, and
 * is returned as the activity result.
 */
package com.example.warmcommunication;

import com.example.warmcommunication.http.ApiUrl;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.view.Constants;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalVerify extends BaseActivity implements View.OnClickListener {

	/**
	 * Seconds left in the resend countdown; reset to 60 on each resend tap and decremented once a
	 * second by message 1.
	 */
	private int count = 60;
	/** 验证码 */
	private EditText validate_kuang;

	private TextView phone_text,identifying_code_tiem,identifying_code_tiem2;
	private Button enroll;
	String code;
	private String id;
	private String phone_number;
	private int month;
	private int year;
	private String password;
	private final boolean output = true;
	private final static String TAG = "PersonalVerify";
	String nmsg;

	String rmsg;
	/**
	 * Gate for code requests: message 3 starts acquire only while this is true. It is cleared when
	 * a request starts and set again only when the countdown reaches zero, so no other request
	 * starts before then.
	 */
	private Boolean isFirstIn =true;
	private String data;


	public int getContentView() {
		return R.layout.activity_validate;
	};

	protected void initContentView() {
		super.initContentView();

		Intent intent = super.getIntent();
		phone_number = intent.getStringExtra("phone");
		id = intent.getStringExtra("id");
		password = intent.getStringExtra("password");
		Log.i(TAG, "phone=="+phone_number+"==id=="+id);

		// Year and month are taken once here and reused for every request's sign. Time.month is
		// zero-based, which the +1 in the sign string corrects.
		Time mtime = new Time();
		mtime.setToNow();
		this.year = mtime.year;
		this.month = mtime.month;

		init();

		// The countdown starts as soon as the screen opens, with its first tick after one second.
		Message message = mHandler.obtainMessage(1);
		mHandler.sendMessageDelayed(message, 1000);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {// 该方法中主要根据请求线程发给mHandler的不同的消息进行不同的操作
			// Runs on the main thread. Codes 1 to 3 drive the countdown and start the worker
			// threads, and codes 4 to 8 show toasts for results posted from those threads. The
			// requests post 0 after a parsed reply, which matches no case here.
			switch (msg.what) {
			case 1:
				// 验证码　６０秒后重新获取
				count--;
				// The first tick shows 59 because count is decremented before it is displayed. At
				// 0 the countdown text is replaced by the resend link and code requests are
				// allowed again.
				identifying_code_tiem.setText(count + "秒以后重新获取");
				if (count > 0) {
					Message message = mHandler.obtainMessage(1);
					mHandler.sendMessageDelayed(message, 1000);
				}else{
					identifying_code_tiem.setVisibility(View.GONE);
					identifying_code_tiem2.setVisibility(View.VISIBLE);
					isFirstIn = true;
				}
				break;

			case 2:
				// Network calls cannot run on the main thread, so requestData gets its own thread.
				new Thread() {
					@Override
					public void run() {
						requestData();
					};
				}.start();
				break;

			case 3:// 获取验证码
				if (isFirstIn) {
					isFirstIn = false;
					new Thread() {

						@Override
						public void run() {
							acquire();
						}
					}.start();
				}
				break;
			case 4:
				Toast.makeText(getApplicationContext(), "绑定成功!", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(getApplicationContext(), "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;

			case 6:
				Toast.makeText(getApplicationContext(), "绑定失败!"+rmsg, Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(getApplicationContext(), "验证码已发送!", Toast.LENGTH_SHORT).show();
				break;
			case 8:
				Toast.makeText(getApplicationContext(), ""+nmsg, Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	private void init() {
		phone_text = (TextView) findViewById(R.id.phone_text);
		phone_text.setText(phone_number);

		validate_kuang = (EditText) findViewById(R.id.validate_kuang);

		enroll = (Button) findViewById(R.id.enroll);
		enroll.setOnClickListener(this);

		identifying_code_tiem = (TextView) findViewById(R.id.identifying_code_tiem);

		identifying_code_tiem2 = (TextView) findViewById(R.id.identifying_code_tiem2);
		identifying_code_tiem2.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		String validateCode = validate_kuang.getText().toString().trim();
		switch (v.getId()) {
		case R.id.identifying_code_tiem2:
			identifying_code_tiem.setVisibility(View.VISIBLE);
			identifying_code_tiem2.setVisibility(View.GONE);
			// Resend restarts the countdown from 60 and immediately asks the handler for a new
			// code through message 3.
			count=60;
			Message message2 = mHandler.obtainMessage(1);
			mHandler.sendMessageDelayed(message2, 1000);

			Message message = new Message();
			message.what = 3;
			mHandler.sendMessage(message);
			break;
		case R.id.enroll:
			// An empty code is rejected here; otherwise the binding request starts after a
			// one-second delay through message 2.
			if (validateCode.equals("")) {
				Toast.makeText(getApplicationContext(), "验证码不能为空!", Toast.LENGTH_SHORT).show();
			} else {
				message2 = mHandler.obtainMessage(2);
				mHandler.sendMessageDelayed(message2, 1000);
			}
			break;
		default:
			break;
		}

	}

	public void requestData() {
		// The sign is the MD5Util.ToMD5 digest of "year-month" with a one-based month; for a year
		// Y and month index 4 the string is "Y-5".
		String yearMonth=this.year+"-"+(this.month+1);
		Log.i(TAG, "yearMonth=="+yearMonth);
		String secret = MD5Util.ToMD5(yearMonth);
		// The password goes through MD5Util.ToMD, a different method from the one used for the
		// sign.
		String psd= MD5Util.ToMD(password);
		Log.i(TAG, "secret=="+secret);
		String url_getarticles = ApiUrl.HOST + "/app/user/checkNewPhone";
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", id);
		params.put("phone_number", phone_number);
		// The code is read again from the field, on this worker thread, at send time.
		params.put("validate_code", validate_kuang.getText().toString().trim());
		params.put("password", psd);
		params.put("sign", secret);
		Log.i(TAG, "user_id=="+id+"==phone_number=="+phone_number);

		String json = this.submitPostData(url_getarticles, params, "utf-8");
		Constants.export("修改绑定手机号,验证手机号和验证码并绑定接口：" + url_getarticles, true);
		Constants.export("修改绑定手机号,验证手机号和验证码并绑定状态数据：" + json, true);
		// A false result, from an empty reply or unparsable JSON, is reported as a network failure
		// with message 5.
		Boolean ret = jsonData(json);
		if (ret) {
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 5;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Returns true whenever the reply parses and has both status and errorMsg, whatever the
	 * status. Status "1" shows the success toast, saves the number to the "login_text" preferences
	 * and AccountBean, returns it with RESULT_OK and finishes. Status "0" shows the failure toast
	 * with errorMsg, and other values show nothing.
	 */
	private boolean jsonData(String json) {
		boolean flag = false;
		if (!json.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(json);
				this.code = jsonobject.getString("status");
				rmsg= jsonobject.getString("errorMsg");
				if (code.equals("1")) {// 绑定成功

					Message msg=new Message();
					msg.what=4;
					mHandler.sendMessage(msg);
					SharedPreferences spf = getSharedPreferences("login_text", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = spf.edit();
					editor.putString("phone_number", phone_number);
					editor.commit();
					AccountBean.getInstance().phone_number = phone_number;

					Intent intent = new Intent();
					intent.putExtra("phone", phone_number);
					setResult(RESULT_OK, intent);
					finish();
				}else if (code.equals("0")) {
					Message msg=new Message();
					msg.what=6;
					mHandler.sendMessage(msg);
				}
				flag = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return flag;
	}

	public void acquire() {
		String yearMonth=this.year+"-"+(this.month+1);
		String secret = MD5Util.ToMD5(yearMonth);
		String url_getarticles = ApiUrl.HOST + "/app/user/editPhoneNumber";
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", id);
		params.put("phone_number", phone_number);
		params.put("sign", secret);

		Log.i(TAG, "user_id=="+id+"phone_number=="+phone_number);

		String json = this.submitPostData(url_getarticles, params, "utf-8");
		Constants.export("修改绑定手机号,输入手机号接口：" + url_getarticles, true);
		Constants.export("修改绑定手机号,输入手机号状态数据：" + json, true);
		Boolean ret = jsonData_again(json);
		if (ret) {
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 5;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Same contract as jsonData, for the code request. Status "1" posts the "sent" toast and keeps
	 * data.validate_code in the data field, and "0" shows the server's errorMsg. True means only
	 * that the reply parsed.
	 */
	private boolean jsonData_again(String json) {
		boolean flag = false;
		if (!json.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(json);
				this.code = jsonobject.getString("status");
				nmsg = jsonobject.getString("errorMsg");
				if (code.equals("1")) {// 短信发送成功
					Message msg = new Message();
					msg.what = 7;
					mHandler.sendMessage(msg);
					data = jsonobject.optJSONObject("data").getString("validate_code");
				}else if (code.equals("0")) {
					Message msg = new Message();
					msg.what = 8;
					mHandler.sendMessage(msg);
				}
				flag = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return flag;
	}

	/**
	 * Returns the response body for HTTP 200, and an empty string for any other status or any
	 * exception; the jsonData methods treat an empty string as failure. The body is form-encoded
	 * by getRequestData, and its byte length is sent as Content-Length.
	 */
	public String submitPostData(String strUrlPath, Map<String, String> params, String encode) {

		String result = "";
		byte[] data = getRequestData(params, encode).toString().getBytes();// 获得请求体
		try {
			URL url = new URL(strUrlPath);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream outputStream = httpURLConnection.getOutputStream();
			outputStream.write(data);
			int response = 0;
			httpURLConnection.setConnectTimeout(10000);
			httpURLConnection.setReadTimeout(10000);
			response = httpURLConnection.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = httpURLConnection.getInputStream();
				result = dealResponseResult(inputStream); // 处理返回的响应结果
			} else {
				Constants.export("code", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Builds key=value pairs joined by "&", with values URL-encoded in the given charset and keys
	 * left as they are. Pair order follows HashMap iteration; for params {a:"x y"} and utf-8 the
	 * body is "a=x+y".
	 */
	public StringBuffer getRequestData(Map<String, String> params, String encode) {
		StringBuffer stringBuffer = new StringBuffer(); // 存储封装好的请求体信息
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {

				stringBuffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), encode))
						.append("&");
			}
			stringBuffer.deleteCharAt(stringBuffer.length() - 1); // 删除最后的一个"&"
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringBuffer;
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks and decodes the bytes with the platform
	 * default charset. A read error keeps the bytes read so far.
	 */
	public String dealResponseResult(InputStream inputStream) {
		String resultData = null; // 存储处理结果
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		try {
			while ((len = inputStream.read(data)) != -1) {
				byteArrayOutputStream.write(data, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		resultData = new String(byteArrayOutputStream.toByteArray());
		return resultData;
	}

}
