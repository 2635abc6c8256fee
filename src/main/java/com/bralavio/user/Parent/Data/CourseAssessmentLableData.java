/*
 * Holds one course assessment with its judged flag, two level strings, an integer level, and label
 * data kept both as a single JSON element and as a JSON array.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class CourseAssessmentLableData {
    private int isJudge;
    private String judgeLever;
    private String lever;
    /**
     * The integer level is stored separately from the lever and judgeLever strings, and no method
     * links them.
     */
    private int level;
    private JsonElement label;
    private JsonArray labelList;

    public int getIsJudge() {
        return this.isJudge;
    }

    public String getJudgeLever() {
        return this.judgeLever;
    }

    public JsonElement getLabel() {
        return this.label;
    }

    public JsonArray getLabelList() {
        return labelList;
    }

    public int getLevel() {
        return this.level;
    }

    public String getLever() {
        return this.lever;
    }

    /**
     * True only when isJudge equals 1. The default 0 and any other value mean not assessed.
     */
    public boolean isAssessed() {
        return this.isJudge == 1;
    }

    public void setIsJudge(int isJudge) {
        this.isJudge = isJudge;
    }

    public void setJudgeLever(String judgeLever) {
        this.judgeLever = judgeLever;
    }

    public void setLabel(JsonElement label) {
        this.label = label;
    }

    public void setLabelList(JsonArray labelList) {
        this.labelList = labelList;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLever(String lever) {
        this.lever = lever;
    }

    /**
     * Prints only lever and label; isJudge, judgeLever, level and labelList are omitted.
     */
    public String toString() {
        return "CourseAssessmentLableData{lever='" + this.lever + '\'' + ", label=" + this.label + '}';
    }
}
