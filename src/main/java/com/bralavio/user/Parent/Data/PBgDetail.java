/*
 * Holds one course background detail record: ids, course name, suggestion text and an int num. It
 * also holds four JSON subtrees for knowledge modules, features, and this and next month's
 * details. The JSON parts stay as Gson JsonElement values, so their inner shape is fixed only by
 * the code that reads them. toString prints all nine fields for debugging.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;

public class PBgDetail
{
    // 本月掌握情况详情
    private JsonElement thisMonthHowDtails;

    // 下月提升目标情况
    private JsonElement nextMonthHowDtails;

    /**
     * id and studentBgId are separate strings; setting one never sets the other.
     */
    private String id;

    private String courseName; // 课程名称

    private String studentBgId; // 背景id

    private String suggest;// 建议

    /**
     * Like featureList and both month details, this can be a JsonArray, a JsonObject, JsonNull or
     * plain null, so test it with isJsonArray or isJsonObject before walking it.
     */
    private JsonElement knowModuleList;// 知识模块

    private JsonElement featureList;// 特征列表

    /**
     * An int, so a record without a course type reads as 0.
     */
    private int num;// 该课程类型

    public String getCourseName()
    {
        return courseName;
    }

    public JsonElement getFeatureList()
    {
        return featureList;
    }

    public String getId()
    {
        return id;
    }

    public JsonElement getKnowModuleList()
    {
        return knowModuleList;
    }

    public JsonElement getNextMonthHowDtails()
    {
        return nextMonthHowDtails;
    }

    public int getNum()
    {
        return num;
    }

    public String getStudentBgId()
    {
        return studentBgId;
    }

    public String getSuggest()
    {
        return suggest;
    }

    public JsonElement getThisMonthHowDtails()
    {
        return thisMonthHowDtails;
    }

    public void setCourseName(String courseName)
    {
        this.courseName = courseName;
    }

    public void setFeatureList(JsonElement featureList)
    {
        this.featureList = featureList;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setKnowModuleList(JsonElement knowModuleList)
    {
        this.knowModuleList = knowModuleList;
    }

    public void setNextMonthHowDtails(JsonElement nextMonthHowDtails)
    {
        this.nextMonthHowDtails = nextMonthHowDtails;
    }

    public void setNum(int num)
    {
        this.num = num;
    }

    public void setStudentBgId(String studentBgId)
    {
        this.studentBgId = studentBgId;
    }

    public void setSuggest(String suggest)
    {
        this.suggest = suggest;
    }

    public void setThisMonthHowDtails(JsonElement thisMonthHowDtails)
    {
        this.thisMonthHowDtails = thisMonthHowDtails;
    }

    @Override
    public String toString()
    {
        // knowModuleList, featureList, nextMonthHowDtails and thisMonthHowDtails may be null
        // and then print as "null". Null String fields print as "null".
        return "id:" + id + ",num:" + num + ",courseName:" + courseName + ",studentBgId:" + studentBgId + ",suggest:" + suggest + ",knowModuleList:" + knowModuleList + ",featureList:" + featureList + ",nextMonthHowDtails:" + nextMonthHowDtails + ",thisMonthHowDtails:" + thisMonthHowDtails;
    }
}
