/*
 * Serializable shipping address record, so instances can travel in an Intent or Bundle.
 */
package com.zalvotra.transaction.server.model;

import java.io.Serializable;

/**
 * 收货地址
 */

public class AddressModel implements Serializable {

    private int id;
    private String address;
    private String name;  //收货人
    private String phone;
    private String defaultAddress;  //"1"为默认地址
    private int type;  //2为已删除

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * defaultAddress and type are read-only here: they have no setters, unlike id, address, name
     * and phone.
     */
    public String getDefaultAddress() {
        return defaultAddress;
    }

    public int getType() {
        return type;
    }
}
