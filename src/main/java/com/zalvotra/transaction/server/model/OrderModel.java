/*
 * Read-only, Serializable order record for payment. It holds the order number, total price as a
 * double, notify URL, pay type, product title and content, address and a long time value.
 */
package com.zalvotra.transaction.server.model;

import java.io.Serializable;

/**
 * 商品订单
 */

public class OrderModel implements Serializable {

    private String orderNum;
    private double totalPrice;
    private String notify_url;
    private int pay_type;  //1支付宝,2微信
    private String commodityTitle;
    private String commodityContent;
    private String address;
    private long time;

    public String getOrderNum() {
        return orderNum;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public int getPay_type() {
        return pay_type;
    }

    public String getCommodityTitle() {
        return commodityTitle;
    }

    public String getCommodityContent() {
        return commodityContent;
    }

    public String getAddress() {
        return address;
    }

    public long getTime() {
        return time;
    }
}
