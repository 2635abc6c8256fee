/*
 * Persists a child's last position through LitePal: since the class extends DataSupport, each
 * private field becomes a column of its table, and saving, updating and querying go through the
 * inherited DataSupport methods. The setters only store values. The class itself adds no
 * uniqueness constraint, so keeping a single row per vipid depends on how callers save and update
 * it.
 */
package com.bralavio.user.Mode.Data;

import org.litepal.crud.DataSupport;

/**
 * Last known position of a child, stored with LitePal (one row per vipid). location, desc and poi
 * come from the position reply ("longitude,latitude"); battery, loctionType, locationTime and
 * vipid are set by the client.
 */
public class LocationData extends DataSupport {
    /**
     * Both coordinates sit in one string, longitude first. A caller splits it on the comma and
     * parses each half, for example "116.40,39.90" gives longitude 116.40 and latitude 39.90.
     */
    private String location;
    private String desc;
    private String poi;
    private int battery;
    /**
     * Field names double as LitePal column names, so renaming one changes the stored column and
     * the existing rows no longer map to it.
     */
    private int loctionType;
    private String locationTime;
    private String vipid;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getLoctionType() {
        return loctionType;
    }

    public void setLoctionType(int loctionType) {
        this.loctionType = loctionType;
    }

    public String getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(String locationTime) {
        this.locationTime = locationTime;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid;
    }

    @Override
    public String toString() {
        return "LocationData{" +
                "location=" + location +
                ", desc=" + desc +
                ", poi=" + poi +
                ", battery=" + battery +
                ", loctionType=" + loctionType +
                ", locationTime=" + locationTime +
                ", vipid=" + vipid +
                '}';
    }
}
