/*
 * Holds the caller's details of a voice call as three plain text fields, each stored and returned
 * unchanged with no checks.
 */
package com.bralavio.user.Parent.Data;

/**
 * Ext of a voice call: the caller's name, avatar and user id.
 */
public class VoiceExtData {
    private String username;
    private String photourl;
    /**
     * userid is kept as text, so compare it with equals rather than ==.
     */
    private String userid;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
