/*
 * Carries one course summary row of a name, a course count and a time count, all kept as strings
 * exactly as supplied; toString renders the three as comma-separated label:value pairs.
 */
package com.bralavio.user.Parent.Data;

public class PCalendarListData {
  private String course_name;
  private String coursecount;
  private String timecount;

  public String getCourse_name() {
    return course_name;
  }

  public String getCoursecount() {
    return coursecount;
  }

  public String getTimecount() {
    return timecount;
  }

  public void setCourse_name(String course_name) {
    this.course_name = course_name;
  }

  public void setCoursecount(String coursecount) {
    this.coursecount = coursecount;
  }

  public void setTimecount(String timecount) {
    this.timecount = timecount;
  }

  @Override
  public String toString() {
    return "course_name:"+getCourse_name()+",coursecount:"+getCoursecount()+",timecount:"+getTimecount();
  }
}
