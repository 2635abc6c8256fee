/*
 * Groups the detail sections of one plan as raw Gson JsonElement trees: begin-lesson, course,
 * feedback, payment, teacher and time-list data. Alongside them sit two int codes, isPay and
 * planStatus. Accessors are plain field reads and writes and nothing is parsed, so each section's
 * shape is interpreted by whoever reads it. toString dumps every field for logging.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;

/**
 * No explicit constructor, so the implicit no-argument one leaves every JsonElement null and both
 * ints 0.
 */
public class POneInfoData {
    private JsonElement beginLesson;
    private JsonElement courseInfo;
    private JsonElement feedbackInfo;
    /**
     * An int rather than a boolean; 0 is both the default and a value that may be set.
     */
    private int isPay;
    private JsonElement payInfo;
    private int planStatus;
    private JsonElement teacherInfo;
    private JsonElement timeList;

    public JsonElement getBeginLesson() {
        return this.beginLesson;
    }

    public JsonElement getCourseInfo() {
        return this.courseInfo;
    }

    public JsonElement getFeedbackInfo() {
        return this.feedbackInfo;
    }

    public int getIsPay() {
        return this.isPay;
    }

    public JsonElement getPayInfo() {
        return this.payInfo;
    }

    public int getPlanStatus() {
        return this.planStatus;
    }

    public JsonElement getTeacherInfo() {
        return this.teacherInfo;
    }

    public JsonElement getTimeList() {
        return this.timeList;
    }

    public void setBeginLesson(JsonElement beginLesson) {
        this.beginLesson = beginLesson;
    }

    public void setCourseInfo(JsonElement courseInfo) {
        this.courseInfo = courseInfo;
    }

    public void setFeedbackInfo(JsonElement feedbackInfo) {
        this.feedbackInfo = feedbackInfo;
    }

    public void setIsPay(int isPay) {
        this.isPay = isPay;
    }

    public void setPayInfo(JsonElement payInfo) {
        this.payInfo = payInfo;
    }

    public void setPlanStatus(int planStatus) {
        this.planStatus = planStatus;
    }

    public void setTeacherInfo(JsonElement teacherInfo) {
        this.teacherInfo = teacherInfo;
    }

    public void setTimeList(JsonElement timeList) {
        this.timeList = timeList;
    }

    @Override
    public String toString() {
        // Label:value pairs run together with no separator. A tree prints as its JSON text and an
        // unset one as null, so planStatus 1 with nothing else set starts
        // "timeList:nullplanStatus:1courseInfo:null".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("timeList:").append(this.timeList);
        stringBuilder.append("planStatus:").append(this.planStatus);
        stringBuilder.append("courseInfo:").append(this.courseInfo);
        stringBuilder.append("teacherInfo:").append(this.teacherInfo);
        stringBuilder.append("payInfo:").append(this.payInfo);
        stringBuilder.append("beginLesson:").append(this.beginLesson);
        stringBuilder.append("feedbackInfo:").append(this.feedbackInfo);
        stringBuilder.append("isPay:").append(this.isPay);
        return stringBuilder.toString();
    }
}
