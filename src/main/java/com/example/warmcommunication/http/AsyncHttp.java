/*
 * Sends form POSTs through a single static AsyncHttpClient and returns its RequestHandle, which
 * the caller can use to cancel the request.
 */
package com.example.warmcommunication.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求：所有 ApiRequest 的表单 POST 都经由同一个 AsyncHttpClient 发出
 */
public class AsyncHttp {

    /**
     * Shared by every request, so all calls use one client's settings and thread pool.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static RequestHandle post(Context context, String url, RequestParams params, JsonHttpHandler handler) {
        return client.post(context, url, params, handler);
    }
}
