/*
 * Holds one calendar payload for the parent view as plain mutable fields with getters and setters,
 * and nothing is validated or derived. Three members are typed as Gson JsonElement, so those parts
 * stay as raw JSON trees that callers must inspect themselves, while the rest are strings.
 * toString joins every field into one debug line.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;

//日历数据

public class PCalendarData {

    /**
     * Typed JsonElement rather than a bound class, so the shape of lastProblem, lastdaysMap and
     * list is not checked here; a caller must test isJsonArray or isJsonObject before reading one.
     */
    private JsonElement lastProblem;
    private JsonElement lastdaysMap;
    private String learning;
    private JsonElement list;
    private String lxxx;
    private String studyReport;
    private String sx;
    private String yw;
    private String yy;

    public JsonElement getLastProblem() {
        return lastProblem;
    }

    public JsonElement getLastdaysMap() {
        return lastdaysMap;
    }

    public String getLearning() {
        return learning;
    }

    public JsonElement getList() {
        return list;
    }

    public String getLxxx() {
        return lxxx;
    }

    public String getStudyReport() {
        return studyReport;
    }

    public String getSx() {
        return sx;
    }

    public String getYw() {
        return yw;
    }

    public String getYy() {
        return yy;
    }

    public void setLastProblem(JsonElement lastProblem) {
        this.lastProblem = lastProblem;
    }

    public void setLastdaysMap(JsonElement lastdaysMap) {
        this.lastdaysMap = lastdaysMap;
    }

    public void setLearning(String learning) {
        this.learning = learning;
    }

    public void setList(JsonElement list) {
        this.list = list;
    }

    public void setLxxx(String lxxx) {
        this.lxxx = lxxx;
    }

    public void setStudyReport(String studyReport) {
        this.studyReport = studyReport;
    }

    public void setSx(String sx) {
        this.sx = sx;
    }

    public void setYw(String yw) {
        this.yw = yw;
    }

    public void setYy(String yy) {
        this.yy = yy;
    }

    @Override
    public String toString() {
        // Reads through the getters, so a null field prints as the text null instead of throwing.
        return "yy:"+getYy()+"lastProblem:"+getLastProblem()+"sx:"+getSx()+"lastdaysMap:"+getLastdaysMap()
                +"learning:"+getLearning()+"list:"+getList()+"yw:"+getYw()+"lxxx:"+getLxxx()+"studyReport:"
                +getStudyReport();

    }
}
