/*
 * Read-only holder of four photo strings, photo1 to photo4; AboutWeModel extends it.
 */
package com.zalvotra.transaction.server.model;

/**
 * 首页轮播图
 */

public class HotImgModel {

    private String photo1;
    private String photo2;
    private String photo3;
    private String photo4;

    public String getPhoto1() {
        return photo1;
    }

    public String getPhoto2() {
        return photo2;
    }

    public String getPhoto3() {
        return photo3;
    }

    public String getPhoto4() {
        return photo4;
    }
}
