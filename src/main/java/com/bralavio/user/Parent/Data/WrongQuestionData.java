/*
 * Describes one homework entry in a wrong-question list: weekday text, subject, time and id, all
 * as strings with plain accessors. There is no toString override.
 */
package com.bralavio.user.Parent.Data;

import java.io.Serializable;

/**
 * Serializable lets instances go through Java object serialization. All four fields are Strings,
 * so each of them is written with the object.
 */
public class WrongQuestionData implements Serializable{

    /**
     * weekOfHomeworkTime : 汉字
     * subject : 数学
     * homeworkTime : 作业时间
     * homeworkId : 作业ID
     */

    private String weekOfHomeworkTime;
    private String subject;
    private String homeworkTime;
    private String homeworkId;

    public String getHomeworkId() {
        return homeworkId;
    }

    public String getHomeworkTime() {
        return homeworkTime;
    }

    public String getSubject() {
        return subject;
    }

    public String getWeekOfHomeworkTime() {
        return weekOfHomeworkTime;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public void setHomeworkTime(String homeworkTime) {
        this.homeworkTime = homeworkTime;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setWeekOfHomeworkTime(String weekOfHomeworkTime) {
        this.weekOfHomeworkTime = weekOfHomeworkTime;
    }
}
