/*
 * Holds one row of a monthly report list: year, month and three scores, with plain getters and
 * setters and no toString. Nothing links it to YueBaoData; callers match rows to reports
 * themselves.
 */
package com.bralavio.user.Parent.Data;

public class YueBaoListData {

    /**
     * year : 2017
     * month : 05
     * learningScore : 60
     * transcendedStudentProportion : 0.55
     * increasedScore : 5
     */

    private String year;
    /**
     * year and month are Strings, so a month such as 05 keeps its leading zero; sorting them as
     * text works only while every month has two digits.
     */
    private String month;
    private double learningScore;
    private double transcendedStudentProportion;
    private double increasedScore;

    public double getIncreasedScore() {
        return increasedScore;
    }

    public double getLearningScore() {
        return learningScore;
    }

    public String getMonth() {
        return month;
    }

    public double getTranscendedStudentProportion() {
        return transcendedStudentProportion;
    }

    public String getYear() {
        return year;
    }

    public void setIncreasedScore(double increasedScore) {
        this.increasedScore = increasedScore;
    }

    public void setLearningScore(double learningScore) {
        this.learningScore = learningScore;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setTranscendedStudentProportion(double transcendedStudentProportion) {
        this.transcendedStudentProportion = transcendedStudentProportion;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
