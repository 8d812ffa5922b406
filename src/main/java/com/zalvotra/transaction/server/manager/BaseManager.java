/*
 * Common base for the request managers. Each subclass builds a parameter map and hands it, with a
 * ServerListener, to one of the send methods here. Every send method checks connectivity first.
 * When connected, it marks the listener as networked and passes it to the shared VolleyClient.
 * When offline, it marks the listener as offline and calls doWork directly, with no request made.
 */
package com.zalvotra.transaction.server.manager;

import android.content.Context;

import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.ServerListener;
import com.zalvotra.transaction.server.VolleyClient;
import com.zalvotra.transaction.util.NetworkUtil;

import java.util.Map;

public class BaseManager {
    /**
     * Kept for the connectivity check that runs before every request.
     */
    protected Context context;
    protected VolleyClient client;

    protected BaseManager(Context context) {
        this.context = context;
        // The client is fetched from ManagerEngine once, at construction, and reused for every
        // request this manager sends.
        this.client = ManagerEngine.getSingleton().getVolleyClient();
    }

    protected void send2server(String transMethod, Map<String, String> param, ServerListener<?> listener) {
        if (NetworkUtil.isNetworkConnected(context)) {
            // setNetwork runs before execPost or doWork, so the flag is already set when the
            // listener does any work.
            listener.setNetwork(true);
            client.execPost(transMethod, param, listener);
        } else {
            // Offline path: no request is sent, and doWork runs on the calling thread before
            // send2server returns.
            listener.setNetwork(false);
            listener.doWork();
        }

    }

    /**
     * Overload without a path: the request goes out as a GET through execGet, and the client
     * chooses the target.
     */
    protected void send2server(Map<String, String> param, ServerListener<?> listener) {
        if (NetworkUtil.isNetworkConnected(context)) {
            listener.setNetwork(true);
            client.execGet(param, listener);
        } else {
            listener.setNetwork(false);
            listener.doWork();
        }
    }
    /*
     * GET request against the PhalApi test endpoint
     */
    protected void send2GETserver(Map<String, String> param, ServerListener<?> listener) {
        if (NetworkUtil.isNetworkConnected(context)) {
            listener.setNetwork(true);
            // The target URL is fixed here rather than built from a path argument, so callers can
            // vary only the query parameters.
            client.execGet("http://192.168.1.43/PhalApi/api/Public/demo/?", param, listener);
        } else {
            listener.setNetwork(false);
            listener.doWork();
        }
    }
    /*
     * 腾讯qq
     */
    protected void send2QQserver(Map<String, String> param, ServerListener<?> listener) {
        if (NetworkUtil.isNetworkConnected(context)) {
            listener.setNetwork(true);
            client.execGetQQ(param, listener);
        } else {
            listener.setNetwork(false);
            listener.doWork();
        }
    }
    /*
     * WeChat pay request
     */
    protected void send2Payserver(Map<String, String> param, ServerListener<?> listener) {
        if (NetworkUtil.isNetworkConnected(context)) {
            listener.setNetwork(true);
            client.execWxPayPost(param, listener);
        } else {
            listener.setNetwork(false);
            listener.doWork();
        }
    }

}
