/*
 * Subclasses override only the callbacks they need. onSuccess parses the body and dispatches on
 * status, and onFailure reports any transport error through onFail with a fixed message.
 */
package com.example.warmcommunication.http;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 接口回调：服务器返回 {"status":1|0,"errorMsg":"…","data":…}。
 * status 为 1 时先调 onDo(JSONObject) 收到整个返回，再调 onDo(String) 收到 data 的文本；
 * 否则调 onFail(errorMsg)，默认提示该信息。无论成败，最后都会调 onFinish()。
 */
public class JsonHttpHandler extends AsyncHttpResponseHandler {

    /**
     * Used only to show the failure toast.
     */
    private final Context context;

    public JsonHttpHandler(Context context) {
        this.context = context;
    }

    public void onDo(JSONObject response) {
    }

    public void onDo(String data) {
    }

    public void onFail(String msg) {
        // An empty message shows nothing; for example, status 0 without errorMsg gives "" from
        // optString and no toast.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        JSONObject response;
        try {
            // A body that isn't a JSON object, or fails to decode, ends in onFail with a fixed
            // message and no onDo call.
            response = new JSONObject(new String(responseBody, "UTF-8"));
        } catch (Exception e) {
            onFail("获取数据失败");
            return;
        }
        // optInt gives 0 when status is missing, so such a response counts as a failure.
        if (response.optInt("status") == 1) {
            onDo(response);
            // An array or object under data is passed as its JSON text, which callers such as
            // EditContactsSelect parse with Gson; a missing data gives "".
            onDo(response.optString("data"));
        } else {
            onFail(response.optString("errorMsg"));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Covers both HTTP error statuses and connection errors; the status code is not inspected.
        onFail("网络连接失败，请检查网络");
    }
}
