/*
 * Holds a keyword and a raw JSON array of entries, and converts that array on demand into
 * PSmartData objects or their prefixed file keys. Both conversions reread smarttime on every call
 * with a fresh Gson, so the results reflect the current tree and are never cached.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PPhotoLifeData implements Serializable {
    private String keyword;
    /**
     * The conversions below read this only when it is a JSON array; any other kind, or null, gives
     * them an empty list.
     */
    private JsonElement smarttime;

    public PPhotoLifeData() {
    }

    public String getKeyword() {
        return this.keyword;
    }

    /**
     * Returns an empty list when smarttime is null, is not an array, or is an empty array.
     * Otherwise each element is turned back into JSON text, parsed as PSmartData and added in
     * array order.
     */
    public List<PSmartData> getSmartInfo() {
        List<PSmartData> list = new ArrayList();
        Gson gson = new Gson();
        JsonElement jsonElement = this.smarttime;
        if (jsonElement != null && jsonElement.isJsonArray()) {
            JsonArray asJsonArray = this.smarttime.getAsJsonArray();
            if (asJsonArray != null && asJsonArray.size() > 0) {
                for (int i = 0; i < asJsonArray.size(); i++) {
                    PSmartData pSmartData = gson.fromJson(asJsonArray.get(i).toString(), PSmartData.class);
                    list.add(pSmartData);
                }
            }
        }
        return list;
    }

    public JsonElement getSmarttime() {
        return this.smarttime;
    }

    /**
     * Same walk as getSmartInfo, but collects each entry's getFileKey, which already carries the
     * fixed host prefix. An entry without a key yields the prefix followed by null.
     */
    public List<String> getUrl() {
        List<String> list = new ArrayList();
        Gson gson = new Gson();
        JsonElement jsonElement = this.smarttime;
        if (jsonElement != null && jsonElement.isJsonArray()) {
            JsonArray asJsonArray = this.smarttime.getAsJsonArray();
            if (asJsonArray != null && asJsonArray.size() > 0) {
                for (int i = 0; i < asJsonArray.size(); i++) {
                    list.add(gson.fromJson(asJsonArray.get(i).toString(), PSmartData.class).getFileKey());
                }
            }
        }
        return list;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSmarttime(JsonElement smarttime) {
        this.smarttime = smarttime;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("keyword:").append(this.keyword);
        stringBuilder.append(",smarttime:").append(this.smarttime);
        return stringBuilder.toString();
    }
}
