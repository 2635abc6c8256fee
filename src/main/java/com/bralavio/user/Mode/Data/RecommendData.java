/*
 * Holds one recommended question: display text, an id, a size, two int codes and an optional JSON
 * form of the question. toString returns only the text, so the object can be shown directly
 * wherever a string is expected.
 */
package com.bralavio.user.Mode.Data;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;

public class RecommendData {
    private int type;
    private String question;
    private String questionid;
    private int questionSize;
    /**
     * Candidate values for questionType; neither the setter nor the constructors check against
     * them, so any int is stored.
     */
    public static final int QUESTION_TYPE1=1;
    public static final int QUESTION_TYPE2=2;
    public static final int QUESTION_TYPE3=3;
    private int questionType;
    private JsonElement questionJson;

    public RecommendData(){
    }

    /**
     * Sets only the text; every other field keeps its default of 0 or null.
     */
    public RecommendData(String question){
        this.question=question;
    }
    public String getQuestion() {
        return question;
    }
    public JsonElement getQuestionJson() {
        return questionJson;
    }

    public int getQuestionSize() {
        return questionSize;
    }

    public int getQuestionType() {
        return questionType;
    }

    public String getQuestionid() {
        return questionid;
    }

    public int getType() {
        return type;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuestionJson(JsonElement questionJson) {
        this.questionJson = questionJson;
    }

    public void setQuestionSize(int questionSize) {
        this.questionSize = questionSize;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public void setQuestionid(String questionid) {
        this.questionid = questionid;
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * Returns only the question text; for example, an instance built with "2+3=?" prints as 2+3=?.
     */
    @Override
    @NonNull
    public String toString() {
        return question;
    }
}
