/*
 * Describes one uploaded-file record that LitePal stores in its local database through the
 * DataSupport base class, which maps the private fields to table columns. All seven values are
 * strings, held without checks. The class has no logic beyond accessors and toString.
 */
package com.bralavio.user.Parent.Data;

import org.litepal.crud.DataSupport;

public class FileKeyInfo extends DataSupport{

    /**
     * fileKey and localFileKey are separate values, and nothing here keeps them in step, so a
     * record can carry one without the other.
     */
    private String fileKey;
    private String localFileKey;
    private String time;  //上传的时间
    private String describe; //描述
    private String userInfo; //用户个人信息
    private String subject;  //学科id
    /**
     * A free string with no constants defined for it in this class.
     */
    private String type;

    public String getDescribe() {
        return describe;
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getLocalFileKey() {
        return localFileKey;
    }

    public String getSubject() {
        return subject;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setLocalFileKey(String localFileKey) {
        this.localFileKey = localFileKey;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public String toString() {
        // Lists all seven fields in declaration order, each in quotes. State inherited from
        // DataSupport is not included.
        return "FileKeyInfo{" +
                "fileKey='" + fileKey + '\'' +
                ", localFileKey='" + localFileKey + '\'' +
                ", time='" + time + '\'' +
                ", describe='" + describe + '\'' +
                ", userInfo='" + userInfo + '\'' +
                ", subject='" + subject + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
