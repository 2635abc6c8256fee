/*
 * Holds a library's id, distance, name and address as strings; id has a getter but no setter, so
 * it is set only by reflection, such as a JSON reader filling fields.
 */
package com.bralavio.user.Parent.Data;

/**
 * A tutoring library near the user. distance is in km, as text.
 */
public class LibrartInfoData {
    private String id;
    private String distance;
    private String leagueName;
    private String leagueAddress;

    public String getId() {
        return id;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    public String getLeagueAddress() {
        return leagueAddress;
    }

    public void setLeagueAddress(String leagueAddress) {
        this.leagueAddress = leagueAddress;
    }
}
