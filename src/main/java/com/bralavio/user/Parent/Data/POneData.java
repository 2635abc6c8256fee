/*
 * Holds one record linking a child, a teacher and a course, with schedule strings, request flags,
 * status codes, counts and two raw JSON trees. Every method is a direct getter or setter over one
 * field except toString, which renders all 32 fields in a fixed order for logging. Nothing is
 * validated or derived, so the object holds exactly what was assigned. Int fields default to 0 and
 * object fields to null until set, and that default is what callers read for any value never
 * supplied.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;

public class POneData {
    private String applyReason;
    /**
     * A numeric code whose values are interpreted by callers. 0 is also what an unset field reads
     * as, so a set 0 cannot be told apart from a missing value.
     */
    private int applyStatus;
    /**
     * This field, startTime, endTime and requestAttendClassTime are unparsed strings, and no
     * ordering between start and end is checked.
     */
    private String attendClassTime;
    /**
     * An int code with no range check; any value set is kept.
     */
    private int bizType;
    /**
     * childName and childImg, like the teacher fields, are independent strings, and nothing keeps
     * them consistent with teacherId or vipId.
     */
    private String childImg;
    private String childName;
    private String courseId;
    private String courseName;
    private int courseType;
    private String endTime;
    private String grade;
    /**
     * A flag held as an int, not a boolean. Any value is stored as given and the default is 0, so
     * this field and isRequestChangeTeacher cannot distinguish "not requested" from "never set".
     */
    private int isRequestChangeClassTime;
    private int isRequestChangeTeacher;
    /**
     * This field, courseId, teacherId and vipId are stored as given; empty and null are both
     * accepted.
     */
    private String lessonServiceId;
    private String lever;
    private String masterName;
    /**
     * A raw Gson JsonElement kept unparsed. It may be an array, object, primitive, JsonNull or
     * Java null, so readers must test its kind before use.
     */
    private JsonElement modelList;
    /**
     * A string, not a number: no parsing or rounding happens, so any formatting such as decimals
     * stays exactly as supplied.
     */
    private String orderAmount;
    private int planStatus;
    /**
     * Separate from applyReason. Both are free text, and neither is checked or cleared when the
     * other changes.
     */
    private String reason;
    private String requestAttendClassTime;
    private String startTime;
    /**
     * studyCount and studyPlanCount are independent ints, and nothing keeps studyCount at or below
     * studyPlanCount.
     */
    private int studyCount;
    private int studyPlanCount;
    private String teacherId;
    private String teacherImg;
    /**
     * Handled like modelList: kept as a raw tree, and toString prints it through
     * JsonElement.toString, so its JSON text appears inline.
     */
    private JsonElement teacherLabels;
    private String teacherLever;
    private String teacherName;
    private String teacherSex;
    private String teacherType;
    private String vipId;

    public POneData() {
    }

    public String getApplyReason() {
        return this.applyReason;
    }

    public int getApplyStatus() {
        return this.applyStatus;
    }

    public String getAttendClassTime() {
        return this.attendClassTime;
    }

    public int getBizType() {
        return this.bizType;
    }

    public String getChildImg() {
        return this.childImg;
    }

    public String getChildName() {
        return this.childName;
    }

    public String getCourseId() {
        return this.courseId;
    }

    public String getCourseName() {
        return this.courseName;
    }

    public int getCourseType() {
        return this.courseType;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public String getGrade() {
        return this.grade;
    }

    public int getIsRequestChangeClassTime() {
        return this.isRequestChangeClassTime;
    }

    public int getIsRequestChangeTeacher() {
        return this.isRequestChangeTeacher;
    }

    public String getLessonServiceId() {
        return this.lessonServiceId;
    }

    public String getLever() {
        return this.lever;
    }

    public String getMasterName() {
        return this.masterName;
    }

    /**
     * Returns the held instance itself, so mutating the returned tree changes this object's state.
     */
    public JsonElement getModelList() {
        return this.modelList;
    }

    public String getOrderAmount() {
        return this.orderAmount;
    }

    public int getPlanStatus() {
        return this.planStatus;
    }

    public String getReason() {
        return this.reason;
    }

    public String getRequestAttendClassTime() {
        return this.requestAttendClassTime;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public int getStudyCount() {
        return this.studyCount;
    }

    public int getStudyPlanCount() {
        return this.studyPlanCount;
    }

    public String getTeacherId() {
        return this.teacherId;
    }

    public String getTeacherImg() {
        return this.teacherImg;
    }

    public JsonElement getTeacherLabels() {
        return this.teacherLabels;
    }

    public String getTeacherLever() {
        return this.teacherLever;
    }

    public String getTeacherName() {
        return this.teacherName;
    }

    public String getTeacherSex() {
        return this.teacherSex;
    }

    public String getTeacherType() {
        return this.teacherType;
    }

    public String getVipId() {
        return this.vipId;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public void setApplyStatus(int applyStatus) {
        this.applyStatus = applyStatus;
    }

    public void setAttendClassTime(String attendClassTime) {
        this.attendClassTime = attendClassTime;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public void setChildImg(String childImg) {
        this.childImg = childImg;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setIsRequestChangeClassTime(int isRequestChangeClassTime) {
        this.isRequestChangeClassTime = isRequestChangeClassTime;
    }

    public void setIsRequestChangeTeacher(int isRequestChangeTeacher) {
        this.isRequestChangeTeacher = isRequestChangeTeacher;
    }

    public void setLessonServiceId(String lessonServiceId) {
        this.lessonServiceId = lessonServiceId;
    }

    public void setLever(String lever) {
        this.lever = lever;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    /**
     * Stores the reference, not a copy, so later changes to the passed tree show through the
     * getter; the same holds for setTeacherLabels.
     */
    public void setModelList(JsonElement modelList) {
        this.modelList = modelList;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setPlanStatus(int planStatus) {
        this.planStatus = planStatus;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRequestAttendClassTime(String requestAttendClassTime) {
        this.requestAttendClassTime = requestAttendClassTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStudyCount(int studyCount) {
        this.studyCount = studyCount;
    }

    public void setStudyPlanCount(int studyPlanCount) {
        this.studyPlanCount = studyPlanCount;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setTeacherImg(String teacherImg) {
        this.teacherImg = teacherImg;
    }

    public void setTeacherLabels(JsonElement teacherLabels) {
        this.teacherLabels = teacherLabels;
    }

    public void setTeacherLever(String teacherLever) {
        this.teacherLever = teacherLever;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setTeacherSex(String teacherSex) {
        this.teacherSex = teacherSex;
    }

    public void setTeacherType(String teacherType) {
        this.teacherType = teacherType;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
    }

    @Override
    public String toString() {
        // Fields are written in a fixed order that differs from declaration order. Strings are
        // wrapped in single quotes; ints and JSON trees are not, except applyStatus, an int that
        // is quoted, so 2 prints as applyStatus='2'.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("POneData{");
        stringBuilder.append("bizType=").append(this.bizType);
        stringBuilder.append(", vipId='").append(this.vipId).append('\'');
        stringBuilder.append(", lessonServiceId='").append(this.lessonServiceId).append('\'');
        stringBuilder.append(", courseId='").append(this.courseId).append('\'');
        stringBuilder.append(", childName='").append(this.childName).append('\'');
        stringBuilder.append(", childImg='").append(this.childImg).append('\'');
        stringBuilder.append(", teacherId='").append(this.teacherId).append('\'');
        stringBuilder.append(", teacherName='").append(this.teacherName).append('\'');
        stringBuilder.append(", teacherImg='").append(this.teacherImg).append('\'');
        stringBuilder.append(", teacherSex='").append(this.teacherSex).append('\'');
        stringBuilder.append(", masterName='").append(this.masterName).append('\'');
        stringBuilder.append(", teacherLever='").append(this.teacherLever).append('\'');
        stringBuilder.append(", teacherType='").append(this.teacherType).append('\'');
        // A null field and a JsonNull both append the text null, so the two look the same in the
        // output.
        stringBuilder.append(", teacherLabels=").append(this.teacherLabels);
        stringBuilder.append(", studyPlanCount=").append(this.studyPlanCount);
        stringBuilder.append(", studyCount=").append(this.studyCount);
        stringBuilder.append(", planStatus=").append(this.planStatus);
        stringBuilder.append(", courseType=").append(this.courseType);
        stringBuilder.append(", isRequestChangeClassTime=").append(this.isRequestChangeClassTime);
        stringBuilder.append(", isRequestChangeTeacher=").append(this.isRequestChangeTeacher);
        stringBuilder.append(", courseName='").append(this.courseName).append('\'');
        stringBuilder.append(", grade='").append(this.grade).append('\'');
        stringBuilder.append(", startTime='").append(this.startTime).append('\'');
        stringBuilder.append(", endTime='").append(this.endTime).append('\'');
        stringBuilder.append(", attendClassTime='").append(this.attendClassTime).append('\'');
        stringBuilder.append(", requestAttendClassTime='").append(this.requestAttendClassTime).append('\'');
        stringBuilder.append(", modelList=").append(this.modelList);
        stringBuilder.append(", lever='").append(this.lever).append('\'');
        stringBuilder.append(", orderAmount='").append(this.orderAmount).append('\'');
        stringBuilder.append(", applyStatus='").append(this.applyStatus).append('\'');
        stringBuilder.append(", applyReason='").append(this.applyReason).append('\'');
        stringBuilder.append(", reason='").append(this.reason).append('\'');
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
