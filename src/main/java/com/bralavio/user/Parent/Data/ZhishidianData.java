/*
 * Holds one entry with a name, a master value, a suggestion and a tag list. The tag list is kept
 * as an untyped Gson tree, so it may hold an array, an object, a single value or JsonNull, and
 * callers must check its shape before reading it.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;

public class ZhishidianData {
    private String name;
    private String master;
    /**
     * toString prints this tree as its JSON text.
     */
    private JsonElement tagList;
    private String suggest;

    public String getMaster() {
        return master;
    }

    public String getName() {
        return name;
    }

    public String getSuggest() {
        return suggest;
    }

    public JsonElement getTagList() {
        return tagList;
    }

    public void setMaster(String master) {
        this.master = master;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    public void setTagList(JsonElement tagList) {
        this.tagList = tagList;
    }

    @Override
    public String toString() {
        return "ZhishidianData{" +
                "name='" + name + '\'' +
                ", master='" + master + '\'' +
                ", tagList=" + tagList +
                ", suggest='" + suggest + '\'' +
                '}';
    }
}
