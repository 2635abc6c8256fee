/*
 * Carries one problem record (id, course name, creation time, file key) as four independent string
 * fields with plain accessors.
 */
package com.bralavio.user.Parent.Data;

public class PNantiNotSoluteData {
    private String courseName;
    /**
     * Kept as the string supplied, with no date parsing.
     */
    private String createTime;
    private String fileKey;
    private String problemId;

    public PNantiNotSoluteData() {
    }

    public String getCourseName() {
        return this.courseName;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public String getFileKey() {
        return this.fileKey;
    }

    public String getProblemId() {
        return this.problemId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setProblemId(String problemId) {
        this.problemId = problemId;
    }

    @Override
    public String toString() {
        // Joins label:value pairs with no separator, so problemId "7" and fileKey "k" give
        // "problemId:7fileKey:k…"; a null field prints as null.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("problemId:").append(this.problemId);
        stringBuilder.append("fileKey:").append(this.fileKey);
        stringBuilder.append("createTime:").append(this.createTime);
        stringBuilder.append("courseName:").append(this.courseName);
        return stringBuilder.toString();
    }
}
