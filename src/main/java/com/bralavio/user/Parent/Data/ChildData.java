/*
 * Serializable bean for one child entry with a vipId, child name, image URL and league name; every
 * field starts null and is set only through its setter.
 */
package com.bralavio.user.Parent.Data;

import java.io.Serializable;

public class ChildData implements Serializable{

    private String vipId;
    private String childName;
    private String imgUrl;
    private String leagueName;

    public String getVipId() {
        return vipId;
    }

    public String getChildName() {
        return childName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    /**
     * Includes all four fields, each wrapped in single quotes, for example vipId='null' when it is
     * unset.
     */
    @Override
    public String toString() {
        return "ChildData{" +
                "vipId='" + vipId + '\'' +
                ", childName='" + childName + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", leagueName='" + leagueName + '\'' +
                '}';
    }
}
