/*
 * Holds one entry of a teacher list: id, photo, name, score and distance, each with a plain getter
 * and setter. Values pass through unchanged and are not validated. toString prints every field on
 * one line.
 */
package com.bralavio.user.Parent.Data;

/** 教师列表项类*/
public class TeacherItemData {
    private String teacherId;
    private String teacherPhoto;
    private String teacherName;
    /**
     * Both score and this field below are primitive doubles that start at 0.0. A teacher with no
     * score set therefore reads the same as one scored 0.
     */
    private double score;
    private double distance;

    public double getDistance() {
        return distance;
    }

    public double getScore() {
        return score;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeacherPhoto() {
        return teacherPhoto;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setTeacherPhoto(String teacherPhoto) {
        this.teacherPhoto = teacherPhoto;
    }

    @Override
    public String toString() {
        return "TeacherItemData{" +
                "teacherId='" + teacherId + '\'' +
                ", teacherPhoto='" + teacherPhoto + '\'' +
                ", teacherName='" + teacherName + '\'' +
                ", score=" + score +
                ", distance=" + distance +
                '}';
    }
}
