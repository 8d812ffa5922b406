/*
 * Builds the task-publishing parameters once, in the constructor, into a string map and replaces
 * nulls with empty strings.
 */
package com.zalvotra.transaction.server.view;

import java.util.HashMap;
import java.util.Map;

/**
 * 发布帮带任务的请求参数（get为收货端，set为发货端）
 */

public class PublishWlView {

    /**
     * Initialized at its declaration, which runs before the constructor body, so the put calls
     * there already have a map.
     */
    private Map<String, String> params = new HashMap<>();

    public PublishWlView(String token, String userId, String content, String getAddress, String name, String phone,
                         String getLatitude, String getLongitude, String setAddress, String setLatitude,
                         String setLongitude, String price, String orderNumber, String directNum) {
        put("token", token);
        put("user.id", userId);
        put("content", content);
        put("getAddress", getAddress);
        put("getName", name);
        put("getPhone", phone);
        put("getLatitude", getLatitude);
        put("getLongitude", getLongitude);
        put("setAddress", setAddress);
        put("setLatitude", setLatitude);
        put("setLongitude", setLongitude);
        put("price", price);  //佣金
        put("orderNumber", orderNumber);  //商品订单号
        put("direct", directNum);  //物品等级下标
    }

    private void put(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    /**
     * Returns the map itself, not a copy, so any change the caller makes also changes this
     * object's parameters.
     */
    public Map<String, String> getParams() {
        return params;
    }
}
