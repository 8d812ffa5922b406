/*
 * Serializable, read-only message posted on a product: the author's head image, nickname and rank,
 * the addressed user's nickname, the text and a raw long time.
 */
package com.zalvotra.transaction.server.model;

import java.io.Serializable;

/**
 * 商品留言
 */

public class WordsModel implements Serializable {

    private int cid;  //商品ID
    private String content;
    private String head;
    private String nickName;
    private String toUserNickname;
    /**
     * Boxed Double, so a missing rank is null rather than 0.
     */
    private Double rank;
    private long time;

    public int getCid() {
        return cid;
    }

    public String getContent() {
        return content;
    }

    public String getHead() {
        return head;
    }

    public String getNickName() {
        return nickName;
    }

    public String getToUserNickname() {
        return toUserNickname;
    }

    public Double getRank() {
        return rank;
    }

    public long getTime() {
        return time;
    }
}
