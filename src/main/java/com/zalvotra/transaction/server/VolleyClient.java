/*
 * Sends form-encoded requests through one Volley queue, with the given ServerListener handling
 * both success and error. execPost appends the method name to the configured server URL, and
 * execGet puts its parameters into the URL query. Both go through send, which builds a
 * StringRequest, decodes responses as UTF-8 and turns off retries. execGetQQ and execWxPayPost
 * report failure to the listener at once without using the queue.
 */
package com.zalvotra.transaction.server;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalvotra.transaction.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 基于Volley的请求客户端，结果交给ServerListener
 */
public class VolleyClient {

    // 请求里带有Base64图片，超时放长且不重试（重试的POST会重复下单）
    private static final int TIMEOUT_MS = 30000;

    private Context context;
    private RequestQueue queue;

    public VolleyClient(Context context) {
        this.context = context;
        this.queue = Volley.newRequestQueue(context);
    }

    public void execPost(String transMethod, Map<String, String> param, ServerListener<?> listener) {
        // The method name is appended to server_url directly, so the base URL must supply any
        // separator.
        send(Request.Method.POST, context.getString(R.string.server_url) + transMethod, param, listener);
    }

    // 微信用code换取access_token
    public void execGet(Map<String, String> param, ServerListener<?> listener) {
        execGet(context.getString(R.string.wx_token_url), param, listener);
    }

    public void execGet(String url, Map<String, String> param, ServerListener<?> listener) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : param.entrySet()) {
            // Null values become empty strings; appendQueryParameter encodes both keys and values.
            builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        // No form map is passed for GET, because the parameters are already in the URL.
        send(Request.Method.GET, builder.build().toString(), null, listener);
    }

    // QQ和微信支付的直连地址没有配置，请求不发出，直接报失败
    public void execGetQQ(Map<String, String> param, ServerListener<?> listener) {
        // The failure is delivered synchronously on the caller's thread, so the listener's fail
        // path runs before this method returns.
        listener.onErrorResponse(new VolleyError("no QQ address configured"));
    }

    public void execWxPayPost(Map<String, String> param, ServerListener<?> listener) {
        listener.onErrorResponse(new VolleyError("no WeChat pay address configured"));
    }

    private void send(int method, String url, Map<String, String> param, ServerListener<?> listener) {
        // Null values are replaced by empty strings in a new map, leaving the caller's map
        // unchanged.
        final Map<String, String> form = new HashMap<>();
        if (param != null) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                form.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        // The same ServerListener serves as both the success listener and the error listener.
        StringRequest request = new StringRequest(method, url, listener, listener) {
            @Override
            protected Map<String, String> getParams() {
                // Volley writes this map as a URL-encoded form body for POST.
                return form;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Decodes the body as UTF-8 whatever the Content-Type charset says; plain
                // StringRequest would use that charset, falling back to ISO-8859-1.
                try {
                    return Response.success(new String(response.data, "UTF-8"),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        // A timeout of 30000 ms, zero retries and a backoff multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        queue.add(request);
    }
}
