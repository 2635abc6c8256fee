/*
 * Groups the homework-task beans. SujectTaskObject describes one day and TodayTask the current
 * day, and both keep their list fields as raw Gson JsonElement values, which callers turn into
 * SubjectTaskList items themselves. None of the classes parse, check or convert their fields.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;

/**
 * Holder of the homework-task beans.
 */
public class PTaskData {

    /**
     * One subject's homework task. costTime is in minutes.
     */
    public static class SubjectTaskList {
        private String subject;
        /**
         * status is a raw int code passed through unchanged; an unset bean holds 0.
         */
        private int status;
        /**
         * As whole minutes, 90 here means an hour and a half; costTime holds no fractions of a
         * minute.
         */
        private int costTime;
        /**
         * homeworkTime is kept as text and is not tied to costTime by any code here.
         */
        private String homeworkTime;

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getCostTime() {
            return costTime;
        }

        public void setCostTime(int costTime) {
            this.costTime = costTime;
        }

        public String getHomeworkTime() {
            return homeworkTime;
        }

        public void setHomeworkTime(String homeworkTime) {
            this.homeworkTime = homeworkTime;
        }
    }

    /**
     * One day's homework tasks: parentalConcern is an array of texts, subjectTaskList an array of
     * SubjectTaskList.
     */
    public static class SujectTaskObject {
        private String date;
        private String week;
        private String teacherAdvice;
        private String teacherName;
        private String teacherImg;
        /**
         * An unset bean reads false, since a boolean field starts that way.
         */
        private boolean libaryFlag;
        /**
         * Being a JsonElement, this can hold a JsonNull or a non-array value. Gson's
         * getAsJsonArray throws IllegalStateException for those, so check isJsonArray() first.
         */
        private JsonElement parentalConcern;
        /**
         * Each element still has to be mapped to a SubjectTaskList, for example with Gson's
         * fromJson per element; this bean does not do it.
         */
        private JsonElement subjectTaskList;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getWeek() {
            return week;
        }

        public void setWeek(String week) {
            this.week = week;
        }

        public String getTeacherAdvice() {
            return teacherAdvice;
        }

        public void setTeacherAdvice(String teacherAdvice) {
            this.teacherAdvice = teacherAdvice;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }

        public String getTeacherImg() {
            return teacherImg;
        }

        public void setTeacherImg(String teacherImg) {
            this.teacherImg = teacherImg;
        }

        public boolean getLibaryFlag() {
            return libaryFlag;
        }

        public void setLibaryFlag(boolean libaryFlag) {
            this.libaryFlag = libaryFlag;
        }

        public JsonElement getParentalConcern() {
            return parentalConcern;
        }

        public void setParentalConcern(JsonElement parentalConcern) {
            this.parentalConcern = parentalConcern;
        }

        public JsonElement getSubjectTaskList() {
            return subjectTaskList;
        }

        public void setSubjectTaskList(JsonElement subjectTaskList) {
            this.subjectTaskList = subjectTaskList;
        }
    }

    /**
     * Today's homework tasks; subjectTaskList is an array of SubjectTaskList.
     */
    public static class TodayTask {
        /**
         * Same raw form as SujectTaskObject.subjectTaskList: check isJsonArray() before reading
         * elements.
         */
        private JsonElement subjectTaskList;
        /**
         * An unset bean reads as not finished, the false default.
         */
        private boolean finishFlag;

        public JsonElement getSubjectTaskList() {
            return subjectTaskList;
        }

        public void setSubjectTaskList(JsonElement subjectTaskList) {
            this.subjectTaskList = subjectTaskList;
        }

        public boolean isFinishFlag() {
            return finishFlag;
        }

        public void setFinishFlag(boolean finishFlag) {
            this.finishFlag = finishFlag;
        }
    }
}
