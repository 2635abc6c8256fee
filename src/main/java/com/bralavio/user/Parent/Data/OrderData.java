/*
 * Holds one order as received, keeping money, counts, times and codes as strings, plus the
 * client-set type. Every field is a String, boolean or int, so the whole object serializes for
 * intents. No serialVersionUID is declared, so the runtime derives one from the class shape, and
 * adding or changing fields changes it. toString prints every field for logging.
 */
package com.bralavio.user.Parent.Data;

import java.io.Serializable;

/**
 * One order. teacherType "1" Chinese teacher, "2" foreign teacher; refundStatus "0" pending,
 * "1" refunded, "2" refused. type is the list tab it was loaded for (0 awaiting payment, 1 paid,
 * 2 refund), set by the client. Serializable, as it travels in the intent extra "OrderData".
 */
public class OrderData implements Serializable {
    private String orderNo;
    private String orderTime;
    /**
     * Text, not a number; any sum or comparison needs parsing first.
     */
    private String orderMoney;
    private String childName;
    private String teacherName;
    /**
     * Compare with equals against "1" or "2"; an int comparison can't match a String.
     */
    private String teacherType;
    /**
     * Stored as a boolean; its accessors are getIsGroup and setIsGroup.
     */
    private boolean isGroup;
    /**
     * grade, courseName and the times below are unchecked strings too.
     */
    private String grade;
    private String courseName;
    /**
     * Text as sent, like orderMoney.
     */
    private String courseCount;
    private String startTime;
    private String endTime;
    private String lessonServiceId;
    /**
     * Compared as text like teacherType; null if never set.
     */
    private String refundStatus;
    /**
     * Defaults to 0 when never set, which reads the same as the awaiting-payment tab.
     */
    private int type;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(String orderMoney) {
        this.orderMoney = orderMoney;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherType() {
        return teacherType;
    }

    public void setTeacherType(String teacherType) {
        this.teacherType = teacherType;
    }

    public boolean getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseCount() {
        return courseCount;
    }

    public void setCourseCount(String courseCount) {
        this.courseCount = courseCount;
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

    public String getLessonServiceId() {
        return lessonServiceId;
    }

    public void setLessonServiceId(String lessonServiceId) {
        this.lessonServiceId = lessonServiceId;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(String refundStatus) {
        this.refundStatus = refundStatus;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Null fields print as "null", e.g. an empty order gives "OrderData{orderNo=null, ...,
        // type=0}".
        return "OrderData{" +
                "orderNo=" + orderNo +
                ", orderTime=" + orderTime +
                ", orderMoney=" + orderMoney +
                ", childName=" + childName +
                ", teacherName=" + teacherName +
                ", teacherType=" + teacherType +
                ", isGroup=" + isGroup +
                ", grade=" + grade +
                ", courseName=" + courseName +
                ", courseCount=" + courseCount +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", lessonServiceId=" + lessonServiceId +
                ", refundStatus=" + refundStatus +
                ", type=" + type +
                '}';
    }
}
