/*
 * Adds the publisher as a UserMainModel and the caPrice bid to ProductModel's fields.
 */
package com.zalvotra.transaction.server.model;

/**
 * 我参与的竞拍详情
 */

public class ProductJoinDetailModel extends ProductModel {

    private UserMainModel userMain;  //发布人
    private double caPrice;  //我的出价

    public UserMainModel getUserMain() {
        return userMain;
    }

    public double getCaPrice() {
        return caPrice;
    }
}
