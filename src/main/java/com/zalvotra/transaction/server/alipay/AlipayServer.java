/*
 * Builds an Alipay order string of key="value" pairs joined by &.
 */
package com.zalvotra.transaction.server.alipay;

/**
 * 生成支付宝订单信息（不签名）
 */
public class AlipayServer {

    /**
     * Values are inserted as given, without escaping; a null argument appears as the text null.
     */
    public static String getPayInfo(String outTradeNo, String subject, String body, String totalFee, String notifyUrl) {
        return "out_trade_no=\"" + outTradeNo + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + totalFee + "\""
                + "&notify_url=\"" + notifyUrl + "\"";
    }
}
