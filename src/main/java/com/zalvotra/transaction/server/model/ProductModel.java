/*
 * Serializable product record that several detail models extend. It holds the listing itself, its
 * publisher's head, nickName, rank and phone, and nested lists of WordsModel messages and
 * AuctionModel bids.
 */
package com.zalvotra.transaction.server.model;

import java.io.Serializable;
import java.util.List;

/**
 * 商品
 */

public class ProductModel implements Serializable {

    private int id;
    private int uId;  //发布人ID
    private int type;  //1一口价,2竞拍
    private int commodityType;  //1官方自营
    private String title;
    private String content;
    private double price;
    private int number;  //库存
    private int messageNum;
    private String photo;  //封面
    /**
     * photos holds every image string, while photo holds only one.
     */
    private List<String> photos;
    private String head;  //发布人头像
    private String nickName;  //发布人昵称
    /**
     * A boxed Double, so it stays null when never set, while the primitive fields default to 0.
     */
    private Double rank;  //发布人评分
    private String address;
    private long time;
    private String phone;  //发布人电话
    private List<WordsModel> commodityMesEns;  //留言
    private List<AuctionModel> auctionEns;  //出价

    public int getId() {
        return id;
    }

    public int getuId() {
        return uId;
    }

    public int getType() {
        return type;
    }

    public int getCommodityType() {
        return commodityType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public double getPrice() {
        return price;
    }

    public int getNumber() {
        return number;
    }

    public int getMessageNum() {
        return messageNum;
    }

    /**
     * messageNum is the only field with a setter; all the others are read-only.
     */
    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }

    public String getPhoto() {
        return photo;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public String getHead() {
        return head;
    }

    public String getNickName() {
        return nickName;
    }

    public Double getRank() {
        return rank;
    }

    public String getAddress() {
        return address;
    }

    public long getTime() {
        return time;
    }

    public String getPhone() {
        return phone;
    }

    public List<WordsModel> getCommodityMesEns() {
        return commodityMesEns;
    }

    public List<AuctionModel> getAuctionEns() {
        return auctionEns;
    }
}
