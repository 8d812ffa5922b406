/*
 * Read-only feedback entry holding its text and a long time value.
 */
package com.zalvotra.transaction.server.model;

/**
 * 意见反馈
 */

public class FeedBackModel {

    private String content;
    private long time;

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
