/*
 * Holds a recent-study summary: weekly study time, latest report and consecutive study days as
 * strings, plus three Gson JSON fields for a ranking list, an accuracy-rate array and a weekdays
 * list. The nested Accuracy class is a standalone date and rate pair built through its
 * constructor. Nothing in this class fills it from the accuracy array or converts between the two.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class RecentData {
    public static class Accuracy {
        private int rate;
        private String date;

        /**
         * The constructor takes the date first, then the rate, which is the reverse of the field
         * declaration order.
         */
        public Accuracy(String date, int rate) {
            this.date = date;
            this.rate = rate;
        }

        public String getDate() {
            return date;
        }

        public int getRate() {
            return rate;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }
    }

    private String weekStudyTime;//本周学习时长
    private String studyReport;//最近报告
    private String continueStudyDay;//连续学习天数
    private JsonElement reportList;//周学习时长排名
    /**
     * Typed as JsonArray, unlike the other JSON fields, so callers can iterate or index it
     * directly without a cast.
     */
    private JsonArray homeworkAccuracyRateList;//最近正确率
    private JsonElement weekdaysList;

    public String getContinueStudyDay() {
        return continueStudyDay;
    }

    public JsonArray getHomeworkAccuracyRateList() {
        return homeworkAccuracyRateList;
    }

    public JsonElement getReportList() {
        return reportList;
    }

    public String getStudyReport() {
        return studyReport;
    }

    public String getWeekStudyTime() {
        return weekStudyTime;
    }

    public JsonElement getWeekdaysList() {
        return weekdaysList;
    }

    public void setContinueStudyDay(String continueStudyDay) {
        this.continueStudyDay = continueStudyDay;
    }

    public void setHomeworkAccuracyRateList(JsonArray homeworkAccuracyRateList) {
        this.homeworkAccuracyRateList = homeworkAccuracyRateList;
    }

    public void setReportList(JsonElement reportList) {
        this.reportList = reportList;
    }

    public void setStudyReport(String studyReport) {
        this.studyReport = studyReport;
    }

    public void setWeekStudyTime(String weekStudyTime) {
        this.weekStudyTime = weekStudyTime;
    }

    public void setWeekdaysList(JsonElement weekdaysList) {
        this.weekdaysList = weekdaysList;
    }

    @Override
    public String toString() {
        // Leaves out homeworkAccuracyRateList; the other JSON fields print as their JSON text.
        return "RecentData{" +
                "weekStudyTime='" + weekStudyTime + '\'' +
                ", studyReport=" + studyReport +
                ", continueStudyDay='" + continueStudyDay + '\'' +
                ", reportList=" + reportList +
                ", weekdaysList=" + weekdaysList +
                '}';
    }
}
