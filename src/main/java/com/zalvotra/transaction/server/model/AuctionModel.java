/*
 * Read-only bid record holding the price, a results status, a time value and the bidder as a
 * nested UserMainModel. It is Serializable, so it can go into an Intent.
 */
package com.zalvotra.transaction.server.model;

import java.io.Serializable;

/**
 * 竞拍出价
 */

public class AuctionModel implements Serializable {

    private int id;
    private double price;
    private int results;  //1等待付款,2与他交易,3已被淘汰,4交易成功
    private long time;
    private UserMainModel userMain;  //出价人

    public int getId() {
        return id;
    }

    public double getPrice() {
        return price;
    }

    public int getResults() {
        return results;
    }

    public long getTime() {
        return time;
    }

    public UserMainModel getUserMain() {
        return userMain;
    }
}
