/*
 * Holds one item's fields: strings for derver, imgUrl, masterId and vipId, an int type and a list
 * of ChildData. It has no logic beyond its accessors.
 */
package com.bralavio.user.Parent.Data;

import java.util.List;

public class SwipeData {

    private String derver;
    private String imgUrl;
    private String masterId;
    private int type;
    private String vipId;
    private List<ChildData> list;

    public String getDerver() {
        return derver;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Returns null when no list was set; there is no empty-list default.
     */
    public List<ChildData> getList() {
        return list;
    }

    public String getMasterId() {
        return masterId;
    }

    public int getType() {
        return type;
    }

    public String getVipId() {
        return vipId;
    }

    public void setDerver(String derver) {
        this.derver = derver;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setList(List<ChildData> list) {
        this.list = list;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
    }

}
