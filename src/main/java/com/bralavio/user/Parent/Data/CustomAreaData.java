/*
 * Pairs an area display string with its areaTermtrainId string. Both fields are null until set,
 * and the class adds no checks.
 */
package com.bralavio.user.Parent.Data;

public class CustomAreaData {
    private String area;
    private String areaTermtrainId;


    public String getArea() {
        return this.area;
    }

    public String getAreaTermtrainId() {
        return this.areaTermtrainId;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAreaTermtrainId(String areaTermtrainId) {
        this.areaTermtrainId = areaTermtrainId;
    }
}
