/*
 * Describes one dated task record: date and week text, teacher advice, a push id, a list of parent
 * concerns and a list of per-subject task entries. SubjectTaskListBean holds each subject's status
 * code, homework id and a supplementary-photo flag. Its status codes are grouped in Status_Type.
 * Only the nested bean implements Serializable, so an HisTaskData cannot itself be written with
 * Java serialization.
 */
package com.bralavio.user.Parent.Data;

import java.io.Serializable;
import java.util.List;

public class HisTaskData {
    /**
     * date
     * week
     * subjectTaskList
     * parentalConcern
     * teacherAdvice
     * pushId
     */
    private String date;
    private String week;
    private String teacherAdvice;
    private String pushId;
    /**
     * Defaults to false until set. The accessors keep the field's "is" prefix, so the getter is
     * isIsFeedbackReportGenerated and the setter is setIsFeedbackReportGenerated.
     */
    private boolean isFeedbackReportGenerated;
    public boolean isIsFeedbackReportGenerated() {
        return isFeedbackReportGenerated;
    }

    public void setIsFeedbackReportGenerated(boolean isFeedbackReportGenerated) {
        this.isFeedbackReportGenerated = isFeedbackReportGenerated;
    }
    /**
     * Kept as plain strings. Like every reference field here, it stays null until its setter runs,
     * so check for null before iterating.
     */
    private List<String> parentalConcern;
    private List<SubjectTaskListBean> subjectTaskList;

    public String getDate() {
        return date;
    }

    public List<String> getParentalConcern() {
        return parentalConcern;
    }

    public String getPushId() {
        return pushId;
    }

    public List<SubjectTaskListBean> getSubjectTaskList() {
        return subjectTaskList;
    }

    public String getTeacherAdvice() {
        return teacherAdvice;
    }

    public String getWeek() {
        return week;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setParentalConcern(List<String> parentalConcern) {
        this.parentalConcern = parentalConcern;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setSubjectTaskList(List<SubjectTaskListBean> subjectTaskList) {
        this.subjectTaskList = subjectTaskList;
    }

    public void setTeacherAdvice(String teacherAdvice) {
        this.teacherAdvice = teacherAdvice;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public static class SubjectTaskListBean implements Serializable {
        /**
         * status
         * subject
         * supplementaryPhotography
         * homeworkId
         */

        private int status;

        /**
         * An inner class used only to hold constants. Because they are compile-time int constants,
         * code reads them as SubjectTaskListBean.Status_Type.STATUS_TYPE_NO_HOMEWORK without
         * needing an instance. The codes are 1, 2, 3 and 7, leaving gaps, so compare status with
         * the named values rather than a numeric range. An unset status is 0, which matches none
         * of them.
         */
        public class Status_Type{
            //无作业
            public static final int STATUS_TYPE_NO_HOMEWORK = 1;
            //部分完成
            public static final int STATUS_TYPE_FINISH_PART = 2;
            //全部完成
            public static final int STATUS_TYPE_FINISH_ALL = 3;
            //没纸作业
            public static final int STATUS_TYPE_NO_PAPER = 7;
        }

        private String subject;
        /**
         * A plain flag that defaults to false. It is independent of status, so the setter does not
         * check the two against each other.
         */
        private boolean supplementaryPhotography;
        private String homeworkId;

        public String getHomeworkId() {
            return homeworkId;
        }

        public int getStatus() {
            return status;
        }

        public String getSubject() {
            return subject;
        }

        public boolean isSupplementaryPhotography() {
            return supplementaryPhotography;
        }

        public void setHomeworkId(String homeworkId) {
            this.homeworkId = homeworkId;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setSupplementaryPhotography(boolean supplementaryPhotography) {
            this.supplementaryPhotography = supplementaryPhotography;
        }
    }
}
