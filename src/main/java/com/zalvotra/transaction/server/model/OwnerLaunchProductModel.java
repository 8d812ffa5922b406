/*
 * Adds auctionNum to the fields inherited from ProductModel.
 */
package com.zalvotra.transaction.server.model;

/**
 * 我发起的竞拍详情
 */

public class OwnerLaunchProductModel extends ProductModel {

    private int auctionNum;  //出价人数

    public int getAuctionNum() {
        return auctionNum;
    }
}
