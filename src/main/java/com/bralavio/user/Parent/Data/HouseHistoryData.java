/*
 * Holds one pushed homework-history entry: a picture list as a raw Gson JsonArray, the push id and
 * push time as text, a suggestion string, and an int type that has no codes defined here.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonArray;

public class HouseHistoryData {
    /**
     * homeworkPictureList
     * pushId
     * pushTime
     * suggest
     * type
     */
    private JsonArray homeworkPictureList;
    private String pushId;
    private String pushTime;
    private String suggest;
    private int type;

    /**
     * Returns the stored JsonArray itself, not a copy, so a caller's changes show up in this
     * entry. It is null until setHomeworkPictureList is called.
     */
    public JsonArray getHomeworkPictureList() {
        return homeworkPictureList;
    }

    public String getPushId() {
        return pushId;
    }

    public String getPushTime() {
        return pushTime;
    }

    public String getSuggest() {
        return suggest;
    }

    public int getType() {
        return type;
    }

    public void setHomeworkPictureList(JsonArray homeworkPictureList) {
        this.homeworkPictureList = homeworkPictureList;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    public void setType(int type) {
        this.type = type;
    }
}
