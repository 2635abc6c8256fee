/*
 * Holds a library's renewal info. list stays a raw JsonElement that callers check with
 * isJsonArray() and map to ReNewListData items themselves.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;

/**
 * Renewal info of a library (league); list is an array of ReNewListData.
 */
public class ReNewData {
    private String leagueId;
    private String leagueName;
    /**
     * A JsonNull or non-array value here makes Gson's getAsJsonArray throw.
     */
    private JsonElement list;

    public String getLeagueId() {
        return leagueId;
    }

    public void setLeagueId(String leagueId) {
        this.leagueId = leagueId;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    public JsonElement getList() {
        return list;
    }

    public void setList(JsonElement list) {
        this.list = list;
    }
}
