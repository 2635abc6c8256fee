/*
 * Models one wrong-question recommendation: the question text, id and raw JSON, an optional
 * homework picture, child sub-questions, and three option lists for category, error reason and
 * difficulty, with the chosen category, difficulty and error types kept beside them. Four static
 * nested classes give the shapes of the list entries. getErrortype creates its list on first use
 * so callers can add selections to it, and hascatedata reports whether any option list has
 * entries.
 */
package com.bralavio.user.Parent.Data;

import android.support.annotation.NonNull;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

public class PCuotiRecommdData {
    private int catatype;

    private List<ChildQuestionList> childQuestionList;
    private int difficultyLevel;
    private List<CultyData> difficultyLevelList;
    private List<ErrorReason> errorReasonList;

    /**
     * Holds the selected error reason codes; it may be null until getErrortype or the setter fills
     * it.
     */
    private List<Integer> errortype;//错误原因

    private String homeworkPictureUrl;

    private String question;

    private List<Catagorydata> questionCategoryList;

    private String questionId;

    /**
     * Typed JsonArray, so only a JSON array fits here, not a JSON object or primitive.
     */
    private JsonArray questionJson;

    public int getCatatype() {
        return catatype;
    }

    public List<ChildQuestionList> getChildQuestionList() {
        return childQuestionList;
    }

    public int getDifficultyLevel() {
        return difficultyLevel;
    }

    public List<CultyData> getDifficultyLevelList() {
        return difficultyLevelList;
    }

    public List<ErrorReason> getErrorReasonList() {
        return errorReasonList;
    }

    /**
     * Creates and stores an empty ArrayList when the field is null, so later calls return the same
     * list and elements added to it stay in this object; it never returns null.
     */
    public List<Integer> getErrortype() {
        if(errortype == null)
            errortype = new ArrayList<>();
        return errortype;
    }

    public String getHomeworkPictureUrl() {
        return homeworkPictureUrl;
    }

    public String getQuestion() {
        return question;
    }

    public List<Catagorydata> getQuestionCategoryList() {
        return questionCategoryList;
    }

    public String getQuestionId() {
        return questionId;
    }

    public JsonArray getQuestionJson() {
        return questionJson;
    }

    /**
     * Returns true as soon as any of the three option lists is non-null and non-empty, checking
     * category, then error reason, then difficulty. For example, empty categories with one error
     * reason gives true, and all three null or empty gives false.
     */
    public boolean hascatedata() {
        if (questionCategoryList!=null && questionCategoryList.size()>0) {
            return true;
        }
        if (errorReasonList!=null && errorReasonList.size()>0) {
            return true;
        }
        if (difficultyLevelList!=null && difficultyLevelList.size()>0) {
            return true;
        }
        return false;
    }

    public void setCatatype(int catatype) {
        this.catatype = catatype;
    }

    public void setChildQuestionList(List<ChildQuestionList> childQuestionList) {
        this.childQuestionList = childQuestionList;
    }

    public void setDifficultyLevel(int difficultyLevel) {
        this.difficultyLevel = difficultyLevel;
    }

    public void setDifficultyLevelList(List<CultyData> difficultyLevelList) {
        this.difficultyLevelList = difficultyLevelList;
    }

    public void setErrorReasonList(List<ErrorReason> errorReasonList) {
        this.errorReasonList = errorReasonList;
    }

    public void setErrortype(List<Integer> errortype) {
        this.errortype = errortype;
    }

    public void setHomeworkPictureUrl(String homeworkPictureUrl) {
        this.homeworkPictureUrl = homeworkPictureUrl;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuestionCategoryList(List<Catagorydata> questionCategoryList) {
        this.questionCategoryList = questionCategoryList;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setQuestionJson(JsonArray questionJson) {
        this.questionJson = questionJson;
    }

    @Override
    @NonNull
    public String toString() {return"questionId:"+questionId+",question:"+question;}

    /**
     * One sub-question, with the same text, id and JSON array trio as the outer question.
     */
    public static class ChildQuestionList{
        private String question;
        private String  questionId;
        private JsonArray  questionJson;

        public String getQuestion() {
            return question;
        }

        public String getQuestionId() {
            return questionId;
        }

        public JsonArray getQuestionJson() {
            return questionJson;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public void setQuestionJson(JsonArray questionJson) {
            this.questionJson = questionJson;
        }
    }

    /**
     * Difficulty option pairing a level number with its display name.
     */
    public static class CultyData{
        private int difficultyLevel;
        private String name;

        public int getDifficultyLevel() {
            return difficultyLevel;
        }

        public String getName() {
            return name;
        }

        public void setDifficultyLevel(int difficultyLevel) {
            this.difficultyLevel = difficultyLevel;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Error reason option pairing a reason code with its name.
     */
    public static class ErrorReason{
        private int errorReason;
        private String name;

        public int getErrorReason() {
            return errorReason;
        }

        public String getName() {
            return name;
        }

        public void setErrorReason(int errorReason) {
            this.errorReason = errorReason;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Category option pairing a name with an int type.
     */
    public static class Catagorydata{
        private String name;

        private int type;

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

}
