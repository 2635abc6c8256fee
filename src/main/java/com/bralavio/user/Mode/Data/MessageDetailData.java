/*
 * Plain mutable holder for one message entry, filled through setters and read through getters.
 * Only getTimeMillis changes a value on the way out, and toString lists every field for logging.
 */
package com.bralavio.user.Mode.Data;

import android.text.TextUtils;

public class MessageDetailData {
    private String userId;
    private String createTime;
    private String content;
    private String fileKey;
    private String duration;
    private String type;
    private String userImg;
    /**
     * Kept as a string rather than a number, and read through getTimeMillis, which never hands
     * back null or empty text.
     */
    private String timeMillis;
    private String derver;
    private String easemobName;

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDerver() {
        return derver;
    }

    public String getDuration() {
        return duration;
    }

    public String getEasemobName() {
        return easemobName;
    }

    public String getFileKey() {
        return fileKey;
    }

    /**
     * Returns a single space when the field is null or empty, so callers can use the result
     * without a null check. For example, an unset value yields " ", while toString still prints
     * null for it.
     */
    public String getTimeMillis() {
        if (TextUtils.isEmpty(timeMillis)) return " ";
        return timeMillis;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserImg() {
        return userImg;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Declared below the getters but otherwise an ordinary field: it is set and read like the rest
     * and is included in toString.
     */
    private String userName;

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDerver(String derver) {
        this.derver = derver;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setEasemobName(String easemobName) {
        this.easemobName = easemobName;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setTimeMillis(String timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Reads the raw timeMillis field rather than calling getTimeMillis, so an unset value
        // appears here as null and not as a space.
        return "MessageDetailData{" +
                "userId='" + userId + '\'' +
                ", createTime='" + createTime + '\'' +
                ", content='" + content + '\'' +
                ", fileKey='" + fileKey + '\'' +
                ", duration='" + duration + '\'' +
                ", type='" + type + '\'' +
                ", userImg='" + userImg + '\'' +
                ", timeMillis='" + timeMillis + '\'' +
                ", derver='" + derver + '\'' +
                ", easemobName='" + easemobName + '\'' +
                ", userName='" + userName + '\'' +
                '}';
    }
}
