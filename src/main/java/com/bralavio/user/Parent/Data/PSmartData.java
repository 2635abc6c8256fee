/*
 * Holds one entry with a creation time, a file key, a text field and its own id. Its getter and
 * toString turn the stored key into a full address by prefixing a fixed host string.
 */
package com.bralavio.user.Parent.Data;

import java.io.Serializable;

public class PSmartData implements Serializable {
    private String createTime;
    private String fileKey;
    private String smartsay;
    private String smarttimeId;

    public PSmartData() {
    }

    public String getCreateTime() {
        return this.createTime;
    }

    /**
     * Returns the prefix plus the raw key, so set and get are not symmetric: after
     * setFileKey("/a.jpg") this returns the prefix followed by /a.jpg, and a null key returns the
     * prefix followed by null.
     */
    public String getFileKey() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("https://img.photohost.example");
        stringBuilder.append(this.fileKey);
        return stringBuilder.toString();
    }

    public String getSmartsay() {
        return this.smartsay;
    }

    public String getSmarttimeId() {
        return this.smarttimeId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setSmartsay(String smartsay) {
        this.smartsay = smartsay;
    }

    public void setSmarttimeId(String smarttimeId) {
        this.smarttimeId = smarttimeId;
    }

    @Override
    public String toString() {
        // Produces the same string as getFileKey; appending the empty string changes nothing.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("https://img.photohost.example");
        stringBuilder.append(this.fileKey);
        stringBuilder.append("");
        return stringBuilder.toString();
    }
}
