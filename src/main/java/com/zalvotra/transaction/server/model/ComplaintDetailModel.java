/*
 * Adds the complaint's photo strings, an address string and a nested UserMainModel to
 * ComplaintModel; the cAddress getter is named getCAddress.
 */
package com.zalvotra.transaction.server.model;

import java.util.List;

/**
 * 投诉详情
 */

public class ComplaintDetailModel extends ComplaintModel {

    private List<String> cphotos;  //投诉图片
    private String cAddress;
    private UserMainModel userMain;

    public List<String> getCphotos() {
        return cphotos;
    }

    public String getCAddress() {
        return cAddress;
    }

    public UserMainModel getUserMain() {
        return userMain;
    }
}
