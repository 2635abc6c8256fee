/*
 * Holds one feedback report for a child's course as a plain mutable bean. The names, grade,
 * teacher and remark details are kept as strings, while the four list-like sections are kept as
 * raw Gson JsonElement trees rather than typed objects. Every field starts null and changes only
 * through its setter. No method checks or converts a value, so code that reads the JsonElement
 * fields must test their kind (array, object, JSON null) before walking them.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;

public class FeedbackDetailData {
    private String childName;

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    private String courseName;

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    private String grade;

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    private String teacherName;

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    private String teacherImg;

    public String getTeacherImg() {
        return teacherImg;
    }

    public void setTeacherImg(String teacherImg) {
        this.teacherImg = teacherImg;
    }

    private String courseTitle;

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    /**
     * Kept as an untyped JsonElement, so whatever JSON shape is stored here passes through
     * unchanged. Readers should test isJsonArray or a similar check before calling getAsJsonArray,
     * which throws IllegalStateException when the element is a different kind.
     */
    private JsonElement targetList;

    public JsonElement getTargetList() {
        return targetList;
    }

    public void setTargetList(JsonElement targetList) {
        this.targetList = targetList;
    }

    /**
     * Like targetList, both ratio fields hold raw JSON. Nothing ties allRatioList to curRatioList,
     * so their lengths or keys may differ.
     */
    private JsonElement allRatioList;

    public JsonElement getAllRatioList() {
        return allRatioList;
    }

    public void setAllRatioList(JsonElement allRatioList) {
        this.allRatioList = allRatioList;
    }

    private JsonElement curRatioList;

    public JsonElement getCurRatioList() {
        return curRatioList;
    }

    public void setCurRatioList(JsonElement curRatioList) {
        this.curRatioList = curRatioList;
    }

    private JsonElement knowHowMasterList;

    public JsonElement getKnowHowMasterList() {
        return knowHowMasterList;
    }

    public void setKnowHowMasterList(JsonElement knowHowMasterList) {
        this.knowHowMasterList = knowHowMasterList;
    }

    /**
     * classDiscipline and studyActive are stored as text, and no parsing or range check happens
     * here.
     */
    private String classDiscipline;

    public String getClassDiscipline() {
        return classDiscipline;
    }

    public void setClassDiscipline(String classDiscipline) {
        this.classDiscipline = classDiscipline;
    }

    private String studyActive;

    public String getStudyActive() {
        return studyActive;
    }

    public void setStudyActive(String studyActive) {
        this.studyActive = studyActive;
    }

    private String teacherRemark;

    public String getTeacherRemark() {
        return teacherRemark;
    }

    public void setTeacherRemark(String teacherRemark) {
        this.teacherRemark = teacherRemark;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, while JsonElement fields print bare through
        // their own toString, which gives compact JSON. A null field of either kind prints as
        // null, and for strings it appears inside the quotes, as 'null'.
        return "FeedbackDetailData{" +
                "childName='" + childName + '\'' +
                ", courseName='" + courseName + '\'' +
                ", grade='" + grade + '\'' +
                ", teacherName='" + teacherName + '\'' +
                ", teacherImg='" + teacherImg + '\'' +
                ", courseTitle='" + courseTitle + '\'' +
                ", targetList=" + targetList +
                ", allRatioList=" + allRatioList +
                ", curRatioList=" + curRatioList +
                ", knowHowMasterList=" + knowHowMasterList +
                ", classDiscipline='" + classDiscipline + '\'' +
                ", studyActive='" + studyActive + '\'' +
                ", teacherRemark='" + teacherRemark + '\'' +
                '}';
    }
}
