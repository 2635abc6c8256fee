/*
 * Describes one test record: id, name, type, grade, version name, page URL, creation time, week,
 * score and subject. It is a Serializable bean with getters and setters only. Apart from testType,
 * every field is a string, so score and createTime reach callers as text and need parsing before
 * they can be compared or used in arithmetic.
 */
package com.bralavio.user.Mode.Data;

import java.io.Serializable;

public class EvaluationListData implements Serializable{

    private String printingId;
    private String testName;
    /**
     * The only numeric field; it reads 0 when never set.
     */
    private int testType;
    private String grade;
    private String versionName;
    private String htmlUrl;
    private String createTime;
    private String week;
    /**
     * Stored as text, so a missing score is null, whereas an int field would read 0.
     */
    private String score;
    private String subject;

    public String getCreateTime() {
        return createTime;
    }

    public String getGrade() {
        return grade;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public String getPrintingId() {
        return printingId;
    }

    public String getScore() {
        return score;
    }

    public String getSubject() {
        return subject;
    }

    public String getTestName() {
        return testName;
    }

    public int getTestType() {
        return testType;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getWeek() {
        return week;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    public void setPrintingId(String printingId) {
        this.printingId = printingId;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    @Override
    public String toString() {
        // Lists all ten fields in declaration order; testType is printed inside quotes like the
        // string fields, and null strings appear as null.
        return "EvaluationListData{" +
                "printingId='" + printingId + '\'' +
                ", testName='" + testName + '\'' +
                ", testType='" + testType + '\'' +
                ", grade='" + grade + '\'' +
                ", versionName='" + versionName + '\'' +
                ", htmlUrl='" + htmlUrl + '\'' +
                ", createTime='" + createTime + '\'' +
                ", week='" + week + '\'' +
                ", score='" + score + '\'' +
                ", subject='" + subject + '\'' +
                '}';
    }
}
