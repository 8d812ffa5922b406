/*
 * Collects the fields of a publish or edit request through setters and flattens them into a string
 * map with getParams. type, address, images, latitude and longitude have only setters, so their
 * values leave the object only through that map.
 */
package com.zalvotra.transaction.server.view;

import java.util.HashMap;
import java.util.Map;

/**
 * 发布、修改商品的请求参数
 */

public class PublishProductView {

    private String token;
    private String userId;
    private String title;
    private String content;
    private String price;
    private String number;  //库存
    private String type;  //1一口价,2竞拍
    private String address;
    /**
     * The whole JSON array is held as one string; this class neither parses nor checks it.
     */
    private String images;  //Base64图片的JSON数组
    private String latitude;
    private String longitude;

    /**
     * Builds a new HashMap on every call, so a later setter call shows up in the next map and
     * leaves earlier maps unchanged. All eleven keys are always present, and the user id goes
     * under "user.id".
     */
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        put(params, "token", token);
        put(params, "user.id", userId);
        put(params, "title", title);
        put(params, "content", content);
        put(params, "price", price);
        put(params, "number", number);
        put(params, "type", type);
        put(params, "address", address);
        put(params, "images", images);
        put(params, "latitude", latitude);
        put(params, "longitude", longitude);
        return params;
    }

    /**
     * Replaces null with an empty string so the map never holds null values; for example, an unset
     * latitude appears as "" instead of being left out.
     */
    private static void put(Map<String, String> params, String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
