/*
 * Flat mutable record of ids, child and teacher details, course and schedule strings, progress
 * counters and two raw JSON trees. Every getter returns its field unchanged and every setter
 * stores its argument without checks. Nothing here keeps fields consistent with one another, such
 * as the two counters or the start and end times. toString prints every field in declaration
 * order.
 */
package com.bralavio.user.Mode.Data;

import com.google.gson.JsonElement;

public class SmallClsData {
    /**
     * bizType, isChangeGroup and planStatus are ints with no constants or range checks here; any
     * value set is stored, and an unset one reads 0.
     */
    private int bizType;
    /**
     * The ids are strings with no format enforced; null is allowed and is printed as null by
     * toString.
     */
    private String vipId;
    private String lessonServiceId;
    private String lessonGroupId;
    private String courseId;
    private String groupName;
    private int isChangeGroup;
    private String childName;
    private String childImg;
    private String teacherId;
    private String teacherName;
    private String teacherImg;
    /**
     * teacherSex and teacherLever are free text, not enums, so callers compare them as strings.
     */
    private String teacherSex;
    private String masterName;
    private String teacherLever;
    /**
     * Kept as an untyped JSON tree; whether it holds an array or an object depends on whatever
     * filled it and is not checked here.
     */
    private JsonElement teacherLabels;
    /**
     * The two counters are independent, and nothing keeps studyCount at or below studyPlanCount.
     * Both default to 0, so a caller computing studyCount / studyPlanCount on an unset instance
     * divides by zero.
     */
    private int studyPlanCount;
    private int studyCount;
    private int planStatus;
    private String courseName;
    private String grade;
    /**
     * startTime, endTime and attendClassTime are raw strings; no format is parsed or validated
     * here, so no order between them is guaranteed.
     */
    private String startTime;
    private String endTime;
    private String attendClassTime;
    /**
     * A second raw JSON tree, stored and returned like teacherLabels.
     */
    private JsonElement modelList;
    private String lever;
    /**
     * The amount is kept as a string, so any arithmetic needs a parse by the caller, which fails
     * on null or non-numeric text.
     */
    private String orderAmount;

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public String getVipId() {
        return vipId;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
    }

    public String getLessonServiceId() {
        return lessonServiceId;
    }

    public void setLessonServiceId(String lessonServiceId) {
        this.lessonServiceId = lessonServiceId;
    }

    public String getLessonGroupId() {
        return lessonGroupId;
    }

    public void setLessonGroupId(String lessonGroupId) {
        this.lessonGroupId = lessonGroupId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getIsChangeGroup() {
        return isChangeGroup;
    }

    public void setIsChangeGroup(int isChangeGroup) {
        this.isChangeGroup = isChangeGroup;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getChildImg() {
        return childImg;
    }

    public void setChildImg(String childImg) {
        this.childImg = childImg;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherImg() {
        return teacherImg;
    }

    public void setTeacherImg(String teacherImg) {
        this.teacherImg = teacherImg;
    }

    public String getTeacherSex() {
        return teacherSex;
    }

    public void setTeacherSex(String teacherSex) {
        this.teacherSex = teacherSex;
    }

    public String getMasterName() {
        return masterName;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    public String getTeacherLever() {
        return teacherLever;
    }

    public void setTeacherLever(String teacherLever) {
        this.teacherLever = teacherLever;
    }

    /**
     * Returns the stored tree itself; Gson's JsonObject and JsonArray are mutable, so edits made
     * through the result change this object's data.
     */
    public JsonElement getTeacherLabels() {
        return teacherLabels;
    }

    public void setTeacherLabels(JsonElement teacherLabels) {
        this.teacherLabels = teacherLabels;
    }

    public int getStudyPlanCount() {
        return studyPlanCount;
    }

    public void setStudyPlanCount(int studyPlanCount) {
        this.studyPlanCount = studyPlanCount;
    }

    public int getStudyCount() {
        return studyCount;
    }

    public void setStudyCount(int studyCount) {
        this.studyCount = studyCount;
    }

    public int getPlanStatus() {
        return planStatus;
    }

    public void setPlanStatus(int planStatus) {
        this.planStatus = planStatus;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAttendClassTime() {
        return attendClassTime;
    }

    public void setAttendClassTime(String attendClassTime) {
        this.attendClassTime = attendClassTime;
    }

    /**
     * Shares the live tree the same way getTeacherLabels does, rather than returning a copy.
     */
    public JsonElement getModelList() {
        return modelList;
    }

    public void setModelList(JsonElement modelList) {
        this.modelList = modelList;
    }

    public String getLever() {
        return lever;
    }

    public void setLever(String lever) {
        this.lever = lever;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes while numbers and JSON trees are not. The trees
        // print as their JSON text, and a null string prints inside its quotes, e.g.
        // courseName='null' for an unset name.
        return "SmallClsData{" +
                "bizType=" + bizType +
                ", vipId='" + vipId + '\'' +
                ", lessonServiceId='" + lessonServiceId + '\'' +
                ", lessonGroupId='" + lessonGroupId + '\'' +
                ", courseId='" + courseId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", isChangeGroup=" + isChangeGroup +
                ", childName='" + childName + '\'' +
                ", childImg='" + childImg + '\'' +
                ", teacherId='" + teacherId + '\'' +
                ", teacherName='" + teacherName + '\'' +
                ", teacherImg='" + teacherImg + '\'' +
                ", teacherSex='" + teacherSex + '\'' +
                ", masterName='" + masterName + '\'' +
                ", teacherLever='" + teacherLever + '\'' +
                ", teacherLabels=" + teacherLabels +
                ", studyPlanCount=" + studyPlanCount +
                ", studyCount=" + studyCount +
                ", planStatus=" + planStatus +
                ", courseName='" + courseName + '\'' +
                ", grade='" + grade + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", attendClassTime='" + attendClassTime + '\'' +
                ", modelList=" + modelList +
                ", lever='" + lever + '\'' +
                ", orderAmount='" + orderAmount + '\'' +
                '}';
    }
}
