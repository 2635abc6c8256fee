/*
 * Carries one teacher feedback record: the teacher's id, nickname and image key, the feedback time
 * as text, and the feedback body kept as a raw Gson JsonElement. The accessors only store and
 * return these values, so interpreting the JSON shape is left to the caller.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;

public class PTeacherFeedbackData {
    private String feedBackTime;
    /**
     * Kept as an unparsed JSON tree that may be an object, array, primitive or null, so a reader
     * must check its kind before reading from it.
     */
    private JsonElement feedback;
    private String teacherId;
    private String teacherIdImgKey;
    private String teacherIdNickname;

    public String getFeedBackTime() {
        return feedBackTime;
    }

    public JsonElement getFeedback() {
        return feedback;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getTeacherIdImgKey() {
        return teacherIdImgKey;
    }

    public String getTeacherIdNickname() {
        return teacherIdNickname;
    }

    public void setFeedBackTime(String feedBackTime) {
        this.feedBackTime = feedBackTime;
    }

    public void setFeedback(JsonElement feedback) {
        this.feedback = feedback;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setTeacherIdImgKey(String teacherIdImgKey) {
        this.teacherIdImgKey = teacherIdImgKey;
    }

    public void setTeacherIdNickname(String teacherIdNickname) {
        this.teacherIdNickname = teacherIdNickname;
    }

    @Override
    public String toString() {
        // The feedback element prints through its own toString, which for Gson is its JSON text;
        // any null field prints as null.
        return "teacherId:"+teacherId+"teacherIdNickname:"+teacherIdNickname+"teacherIdImgKey:"+teacherIdImgKey+"feedback:"+feedback+"feedBackTime:"+feedBackTime;
    }
}
