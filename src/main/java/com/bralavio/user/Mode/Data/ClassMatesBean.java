/*
 * Holds one shared post: circle id, file key, text, sharer id, comment and like counts, nickname,
 * image key and creation time, all kept as strings. It is Parcelable, and its only constructor is
 * private and reads from a Parcel, so outside code cannot call new on it; CREATOR.createFromParcel
 * is the public path shown. writeToParcel must emit the nine fields in the same order that
 * constructor reads them.
 */
package com.bralavio.user.Mode.Data;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassMatesBean implements Parcelable{

    private String circleId;
    private String fileKey;
    private String content;
    private String shareUserId;
    /**
     * Both counts are strings, so callers must parse them before doing arithmetic, and compared as
     * text "10" sorts before "9" because '1' is less than '9'.
     */
    private String commentNum;
    private String likeNum;
    private String nickname;
    private String imageKey;
    private String createTime;

    /**
     * Reads in exactly the order writeToParcel writes: circleId, fileKey, content, shareUserId,
     * commentNum, likeNum, nickname, imageKey, createTime. Adding a field to only one of the two
     * methods shifts every later value by one.
     */
    private ClassMatesBean(Parcel inParcel) {
        this.circleId = inParcel.readString();
        this.fileKey = inParcel.readString();
        this.content = inParcel.readString();
        this.shareUserId = inParcel.readString();
        this.commentNum = inParcel.readString();
        this.likeNum = inParcel.readString();
        this.nickname = inParcel.readString();
        this.imageKey = inParcel.readString();
        this.createTime = inParcel.readString();
    }

    public String getCircleId() {
        return circleId;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getImageKey() {
        return imageKey;
    }

    public String getLikeNum() {
        return likeNum;
    }

    public String getNickname() {
        return nickname;
    }

    public String getShareUserId() {
        return shareUserId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setShareUserId(String shareUserId) {
        this.shareUserId = shareUserId;
    }

    @Override
    public String toString() {
        // Separates each name from its value with spaces but puts no delimiter between pairs; null
        // fields print as null.
        return " circleId= " + circleId +
                " fileKey= " + fileKey +
                " content= " + content +
                " shareUserId= " + shareUserId +
                " commentNum= " + commentNum +
                " likeNum= " + likeNum +
                " nickname= " + nickname +
                " imageKey= " + imageKey +
                " createTime= " + createTime;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.circleId);
        dest.writeString(this.fileKey);
        dest.writeString(this.content);
        dest.writeString(this.shareUserId);
        dest.writeString(this.commentNum);
        dest.writeString(this.likeNum);
        dest.writeString(this.nickname);
        dest.writeString(this.imageKey);
        dest.writeString(this.createTime);
    }

    /**
     * Android's Parcelable contract requires this static CREATOR field; the platform looks it up
     * to rebuild single objects and arrays. newArray only allocates, leaving every slot null.
     */
    public static final Parcelable.Creator<ClassMatesBean> CREATOR = new Parcelable.Creator<ClassMatesBean>() {
        @Override
        public ClassMatesBean createFromParcel(Parcel parcel) {
            return new ClassMatesBean(parcel);
        }

        @Override
        public ClassMatesBean[] newArray(int i) {
            return new ClassMatesBean[i];
        }
    };
}
