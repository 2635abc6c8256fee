/*
 * Holds a child's learning-situation abstract: one image string and two Gson JsonArray fields of
 * texts, stored and returned unchanged.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonArray;

/**
 * Learning-situation abstract of a child; labels and overallSituation are arrays of texts.
 */
public class SituationData {
    private String studentImg;
    /**
     * Both arrays are null when never set. The getters return the same array object, so changes
     * made through it show in the bean; read each element with getAsString.
     */
    private JsonArray labels;
    private JsonArray overallSituation;

    public String getStudentImg() {
        return studentImg;
    }

    public void setStudentImg(String studentImg) {
        this.studentImg = studentImg;
    }

    public JsonArray getLabels() {
        return labels;
    }

    public void setLabels(JsonArray labels) {
        this.labels = labels;
    }

    public JsonArray getOverallSituation() {
        return overallSituation;
    }

    public void setOverallSituation(JsonArray overallSituation) {
        this.overallSituation = overallSituation;
    }
}
