/*
 * Adds six read-only payment strings to the inherited order fields; they are assigned only by
 * reflective field access.
 */
package com.zalvotra.transaction.server.model;

/**
 * 微信支付的商品订单
 */

public class WxOrderModel extends OrderModel {

    private String appid;
    private String mch_id;
    private String prepay_id;
    private String nonce_str;
    /**
     * Stored as text, unlike the long times in the other models here.
     */
    private String timeStamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getMch_id() {
        return mch_id;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
