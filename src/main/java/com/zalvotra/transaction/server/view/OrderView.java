/*
 * Serializable order request built once through its constructor; every field except payType is
 * fixed after construction.
 */
package com.zalvotra.transaction.server.view;

import java.io.Serializable;

/**
 * 商品下单的请求参数
 */

public class OrderView implements Serializable {

    private String token;
    private int userId;
    private int commodityId;
    private int addressId;
    /**
     * Held as text, so its format, such as decimal places, is whatever the caller passed in.
     */
    private String totalPrice;
    private String payType;  //1支付宝,2微信

    // 数量下单时固定按1发送，这里不保存
    public OrderView(String token, int userId, int commodityId, int addressId, String number, String totalPrice, String payType) {
        this.token = token;
        this.userId = userId;
        this.commodityId = commodityId;
        this.addressId = addressId;
        this.totalPrice = totalPrice;
        this.payType = payType;
    }

    public String getToken() {
        return token;
    }

    public int getUserId() {
        return userId;
    }

    public int getCommodityId() {
        return commodityId;
    }

    public int getAddressId() {
        return addressId;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getPayType() {
        return payType;
    }

    /**
     * The only mutator; it lets the same request switch between the listed payment methods.
     */
    public void setPayType(String payType) {
        this.payType = payType;
    }
}
