/*
 * Holds a push message envelope: a type string, a time string, a badge count, and a payload left
 * as a raw JsonElement for callers to read.
 */
package com.bralavio.user.Mode.Data;

import com.google.gson.JsonElement;

public class PushBaseData {
    private String type;
    private String time;
    private int badge;
    private JsonElement data;

    public int getBadge() {
        return badge;
    }

    public JsonElement getData() {
        return data;
    }
    
    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }
 @Override
    public String toString() {

        // Joins the four fields as key:value pairs separated by commas; the payload prints as JSON
        // text, or as null when absent.
        String temp =("type:"+ type + ",") ;temp+=      ("time:" + time + ",");temp+=      ("badge:"+ badge + "," );temp +=    ("data:" + data) ;
        return temp;
    }


}
