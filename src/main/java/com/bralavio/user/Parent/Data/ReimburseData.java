/*
 * Holds an order's refund defaults as a bean whose counts and amounts are all Strings, plus a Gson
 * JsonArray of reason texts; nothing is computed or checked here.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonArray;

/**
 * Refund defaults of an order; refundReason is an array of reason texts.
 */
public class ReimburseData {
    private String grade;
    private String courseName;
    /**
     * Counts are Strings, so a finished-to-total ratio needs Integer.parseInt on both, which
     * throws on null or non-numeric text.
     */
    private String totalCount;
    private String totalPrice;
    private String finishCount;
    private String costMoney;
    /**
     * refundPrice is stored as given; no code here derives it from totalPrice and costMoney.
     */
    private String refundPrice;
    /**
     * Each element is a JsonElement whose text getAsString reads; the array is null when never
     * set.
     */
    private JsonArray refundReason;

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getFinishCount() {
        return finishCount;
    }

    public void setFinishCount(String finishCount) {
        this.finishCount = finishCount;
    }

    public String getCostMoney() {
        return costMoney;
    }

    public void setCostMoney(String costMoney) {
        this.costMoney = costMoney;
    }

    public String getRefundPrice() {
        return refundPrice;
    }

    public void setRefundPrice(String refundPrice) {
        this.refundPrice = refundPrice;
    }

    public JsonArray getRefundReason() {
        return refundReason;
    }

    public void setRefundReason(JsonArray refundReason) {
        this.refundReason = refundReason;
    }
}
