/*
 * Serializable, read-only message made of a title, content and a raw long time, filled only by
 * reflective field access.
 */
package com.zalvotra.transaction.server.model;

import java.io.Serializable;

/**
 * 系统消息
 */

public class SystemMessageModel implements Serializable {

    private String title;
    private String content;
    private long time;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
