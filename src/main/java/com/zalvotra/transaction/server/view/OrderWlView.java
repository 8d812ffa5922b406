/*
 * Mutable request bean for paying a task: it is created with the default constructor and filled
 * field by field through setters.
 */
package com.zalvotra.transaction.server.view;

/**
 * 帮带任务支付的请求参数
 */

public class OrderWlView {

    private String orderNumber;
    /**
     * userId and price are Strings, unlike the int ids in OrderView, so this class does no numeric
     * check.
     */
    private String userId;
    private String price;
    private String token;
    private String payType;  //1支付宝,2微信,3货到付款

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
