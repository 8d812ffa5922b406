/*
 * Serializable, read-only user summary of head image, nickname, phone and rank, filled only by
 * reflective field access.
 */
package com.zalvotra.transaction.server.model;

import java.io.Serializable;

/**
 * 出价人、发起人等用户的简要信息
 */

public class UserMainModel implements Serializable {

    private String head;
    private String nickname;
    private String phone;
    /**
     * Boxed, so a missing rank is null, and unboxing it to double throws NullPointerException.
     */
    private Double ranks;  //评分

    public String getHead() {
        return head;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public Double getRanks() {
        return ranks;
    }
}
