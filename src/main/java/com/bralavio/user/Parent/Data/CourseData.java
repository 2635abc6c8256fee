/*
 * Holds one lesson's id, start and end times and status; the times stay strings and nothing here
 * checks or orders them.
 */
package com.bralavio.user.Parent.Data;

/**
 * One lesson of a course-plan day. Only status 1 can be rescheduled.
 */
public class CourseData {
    private String courseId;
    private String startTime;
    private String endTime;
    /**
     * Plain int with no set of allowed values here; a status never set reads as 0, which is not
     * the reschedulable 1.
     */
    private int status;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
