/*
 * Carries the back-end message summary as one serializable value: three long counters for system
 * messages, complaints and personal messages, plus one WordsModel, one ComplaintModel and one
 * SystemMessageModel. Values go in through the setters and come back through the matching getters,
 * with no checks or derived state between them. A count and its object are therefore independent,
 * so a count can be non-zero while its object is null.
 */
package com.zalvotra.transaction.server.model;

import java.io.Serializable;

/**
 * 后台各项消息
 */

public class AllMsgModel implements Serializable{

    /**
     * The counters are primitive longs, so an instance that was never given a count reports 0
     * rather than null.
     */
    private long systemMCount,complaintsCount,commodityMCount;  //系统消息条数,投诉条数,个人留言条数

    private WordsModel commodityMesEn;  //个人留言

    private ComplaintModel complaints;  //投诉信息

    private SystemMessageModel systemMessageEn; //系统消息

    public long getSystemMCount() {
        return systemMCount;
    }

    public void setSystemMCount(long systemMCount) {
        this.systemMCount = systemMCount;
    }

    public long getComplaintsCount() {
        return complaintsCount;
    }

    public void setComplaintsCount(long complaintsCount) {
        this.complaintsCount = complaintsCount;
    }

    public long getCommodityMCount() {
        return commodityMCount;
    }

    public void setCommodityMCount(long commodityMCount) {
        this.commodityMCount = commodityMCount;
    }

    public WordsModel getCommodityMesEn() {
        return commodityMesEn;
    }

    public void setCommodityMesEn(WordsModel commodityMesEn) {
        this.commodityMesEn = commodityMesEn;
    }

    public ComplaintModel getComplaints() {
        return complaints;
    }

    public void setComplaints(ComplaintModel complaints) {
        this.complaints = complaints;
    }

    public SystemMessageModel getSystemMessageEn() {
        return systemMessageEn;
    }

    public void setSystemMessageEn(SystemMessageModel systemMessageEn) {
        this.systemMessageEn = systemMessageEn;
    }

    /**
     * Nested models are printed through their own toString, and a null one prints as null.
     */
    @Override
    public String toString() {
        return "AllMsgModel{" +
                "commodityMesEn=" + commodityMesEn +
                ", complaints=" + complaints +
                ", systemMessageEn=" + systemMessageEn +
                ", systemMCount=" + systemMCount +
                ", complaintsCount=" + complaintsCount +
                ", commodityMCount=" + commodityMCount +
                '}';
    }
}
