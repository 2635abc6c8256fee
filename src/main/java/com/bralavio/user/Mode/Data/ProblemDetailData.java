/*
 * Holds one problem entry with ids, counters, sharing text and two JSON trees, and makes it
 * Java-serializable by hand. serialPersistentFields limits default serialization to the eleven
 * plain fields. writeObject then appends the two trees as JSON text, and readObject reads them
 * back in the same order and parses them with Gson. Getters and setters pass values through
 * unchanged.
 */
package com.bralavio.user.Mode.Data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;

public class ProblemDetailData implements Serializable {
    /**
     * Every plain field is named in serialPersistentFields; a new field must be added there too,
     * or default serialization will skip it.
     */
    private String problemId;
    private String fileKey;
    private String creatTime;
    private int isShare;
    /**
     * This field and comment are not named in serialPersistentFields, so default serialization
     * leaves them out; writeObject and readObject carry them as text instead.
     */
    private JsonElement teacherFeedback;
    private JsonElement comment;
    private String shareContent;
    private int commentNum;
    private int likeNum;
    private String parentId;
    private String feedbackNum;
    private String userId;
    private String nickname;

    /**
     * Java serialization covers every field but the two JSON ones, which are written as JSON text.
     */
    private static final ObjectStreamField[] serialPersistentFields = {
            new ObjectStreamField("problemId", String.class),
            new ObjectStreamField("fileKey", String.class),
            new ObjectStreamField("creatTime", String.class),
            new ObjectStreamField("isShare", int.class),
            new ObjectStreamField("shareContent", String.class),
            new ObjectStreamField("commentNum", int.class),
            new ObjectStreamField("likeNum", int.class),
            new ObjectStreamField("parentId", String.class),
            new ObjectStreamField("feedbackNum", String.class),
            new ObjectStreamField("userId", String.class),
            new ObjectStreamField("nickname", String.class)
    };

    /**
     * Order matters here: the default fields come first, then teacherFeedback, then comment, and
     * readObject must consume them in the same order. A missing tree is written as a null
     * reference; for example, an absent comment gives one string followed by null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // toString on a JsonElement yields its JSON text, which readObject parses back into a
        // tree.
        out.writeObject(teacherFeedback == null ? null : teacherFeedback.toString());
        out.writeObject(comment == null ? null : comment.toString());
    }

    /**
     * Restores the plain fields, then reads the two strings in write order. Gson's fromJson
     * returns null for a null string, so a tree that was written as null comes back as null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // A fresh Gson is made on each read; it keeps no state between calls here.
        Gson gson = new Gson();
        teacherFeedback = gson.fromJson((String) in.readObject(), JsonElement.class);
        comment = gson.fromJson((String) in.readObject(), JsonElement.class);
    }

    public JsonElement getComment() {
        return comment;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public String getFeedbackNum() {
        return feedbackNum;
    }

    public String getFileKey() {
        return fileKey;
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

    public String getProblemId() {
        return problemId;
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

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }

    public void setFeedbackNum(String feedbackNum) {
        this.feedbackNum = feedbackNum;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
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

    public void setProblemId(String problemId) {
        this.problemId = problemId;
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
        // Lists every field, including the two trees, which print as their JSON text; unset trees
        // print as null.
        String temp = "problemId:" + problemId +  ",";  temp+=   "parentId:" + parentId +  "," ;  temp+=   "feedbackNum:" + feedbackNum +  "," ;  temp+=   "userId:" + userId +  "," ; temp+=    "nickname:" + nickname +  ",";    temp+=  "teacherFeedback:" + teacherFeedback +  ",";    temp+=  "comment:" + comment +  ",";    temp+=  "shareContent:" + shareContent + "," ;   temp+=   "commentNum:" + commentNum +  "," ;   temp+=   "likeNum:" + likeNum + "," ;  temp+=    "isShare:" + isShare +  "," ;   temp+=   "fileKey:" + fileKey +  "," ; temp+=    "creatTime:" + creatTime;
         return temp;    }
}
