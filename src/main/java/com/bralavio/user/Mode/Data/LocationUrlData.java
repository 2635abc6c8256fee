/*
 * Holds a URL parameter string together with a battery value and a location type code, all read
 * and written through plain accessors; both ints read 0 until set.
 */
package com.bralavio.user.Mode.Data;

public class LocationUrlData {

    private String urlparameter;
    private int battery;
    private int loctionType;

    public int getBattery() {
        return battery;
    }

    public int getLoctionType() {
        return loctionType;
    }

    public String getUrlparameter() {
        return urlparameter;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setLoctionType(int loctionType) {
        this.loctionType = loctionType;
    }

    public void setUrlparameter(String urlparameter) {
        this.urlparameter = urlparameter;
    }
}
