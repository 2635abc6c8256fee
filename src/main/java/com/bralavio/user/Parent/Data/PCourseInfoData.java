/*
 * Holds one course's details: identifiers for the course, teacher, student and lesson service, a
 * name, a grade, two time strings, a course type code, and finished and total course counts.
 * Counts are ints, while every identifier and time stays a string as given. Nothing here relates
 * finishCourse to totalCourse, so a finished count above the total is stored as is. toString lists
 * all twelve fields as label:value text.
 */
package com.bralavio.user.Parent.Data;

public class PCourseInfoData {

  private int courseType;

  private int finishCourse;
  private String courseName;
  private String teacherId;
  private String beforeTime;
  private String grade;
  /**
   * A caller computing progress as finishCourse divided by totalCourse must guard against zero,
   * since the default is 0. For example, 3 of 10 gives 0.3 only with floating-point division,
   * while int division gives 0.
   */
  private int totalCourse;
  private String lessonServiceId;
  private String courseId;
  private String nowTime;
  private String realName;
  private String studentId;

  public String getBeforeTime() {
    return beforeTime;
  }

  public String getCourseId() {
    return courseId;
  }

  public String getCourseName() {
    return courseName;
  }

  public int getCourseType() {
    return courseType;
  }

  public int getFinishCourse() {
    return finishCourse;
  }

  public String getGrade() {
    return grade;
  }

  public String getLessonServiceId() {
    return lessonServiceId;
  }

  public String getNowTime() {
    return nowTime;
  }

  public String getRealName() {
    return realName;
  }

  public String getStudentId() {
    return studentId;
  }

  public String getTeacherId() {
    return teacherId;
  }

  public int getTotalCourse() {
    return totalCourse;
  }

  public void setBeforeTime(String beforeTime) {
    this.beforeTime = beforeTime;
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

  public void setFinishCourse(int finishCourse) {
    this.finishCourse = finishCourse;
  }

  public void setGrade(String grade) {
    this.grade = grade;
  }

  public void setLessonServiceId(String lessonServiceId) {
    this.lessonServiceId = lessonServiceId;
  }

  public void setNowTime(String nowTime) {
    this.nowTime = nowTime;
  }

  public void setRealName(String realName) {
    this.realName = realName;
  }

  public void setStudentId(String studentId) {
    this.studentId = studentId;
  }

  public void setTeacherId(String teacherId) {
    this.teacherId = teacherId;
  }

  public void setTotalCourse(int totalCourse) {
    this.totalCourse = totalCourse;
  }

  @Override
  public String toString() {
    return "studentId:"+studentId+"realName:"+realName+
        "finishCourse:"+finishCourse+"courseName:"+
        courseName+"courseType:"+courseType
        +"teacherId:"+teacherId+"beforeTime:"+
        beforeTime+"grade:"+grade+"totalCourse:"+
        totalCourse+"lessonServiceId:"+lessonServiceId+"courseId:"
        +courseId+"nowTime:"+nowTime;
  }
}
