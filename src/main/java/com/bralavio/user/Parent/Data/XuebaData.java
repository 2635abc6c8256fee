/*
 * Holds one child's course feedback report. It has a few strings and int counters, and every
 * list-like section is kept as a raw Gson JsonElement for the consumer to interpret. Setters store
 * and getters return values unchanged. toString prints all nineteen fields in declaration order.
 * The last five fields carry the same names and types as XuebaSubjectData.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;

public class XuebaData {

    /**
     * An int, not a boolean, so any meaning beyond zero versus nonzero lives with the caller; it
     * defaults to 0.
     */
    private int hasJudge;
    private String childName;
    private String img;
    /**
     * feedbackIndex, totalCourse and courseRate are primitive ints that default to 0. No relation
     * between them is enforced; for example, courseRate is never checked against totalCourse.
     */
    private int feedbackIndex;
    private int totalCourse;
    private int courseRate;
    /**
     * This and every JsonElement field below may hold an array, an object, a primitive, JsonNull
     * or Java null. Readers must check the kind before calling getAsJsonArray or similar, or those
     * calls throw.
     */
    private JsonElement infoNameList;
    private JsonElement thisCourseInfoList;
    private JsonElement lastCourseInfoList;
    private JsonElement teacherSayList;
    private JsonElement parentHelpLabels;
    private JsonElement otherHelps;
    private JsonElement nextStudyList;
    private JsonElement courseList;
    /**
     * From here on the fields match XuebaSubjectData one for one, so a change to one class's shape
     * likely needs the same change in the other.
     */
    private String courseName;
    private JsonElement primaryContents;
    private JsonElement explainContents;
    private JsonElement errorHowList;
    private JsonElement errorImgList;

    public String getChildName() {
        return childName;
    }

    /**
     * Returns the stored element itself; Gson's JsonArray and JsonObject are mutable, so edits
     * through it change this report.
     */
    public JsonElement getCourseList() {
        return courseList;
    }

    public String getCourseName() {
        return courseName;
    }

    public int getCourseRate() {
        return courseRate;
    }

    public JsonElement getErrorHowList() {
        return errorHowList;
    }

    public JsonElement getErrorImgList() {
        return errorImgList;
    }

    public JsonElement getExplainContents() {
        return explainContents;
    }

    public int getFeedbackIndex() {
        return feedbackIndex;
    }

    public int getHasJudge() {
        return hasJudge;
    }

    public String getImg() {
        return img;
    }

    public JsonElement getInfoNameList() {
        return infoNameList;
    }

    public JsonElement getLastCourseInfoList() {
        return lastCourseInfoList;
    }

    public JsonElement getNextStudyList() {
        return nextStudyList;
    }

    public JsonElement getOtherHelps() {
        return otherHelps;
    }

    public JsonElement getParentHelpLabels() {
        return parentHelpLabels;
    }

    public JsonElement getPrimaryContents() {
        return primaryContents;
    }

    public JsonElement getTeacherSayList() {
        return teacherSayList;
    }

    public JsonElement getThisCourseInfoList() {
        return thisCourseInfoList;
    }

    public int getTotalCourse() {
        return totalCourse;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public void setCourseList(JsonElement courseList) {
        this.courseList = courseList;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCourseRate(int courseRate) {
        this.courseRate = courseRate;
    }

    public void setErrorHowList(JsonElement errorHowList) {
        this.errorHowList = errorHowList;
    }

    public void setErrorImgList(JsonElement errorImgList) {
        this.errorImgList = errorImgList;
    }

    public void setExplainContents(JsonElement explainContents) {
        this.explainContents = explainContents;
    }

    public void setFeedbackIndex(int feedbackIndex) {
        this.feedbackIndex = feedbackIndex;
    }

    public void setHasJudge(int hasJudge) {
        this.hasJudge = hasJudge;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setInfoNameList(JsonElement infoNameList) {
        this.infoNameList = infoNameList;
    }

    public void setLastCourseInfoList(JsonElement lastCourseInfoList) {
        this.lastCourseInfoList = lastCourseInfoList;
    }

    public void setNextStudyList(JsonElement nextStudyList) {
        this.nextStudyList = nextStudyList;
    }

    public void setOtherHelps(JsonElement otherHelps) {
        this.otherHelps = otherHelps;
    }

    public void setParentHelpLabels(JsonElement parentHelpLabels) {
        this.parentHelpLabels = parentHelpLabels;
    }

    public void setPrimaryContents(JsonElement primaryContents) {
        this.primaryContents = primaryContents;
    }

    public void setTeacherSayList(JsonElement teacherSayList) {
        this.teacherSayList = teacherSayList;
    }

    public void setThisCourseInfoList(JsonElement thisCourseInfoList) {
        this.thisCourseInfoList = thisCourseInfoList;
    }

    public void setTotalCourse(int totalCourse) {
        this.totalCourse = totalCourse;
    }

    @Override
    public String toString() {
        // JsonElement fields print through their own toString, which renders them as JSON text.
        return "XuebaData{" +
                "hasJudge=" + hasJudge +
                ", childName='" + childName + '\'' +
                ", img='" + img + '\'' +
                ", feedbackIndex=" + feedbackIndex +
                ", totalCourse=" + totalCourse +
                ", courseRate=" + courseRate +
                ", infoNameList=" + infoNameList +
                ", thisCourseInfoList=" + thisCourseInfoList +
                ", lastCourseInfoList=" + lastCourseInfoList +
                ", teacherSayList=" + teacherSayList +
                ", parentHelpLabels=" + parentHelpLabels +
                ", otherHelps=" + otherHelps +
                ", nextStudyList=" + nextStudyList +
                ", courseList=" + courseList +
                ", courseName='" + courseName + '\'' +
                ", primaryContents=" + primaryContents +
                ", explainContents=" + explainContents +
                ", errorHowList=" + errorHowList +
                ", errorImgList=" + errorImgList +
                '}';
    }

}
