/*
 * Holds one timeline entry: ids, text, creation time, weekday and address. Only getFileKey alters
 * a value on the way out, by prefixing a fixed image host, and toString lists every field using
 * the raw key.
 */
package com.bralavio.user.Mode.Data;

public class ShiguangBean {
    private String parentId;
    private String fileKey;
    private String smartsay;
    private String createTime;
    private String smarttimeId;
    private String weekday;
    private String address;

    public String getAddress() {
        return address;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Prepends the host on each call without changing the stored field, so repeated calls give the
     * same result. For example, "/a.jpg" becomes the host followed by /a.jpg, and an unset key
     * yields the host followed by null.
     */
    public String getFileKey() {
        return "https://img.eduapp.example"+fileKey;
    }

    public String getParentId() {
        return parentId;
    }

    public String getSmartsay() {
        return smartsay;
    }

    public String getSmarttimeId() {
        return smarttimeId;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setSmartsay(String smartsay) {
        this.smartsay = smartsay;
    }

    public void setSmarttimeId(String smarttimeId) {
        this.smarttimeId = smarttimeId;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }
    @Override
  public String toString() {

        // Prints the stored key without the host prefix that getFileKey adds.
        String temp="smarttimeId:"+ smarttimeId+","; temp+=         "parentId:"+ parentId+"," ;temp+=         "fileKey:"+ fileKey +","; temp+=          "smartsay:"+ smartsay+"," ;temp+=         "createTime:"+ createTime+","; temp+=          "weekday:"+ weekday+","; temp+=          "address:"+ address;
        return temp;
    }

}
