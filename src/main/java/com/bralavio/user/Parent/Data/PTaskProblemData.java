/*
 * Carries one task problem record as ten string fields with plain accessors and a toString for
 * logging. Status-like values such as isFeedback are kept as strings rather than booleans.
 */
package com.bralavio.user.Parent.Data;

public class PTaskProblemData {
    /**
     * This field, createTime and feedBackTime are opaque strings, and nothing orders or parses
     * them.
     */
    private String answerTime;
    private String content;
    /**
     * Reached through getCreatTime and setCreatTime. Code that maps properties by accessor sees
     * the name creatTime, while toString and the field use createTime.
     */
    private String createTime;
    private String derver;
    private String feedBackTime;
    private String fileKey;
    /**
     * A string, so callers compare text rather than test a boolean; null and any text are both
     * accepted.
     */
    private String isFeedback;
    private String knowHow;
    private String problemId;
    private String vipId;

    public PTaskProblemData() {
    }

    public String getAnswerTime() {
        return this.answerTime;
    }

    public String getContent() {
        return this.content;
    }

    public String getCreatTime() {
        return this.createTime;
    }

    public String getDerver() {
        return this.derver;
    }

    public String getFeedBackTime() {
        return this.feedBackTime;
    }

    public String getFileKey() {
        return this.fileKey;
    }

    public String getIsFeedback() {
        return this.isFeedback;
    }

    public String getKnowHow() {
        return this.knowHow;
    }

    public String getProblemId() {
        return this.problemId;
    }

    public String getVipId() {
        return this.vipId;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDerver(String derver) {
        this.derver = derver;
    }

    public void setFeedBackTime(String feedBackTime) {
        this.feedBackTime = feedBackTime;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setIsFeedback(String isFeedback) {
        this.isFeedback = isFeedback;
    }

    public void setKnowHow(String knowHow) {
        this.knowHow = knowHow;
    }

    public void setProblemId(String problemId) {
        this.problemId = problemId;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
    }

    @Override
    public String toString() {
        // Joins all ten fields as label:value with no separators, so problemId 5 and fileKey k
        // give "problemId:5fileKey:k…"; null fields print as null.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("problemId:").append(this.problemId);
        stringBuilder.append("fileKey:").append(this.fileKey);
        stringBuilder.append("createTime:").append(this.createTime);
        stringBuilder.append("knowHow:").append(this.knowHow);
        stringBuilder.append("answerTime:").append(this.answerTime);
        stringBuilder.append("feedBackTime:").append(this.feedBackTime);
        stringBuilder.append("content:").append(this.content);
        stringBuilder.append("isFeedback:").append(this.isFeedback);
        stringBuilder.append("vipId:").append(this.vipId);
        stringBuilder.append("derver:").append(this.derver);
        return stringBuilder.toString();
    }
}
