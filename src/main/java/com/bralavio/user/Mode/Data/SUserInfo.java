/*
 * Holds the student's display name and picture address. Both stay null until a setter or the reply
 * fills them.
 */
package com.bralavio.user.Mode.Data;

/**
 * The student's own profile.
 */
public class SUserInfo {
    private String name;
    private String imgUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
