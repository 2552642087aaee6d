/*
 * Adapts RequestManager responses to a success/failure pair: the status in the JSON body decides
 * which abstract callback runs, and transport errors go straight to onFailure.
 */
package com.dorrivex.NuanTalk.Listener;

import android.text.TextUtils;

import com.android.http.RequestManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * 自定义请求回调
 */
public abstract class BaseCallBack implements RequestManager.RequestListener {

    public String errorMsg;
    int status;

    public abstract void onSuccess(String result);

    public abstract void onFailure(String errorMsg);

    @Override
    public void onRequest() {

    }

    @Override
    public void onSuccess(String response, Map<String, String> headers, String url, int actionId) {
        System.out.println("BaseCallBack.onSuccess ==> response = [" + response + "], headers = [" + headers + "], url = [" + url + "], actionId = [" + actionId + "]");

        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing status reads as 0 and is treated as failure; both fields keep the values
            // of the last response.
            status = jsonObject.optInt("status");
            errorMsg = jsonObject.optString("errorMsg");

            if (status == 0) {
                onFailure(errorMsg);
            } else {
                String data = jsonObject.optString("data");
                // Empty or missing data falls back to errorMsg, so success still receives a
                // message.
                if (TextUtils.isEmpty(data)) data = errorMsg;
                onSuccess(data);
            }
        } catch (Exception e) {
            // Bad JSON, and any exception thrown by a subclass's onSuccess, end here as a generic
            // failure.
            e.printStackTrace();
            onFailure("获取数据失败");
        }
    }

    @Override
    public void onError(String errorMessage, String url, int actionId) {
        onFailure(errorMessage);
    }

}
