/*
 * Read-only review entry that pairs the reviewer's head image, nickname and rank with the reviewed
 * title, text and type.
 */
package com.zalvotra.transaction.server.model;

/**
 * 评价
 */

public class ReviewModel {

    private String cTitle;
    /**
     * Boxed Double, so a missing rank stays null and unboxing it throws NullPointerException.
     */
    private Double uRank;
    private String uHead;
    private String uNickname;
    private String content;
    /**
     * When absent, type stays 0, which is not one of the listed codes.
     */
    private int type;  //1好评,2中评,3差评
    private long time;

    public String getcTitle() {
        return cTitle;
    }

    public Double getuRank() {
        return uRank;
    }

    public String getuHead() {
        return uHead;
    }

    public String getuNickname() {
        return uNickname;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }
}
