/*
 * Plain record of one class question. It has the same fields as the homework record, but it is
 * keyed by problemId and does not implement Serializable, so it cannot travel as a Serializable
 * intent extra as it is.
 */
package com.bralavio.user.Mode.Data;

/**
 * One class-question record of the student side. fileKey is a path that callers prefix with the
 * image host.
 */
public class ProblemData {
    private String problemId;
    /**
     * Stored as the relative path. A caller builds the full address by putting the image host in
     * front, so a key such as a/b.jpg becomes the host followed by a/b.jpg.
     */
    private String fileKey;
    private String weekday;
    private String createTime;
    private int isFeedback;
    private int likeNum;
    private int commentNum;
    private String parentId;

    public String getProblemId() {
        return problemId;
    }

    public void setProblemId(String problemId) {
        this.problemId = problemId;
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
