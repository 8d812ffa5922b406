/*
 * Read-only pair of access_token and openid; with no setters, both are assigned only by reflective
 * field access.
 */
package com.zalvotra.transaction.server.model;

/**
 * 微信用code换取的access_token
 */

public class WXModel {

    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
