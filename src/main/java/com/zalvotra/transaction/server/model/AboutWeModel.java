/*
 * Adds a content text to the four photo fields it inherits from HotImgModel.
 */
package com.zalvotra.transaction.server.model;

/**
 * 关于我们
 */

public class AboutWeModel extends HotImgModel {

    private String content;

    public String getContent() {
        return content;
    }
}
