/*
 * Read-only contact details: address, phone, email and QQ number, all held as strings.
 */
package com.zalvotra.transaction.server.model;

/**
 * 联系我们
 */

public class ContactWeModel {

    private String address;
    private String phone;
    private String email;
    private String qqNum;

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getQqNum() {
        return qqNum;
    }
}
