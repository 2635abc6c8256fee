/*
 * Gathers several summary values in one mutable bean. These are a homework notice and time, weekly
 * and monthly report-updated flags, an integral amount, reason and time, an integral total, a
 * phase test count, and a list of MainWeekData entries. No method does more than read or replace a
 * field.
 */
package com.bralavio.user.Mode.Data;

import java.util.List;

public class MainHomeData{

    private String homeworkNotice;
    private String homeworkTime;
    /**
     * Both report flags default to false, so a bean whose flags were never set reports no update.
     */
    private boolean monthlyReportUpdated;
    private boolean weeklyReportUpdated;
    /**
     * Kept as a string beside the int integral; the two are separate fields and neither setter
     * changes the other.
     */
    private String integralNum;
    private String integralReason;
    private String integralTime;
    private int integral;
    private int phaseTestCount;
    private List<MainWeekData> learningHistoryList;

    public String getHomeworkNotice() {
        return homeworkNotice;
    }

    public String getHomeworkTime() {
        return homeworkTime;
    }

    public int getIntegral() {
        return integral;
    }

    public String getIntegralNum() {
        return integralNum;
    }

    public String getIntegralReason() {
        return integralReason;
    }

    public String getIntegralTime() {
        return integralTime;
    }

    /**
     * Returns the stored list directly, so it is null when never set, and changes made to it alter
     * this bean. Unlike the list getters in CuotiSelectData, it creates no empty list.
     */
    public List<MainWeekData> getLearningHistoryList() {
        return learningHistoryList;
    }

    public int getPhaseTestCount() {
        return phaseTestCount;
    }

    public boolean isMonthlyReportUpdated() {
        return monthlyReportUpdated;
    }

    public boolean isWeeklyReportUpdated() {
        return weeklyReportUpdated;
    }

    public void setHomeworkNotice(String homeworkNotice) {
        this.homeworkNotice = homeworkNotice;
    }

    public void setHomeworkTime(String homeworkTime) {
        this.homeworkTime = homeworkTime;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public void setIntegralNum(String integralNum) {
        this.integralNum = integralNum;
    }

    public void setIntegralReason(String integralReason) {
        this.integralReason = integralReason;
    }

    public void setIntegralTime(String integralTime) {
        this.integralTime = integralTime;
    }

    public void setLearningHistoryList(List<MainWeekData> learningHistoryList) {
        this.learningHistoryList = learningHistoryList;
    }

    public void setMonthlyReportUpdated(boolean monthlyReportUpdated) {
        this.monthlyReportUpdated = monthlyReportUpdated;
    }

    public void setPhaseTestCount(int phaseTestCount) {
        this.phaseTestCount = phaseTestCount;
    }

    public void setWeeklyReportUpdated(boolean weeklyReportUpdated) {
        this.weeklyReportUpdated = weeklyReportUpdated;
    }

}
