/*
 * Read-only record of one sold order that combines buyer contact, shipping details, product
 * reference and price. It has no setters or constructor, so its fields are filled only by
 * reflective field access. Because it is Serializable, the whole object can pass through Java
 * serialization.
 */
package com.zalvotra.transaction.server.model;

import java.io.Serializable;

/**
 * 我卖出的
 */

public class ProductOutPutModel implements Serializable {

    private int type;  //订单状态
    private String photo;
    private String cTitle;
    private double totalPrice;
    private String uPhone;  //收货人电话
    private int cId;  //商品ID
    private String orderNumber;
    private String pickUpName;  //收货人
    private String pickUpAddress;  //收货地址
    /**
     * Stored as a raw long; this class applies no unit or conversion.
     */
    private long time;

    public int getType() {
        return type;
    }

    public String getPhoto() {
        return photo;
    }

    public String getcTitle() {
        return cTitle;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public String getuPhone() {
        return uPhone;
    }

    public int getcId() {
        return cId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getPickUpName() {
        return pickUpName;
    }

    public String getPickUpAddress() {
        return pickUpAddress;
    }

    public long getTime() {
        return time;
    }
}
