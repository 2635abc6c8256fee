/*
 * Holds one solved difficult question as a plain bean. Each field is set and read through its own
 * getter and setter, with no checks or conversions, so values come back exactly as stored.
 */
package com.bralavio.user.Parent.Data;

/**
 * One solved difficult question. fileKey is a path that callers prefix with the image host.
 */
public class PNantiSoluteData {
    /**
     * createTime is kept as text, not a number, so sorting or comparing by time needs parsing
     * first.
     */
    private String createTime;
    private String courseName;
    private String fileKey;
    private String problemId;
    /**
     * An unset bean reads as not answered, since a boolean field starts false.
     */
    private boolean answered;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getProblemId() {
        return problemId;
    }

    public void setProblemId(String problemId) {
        this.problemId = problemId;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }
}
