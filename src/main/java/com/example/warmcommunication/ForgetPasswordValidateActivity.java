/*
 * Runs the phone-verification step of password recovery. The user types a phone number and asks
 * for an SMS code through ApiRequest, and GetVerificationCodeHandler stores the server's code in
 * data and starts a 60-second countdown driven by mHandler. When the typed code matches data,
 * message 3 starts a background thread that posts the phone, the code and a year-month sign to the
 * findPassword endpoint, parses the reply, and reports back to mHandler. Status "1" opens
 * ForgetPasswordActivity with the phone and code. The fields phone, data, count and nmsg are
 * shared between the UI thread, the callback and that worker thread.
 */
package com.example.warmcommunication;

import com.example.warmcommunication.http.ApiUrl;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.VerificationModel;
import com.example.warmcommunication.view.Constants;
import com.google.gson.Gson;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Listener.OnPromptDialogListener;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Widget.PromptDialogFragment;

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

public class ForgetPasswordValidateActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	private static final String TAG = ForgetPasswordValidateActivity.class.getSimpleName();
	/**
	 * Set once in initContentView and used to build the request sign for both network calls.
	 */
	private int year;// 年
	private int month;// 月
	private LinearLayout enroll_back;// 返回
	private TextView acquire;// 获取验证码
	private EditText phone_text, security_text;// 手机号、验证码输入框
	/**
	 * Holds the verification code returned by the server, not the user's input. It is null until a
	 * code request succeeds, so the next-step check in onClick fails until then.
	 */
	String code;
	String phone_number;
	VerificationModel verification;
	String data;
	private TextView again_acquire;// 重新获取
	private Button tiaozhuan;// 跳转到修改密码页面
	String rmsg,nmsg;// 提示信息
	String phone;// 输入的手机号
	String security;// 输入的验证码
	/**
	 * Seconds left before the code can be requested again. It is reset to 60 on each successful
	 * request and decremented by message 1.
	 */
	private int count = 60;// 秒数
	/**
	 * Passed to Constants.export to decide whether the interface logs are printed.
	 */
	private final boolean output = true;// log是否输出控制

    /**
     * Handler
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("deprecation")
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Each tick decrements before displaying. Starting from 60, the first text
                    // shown after one second is "59秒重新获取", and after 60 ticks count reaches 0 and
                    // the request link is restored.
                    count--;
                    again_acquire.setText(count + "秒重新获取");
                    if (count > 0) {
                        Message message = mHandler.obtainMessage(1);
                        mHandler.sendMessageDelayed(message, 1000);
                    } else {
                        again_acquire.setVisibility(View.GONE);
                        acquire.setVisibility(View.VISIBLE);
                    }
                }
                break;
                case 3:// 效验验证码接口
                    // The HTTP call in findrequestData blocks, and Android forbids network access
                    // on the main thread, so it is moved to a new thread.
                    new Thread() {
                        @Override
                        public void run() {
                            findrequestData();
                        }
                    }.start();
                    break;
                case 4:// 提交验证码信息成功
                    Toast.makeText(getApplicationContext(), "验证码已发送!" + rmsg, Toast.LENGTH_SHORT).show();
                    break;
                case 5:// 效验验证码接口无应答
                    Toast.makeText(getApplicationContext(), "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 6:// 提交验证码信息链接失败
                    Toast.makeText(getApplicationContext(), rmsg, Toast.LENGTH_SHORT).show();
                    break;
                case 7:// 验证码输入正确
                    Toast.makeText(getApplicationContext(), "" +nmsg, Toast.LENGTH_SHORT).show();
                    break;
                case 8:// 验证码输入不正确
                    Toast.makeText(getApplicationContext(), "" +nmsg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    @Override
    public int getContentView() {
        return R.layout.activity_forgetpasswordvalidate;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        // Uses the device clock. Time.month is zero-based, which is why both sign builders add 1
        // to it.
        Time t = new Time();
        t.setToNow();// 取得系统时间。
        year = t.year;// 获取系统时间年
        month = t.month;// 获取系统时间月
        init();
    }

    private void init() {
        tiaozhuan = (Button) findViewById(R.id.tiaozhuan);
        tiaozhuan.setOnClickListener(this);
        enroll_back = (LinearLayout) findViewById(R.id.enroll_back);
        enroll_back.setOnClickListener(this);
        phone_text = (EditText) findViewById(R.id.phone_text);
        security_text = (EditText) findViewById(R.id.security_text);
        acquire = (TextView) findViewById(R.id.acquire);
        acquire.setOnClickListener(this);
        // Both buttons start disabled, and onTextChanged enables them once the fields have text.
        acquire.setEnabled(false);
        tiaozhuan.setEnabled(false);
        phone_text.addTextChangedListener(this);
        security_text.addTextChangedListener(this);
        again_acquire = (TextView) findViewById(R.id.again_acquire);
    }

    @Override
    public void onClick(View view) {
        // Copies the inputs into fields before dispatching. The dialog callback and the worker
        // thread in findrequestData read these fields rather than the views.
        phone = phone_text.getText().toString().trim();// 输入的手机号
        security = security_text.getText().toString().trim();// 输入验证码
        switch (view.getId()) {
            case R.id.enroll_back:
                finish();
                break;
            case R.id.acquire:
                PromptDialogFragment.show(getSupportFragmentManager(),"我们将发送验证码短信到这个手机号码"+phone,new OnPromptDialogListener() {

                    @Override
                    public boolean onDialogClick(boolean confirm) {
                        if (confirm){
                            // Runs only after the user confirms the dialog. The phone number is
                            // validated here, so cancelling sends nothing.
                            if (phone.equals("")) {
                                Toast.makeText(getApplicationContext(), "手机号码不能为空!",
                                        Toast.LENGTH_SHORT).show();
                            } else if (!Constants.isMobileNO(phone)) {
                                Toast.makeText(getApplicationContext(),
                                        "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
                            } else {
                                getVerificationCode();
                            }
                        }
                        return true;
                    }
                });
                break;
            case R.id.tiaozhuan:// 跳转到下一个页面
                // The checks run in order: empty phone, then code mismatch against the
                // server-issued data, then phone format. A user who never fetched a code always
                // gets the mismatch toast.
                if (phone.equals("")) {
                    Toast.makeText(getApplicationContext(), "手机号码不能为空!",
                            Toast.LENGTH_SHORT).show();
                } else if (!security.equals(data)) {
                    Toast.makeText(getApplicationContext(), "验证码输入错误!",
                            Toast.LENGTH_SHORT).show();
                } else if (!Constants.isMobileNO(phone)) {
                    Toast.makeText(getApplicationContext(),
                            "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
                } else {
                    Message message = new Message();
					message.what = 3;
					mHandler.sendMessage(message);
				}
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Both EditTexts share this watcher. The next button needs both fields filled, and the
        // request link needs only the phone.
        String phone = phone_text.getText().toString().trim();// 输入的手机号
        String security = security_text.getText().toString().trim();// 输入验证码
        tiaozhuan.setEnabled(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(security));
        acquire.setEnabled(!TextUtils.isEmpty(phone));
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }


    /**效验验证码
	 * 
	 */
	public void findrequestData() {
		// Builds the same sign as getVerificationCode, e.g. a zero-based month of 0 gives the
		// string year + "-1". That string is passed through MD5Util.ToMD5.
		String yearMonth = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(yearMonth);// 密钥
		String url_getarticles = ApiUrl.HOST + "/app/user/findPassword";// 效验验证码的地址
		Map<String, String> params = new HashMap<String, String>();
		// 添加参数
		params.put("phone_number", phone);
		// Sends the server-issued code in data. onClick only reaches this path when the typed code
		// equals it.
		params.put("validate_code", data);
		params.put("sign", secret);
		// 设置编码
		String json = submitPostData(url_getarticles, params, "utf-8");
		Constants.export("效验验证码接口：" + url_getarticles, output);
		Constants.export("效验验证码状态数据：" + json, output);
		// A true result only means the reply parsed. The status-specific toast and navigation were
		// already triggered inside findjsonData, and false leads to the network-failure toast.
		Boolean ret = findjsonData(json);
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

	/** 解析效验验证码返回来的json数据
	 * @param jsonData
	 * @return
	 */
	private boolean findjsonData(String jsonData) {
		boolean ret = false;
		// An empty string is what submitPostData returns on any failure, so it is treated like
		// unparseable JSON.
		if (!jsonData.equals("")) {
			try {
				JSONObject object = new JSONObject(jsonData);
				object.getString("status");// 状态
				 // getString throws if status or errorMsg is missing, which lands in the catch and
				 // makes the method return false.
				 nmsg = object.getString("errorMsg");// 错误信息
				if (object.getString("status").equals("1")) {
					Message message = new Message();
					message.what = 7;
					mHandler.sendMessage(message);
					// Navigation happens from the worker thread. The phone and the verified code
					// are handed on for the password change.
					Intent intent = new Intent(ForgetPasswordValidateActivity.this, ForgetPasswordActivity.class);
					intent.putExtra("phone", phone);
					intent.putExtra("data", data);
					startActivity(intent);// 跳转
				} else if (object.getString("status").equals("0")) {
					Message message = new Message();
					message.what = 8;
					mHandler.sendMessage(message);
				} 
				// Reached for any parsed reply, including status values other than "1" or "0",
				// which show nothing.
				ret = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

    /**
     * @param strUrlPath
     * @param params
     * @param encode
     * @return resultData
     */
    public String submitPostData(String strUrlPath, Map<String, String> params,
                                 String encode) {
        String string = "";
        // The body is encoded with the platform default charset, and its byte count, not its
        // character count, goes into Content-Length.
        byte[] data = getRequestData(params, encode).toString().getBytes();
        try {
            URL url = new URL(strUrlPath);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url
                    .openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("Content-Length",
                    String.valueOf(data.length));
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(data);
            httpURLConnection.setConnectTimeout(10000); // 10 秒連接超時
            httpURLConnection.setReadTimeout(10000); // 10 秒讀取數據超時

            // getResponseCode sends the request and waits for the reply. Any status other than 200
            // leaves the result as an empty string.
            int response = httpURLConnection.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpURLConnection.getInputStream();
                string = dealResponseResult(inputStream);
            } else {
                Constants.export("code", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception, including timeouts and unreachable hosts, collapses to the same
            // empty-string result the caller checks for.
            string = "";

        }
        return string;
    }

    /**
     * @param params
     * @param encode
     * @return stringBuffer
     */
    public StringBuffer getRequestData(Map<String, String> params, String encode) {

        StringBuffer stringBuffer = new StringBuffer();

        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Produces key=value pairs joined by "&", with values URL-encoded, e.g.
                // "phone_number=...&validate_code=...&sign=...". The order follows HashMap
                // iteration.
                stringBuffer.append(entry.getKey()).append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");
            }
            // Removes the trailing "&". With an empty map the index is -1, and the resulting
            // exception is caught, so an empty buffer is returned.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringBuffer;

    }

    /**
     * @param inputStream
     * @return resultData
     */
    public String dealResponseResult(InputStream inputStream) {
        String resultData = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // This local buffer shadows the data field. The stream is copied in chunks of up to 1024
        // bytes until read returns -1.
        byte[] data = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Decoded with the platform default charset. After an IOException, whatever was read so
        // far is still returned.
        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }

	private void getVerificationCode() {
		String yearMonth = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(yearMonth);// 密钥
		// Sends the request asynchronously, and the outcome arrives in
		// GetVerificationCodeHandler.onDo.
		ApiRequest.getAcquireVerification(this, phone, secret, new GetVerificationCodeHandler(this));
	}

	/**获取验证码回调
	 *
	 */
	class GetVerificationCodeHandler extends JsonHttpHandler {

        public GetVerificationCodeHandler(Context context) {
            super(context);
        }

        @Override
        public void onDo(String response) {
            super.onDo(response);
            Gson gson = new Gson();
            verification = gson.fromJson(response, VerificationModel.class);
            // Stores the server's code, and the next step in onClick compares the user's input
            // against it.
            data = verification.validate_code;
            String phone_ad = verification.phone_number;
            // Compares the number the server returned with the phone field, which holds the last
            // number read by onClick. Only a match starts the countdown.
            if (phone_ad.equals(phone)) {
                again_acquire.setVisibility(View.VISIBLE);
                acquire.setVisibility(View.GONE);
                count = 60;
                // Starts the countdown chain. Each message 1 schedules the next one until count
                // reaches 0.
                Message message = mHandler.obtainMessage(1);
                mHandler.sendMessageDelayed(message, 1000);
            } else {
                Toast.makeText(getApplicationContext(), "该手机号码不存在!", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onFail(String msg) {
            super.onFail(msg);

        }

        @Override
        public void onFinish() {
            super.onFinish();

        }


    }
}
