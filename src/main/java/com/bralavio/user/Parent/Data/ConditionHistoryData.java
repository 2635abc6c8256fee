/*
 * Holds history figures for one grade and semester as three raw Gson arrays of averages, counts
 * and dimensions, and leaves their element layout to callers.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonArray;

public class ConditionHistoryData {
    private JsonArray avgCountList ;
    private JsonArray countList ;
    private JsonArray dimensionList ;
    private String grade ;
    private int semester ;

    /**
     * Getters hand back the stored JsonArray itself, which is mutable, so changes a caller makes
     * show up in this object.
     */
    public JsonArray getAvgCountList() {
        return avgCountList ;
    }

    public JsonArray getCountList() {
        return countList ;
    }

    public JsonArray getDimensionList() {
        return dimensionList ;
    }

    public String getGrade() {
        return grade ;
    }

    public int getSemester() {
        return semester ;
    }

    public void setAvgCountList(JsonArray avgCountList) {
        this.avgCountList = avgCountList ;
    }

    public void setCountList(JsonArray countList) {
        this.countList = countList ;
    }

    public void setDimensionList(JsonArray dimensionList) {
        this.dimensionList = dimensionList ;
    }

    public void setGrade(String grade) {
        this.grade = grade ;
    }

    public void setSemester(int semester) {
        this.semester = semester ;
    }

    /**
     * Lists every field. The arrays print in their JSON text form, and a null field prints as
     * null.
     */
    @Override
    public String toString() {
        return "ConditionHistoryData{" +
                "avgCountList=" + avgCountList +
                ", countList=" + countList +
                ", dimensionList=" + dimensionList +
                ", grade='" + grade + '\'' +
                ", semester=" + semester +
                '}';
    }
}
