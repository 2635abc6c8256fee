/*
 * Holds a record with two ids, a count string, a suggestion text, an int week count and a raw JSON
 * list tree, exposed through plain accessors with no validation.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;

public class PSubjectData {
    /**
     * A raw Gson tree that may be an array, an object or null, so readers must check its kind.
     */
    private JsonElement bgDetailsList;
    private String id;
    /**
     * Stored as a string; no numeric parsing happens here.
     */
    private String num;
    private String suggest;
    private String vipId;
    private int weeks;

    public PSubjectData() {
    }

    public JsonElement getBgDetailsList() {
        return this.bgDetailsList;
    }

    public String getId() {
        return this.id;
    }

    public String getNum() {
        return this.num;
    }

    public String getSuggest() {
        return this.suggest;
    }

    public String getVipId() {
        return this.vipId;
    }

    public int getWeeks() {
        return this.weeks;
    }

    public void setBgDetailsList(JsonElement bgDetailsList) {
        this.bgDetailsList = bgDetailsList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
    }

    public void setWeeks(int weeks) {
        this.weeks = weeks;
    }

    @Override
    public String toString() {
        // Prints only vipId, since the empty prefix adds nothing. Two objects that differ in every
        // other field print the same, and a null vipId prints as null.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("");
        stringBuilder.append(this.vipId);
        return stringBuilder.toString();
    }
}
