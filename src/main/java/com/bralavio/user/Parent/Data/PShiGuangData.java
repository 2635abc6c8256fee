package com.bralavio.user.Parent.Data;

import com.google.gson.JsonArray;

/**
 * A page of moments; list holds PPhotoLifeData elements.
 */
public class PShiGuangData {
    private JsonArray list;

    public JsonArray getList() {
        return list;
    }

    public void setList(JsonArray list) {
        this.list = list;
    }
}
