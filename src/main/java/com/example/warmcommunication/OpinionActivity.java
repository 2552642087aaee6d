/*
 * Takes feedback text and posts it as a form to the server's sendFeed endpoint on a worker thread,
 * then shows toasts with the result. A tap on send checks that the trimmed text is not empty and
 * has at least 20 characters, then sends message 2 to mHandler, which starts a thread that runs
 * requestData. requestData builds the user_id, content and sign fields and sends them through
 * submitPostData. jsonData parses the reply and posts message 4 when status is "1" or 6 when
 * status is "0". If the reply is empty or has no status and errorMsg, requestData posts message 5,
 * the network-failure toast. The fields content and rmsg are written on one thread and read on the
 * other.
 */
package com.example.warmcommunication;

import com.example.warmcommunication.http.ApiUrl;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/**
 * 意见与反馈
 */
public class OpinionActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout enroll_back;
    private EditText opinion_text;
    private TextView opinion_send;
    String id;
    private int year;
    private int month;
    String rmsg;
    String content;
    /**
     * Given as the second argument to each Constants.export call in this class.
     */
    private final boolean output = true;
    private static final String TAG = "OpinionActivity";

    @Override
    public int getContentView() {
        return R.layout.activity_opinion;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        id = AccountBean.getInstance().user_id;
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        year = t.year;
        month = t.month;
        init();
    }

    private void init() {
        enroll_back = (LinearLayout) findViewById(R.id.enroll_back);
        enroll_back.setOnClickListener(this);
        opinion_text = (EditText) findViewById(R.id.opinion_text);
        opinion_send = (TextView) findViewById(R.id.opinion_send);
        opinion_send.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Read on every click, including back; requestData later sends this field, so it holds the
        // text as trimmed when send was tapped.
        content = opinion_text.getText().toString().trim();
        switch (v.getId()){
            case R.id.enroll_back:
                finish();
                break;
            case R.id.opinion_send:
                if (content.equals("")){
                    Toast.makeText(getApplicationContext(),"反馈的内容不能为空！",Toast.LENGTH_SHORT).show();
                }else if(opinion_text.getText().toString().trim().length()<20) {
                        Toast.makeText(getApplicationContext(),"反馈的内容少于20个字符，不给审核！",Toast.LENGTH_SHORT).show();
                    }else{
                        Message msg = new Message();
                        msg.what = 2;
                        // Android does not allow network access on the main thread, so the handler
                        // starts a worker thread for the request.
                        mHandler.sendMessage(msg);

                }
                break;
        }
    }

    /**
     * Built during construction on the main thread, so handleMessage runs there; the worker posts
     * its results here, and the toasts and finish run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    new Thread() {
                        public void run() {
                            requestData();
                        }
                    }.start();
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(),"反馈内容成功!",Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 5:
                    Toast.makeText(getApplicationContext(),"网络连接失败，请检查网络",Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    // rmsg is the errorMsg value that jsonData stores before it posts message 6.
                    Toast.makeText(getApplicationContext(),"反馈内容失败"+rmsg,Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public void requestData() {
        String yearMonth = year + "-" + (month + 1);
        String secret = MD5Util.ToMD5(yearMonth);
        String url_getarticles = ApiUrl.HOST + "/app/feedback/sendFeed";
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", id);
        params.put("content", content);
        params.put("sign", secret);
        Log.i(TAG,"user_id=="+id+"content=="+content);
        String json = submitPostData(url_getarticles, params, "utf-8");
        Constants.export("意见与反馈接口：" + url_getarticles,output);
        Constants.export("意见与反馈接口状态数据：" + json,output);
        // ret is true whenever the body parses with status and errorMsg present, whatever the
        // status; the result toasts are posted from inside jsonData.
        Boolean ret = jsonData(json);

        if(ret)
        {
            Message msg = new Message();
            msg.what = 0;
            mHandler.sendMessage(msg);
        }
        else
        {
            Message msg = new Message();
            // Reached when submitPostData returns an empty body (a non-200 code or any exception)
            // or when the JSON lacks status or errorMsg.
            msg.what = 5;
            mHandler.sendMessage(msg);
        }

    }

    //解析数据
    private boolean jsonData(String json) {

        boolean ret=false;
        if(!json.equals("")) {
            try {
                JSONObject object = new JSONObject(json);
                // getString throws JSONException when status or errorMsg is missing, which leaves
                // ret false. A status other than "1" or "0" posts nothing but still returns true.
                String code = object.getString("status");//返回状态
                rmsg = object.getString("errorMsg");
                Log.i(TAG,"code=="+code);
                if (code.equals("1")) {
                    Message msg = new Message();
                    msg.what = 4;
                    mHandler.sendMessage(msg);
                } else if (code.equals("0")) {
                    Message msg = new Message();
                    msg.what = 6;
                    mHandler.sendMessage(msg);
                }
                ret=true;
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        return ret;
    }
    public String submitPostData(String strUrlPath, Map<String, String> params, String encode) {
        // getBytes with no charset uses the platform default. The keys are plain ASCII and the
        // values come percent-encoded from URLEncoder, so the body is ASCII and data.length
        // matches the Content-Length.
        byte[] data = getRequestData(params, encode).toString().getBytes();
        String result = "";//返回字符串
        try {
            URL url = new URL(strUrlPath);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setUseCaches(false);
            // 设置请求体的类型是文本类型
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // 设置请求体的长度
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
            // 获得输出流，向服务器写入数据
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(data);
            int response = 0;
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(10000);
            response = httpURLConnection.getResponseCode(); //获得服务器的响应码
            // Only a 200 reply is read; any other code leaves result as the empty string.
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpURLConnection.getInputStream();
                result = dealResponseResult(inputStream);//处理服务器的响应结果

            }else{
                Constants.export("code",output);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while connecting, writing or reading returns "", which jsonData treats
            // as failure.
            result = "";
        }
        return result;

    }
    /**
     * Joins params as key=value pairs separated by "&" and percent-encodes only the values; for
     * example, content "a b" becomes "content=a+b". Field order follows HashMap iteration and is
     * not fixed.
     */
    public StringBuffer getRequestData(Map<String, String> params, String encode) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");
            }
            // With an empty map this deletes index -1 and throws; the catch prints it and the
            // empty buffer is returned.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);    //删除最后的一个"&"
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }



    /**
     * 处理服务器的响应结果（将输入流转化成字符串）
     *
     * @param inputStream 服务器的响应输入流
     */
    public String dealResponseResult(InputStream inputStream) {
        String resultData = null;      //存储处理结果
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            // Copies the stream in 1024-byte chunks until read returns -1; on an IOException, the
            // bytes already read are kept.
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Decoded with the platform default charset, which is UTF-8 on Android.
        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }
}
