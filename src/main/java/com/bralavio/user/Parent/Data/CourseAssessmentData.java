/*
 * Holds a course assessment result: an integer judged flag, a level string stored as judgeLever,
 * and a raw JSON label value.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;

public class CourseAssessmentData {
    private int isJudge;
    private String judgeLever;
    /**
     * Kept as JsonElement rather than JsonArray, so it may be an array, object, primitive or JSON
     * null, and callers must check its kind before use.
     */
    private JsonElement labelList;

    public int getIsJudge() {
        return this.isJudge;
    }

    public String getJudgeLever() {
        return this.judgeLever;
    }

    public JsonElement getLabelList() {
        return this.labelList;
    }

    public void setIsJudge(int isJudge) {
        this.isJudge = isJudge;
    }

    public void setJudgeLever(String judgeLever) {
        this.judgeLever = judgeLever;
    }

    public void setLabelList(JsonElement labelList) {
        this.labelList = labelList;
    }

    public String toString() {
        return "CourseAssessmentData{isJudge=" + this.isJudge + ", judgeLever='" + this.judgeLever + '\'' + ", labelList=" + this.labelList + '}';
    }
}
