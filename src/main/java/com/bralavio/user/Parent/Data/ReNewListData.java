/*
 * Holds one renewal plan or one purchase-history row. The two uses share one bean, so fields a use
 * does not set stay null or 0.
 */
package com.bralavio.user.Parent.Data;

/**
 * One renewal plan (priceType code, price, discount, period), also one row of the purchase history
 * (nums, createTime, amount).
 */
public class ReNewListData {
    private String priceType;
    private String name;
    /**
     * price and discount are doubles while amount is a String, so adding a plan price to a history
     * amount means parsing the String first.
     */
    private double price;
    /**
     * discount is stored as given; nothing here applies it to price.
     */
    private double discount;
    private String unit;
    private String beginDate;
    private String endDate;
    /**
     * nums holds 0 when never set.
     */
    private int nums;
    private String createTime;
    /**
     * amount keeps whatever text it is given, so parsing it with Double.parseDouble throws
     * NumberFormatException on non-numeric text and NullPointerException when null.
     */
    private String amount;

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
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

    public int getNums() {
        return nums;
    }

    public void setNums(int nums) {
        this.nums = nums;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
