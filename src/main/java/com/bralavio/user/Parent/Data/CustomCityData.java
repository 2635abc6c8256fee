/*
 * Pairs a city string with its cityTermtrainId string. Both fields start null, and the setters
 * store whatever they are given, null included.
 */
package com.bralavio.user.Parent.Data;

public class CustomCityData {
    private String cityTermtrainId;
    private String city;

    public String getCity() {
        return this.city;
    }

    public String getCityTermtrainId() {
        return this.cityTermtrainId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityTermtrainId(String cityTermtrainId) {
        this.cityTermtrainId = cityTermtrainId;
    }
}
