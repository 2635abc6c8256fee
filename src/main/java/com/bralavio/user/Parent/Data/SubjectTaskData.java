/*
 * Holds one homework task: its id, subject, an int status and a supplementary-photography flag,
 * with status values named by the constants below.
 */
package com.bralavio.user.Parent.Data;

import java.io.Serializable;

public class SubjectTaskData implements Serializable {
    /**
     * Named status codes. No constant uses 2, and setStatus stores any int unchecked, so an unset
     * status reads as 0 and matches none of them.
     */
    public static final int STATUS_TYPE_NO_START = 1;
    public static final int STATUS_TYPE_NO_HOMEWORK = 3;
    public static final int STATUS_TYPE_CORRECT = 4;
    public static final int STATUS_TYPE_CORRECT_FINISH = 5;
    public static final int STATUS_TYPE_REUPLOAD = 6;
    public static final int STATUS_TYPE_NO_PAPER = 7;
    private String homeworkId;
    private String subject;
    private int status;
    private boolean supplementaryPhotography;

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
