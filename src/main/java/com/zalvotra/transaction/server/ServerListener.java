/*
 * Adapts Volley's string response and error callbacks to an ActivityTaskCallback. Every path first
 * dismisses the progress indicator, then calls either success with a parsed result or fail with a
 * code and a message. Code "0" means success.
 */
package com.zalvotra.transaction.server;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.util.GsonUtil;

import java.lang.reflect.Type;

/**
 * 解析后台返回 {"code":"0","description":"...","data":...}，把data按type交给callback
 */
public class ServerListener<T> implements Response.Listener<String>, Response.ErrorListener {

    private Type type;
    private ActivityTaskCallback<T> callback;

    public ServerListener(Type type, ActivityTaskCallback<T> callback) {
        this.type = type;
        this.callback = callback;
    }

    public void setNetwork(boolean isNetwork) {
        callback.setNetwork(isNetwork);
    }

    // 没有网络时BaseManager不发请求，直接调用这里
    public void doWork() {
        callback.dismissProgress();
        callback.fail("-1", "网络不可用，请检查网络");
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.dismissProgress();
        callback.fail("-1", "网络请求失败，请稍后重试");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(String body) {
        callback.dismissProgress();
        String code;
        String description = null;
        T result = null;
        try {
            JsonObject json = GsonUtil.createGson().fromJson(body, JsonObject.class);
            // 微信换取token的返回没有外层，整体就是数据
            boolean enveloped = json.has("code");
            // Example: {"code":"0","data":{...}} goes to success with data parsed as type, while
            // {"code":"3","description":"x"} goes to fail("3","x"). A body without "code" counts
            // as code "0", with the whole object as data.
            code = enveloped ? json.get("code").getAsString() : "0";
            JsonElement data = enveloped ? json.get("data") : json;
            if (!"0".equals(code)) {
                description = json.get("description").getAsString();
            } else if (type == String.class) {
                result = (T) (data == null || data.isJsonNull() ? null
                        : data.isJsonPrimitive() ? data.getAsString() : data.toString());
            } else {
                result = GsonUtil.createGson().fromJson(data, type);
            }
        } catch (RuntimeException e) {
            code = "-1";
            description = "数据解析失败";
        }
        if ("0".equals(code)) {
            callback.success(result);
        } else {
            callback.fail(code, description);
        }
    }
}
