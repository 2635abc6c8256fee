/*
 * Collects one set of selection criteria in a mutable object: error reasons, error rate,
 * difficulty, chosen question ids, a type code, and module, knowledge and sort-id strings. The two
 * list getters create an empty list on first use, so callers can add to them without a null check.
 */
package com.bralavio.user.Mode.Data;

import java.util.ArrayList;
import java.util.List;

public class CuotiSelectData{
    private List<Integer> errorReason;
    private int errorRate;
    private int difficultyLevel;
    private List<String> questionIdList;
    private int type;
    private String knowledgeName;  //已选题型，已选章节名
    private String moduleName;
    private String howDetailSortIdStr;

    public int getDifficultyLevel() {
        return difficultyLevel;
    }

    public int getErrorRate() {
        return errorRate;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to the result changes this object. If
     * setErrorReason(null) was called, the next call here replaces it with a new empty list.
     */
    public List<Integer> getErrorReason() {
        if (errorReason == null){
            errorReason = new ArrayList<Integer>();
        }
        return errorReason;
    }

    public String getHowDetailSortIdStr() {
        return howDetailSortIdStr;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public String getModuleName() {
        return moduleName;
    }

    /**
     * Follows the same lazy rule as getErrorReason: the first call with no list stored creates and
     * keeps an empty one, and later calls return that same instance.
     */
    public List<String> getQuestionIdList() {
        if (questionIdList == null){
            questionIdList = new ArrayList<String>();
        }
        return questionIdList;
    }

    public int getType() {
        return type;
    }

    public void setDifficultyLevel(int difficultyLevel) {
        this.difficultyLevel = difficultyLevel;
    }

    public void setErrorRate(int errorRate) {
        this.errorRate = errorRate;
    }

    public void setErrorReason(List<Integer> errorReason) {
        this.errorReason = errorReason;
    }

    public void setHowDetailSortIdStr(String howDetailSortIdStr) {
        this.howDetailSortIdStr = howDetailSortIdStr;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setQuestionIdList(List<String> questionIdList) {
        this.questionIdList = questionIdList;
    }

    public void setType(int type) {
        this.type = type;
    }
}
