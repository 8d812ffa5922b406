/*
 * Read-only row for an auction the user started. Unlike ProductModel it is not Serializable, and
 * it holds only id, photo, title, price and auctionNum.
 */
package com.zalvotra.transaction.server.model;

/**
 * 我发起的竞拍
 */

public class ProductLaunchModel {

    private int id;
    private String photo;
    private String title;
    private double price;
    private int auctionNum;

    public int getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTitle() {
        return title;
    }

    public double getPrice() {
        return price;
    }

    public int getAuctionNum() {
        return auctionNum;
    }
}
