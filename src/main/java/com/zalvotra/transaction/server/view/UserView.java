/*
 * Mutable user bean used both for profile data and as login or registration input, so any one use
 * may leave the other fields unset. Every field except totalNum and praiseNum has a getter and a
 * setter. Those two are read-only and are assigned only by reflective field access.
 */
package com.zalvotra.transaction.server.view;

import com.zalvotra.transaction.server.model.AddressModel;

/**
 * 用户信息，也用作登录、注册的请求参数
 */

public class UserView {

    /**
     * An int, so an absent id reads as 0 rather than null.
     */
    private int id;
    private String token;
    private String phone;
    private String password;
    private String nickname;
    private String name;  //真实姓名
    private String idCard;
    private String head;
    private String sex;
    private String frontPhoto;  //身份证正面
    private String oppositePhoto;  //身份证反面
    /**
     * Stored as text, so comparing it to the listed states needs String equals, not ==.
     */
    private String audit;  //0未认证,1审核中,2未通过,3已认证
    private String reason;
    /**
     * Boxed, so a missing level is null, and unboxing it to double throws NullPointerException.
     */
    private Double typeNum;  //会员等级
    /**
     * Holds the default address as an object; address keeps its text form separately, and this
     * class does not keep the two in step.
     */
    private AddressModel userAddressEn;  //默认地址
    private String address;  //默认地址文字
    /**
     * Integer, not int: an absent value is null, so getIsBindCard() == 1 throws
     * NullPointerException while unboxing.
     */
    private Integer isBindCard;  //0未绑定,1已绑定
    private String code;  //注册验证码
    /**
     * With no setter, these two counts are filled only by reflective field access. Any praise
     * ratio computed from them must handle totalNum being 0.
     */
    private int totalNum;  //评价总数
    private int praiseNum;  //好评数

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getFrontPhoto() {
        return frontPhoto;
    }

    public void setFrontPhoto(String frontPhoto) {
        this.frontPhoto = frontPhoto;
    }

    public String getOppositePhoto() {
        return oppositePhoto;
    }

    public void setOppositePhoto(String oppositePhoto) {
        this.oppositePhoto = oppositePhoto;
    }

    public String getAudit() {
        return audit;
    }

    public void setAudit(String audit) {
        this.audit = audit;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Double getTypeNum() {
        return typeNum;
    }

    public void setTypeNum(Double typeNum) {
        this.typeNum = typeNum;
    }

    public AddressModel getUserAddressEn() {
        return userAddressEn;
    }

    public void setUserAddressEn(AddressModel userAddressEn) {
        this.userAddressEn = userAddressEn;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getIsBindCard() {
        return isBindCard;
    }

    public void setIsBindCard(Integer isBindCard) {
        this.isBindCard = isBindCard;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getPraiseNum() {
        return praiseNum;
    }
}
