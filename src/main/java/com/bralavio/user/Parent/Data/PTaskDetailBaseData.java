/*
 * Bundles five raw Gson JsonElement sections (learning status, list, push, vip, work response)
 * with plain accessors. No section is parsed or checked here, so each caller decides how to read
 * its tree.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;

public class PTaskDetailBaseData {
    private JsonElement learningStatus;
    private JsonElement list;
    private JsonElement push;
    private JsonElement vip;
    private JsonElement workResponse;

    public PTaskDetailBaseData() {
    }

    public JsonElement getLearningStatus() {
        return this.learningStatus;
    }

    public JsonElement getList() {
        return this.list;
    }

    public JsonElement getPush() {
        return this.push;
    }

    public JsonElement getVip() {
        return this.vip;
    }

    public JsonElement getWorkResponse() {
        return this.workResponse;
    }

    /**
     * Each setter stores the given tree reference itself, so changes made to that tree afterwards
     * show through the getters.
     */
    public void setLearningStatus(JsonElement learningStatus) {
        this.learningStatus = learningStatus;
    }

    public void setList(JsonElement list) {
        this.list = list;
    }

    public void setPush(JsonElement push) {
        this.push = push;
    }

    public void setVip(JsonElement vip) {
        this.vip = vip;
    }

    public void setWorkResponse(JsonElement workResponse) {
        this.workResponse = workResponse;
    }

    @Override
    public String toString() {
        // Runs label:value pairs together with no separators, in an order that differs from the
        // fields. Each tree prints as its JSON text and an unset one as null.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("learningStatus:").append(this.learningStatus);
        stringBuilder.append("workResponse:").append(this.workResponse);
        stringBuilder.append("vip:").append(this.vip);
        stringBuilder.append("push:").append(this.push);
        stringBuilder.append("list:").append(this.list);
        return stringBuilder.toString();
    }
}
