/*
 * Plain holder for one homework record: each getter returns exactly what its setter stored, and
 * nothing is validated or derived. Because the class is Serializable, the whole record can be
 * written into an intent and read back on the next screen.
 */
package com.bralavio.user.Mode.Data;

import java.io.Serializable;

/**
 * One homework or class-question record of the student side. Serializable, as it travels in
 * the intent extra "intent_home_work_info". isFeedback is 1 once feedback is filled in, else 0.
 */
public class HomeWorkReturnData implements Serializable {
    private String homeworkId;
    private String fileKey;
    private String weekday;
    private String createTime;
    /**
     * An int, not a boolean, so a reply that omits the key leaves it at 0, which reads the same as
     * no feedback.
     */
    private int isFeedback;
    private int likeNum;
    /**
     * Every field must stay serializable; a field of a non-serializable type would make writing
     * the record into the intent extra fail at run time.
     */
    private int commentNum;
    private String parentId;

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getIsFeedback() {
        return isFeedback;
    }

    public void setIsFeedback(int isFeedback) {
        this.isFeedback = isFeedback;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
