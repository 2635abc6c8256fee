/*
 * Bean for one bill record: a month string given at construction, plus a day, a record name, a
 * creation time and a double amount filled in by setters.
 */
package com.bralavio.user.Parent.Data;

public class BillData {

    private String yyyymm;
    private String dayTime;
    private String recordName;
    private String createTime;
    private double changeMoney;

    public BillData(String yyyymm) {
        this.yyyymm = yyyymm;
    }

    /**
     * Accessor names differ from the fields: getMouth and setMouth read and write yyyymm, and
     * getData and setData read and write dayTime.
     */
    public String getMouth() {
        return yyyymm;
    }

    public String getData() {
        return dayTime;
    }

    public String getRecordName() {
        return recordName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public double getChangeMoney() {
        return changeMoney;
    }

    public void setMouth(String yyyymm) {
        this.yyyymm = yyyymm;
    }

    public void setData(String dayTime) {
        this.dayTime = dayTime;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setChangeMoney(double changeMoney) {
        this.changeMoney = changeMoney;
    }
}
