/*
 * Describes one calendar day's entry, with integer flags for homework, lesson group, one-to-one
 * lessons, problems and reports, plus string identifiers and the day. Flags are stored as ints but
 * read back as booleans, where only the exact value 1 counts as true. toString shows the raw ints
 * instead of the boolean view.
 */
package com.bralavio.user.Parent.Data;

public class PCalendarTrackData {
  private int  hasHomeWork;
  private int  hasLessonGroup;
  private int  hasOneTwoOne;
  private int hasProblem;
  private int hasReport;
  private String id;
  private String thatDay;
  private String type;
  private String vipId;

  /**
   * Any value other than 1 reads as false, so 0, 2 and -1 all give false; every other has-getter
   * here follows the same rule.
   */
  public boolean getHasHomeWork() {
    return hasHomeWork==1;
  }

  public boolean getHasLessonGroup() {
    return hasLessonGroup==1;
  }

  public boolean getHasOneTwoOne() {
    return hasOneTwoOne==1;
  }

  public boolean getHasProblem() {
    return hasProblem==1;
  }

  public boolean getHasReport() {
    return hasReport==1;
  }

  public String getId() {
    return id;
  }

  public String getThatDay() {
    return thatDay;
  }

  public String getType() {
    return type;
  }

  public String getVipId() {
    return vipId;
  }

  public void setHasHomeWork(int hasHomeWork) {
    this.hasHomeWork = hasHomeWork;
  }

  public void setHasLessonGroup(int hasLessonGroup) {
    this.hasLessonGroup = hasLessonGroup;
  }

  public void setHasOneTwoOne(int hasOneTwoOne) {
    this.hasOneTwoOne = hasOneTwoOne;
  }

  public void setHasProblem(int hasProblem) {
    this.hasProblem = hasProblem;
  }

  public void setHasReport(int hasReport) {
    this.hasReport = hasReport;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setThatDay(String thatDay) {
    this.thatDay = thatDay;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setVipId(String vipId) {
    this.vipId = vipId;
  }

  @Override
  public String toString() {
    // Prints the stored ints, so hasHomeWork set to 2 appears as 2 here while getHasHomeWork
    // returns false.
    return "id:"+getId()+",vipId:"+getVipId()
        +",thatDay:"+getThatDay()+",type:"+getType()+
        ",hasHomeWork:"+hasHomeWork+",hasProblem:"
        +hasProblem+",hasOneTwoOne:"+hasOneTwoOne+",hasLessonGroup:"+hasLessonGroup;
  }
}
