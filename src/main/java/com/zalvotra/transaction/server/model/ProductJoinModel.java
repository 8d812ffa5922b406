/*
 * Read-only, Serializable row for an auction the user bid in. It holds the product id, the bid's
 * own id caId, a results status, the cover photo, title, price and auctionNum.
 */
package com.zalvotra.transaction.server.model;

import java.io.Serializable;

/**
 * 我参与的竞拍
 */

public class ProductJoinModel implements Serializable {

    private int id;  //商品ID
    private int caId;  //我的出价ID
    private int results;  //1已中标,2选择中,3未中标,4结束
    private String photo;
    private String title;
    private double price;
    private int auctionNum;

    public int getId() {
        return id;
    }

    public int getCaId() {
        return caId;
    }

    public int getResults() {
        return results;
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
