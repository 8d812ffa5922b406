/*
 * Serializable row for a purchased order, combining the order's number, state and total with
 * product and seller details.
 */
package com.zalvotra.transaction.server.model;

import java.io.Serializable;

/**
 * 我买到的
 */

public class ProductInPutModel implements Serializable {

    private int id;  //订单ID
    private int cId;  //商品ID
    private int uId;  //卖家ID
    private String nick;  //卖家昵称
    private String orderNumber;
    private String uPhone;  //卖家电话
    private int hidden;  //1显示,2隐藏
    private int isComments;  //1未评价,2已评价
    private int type;  //订单状态
    private int commodityType;
    private String photo;
    private String cTitle;
    private double totalPrice;
    private long time;

    public int getId() {
        return id;
    }

    /**
     * The getters getcId, getuId, getuPhone and getcTitle keep a lower-case letter after get.
     */
    public int getcId() {
        return cId;
    }

    public int getuId() {
        return uId;
    }

    public String getNick() {
        return nick;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getuPhone() {
        return uPhone;
    }

    public int getHidden() {
        return hidden;
    }

    /**
     * hidden is the only field with a setter; every other field is read-only.
     */
    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public int getIsComments() {
        return isComments;
    }

    public int getType() {
        return type;
    }

    public int getCommodityType() {
        return commodityType;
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

    public long getTime() {
        return time;
    }
}
