/*
 * Groups one recent calendar push record: identifiers and a push time as strings, plus two nested
 * lists kept as raw Gson JsonElement trees. Only getters and setters exist, so no field is checked
 * or converted. toString prints every field, using JsonElement's own JSON text for the two lists.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;

public class PCalendarRecentData {
  /**
   * Left as JsonElement, so courseInfoList and feedbackList may hold any JSON shape; callers
   * decide how to read them.
   */
  private JsonElement courseInfoList;
  private String derver;
  private JsonElement feedbackList;
  private String pushId;
  private String pushTime;
  private String vipId;

  public JsonElement getCourseInfoList() {
    return courseInfoList;
  }

  public String getDerver() {
    return derver;
  }

  public JsonElement getFeedbackList() {
    return feedbackList;
  }

  public String getPushId() {
    return pushId;
  }

  public String getPushTime() {
    return pushTime;
  }

  public String getVipId() {
    return vipId;
  }

  public void setCourseInfoList(JsonElement courseInfoList) {
    this.courseInfoList = courseInfoList;
  }

  public void setDerver(String derver) {
    this.derver = derver;
  }

  public void setFeedbackList(JsonElement feedbackList) {
    this.feedbackList = feedbackList;
  }

  public void setPushId(String pushId) {
    this.pushId = pushId;
  }

  public void setPushTime(String pushTime) {
    this.pushTime = pushTime;
  }

  public void setVipId(String vipId) {
    this.vipId = vipId;
  }

  @Override
  public String toString() {
    return "pushId:"+getPushId()+",vipId:"+getVipId()+
        ",derver:"+getDerver()+",pushTime:"+getPushTime()
        +",feedbackList:"+getFeedbackList()+",courseInfoList:"
        +getCourseInfoList();
  }
}
