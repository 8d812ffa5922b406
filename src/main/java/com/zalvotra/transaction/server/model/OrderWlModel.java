/*
 * Read-only, Serializable record holding an order number, a price as a double and a notify URL.
 */
package com.zalvotra.transaction.server.model;

import java.io.Serializable;

/**
 * 帮带任务订单
 */

public class OrderWlModel implements Serializable {

    private String orderNum;
    private double price;
    private String notify_url;

    public String getOrderNum() {
        return orderNum;
    }

    public double getPrice() {
        return price;
    }

    public String getNotify_url() {
        return notify_url;
    }
}
