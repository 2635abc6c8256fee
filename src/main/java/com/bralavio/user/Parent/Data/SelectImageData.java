/*
 * Holds the data attached to one selectable image. This includes its file key and knowledge name,
 * a PCuotiRecommdData object, and recommed and select flags. It also holds homework and
 * homework-picture ids, a question-position string, recognition JSON text, a list position,
 * difficulty, error rate, category, module name and a list of reason codes. Every member is a
 * plain field with a getter and setter, and no method computes one field from another. Keeping
 * them consistent is left to the caller.
 */
package com.bralavio.user.Parent.Data;

import java.util.List;

public class SelectImageData {

    private String filekey;
    private String knowledgeName;
    private PCuotiRecommdData recommdData;
    private int recommed;
    /**
     * Stored as an int, not a boolean, and nothing here limits it to 0 or 1.
     */
    private int select;

    private String homeworkId;//当前作业ID
    private String howDetailSortIdStr;//题目位置拼接的
    private String homeworkPictureId;//作业照片id
    private String questionJson;//识别结果
    /**
     * Set by the caller; nothing ties it to homeworkPictureId or checks it against any list size.
     */
    private int position;
    private int difficultyLevel;//难度等级
    private int errorRate;//错误率
    private int catetype;
    private String moduleName;
    /**
     * The setter keeps the caller's list reference, so later changes to that list are visible
     * through getReson. The value is null when never set.
     */
    private List<Integer> reson;//原因

    public int getCatetype() {
        return catetype;
    }

    public void setCatetype(int catetype) {
        this.catetype = catetype;
    }

    public int getDifficultyLevel() {
        return difficultyLevel;
    }

    public int getErrorRate() {
        return errorRate;
    }

    public List<Integer> getReson() {
        return reson;
    }

    public void setDifficultyLevel(int difficultyLevel) {
        this.difficultyLevel = difficultyLevel;
    }

    public void setErrorRate(int errorRate) {
        this.errorRate = errorRate;
    }

    public void setReson(List<Integer> reson) {
        this.reson = reson;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public String getHomeworkPictureId() {
        return homeworkPictureId;
    }

    public int getPosition() {
        return position;
    }

    public String getQuestionJson() {
        return questionJson;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public void setHomeworkPictureId(String homeworkPictureId) {
        this.homeworkPictureId = homeworkPictureId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setQuestionJson(String questionJson) {
        this.questionJson = questionJson;
    }

    public String getHowDetailSortIdStr() {
        return howDetailSortIdStr;
    }

    public void setHowDetailSortIdStr(String howDetailSortIdStr) {
        this.howDetailSortIdStr = howDetailSortIdStr;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getFilekey() {
        return filekey;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public int getRecommed() {
        return recommed;
    }

    public int getSelect() {
        return select;
    }

    public void setFilekey(String filekey) {
        this.filekey = filekey;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public void setRecommed(int recommed) {
        this.recommed = recommed;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    public PCuotiRecommdData getRecommdData() {
        return recommdData;
    }

    /**
     * Stores the given reference, so the recommendation object is shared with the caller rather
     * than copied.
     */
    public void setRecommdData(PCuotiRecommdData recommdData) {
        this.recommdData = recommdData;
    }
}
