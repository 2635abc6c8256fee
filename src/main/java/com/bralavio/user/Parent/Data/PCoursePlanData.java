package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;

/**
 * One day of a course plan. date is "yyyy-MM-dd"; courses is an array of CourseData.
 */
public class PCoursePlanData {
    private String date;
    private int type;
    private JsonElement courses;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public JsonElement getCourses() {
        return courses;
    }

    public void setCourses(JsonElement courses) {
        this.courses = courses;
    }
}
