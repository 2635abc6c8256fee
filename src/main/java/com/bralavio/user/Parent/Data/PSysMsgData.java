/*
 * Holds one system message as a plain bean: each field is stored and returned unchanged by its
 * getter and setter pair.
 */
package com.bralavio.user.Parent.Data;

import java.io.Serializable;

/**
 * One system message. createTime is in epoch milliseconds. Serializable, as it travels in the
 * intent extra "PSysMsgData".
 */
public class PSysMsgData implements Serializable {
    private String title;
    private String message;
    /**
     * Being milliseconds, createTime can go straight into new Date(createTime) or be compared with
     * System.currentTimeMillis(); an unset bean holds 0.
     */
    private long createTime;
    /**
     * type is a raw int code with no checks; an unset bean holds 0.
     */
    private int type;
    private String vipId;
    private String pictureId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVipId() {
        return vipId;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
    }

    public String getPictureId() {
        return pictureId;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }
}
