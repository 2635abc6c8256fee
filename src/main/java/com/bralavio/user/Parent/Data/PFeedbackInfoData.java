/*
 * Stores a teacher feedback summary for a child: finished and total course counts, a lesson
 * service id, the child's name, an error count, a hasLever value and a feedback id. All values
 * pass through unchanged, with counts as ints and ids as strings.
 */
package com.bralavio.user.Parent.Data;

//老师评价信息
public class PFeedbackInfoData {
  private int finishCourse;
  private int totalCourse;
  private String lessonServiceId;//课程服务Id
  private String childName;
  private int errorCount;
  /**
   * Kept and returned as a raw int, unlike the flag getters in other classes that turn 1 into
   * true, so callers compare the number themselves.
   */
  private int hasLever;
  private String feedbackId;

  public String getChildName() {
    return childName;
  }

  public int getErrorCount() {
    return errorCount;
  }

  public String getFeedbackId() {
    return feedbackId;
  }

  public int getFinishCourse() {
    return finishCourse;
  }

  public int getHasLever() {
    return hasLever;
  }

  public String getLessonServiceId() {
    return lessonServiceId;
  }

  public int getTotalCourse() {
    return totalCourse;
  }

  public void setChildName(String childName) {
    this.childName = childName;
  }

  public void setErrorCount(int errorCount) {
    this.errorCount = errorCount;
  }

  public void setFeedbackId(String feedbackId) {
    this.feedbackId = feedbackId;
  }

  public void setFinishCourse(int finishCourse) {
    this.finishCourse = finishCourse;
  }

  public void setHasLever(int hasLever) {
    this.hasLever = hasLever;
  }

  public void setLessonServiceId(String lessonServiceId) {
    this.lessonServiceId = lessonServiceId;
  }

  public void setTotalCourse(int totalCourse) {
    this.totalCourse = totalCourse;
  }

  @Override
  public String toString() {
    return "finishCourse:"+getFinishCourse()+"totalCourse:"+getTotalCourse()+
        "lessonServiceId:"+getLessonServiceId()+"childName:"+getChildName()+"errorCount:"+
        getErrorCount()+"hasLever:"+getHasLever()+"feedbackId:"+getFeedbackId();
  }
}
