/*
 * Stand-in for com.android.http.RequestManager, a small request helper over Volley whose jar can't
 * be had here. It hands the work to the real Volley: init makes the queue, post sends the form
 * fields, and the listener hears the result on the main thread (Volley delivers there).
 */
package com.android.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One shared instance holds the queue, so init must run before post. Post drops null-valued
 * fields, turns off caching, waits 15 seconds and makes no retries.
 */
public class RequestManager {

    public interface RequestListener {
        void onRequest();

        void onSuccess(String response, Map<String, String> headers, String url, int actionId);

        void onError(String errorMsg, String url, int actionId);
    }

    private static final RequestManager INSTANCE = new RequestManager();

    private RequestQueue queue;

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    /** Posts the fields of {@code params} as a form to {@code url}. */
    public void post(final String url, final Map<String, String> params, final RequestListener listener,
                     final int actionId) {
        listener.onRequest();
        Request<String> request = new Request<String>(Request.Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = error.getMessage() != null ? error.getMessage() : error.toString();
                listener.onError(message, url, actionId);
            }
        }) {
            private Map<String, String> headers = new HashMap<>();

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> fields = new HashMap<>();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getValue() != null) fields.put(e.getKey(), e.getValue());
                }
                return fields;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                headers = response.headers;
                String text = new String(response.data, StandardCharsets.UTF_8);
                return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String response) {
                listener.onSuccess(response, headers, url, actionId);
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        queue.add(request);
    }
}
