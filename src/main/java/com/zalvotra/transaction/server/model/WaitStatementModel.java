/*
 * Settlement record whose order data is read-only, while select is a mutable local flag.
 */
package com.zalvotra.transaction.server.model;

/**
 * 结算记录
 */

public class WaitStatementModel {

    /**
     * Starts false on every new instance and is the only field with a setter, so a list can toggle
     * selection without touching order data.
     */
    private boolean select;  //本地选中状态
    private String orderNumber;
    private double totalPrice;
    private String title;
    private long time;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public String getTitle() {
        return title;
    }

    public long getTime() {
        return time;
    }
}
