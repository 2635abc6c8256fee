package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;

import java.io.Serializable;

/**
 * Class of data for feedback history
 */
public class FeedbackHistoryData implements Serializable {
    private String courseId;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    private String childName;

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    /**
     * modelList is raw JSON of any shape; check its type before reading it as an array or an
     * object.
     */
    private JsonElement modelList;

    public JsonElement getModelList() {
        return modelList;
    }

    public void setModelList(JsonElement modelList) {
        this.modelList = modelList;
    }

    /**
     * lever is stored as text; no set of allowed values is defined here.
     */
    private String lever;

    public String getLever() {
        return lever;
    }

    public void setLever(String lever) {
        this.lever = lever;
    }

    /**
     * createTime is a plain string, so sorting by it orders text, not time, unless every value has
     * the same fixed-width format.
     */
    private String createTime;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    private String teacherType;

    public String getTeacherType() {
        return teacherType;
    }

    public void setTeacherType(String teacherType) {
        this.teacherType = teacherType;
    }

    @Override
    public String toString() {
        return "FeedbackHistoryData{" +
                "courseId='" + courseId + '\'' +
                ", childName='" + childName + '\'' +
                ", modelList=" + modelList +
                ", lever='" + lever + '\'' +
                ", createTime='" + createTime + '\'' +
                ", teacherType='" + teacherType + '\'' +
                '}';
    }
}
