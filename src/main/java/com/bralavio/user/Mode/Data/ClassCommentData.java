/*
 * Carries one comment's id, creation time, text and the commenting user's id, nickname and image
 * key. It implements Serializable, so the whole object can be written to and read back from a Java
 * serialization stream.
 */
package com.bralavio.user.Mode.Data;

import java.io.Serializable;

public class ClassCommentData implements Serializable{
    private  int commentId;
    /**
     * A boxed Long, so unlike the int fields it starts as null, and getCreateTime can return null;
     * unboxing that result into a long throws NullPointerException.
     */
    private  Long  createTime;
    private  String content;
    private  int  commentUserId;
    private  String commentNickname;
    private  String commentImgKey;

    public int getCommentId() {
        return commentId;
    }

    public String getCommentImgKey() {
        return commentImgKey;
    }

    public String getCommentNickname() {
        return commentNickname;
    }

    public int getCommentUserId() {
        return commentUserId;
    }

    public String getContent() {
        return content;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setCommentImgKey(String commentImgKey) {
        this.commentImgKey = commentImgKey;
    }

    public void setCommentNickname(String commentNickname) {
        this.commentNickname = commentNickname;
    }

    public void setCommentUserId(int commentUserId) {
        this.commentUserId = commentUserId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        // Produces comma-separated name:value pairs with no surrounding braces; null fields appear
        // as the text null.
        return "commentId:" + commentId + ',' +
                "createTime:" + createTime + ',' +
                "content:" + content + ',' +
                "commentUserId:" + commentUserId + ',' +
                "commentNickname:" + commentNickname + ',' +
                "commentImgKey:" + commentImgKey;
    }
}
