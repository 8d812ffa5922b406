/*
 * Holds one complaint record as a plain serializable bean: who filed it, whom it targets, its
 * title, category and content, when it was filed and resolved, and the handling administrator and
 * outcome. It also carries several loosely typed related objects. Every field except state moves
 * through its own getter and setter; state has no accessor and is read here only by toString. No
 * field is validated or derived from another, so callers must keep ids, nicknames and related
 * objects consistent themselves.
 */
package com.zalvotra.transaction.server.model;

import java.io.Serializable;

/**
 * 投诉消息
 */

public class ComplaintModel implements Serializable {

    /**
     * Primitive int ids such as this one default to 0 when never set, so 0 cannot be told apart
     * from a missing value.
     */
    private int CHid;

    private String aNickname;  //操作人（管理员）

    private String audit;  //操作结果

    /**
     * The four Object-typed fields accept any value and their getters return it as Object, so
     * callers must cast back to whatever type they stored.
     */
    private Object commodityEn;

    private String content;  //投诉的内容

    private String formHead; //发起投诉人头像

    private Object formUserEn;

    private int formUserId;  //发起投诉人ID

    private String formUserNickname;  //发起投诉人昵称


    private Object hTakeEn;

    private int id;  //自身ID

    private String reason; //问题分类

    private String strTime; //解决时间

    /**
     * time is a long while strTime is a String; they are separate fields and nothing here converts
     * one into the other.
     */
    private long time; //投诉时间

    private String title;  //投诉标题

    private Object toUserEn;

    private int toUserId;  //投诉对象ID

    private String toUserNickname; //投诉对象昵称

    /**
     * Unlike the int fields, state is a boxed Integer and can be null, in which case toString
     * prints null.
     */
    private Integer state;

    /**
     * This pair and getANickname/setANickname both read and write the single aNickname field, so a
     * value set through either setter is returned by both getters.
     */
    public String getaNickname() {
        return aNickname;
    }

    public void setaNickname(String a_nickname) {
        this.aNickname = a_nickname;
    }

    public int getCHid() {
        return CHid;
    }

    public void setCHid(int CHid) {
        this.CHid = CHid;
    }

    public String getANickname() {
        return aNickname;
    }

    public void setANickname(String a_nickname) {
        this.aNickname = a_nickname;
    }

    public String getAudit() {
        return audit;
    }

    public void setAudit(String audit) {
        this.audit = audit;
    }

    public Object getCommodityEn() {
        return commodityEn;
    }

    public void setCommodityEn(Object commodityEn) {
        this.commodityEn = commodityEn;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFormHead() {
        return formHead;
    }

    public void setFormHead(String formHead) {
        this.formHead = formHead;
    }

    public Object getFormUserEn() {
        return formUserEn;
    }

    public void setFormUserEn(Object formUserEn) {
        this.formUserEn = formUserEn;
    }

    public int getFormUserId() {
        return formUserId;
    }

    public void setFormUserId(int formUserId) {
        this.formUserId = formUserId;
    }

    public String getFormUserNickname() {
        return formUserNickname;
    }

    public void setFormUserNickname(String formUserNickname) {
        this.formUserNickname = formUserNickname;
    }

    public Object getHTakeEn() {
        return hTakeEn;
    }

    public void setHTakeEn(Object hTakeEn) {
        this.hTakeEn = hTakeEn;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getStrTime() {
        return strTime;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getToUserEn() {
        return toUserEn;
    }

    public void setToUserEn(Object toUserEn) {
        this.toUserEn = toUserEn;
    }

    public int getToUserId() {
        return toUserId;
    }

    public void setToUserId(int toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserNickname() {
        return toUserNickname;
    }

    public void setToUserNickname(String toUserNickname) {
        this.toUserNickname = toUserNickname;
    }


    /**
     * Output follows field declaration order; String fields are wrapped in single quotes and
     * Object fields use their own toString.
     */
    @Override
    public String toString() {
        return "ComplaintModel{" +
                "CHid=" + CHid +
                ", aNickname='" + aNickname + '\'' +
                ", audit='" + audit + '\'' +
                ", commodityEn=" + commodityEn +
                ", content='" + content + '\'' +
                ", formHead='" + formHead + '\'' +
                ", formUserEn=" + formUserEn +
                ", formUserId=" + formUserId +
                ", formUserNickname='" + formUserNickname + '\'' +
                ", hTakeEn=" + hTakeEn +
                ", id=" + id +
                ", reason='" + reason + '\'' +
                ", strTime='" + strTime + '\'' +
                ", time=" + time +
                ", title='" + title + '\'' +
                ", toUserEn=" + toUserEn +
                ", toUserId=" + toUserId +
                ", toUserNickname='" + toUserNickname + '\'' +
                ", state=" + state +
                '}';
    }
}
