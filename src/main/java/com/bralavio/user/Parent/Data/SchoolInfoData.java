/*
 * Carries a school's name, address and distance as strings, and is Serializable with only String
 * fields.
 */
package com.bralavio.user.Parent.Data;

import java.io.Serializable;

public class SchoolInfoData implements Serializable{
    private String schooladd;
    private String schoolname;
    private  String distance;

    /**
     * Accessor names differ from the fields: getAddress and setAddress map to schooladd, and
     * getName and setName map to schoolname. This matters for anything that matches on field
     * names.
     */
    public String getAddress() {
        return schooladd;
    }

    public String getDistance() {
        return distance;
    }

    public String getName() {
        return schoolname;
    }

    public void setAddress(String schooladd) {
        this.schooladd = schooladd;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setName(String schoolname) {
        this.schoolname = schoolname;
    }

    @Override
    public String toString() {
        return "name:"+schoolname+",address:"+schooladd+",distance:"+distance;
    }
}
