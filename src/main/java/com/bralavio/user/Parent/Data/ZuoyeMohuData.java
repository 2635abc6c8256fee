/*
 * A mutable holder for one homework picture: picture ids and addresses, int status and type flags,
 * a knowledge-point list, an answer list and two selection booleans. Both lists start empty. Their
 * getters also replace a null list with a fresh empty one, so callers always get a list they can
 * add to. The setters clear the old list before replacing it, so a list handed out earlier may be
 * emptied later. toString shows only six of the fields.
 */
package com.bralavio.user.Parent.Data;

import java.util.ArrayList;
import java.util.List;

public class ZuoyeMohuData {

    private String homeworkPictureId;
    private String homeworkPictureUrl;
    private String correctedPictureUrl;
    private String fileKey;
    private String correctBeginTime ="";
    private int status;
    private int compositionCorrected;
    private int finish;
    private int secondType;
    /**
     * Getters hand out this list itself, so changes made by callers change this object.
     */
    private List<KnowledePointCacheData> pointList = new ArrayList<>();
    private List<AnswerCacheData> answerList = new ArrayList<>();
    /**
     * Both flags are plain in-memory state and are not shown by toString.
     */
    private boolean select;
    private boolean selectKnowledge;
    private int isFeedback;

    /**
     * Never returns null, even after setAnswerList(null), because a null list is replaced here on
     * first read.
     */
    public List<AnswerCacheData> getAnswerList() {
        if (answerList == null) answerList = new ArrayList<>();
        return answerList;
    }

    public int getCompositionCorrected() {
        return compositionCorrected;
    }

    public String getCorrectBeginTime() {
        return correctBeginTime;
    }

    public String getCorrectedPictureUrl() {
        return correctedPictureUrl;
    }

    public String getFileKey() {
        return fileKey;
    }

    /**
     * The stored int is turned into a boolean: only 1 gives true, so 0, 2 or -1 all read as false.
     * The setter still takes the raw int.
     */
    public boolean getFinish() {
        return finish == 1;
    }

    public String getHomeworkPictureId() {
        return homeworkPictureId;
    }

    public String getHomeworkPictureUrl() {
        return homeworkPictureUrl;
    }

    public int getIsFeedback() {
        return isFeedback;
    }

    /**
     * Same lazy rule as getAnswerList: never null, and the returned list is the live one.
     */
    public List<KnowledePointCacheData> getPointList() {
        if (pointList == null) pointList = new ArrayList<>();
        return pointList;
    }

    public int getSecondType() {
        return secondType;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSelect() {
        return select;
    }

    public boolean isSelectKnowledge() {
        return selectKnowledge;
    }

    /**
     * The old list is cleared before the new one is taken, so any other holder of the old list
     * sees it emptied. Passing the current list back in keeps it as it is. A null argument is
     * allowed, and getAnswerList then makes a fresh list.
     */
    public void setAnswerList(List<AnswerCacheData> answerList) {
        if (this.answerList != null && this.answerList != answerList) this.answerList.clear();
        this.answerList = answerList;
    }

    public void setCompositionCorrected(int compositionCorrected) {
        this.compositionCorrected = compositionCorrected;
    }

    public void setCorrectBeginTime(String correctBeginTime) {
        this.correctBeginTime = correctBeginTime;
    }

    public void setCorrectedPictureUrl(String correctedPictureUrl) {
        this.correctedPictureUrl = correctedPictureUrl;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public void setHomeworkPictureId(String homeworkPictureId) {
        this.homeworkPictureId = homeworkPictureId;
    }

    public void setHomeworkPictureUrl(String homeworkPictureUrl) {
        this.homeworkPictureUrl = homeworkPictureUrl;
    }

    public void setIsFeedback(int isFeedback) {
        this.isFeedback = isFeedback;
    }

    /**
     * Same rule as setAnswerList: the previous list is cleared first, and re-setting the same list
     * keeps it as it is.
     */
    public void setPointList(List<KnowledePointCacheData> pointList) {
        if (this.pointList != null && this.pointList != pointList) this.pointList.clear();
        this.pointList = pointList;
    }

    public void setSecondType(int secondType) {
        this.secondType = secondType;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setSelectKnowledge(boolean selectKnowledge) {
        this.selectKnowledge = selectKnowledge;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Int fields are printed inside quotes like strings, and the picture address, both lists,
     * secondType, isFeedback and the selection flags are left out.
     */
    @Override
    public String toString() {
        return "ZuoyeMohuData{" +
                "homeworkPictureId='" + homeworkPictureId + '\'' +
                ", correctedPictureUrl='" + correctedPictureUrl + '\'' +
                ", fileKey='" + fileKey + '\'' +
                ", status='" + status + '\'' +
                ", compositionCorrected='" + compositionCorrected + '\'' +
                ", finish='" + finish + '\'' +
                '}';
    }
}
