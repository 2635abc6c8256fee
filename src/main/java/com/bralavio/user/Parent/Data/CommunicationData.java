/*
 * Holds the renewal price as a double and the period's begin and end dates as strings, with plain
 * setters.
 */
package com.bralavio.user.Parent.Data;

/**
 * Renewal price of the communication service: monthly price and the current period.
 */
public class CommunicationData {
    private double price;
    /**
     * No check here keeps beginDate before endDate, or either one non-null.
     */
    private String beginDate;
    private String endDate;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
