/*
 * Holds one lesson handout summary: finished and total course counts, handout id, course name,
 * grade, real name, a time string and a course type. Each field has a plain getter and setter, and
 * a debug toString prints all eight fields.
 */
package com.bralavio.user.Parent.Data;

/**
 * 讲义信息
 */

public class PBeginLessonData
{
  /**
   * Nothing ties finishCourse to totalCourse, so a progress ratio computed from them must handle a
   * totalCourse of 0 and a finishCourse above the total.
   */
  private int finishCourse; // 已学习的章节或单元

  private int totalCourse; // 课程总数目

  private String lessonServiceId; // 讲义id


  private String courseName; // 课程内容

  private String grade ; //对应年级

  private String realName;

  /**
   * Kept as a string and never parsed here, so any time format passes through unchanged.
   */
  private String nowTime; //截取时间点的字符串

  private int courseType; //课程类型

  public String getCourseName()
  {
    return courseName;
  }

  public int getCourseType()
  {
    return courseType;
  }

  public int getFinishCourse()
  {
    return finishCourse;
  }

  public String getGrade()
  {
    return grade;
  }

  public String getLessonServiceId()
  {
    return lessonServiceId;
  }

  public String getNowTime()
  {
    return nowTime;
  }

  public String getRealName()
  {
    return realName;
  }

  public int getTotalCourse()
  {
    return totalCourse;
  }

  public void setCourseName(String courseName)
  {
    this.courseName = courseName;
  }

  public void setCourseType(int courseType)
  {
    this.courseType = courseType;
  }

  public void setFinishCourse(int finishCourse)
  {
    this.finishCourse = finishCourse;
  }

  public void setGrade(String grade)
  {
    this.grade = grade;
  }

  public void setLessonServiceId(String lessonServiceId)
  {
    this.lessonServiceId = lessonServiceId;
  }

  public void setNowTime(String nowTime)
  {
    this.nowTime = nowTime;
  }

  public void setRealName(String realName)
  {
    this.realName = realName;
  }

  public void setTotalCourse(int totalCourse)
  {
    this.totalCourse = totalCourse;
  }

  /**
   * Labels and values are joined with no separator between a value and the next label. For
   * example, finishCourse 3 and totalCourse 10 give "finishCourse:3totalCourse:10...", so split
   * such output on label names rather than commas.
   */
  @Override
  public String toString()
  {
    return "finishCourse:" + finishCourse+"totalCourse:" + totalCourse+"lessonServiceId:" +lessonServiceId+"courseName:" + courseName+"grade:" + grade+"realName:" + realName+"nowTime:" + nowTime+"courseType:" + courseType;
  }
}
