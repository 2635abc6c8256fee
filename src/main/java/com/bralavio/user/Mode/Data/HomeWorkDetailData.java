/*
 * Holds one homework item's details: ids, nickname, counters, a share flag and a file key. The
 * teacher feedback and the comment are kept as raw Gson JsonElement trees rather than typed
 * objects. getFileKey returns a full address built from the stored key, while toString shows the
 * raw key.
 */
package com.bralavio.user.Mode.Data;

import com.google.gson.JsonElement;

import java.io.Serializable;

public class HomeWorkDetailData implements Serializable{

    private String homeworkId;
    private String parentId;
    /**
     * feedbackNum is a string while commentNum and likeNum are ints, so only the latter read 0
     * when unset.
     */
    private String feedbackNum;
    private String userId;
    private String nickname;
    /**
     * A JsonElement may be an object, array, primitive or JsonNull, so callers must check its kind
     * with isJsonObject or isJsonArray before reading it. The field is also Java null if never
     * assigned.
     */
    private JsonElement teacherFeedback;
    private JsonElement comment;
    private String shareContent;
    private int commentNum;
    private int likeNum;
    private int isShare;
    private String fileKey;

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getFileKey() {
        // Prepends a fixed host address to the stored key on every call, so setFileKey must
        // receive only the part after the host; a key that already contains the host would come
        // back with it twice.
        return "https://img.files.example" + fileKey;
    }

    public JsonElement getComment() {
        return comment;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getFeedbackNum() {
        return feedbackNum;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public int getIsShare() {
        return isShare;
    }


    public int getLikeNum() {
        return likeNum;
    }

    public String getNickname() {
        return nickname;
    }

    public String getParentId() {
        return parentId;
    }

    public String getShareContent() {
        return shareContent;
    }

    public JsonElement getTeacherFeedback() {
        return teacherFeedback;
    }

    public String getUserId() {
        return userId;
    }

    public void setComment(JsonElement comment) {
        this.comment = comment;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setFeedbackNum(String feedbackNum) {
        this.feedbackNum = feedbackNum;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public void setIsShare(int isShare) {
        this.isShare = isShare;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setTeacherFeedback(JsonElement teacherFeedback) {
        this.teacherFeedback = teacherFeedback;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Prints fileKey as stored, without the host that getFileKey adds; the JsonElement fields
        // print through their own toString.
        return "homeworkId:" + homeworkId + ',' +
                "parentId:" + parentId + ',' +
                "feedbackNum:" + feedbackNum + ',' +
                "userId:" + userId + ',' +
                "nickname:" + nickname + ',' +
                "teacherFeedback:" + teacherFeedback + ',' +
                "comment:" + comment + ',' +
                "shareContent:" + shareContent + ',' +
                "commentNum:" + commentNum + ',' +
                "likeNum:" + likeNum + ',' +
                "isShare:" + isShare + ',' +
                "fileKey:" + fileKey;
    }
}
