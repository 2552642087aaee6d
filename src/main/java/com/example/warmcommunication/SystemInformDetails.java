/*
 * Shows one pending friend or group verification request and lets the user agree to it. Work
 * passes through mHandler on the main thread. Message 1 starts a worker thread that POSTs to
 * showRequire and parses the reply into sys. Message 3 then fills the views. The agree button
 * posts message 2, whose worker thread POSTs to allowRequire. On success, agree_jsonData shows the
 * consent label, toasts the server message and closes the screen. sys and mess are written on
 * worker threads and read on the main thread. Every request carries a sign field: the MD5 of the
 * current year and 1-based month.
 */
package com.example.warmcommunication;

import com.example.warmcommunication.http.ApiUrl;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.model.SystemInformDetailsModel;
import com.example.warmcommunication.task.cache.ImageLoader;
import com.example.warmcommunication.view.Constants;
import com.google.gson.Gson;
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

public class SystemInformDetails extends BaseActivity implements View.OnClickListener {
    /**
     * Passed as the second argument of every Constants.export call in this class.
     */
    private final boolean output = true;
    private static final String TAG = "SystemInformDetails";
    private LinearLayout enroll_back;
    private ImageView yh_head_icon;
    private TextView nickname_text;
    private TextView id_text;
    private ImageView sex_iamge;
    private TextView time;
    private TextView content_text;
    private Button agree_button;
    private TextView already_consent;
    private int year;
    private int month;
    String news_id;
    String id;
    /**
     * Null until the first load succeeds; written by jsonData on a worker thread, read by message
     * 3 on the main thread and by agree_requestData.
     */
    SystemInformDetailsModel sys;
    private ImageLoader mImageLoader;
    /**
     * errorMsg text from the last agree response, shown by the toast for message 6 or 7.
     */
    String mess;

    /**
     * Created with no Looper argument while the activity is built on the main thread, so messages
     * run on the main thread. Codes: 1 starts loading, 2 starts agreeing, 3 fills the views, 6 and
     * 7 toast mess. Codes 0, 4 and 5, which the worker methods also send, match no case and are
     * ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 系统通知展示页面---待同意验证页面
                    new Thread() {
                        // Network calls run on a new thread because Android rejects blocking
                        // network I/O on the main thread.
                        public void run() {
                            requestData();
                        }

                        ;
                    }.start();
                    break;
                case 2:
                    // 系统通知----同意验证
                    new Thread() {
                        public void run() {
                            agree_requestData();
                        }

                        ;
                    }.start();
                    break;
                case 3:
                    // 该系统通知状态为1，表示已同意
                    if (sys.data.status.equals("1")) {
                        agree_button.setVisibility(View.GONE);
                        already_consent.setVisibility(View.VISIBLE);
                    }
                    // head_portrait is a path relative to ApiUrl.HOST, joined with a slash.
                    String head = ApiUrl.HOST + "/" + sys.data.head_portrait;
                    mImageLoader.DisplayImage(head, yh_head_icon, false);
                    nickname_text.setText(sys.data.nick_name);
                    // Any value other than "男", including an empty one, shows the girl icon.
                    if (sys.data.sex.equals("男")) {
                        sex_iamge.setImageResource(R.mipmap.boy_icon);
                    } else {
                        sex_iamge.setImageResource(R.mipmap.girl_icon);
                    }
                    id_text.setText(sys.data.sn);
                    time.setText(sys.data.create_time);
                    content_text.setText(sys.data.content);
                    break;
                case 6:
                    // Concatenating with "" turns a null mess into the text "null" instead of
                    // passing null to Toast.
                    Toast.makeText(getApplicationContext(), "" + mess, Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    Toast.makeText(getApplicationContext(), "" + mess, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    @Override
    public int getContentView() {
        return R.layout.systeminformdetails;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        id = AccountBean.getInstance().user_id;
        mImageLoader = new ImageLoader(this);
        // Validation id of the request shown here, sent as validate_id in both POSTs.
        news_id = super.getIntent().getStringExtra("news_id");
        Log.i(TAG, "news_id==" + news_id);
        Time t = new Time();
        t.setToNow();
        year = t.year;
        month = t.month;

        getImageLoader();
        initView();
        // Loading is queued through the handler, so the worker thread starts only after
        // initContentView returns and the views are bound.
        Message msg = new Message();
        msg.what = 1;
        mHandler.sendMessage(msg);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    private void initView() {
        enroll_back = (LinearLayout) findViewById(R.id.enroll_back);
        enroll_back.setOnClickListener(this);
        yh_head_icon = (ImageView) findViewById(R.id.mAvatarImageView);
        nickname_text = (TextView) findViewById(R.id.nickname_text);
        id_text = (TextView) findViewById(R.id.id_text);
        sex_iamge = (ImageView) findViewById(R.id.sex_iamge);
        time = (TextView) findViewById(R.id.time);
        content_text = (TextView) findViewById(R.id.content_text);
        agree_button = (Button) findViewById(R.id.agree_button);
        agree_button.setOnClickListener(this);
        already_consent = (TextView) findViewById(R.id.already_consent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.enroll_back:
                finish();
                break;
            // 同意验证请求
            case R.id.agree_button:
                // agree_requestData reads sys.data, so taps before the details have loaded are
                // ignored.
                if (sys == null || sys.data == null) {
                    break;
                }
                Message msg = new Message();
                msg.what = 2;
                mHandler.sendMessage(msg);
                break;
            default:
                break;
        }
    }


    /**
     * 系统通知（个人好友或群组请求验证展示页面----待同意验证页面）返回数据页面
     */
    public void requestData() {
        // Sign rule: MD5 of year + "-" + (month + 1), for example "<year>-1" when t.month is 0.
        String yearMonth = year + "-" + (month + 1);
        String secret = MD5Util.ToMD5(yearMonth);
        // 定义请求地址
        String url_getarticles = ApiUrl.HOST + "/app/validate/showRequire";
        // 定义Map
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", id);
        params.put("validate_id", news_id);
        params.put("sign", secret);

        // 接口模拟的是POST提交
        String json = submitPostData(url_getarticles, params, "utf-8");
        // submitPostData blocks until the response or a timeout and returns "" on any failure, so
        // it must stay off the main thread.
        Constants.export("系统通知（个人好友或群组请求展示页面----待同意验证页面）接口：" + url_getarticles, output);
        Constants.export("系统通知（个人好友或群组请求展示页面----待同意验证页面）接口状态数据：" + json, output);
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


    private boolean jsonData(String json) {
        // An empty string is what submitPostData returns on error or on a non-200 status, so
        // nothing is parsed and no message is sent.
        if (!json.equals("")) {
            Gson gson = new Gson();
            sys = gson.fromJson(json, SystemInformDetailsModel.class);
            // Status "1" posts message 3 to show the details and "0" posts message 4; any other
            // status posts nothing.
            if (sys.status.equals("1")) {
                Log.e(TAG, "systemInformList==" + sys.toString());
                Log.i(TAG, "systemInformList==" + sys.data.toString());
                Message msg = new Message();
                msg.what = 3;
                mHandler.sendMessage(msg);
            } else if (sys.status.equals("0")) {
                Message msg = new Message();
                msg.what = 4;
                mHandler.sendMessage(msg);
            }
        }
        return false;
    }


    public void agree_requestData() {
        String yearMonth = year + "-" + (month + 1);
        String secret = MD5Util.ToMD5(yearMonth);
        // 定义请求地址
        String url_getarticles = ApiUrl.HOST + "/app/validate/allowRequire";
        // 定义Map
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", id);
        // require_id is the requester's user id from the loaded details, and status echoes the
        // status as loaded, not a fixed value.
        params.put("require_id", sys.data.user_id);
        params.put("status", sys.data.status);
        params.put("validate_id", news_id);
        params.put("sign", secret);
        Log.i(TAG, "user_id==" + id + "==require_id==" + sys.data.user_id + "==status==" + sys.data.status + "==validate_id==" + news_id);
        // 接口模拟的是POST提交
        String json = submitPostData(url_getarticles, params, "utf-8");
        Constants.export("系统通知（个人好友或群组----同意加入或同意进群）接口：" + url_getarticles, output);
        Constants.export("系统通知（个人好友或群组----同意加入或同意进群）接口状态数据：" + json, output);
        Boolean ret = agree_jsonData(json);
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


    private boolean agree_jsonData(String json) {
        if (!json.equals("")) {
            try {
                // getString throws JSONException when status or errorMsg is missing; the catch
                // only prints the trace, so the screen stays unchanged.
                JSONObject object = new JSONObject(json);
                final String status = object.getString("status");
                mess = object.getString("errorMsg");
                // The views can be touched only on the main thread, so the status check runs
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (status.equals("1")) {
                            already_consent.setVisibility(View.VISIBLE);
                            agree_button.setVisibility(View.GONE);
                            Message msg = new Message();
                            msg.what = 6;
                            mHandler.sendMessage(msg);
                            // Message 6 is handled after this runnable returns, so after finish()
                            // has been requested; the toast uses the application context and still
                            // appears while the activity closes.
                            finish();
                        } else if (status.equals("0")) {
                            Message msg = new Message();
                            msg.what = 7;
                            mHandler.sendMessage(msg);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * 提交数据 ( Post )
     *
     * @param strUrlPath 接口地址
     * @param params    接口参数
     * @param encode    编码
     * @return 响应结果，失败时为空字符串
     */
    public String submitPostData(String strUrlPath, Map<String, String> params, String encode) {
        String result = "";
        // Request body from getRequestData. getBytes uses the platform default charset, which is
        // UTF-8 on Android. Content-Length counts these bytes, not the characters.
        byte[] data = getRequestData(params, encode).toString().getBytes();// 获得请求体
        try {
            URL url = new URL(strUrlPath);
            // openConnection does not connect yet; the method and headers must be set before
            // getOutputStream, which opens the connection.
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(data);
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(10000);

            // getResponseCode waits for the server reply; only a 200 body is read, so any other
            // code leaves result as "".
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpURLConnection.getInputStream();
                result = dealResponseResult(inputStream);
            } else {
                Constants.export("code", output);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A malformed URL, an unreachable host or a read failure all end here, so callers see
            // "" for every error.
            result = "";
        }
        return result;
    }

    /**
     * Map转换成StringBuffer
     *
     * @param params Map
     * @param encode 编码
     * @return StringBuffer
     */
    public StringBuffer getRequestData(Map<String, String> params, String encode) {
        StringBuffer stringBuffer = new StringBuffer();        //穿件字符串缓冲器存放
        try {
            // Builds key=value pairs joined by &. Values are URL-encoded, keys are not, and
            // HashMap order is not fixed. Example: {user_id=7, sign=ab} gives "user_id=7&sign=ab"
            // or "sign=ab&user_id=7".
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), encode)).append("&");
            }
            // Removes the final &. With an empty map the index is -1, the call throws, and the
            // catch returns an empty buffer.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

    /**
     * 读取响应数据
     *
     * @param inputStream 流
     * @return 响应结果
     */
    public String dealResponseResult(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Reads in 1024-byte chunks until read returns -1 at the end of the stream.
        byte[] data = new byte[1024];
        int len = 0;

        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Bytes are decoded only once the whole body is collected, so a multi-byte character split
        // across two chunks still decodes correctly. The platform default charset is used.
        String resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }

}
