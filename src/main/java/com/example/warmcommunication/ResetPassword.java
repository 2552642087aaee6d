/*
 * Lets the user set a new password after the old one was checked elsewhere: the old password comes
 * in as the "password" extra, and the new one is typed twice. Text watchers enable the button only
 * when both fields have text. A click checks the input on the main thread, then posts what=2 to
 * mHandler, which starts a worker thread for requestData. requestData builds a form POST, sends it
 * through submitPostData, and parses the reply in jsonData. Results return to the main thread as
 * handler messages that show toasts; on success the new password is saved to preferences and
 * SafetyActivity is opened.
 */
package com.example.warmcommunication;

import com.example.warmcommunication.http.ApiUrl;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/**
 * 以设定密码
 */
public class ResetPassword extends BaseActivity implements View.OnClickListener, TextWatcher {

    private static final String TAG = "ResetPassword";
    private LinearLayout enroll_back;
    private EditText original_password;
    private EditText affirm_password;
    private Button retrieve_password;

    /**
     * 确认新密码
     */
    String affirm_psd;
    /**
     * 重复新密码
     */
    String repetition_psd;
    /**
     * Year and month are read once in initContentView and later build the request sign, so a
     * screen left open across a month boundary still signs with the month it was opened in.
     */
    private int year;
    private int month;
    private String id;
    /**
     * Old password from the "password" extra; requestData sends it as old_password, so a missing
     * extra reaches MD5Util as null.
     */
    String password;
    /**
     * Passed to every Constants.export call in this class.
     */
    private final boolean output = true;
    /**
     * Written by jsonData on the worker thread and read by the what=6 handler case on the main
     * thread to show the server's errorMsg.
     */
    String rmsg;

    @Override
    public int getContentView() {
        return R.layout.activity_retrievepassword;
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        id = AccountBean.getInstance().user_id;
        password = super.getIntent().getStringExtra("password");

        // android.text.format.Time counts months from 0, which is why requestData adds 1 before
        // building the sign.
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        year = t.year;
        month = t.month;
        initView();
    }

    private void initView() {
        original_password = (EditText) findViewById(R.id.original_password);
        original_password.addTextChangedListener(this);
        affirm_password = (EditText) findViewById(R.id.affirm_password);
        affirm_password.addTextChangedListener(this);
        retrieve_password = (Button) findViewById(R.id.retrieve_password);
        retrieve_password.setOnClickListener(this);
        // Starts disabled; onTextChanged re-enables it once both fields are non-blank.
        retrieve_password.setEnabled(false);
        enroll_back = (LinearLayout) findViewById(R.id.enroll_back);
        enroll_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields are copied into shared fields before the switch, so retrievePassword and the
        // later background requestData use the text as it was at the click, untrimmed.
        affirm_psd = original_password.getText().toString();
        repetition_psd = affirm_password.getText().toString();

        switch (v.getId()) {
            case R.id.enroll_back:
                finish();
                break;
            case R.id.retrieve_password:
                retrievePassword();
                break;
        }
    }

    /**
     * Checks run in order and only the first failure is shown; only input that passes all of them
     * reaches the network step.
     */
    private void retrievePassword() {
        if (affirm_psd.equals("")) {
            Toast.makeText(getApplicationContext(), "确认新密码不能为空!", Toast.LENGTH_SHORT).show();
        } else if (repetition_psd.equals("")) {
            Toast.makeText(getApplicationContext(), "重复新密码不能为空!", Toast.LENGTH_SHORT).show();
        } else if (!repetition_psd.equals(affirm_psd)) {
            Toast.makeText(getApplicationContext(), "两次密码不一致!", Toast.LENGTH_SHORT).show();
        } else if (repetition_psd.length() < 4 || repetition_psd.length() > 16) {
            Toast.makeText(this, "密码必须是4(含4)位以上或16(含16)位以下的数字字符组合", Toast.LENGTH_SHORT).show();
        } else if (!isLetterDigit(repetition_psd)) {
            Toast.makeText(this, "密码必须是4(含4)位以上或16(含16)位以下的数字字符组合", Toast.LENGTH_SHORT).show();
        } else {
            // The request is not started here: the handler receives what=2 and starts a worker
            // thread, so the network call never runs on the main thread.
            Message message = new Message();
            message.what = 2;
            mHandler.sendMessage(message);
        }
    }

    /**
     * True only if the string contains at least one digit, at least one letter, and nothing but
     * ASCII letters and digits. For example "abc1" gives true, "1234" gives false (no letter), and
     * "ab_1" gives false (the regex rejects the underscore).
     */
    public static boolean isLetterDigit(String str) {
        boolean isDigit = false;//定义一个boolean值，用来表示是否包含数字
        boolean isLetter = false;//定义一个boolean值，用来表示是否包含字母

        for (int i = 0; i < str.length(); i++) {   //循环遍历字符串
            if (Character.isDigit(str.charAt(i))) {     //用char包装类中的isDigit方法判断某一字符是否是数字
                isDigit = true;     //是数字，则将isDigit设为true
            }
            if (Character.isLetter(str.charAt(i))) {   //用char包装类中的isLetter方法判断某一字符是否是字母
                isLetter = true;    //是字母，则将isLetter设为true
            }
        }

        // Character.isLetter also accepts non-ASCII letters, so this regex is what limits the
        // password to ASCII letters and digits.
        String regex = "^[a-zA-Z0-9]+$";
        boolean isRight = isDigit && isLetter && str.matches(regex);
        return isRight;
    }


    /**
     * Runs on the worker thread started by the what=2 handler case; it blocks until submitPostData
     * returns.
     */
    public void requestData() {
        // Builds the sign as year, a dash, then the 1-based month with no zero padding; for month
        // index 0 the text ends in "-1".
        String date = year + "-" + (month + 1);
        String secret = MD5Util.ToMD5(date);
        // The new password and the old password both go through MD5Util.ToMD, while the sign uses
        // MD5Util.ToMD5.
        String new_pass = MD5Util.ToMD(repetition_psd);
        String pass = MD5Util.ToMD(password);

        // 修改密码
        String url_getarticles = ApiUrl.HOST + "/app/user/updatePwdOk";
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", id);
        params.put("new_password", new_pass);
        params.put("old_password", pass);
        params.put("sign", secret);

        // 默认请求一次
        String json = submitPostData(url_getarticles, params, "utf-8");
        Constants.export("重设密码接口：" + url_getarticles, output);
        Constants.export("重设密码状态数据：" + json, output);

        // 处理数据
        Boolean ret = jsonData(json);
        // ret is false only when the reply is empty or not valid JSON with both keys; that case
        // shows the network-failure toast via what=5.
        if (ret) {
            Message msg = new Message();
            // No handler case handles what=0, so this message has no visible effect.
            msg.what = 0;
            mHandler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = 5;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Parses the reply and reports whether it could be read, not whether the password changed; the
     * outcome is shown through handler messages what=4 or what=6.
     */
    private boolean jsonData(String json) {
        boolean success = false;
        if (!json.equals("")) {
            try {
                JSONObject object = new JSONObject(json);
                // getString throws JSONException if "status" or "errorMsg" is missing, which
                // leaves success false.
                String code = object.getString("status");
                rmsg = object.getString("errorMsg");
                Log.i(TAG, "code==" + code);

                // 重设密码成功
                if (code.equals("1")) {
                    Message msg = new Message();
                    msg.what = 4;
                    mHandler.sendMessage(msg);

                    //保存用户登陆信息
                    SharedPreferences spf = getSharedPreferences("login_text", MODE_PRIVATE);
                    SharedPreferences.Editor editor = spf.edit();
                    editor.putString("m_password", MD5Util.ToMD(repetition_psd));
                    editor.commit();

                    // This runs on the worker thread; the activity opens SafetyActivity and then
                    // closes itself.
                    Intent intent = new Intent(this,SafetyActivity.class);
                    startActivity(intent);
                    finish();

                } else if (code.equals("0")) {
                    Message msg = new Message();
                    msg.what = 6;
                    mHandler.sendMessage(msg);
                }

                // Reached for any parsable reply, so a status other than "1" or "0" returns true
                // and shows nothing.
                success = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return success;
    }


    /**
     * Sends params as an application/x-www-form-urlencoded POST and returns the body of a 200
     * response; on any other status code or any exception it returns an empty string, which
     * jsonData treats as a failure.
     */
    public String submitPostData(String strUrlPath, Map<String, String> params, String encode) {
        String result = "";
        byte[] data = getRequestData(params, encode).toString().getBytes();

        try {
            URL url = new URL(strUrlPath);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url
                    .openConnection();
            httpURLConnection.setDoInput(true);// 打开输入流，以便从服务器获取数据
            httpURLConnection.setDoOutput(true);// 打开输出流，以便向服务器提交数据
            httpURLConnection.setRequestMethod("POST");// 设置以Post方式提交数据
            httpURLConnection.setUseCaches(false);// 使用Post方式不能使用缓存
            // 设置请求体的类型是文本类型
            httpURLConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // 设置请求体的长度
            httpURLConnection.setRequestProperty("Content-Length",
                    String.valueOf(data.length));
            // 获得输出流，向服务器写入数据
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(data);

            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(10000);
            // The request body is written before the status is read, because getResponseCode
            // completes the request.
            int response = httpURLConnection.getResponseCode();// 获得服务器的响应码
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpURLConnection.getInputStream();

                result = dealResponseResult(inputStream);// 处理服务器的响应结果
            } else {
                Constants.export("code", output);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }

        return result;

    }

    /**
     * Function:封装请求体信息
     *
     * @return StringBuffer
     */
    public StringBuffer getRequestData(Map<String, String> params,
                                       String encode) {
        // Joins entries as key=value pairs with each value URL-encoded: {user_id=7, sign=ab} gives
        // "user_id=7&sign=ab". The order follows HashMap iteration, which is not fixed.
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey()).append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");
            }
            // Removes the trailing "&". With an empty map this throws on index -1, and the catch
            // then returns an empty buffer.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

    /**
     * Function:处理服务器的响应结果（将输入流转化成字符串）
     *
     * @param inputStream
     *            服务器的响应输入流
     * @return String
     */
    public String dealResponseResult(InputStream inputStream) {
        // Reads the stream in 1024-byte chunks until end of stream. On an IOException it keeps the
        // bytes read so far.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();// 第一步:创建字节数组输出流
        byte[] data = new byte[1024];// 创建存放数据的字节数组
        int len = 0;// 用来存放读出来的字节大小
        try {
            while ((len = inputStream.read(data)) != -1) {// 如果读取的字节在不等于-1的时候
                byteArrayOutputStream.write(data, 0, len);
                // 像字节数组输出流中写入（存放数据）
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Decodes with the platform default charset, not the "utf-8" used for the request.
        String resultData = new String(byteArrayOutputStream.toByteArray());// 第二步：将获得的字节数组生成一个字符串
        return resultData;
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        // Trimmed, so fields holding only spaces keep the button disabled; these locals shadow the
        // fields of the same name, which onClick sets.
        String affirm_psd = original_password.getText().toString().trim();
        String repetition_psd = affirm_password.getText().toString().trim();
        retrieve_password.setEnabled(!TextUtils.isEmpty(affirm_psd) && !TextUtils.isEmpty(repetition_psd));
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }


    // 处理子线程发送过来信息
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // what=2 starts a new thread for each accepted click, so repeated clicks can
                    // send parallel requests.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            requestData();
                        }
                    }.start();
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "重设密码成功", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(getApplicationContext(), "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    // Concatenating with "" turns a null rmsg into the text "null" rather than
                    // throwing.
                    Toast.makeText(getApplicationContext(), ""+rmsg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        ;
    };
}
