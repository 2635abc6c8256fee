/*
 * Holds one day's entry for a week strip: a week label, a day label, a today flag, and problem and
 * homework flags that start false until the setters mark them.
 */
package com.bralavio.user.Mode.Data;

/**
 * 首页星期实体
 */

public class MainWeekData {
     private String week;
    private String day;
    private boolean isToday;
    private boolean hasProblem;
    private boolean hasHomework;

     /**
      * The problem and homework flags are not taken here, so every new instance starts with both
      * false.
      */
     public MainWeekData(String week, String day, boolean isToday){
       this.week=week;
         this.day=day;
         this.isToday=isToday;
     }

    public String getDay() {
        return day;
    }

    public String getWeek() {
        return week;
    }

    public boolean isHasHomework() {
        return hasHomework;
    }

    public boolean isHasProblem() {
        return hasProblem;
    }

    public boolean isToday() {
        return isToday;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setHasHomework(boolean hasHomework) {
        this.hasHomework = hasHomework;
    }

    public void setHasProblem(boolean hasProblem) {
        this.hasProblem = hasProblem;
    }

    /**
     * Writes the same field that isToday() reads; the accessor names differ only because the field
     * already starts with "is".
     */
    public void setToday(boolean today) {
        isToday = today;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
