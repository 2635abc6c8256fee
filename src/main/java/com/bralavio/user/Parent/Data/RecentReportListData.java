/*
 * Holds one row of a course study report: the course name, homework and problem counts, study time
 * as text, a ranking total and a wrong-question count. The counts are longs except
 * wrongQuestionCount, which is an int. The class only stores and returns these values.
 */
package com.bralavio.user.Parent.Data;

public class RecentReportListData {
    private String courseName;//课程名称
    private long homeworkCount;//完成次数
    private long problemCount;//解答次数
    /**
     * Study time is kept as text, so any arithmetic on it needs parsing by the caller.
     */
    private String timeCount;//学习时长
    private long totalCount;//完成排名
    private int wrongQuestionCount;//错题题库

    public String getCourseName() {
        return courseName;
    }

    public long getHomeworkCount() {
        return homeworkCount;
    }

    public long getProblemCount() {
        return problemCount;
    }

    public String getTimeCount() {
        return timeCount;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public int getWrongQuestionCount() {
        return wrongQuestionCount;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setHomeworkCount(long homeworkCount) {
        this.homeworkCount = homeworkCount;
    }

    public void setProblemCount(long problemCount) {
        this.problemCount = problemCount;
    }

    public void setTimeCount(String timeCount) {
        this.timeCount = timeCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public void setWrongQuestionCount(int wrongQuestionCount) {
        this.wrongQuestionCount = wrongQuestionCount;
    }

    @Override
    public String toString() {
        // wrongQuestionCount is not part of the printed text; courseName and timeCount are quoted
        // and the counts are not.
        return "RecentReportListData{" +
                "courseName='" + this.courseName + '\'' +
                ", homeworkCount=" + homeworkCount +
                ", problemCount=" + problemCount +
                ", timeCount='" + timeCount + '\'' +
                ", totalCount=" + totalCount +
                '}';
    }
}
