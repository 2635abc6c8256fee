/*
 * Holds one teacher's profile as plain fields with a getter and setter for each. Nothing is
 * checked or derived: setters store what they are given, getters return the same references, and
 * toString joins every field into one line for logging. The subject field stays a raw Gson
 * JsonElement, so its structure is read only by whoever consumes it.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;

public class TeacherDetailData {

    private String address;
    /**
     * A primitive double starts at 0.0, so a distance that was never set cannot be told apart from
     * a real distance of zero.
     */
    private double distance;
    private String name;
    private String orgName;
    private String phone;
    private String photo;
    private String sex;
    /**
     * Kept as a Gson JsonElement, so the value may be an array, an object, a primitive or
     * JsonNull. Callers must test its kind (for example isJsonArray) before reading it, and must
     * also handle a plain null if the setter was never called.
     */
    private JsonElement subject;
    private String teacherId;

    public String getAddress() {
        return address;
    }

    public double getDistance() {
        return distance;
    }

    public String getName() {
        return name;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }

    public String getSex() {
        return sex;
    }

    public JsonElement getSubject() {
        return subject;
    }
    public String getTeacherId() {
        return teacherId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSubject(JsonElement subject) {
        this.subject = subject;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    @Override
    public String toString() {
        // Strings are quoted, except address and orgName; a null field prints as the word null.
        return "TeacherDetailData{" +
                "teacherId='" + teacherId + '\'' +
                ", photo='" + photo + '\'' +
                ", name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", address=" + address +
                ", distance=" + distance +
                ", subject=" + subject +
                ", orgName=" + orgName +
                ", phone='" + phone + '\'' +
                '}';
    }
}
