/*
 * Models one entry of a filtering choice. The grades, knowledgeVersions, periods and units arrays
 * hold option lists as raw Gson JSON. String pairs of id and name record the picked period,
 * version, book and unit, with a single picked grade string. The select flag and the int type
 * travel with the entry. Nothing here derives the picked values from the arrays, so callers must
 * set both sides themselves.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonArray;

public class FiltrateData {
    /**
     * Starts at 0 until setType is called. No constants for its values are defined in this class.
     */
    private int type;

    /**
     * Defaults to false; it is only a stored flag, and no method here reacts to it.
     */
    private boolean select;


    /**
     * Kept by reference. The getters return the same mutable JsonArray, so adding to the result
     * changes this object's list, and each array is null until its setter is called.
     */
    private JsonArray grades;
    private JsonArray knowledgeVersions;
    private JsonArray periods;
    private JsonArray units;

    //period对象
    private String periodId;
    /**
     * Each picked item is split into an id and a display name with separate setters, so the id and
     * name can fall out of step if only one of them is updated.
     */
    private String periodName;
    //grade对象
    private String grade;
    //版本
    private String knowledgeVersion;
    private String knowledgeVersionName;
    //课本对象
    private String bookId;
    /**
     * Book has an id and a name but no matching option array, unlike period, version and unit.
     */
    private String bookName;
    //单元对象
    private String unitId;
    private String unitName;


    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getGrade() {
        return grade;
    }

    public JsonArray getGrades() {
        return grades;
    }

    public String getKnowledgeVersion() {
        return knowledgeVersion;
    }

    public String getKnowledgeVersionName() {
        return knowledgeVersionName;
    }

    public JsonArray getKnowledgeVersions() {
        return knowledgeVersions;
    }

    public String getPeriodId() {
        return periodId;
    }

    public String getPeriodName() {
        return periodName;
    }

    public JsonArray getPeriods() {
        return periods;
    }

    public int getType() {
        return type;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public JsonArray getUnits() {
        return units;
    }

    public boolean isSelect() {
        return select;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setGrades(JsonArray grades) {
        this.grades = grades;
    }

    public void setKnowledgeVersion(String knowledgeVersion) {
        this.knowledgeVersion = knowledgeVersion;
    }

    public void setKnowledgeVersionName(String knowledgeVersionName) {
        this.knowledgeVersionName = knowledgeVersionName;
    }

    public void setKnowledgeVersions(JsonArray knowledgeVersions) {
        this.knowledgeVersions = knowledgeVersions;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }

    public void setPeriods(JsonArray periods) {
        this.periods = periods;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setUnits(JsonArray units) {
        this.units = units;
    }
}
