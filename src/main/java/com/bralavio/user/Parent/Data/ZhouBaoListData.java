/*
 * A mutable holder for one reporting period, given by begin and end times kept as plain strings.
 * It also holds four knowledge counts and a list of per-subject learning scores. Nothing here
 * checks that totalKnowledgeNum equals the sum of the other three counts, so a caller that needs
 * that must check it. The score list stays null until it is set, and the getter returns the stored
 * list itself, not a copy.
 */
package com.bralavio.user.Parent.Data;

import java.util.List;

public class ZhouBaoListData {
    private String beginTime;
    private String endTime;
    private int masterInfirmlyKnowledgeNum;
    private int masterWellKnowledgeNum;
    private int notMasteredKnowledgeNum;
    private int totalKnowledgeNum;
    /**
     * Each element pairs one subject name with one decimal score, and duplicate subjects are not
     * rejected.
     */
    private List<LearningScoreListBean> learningScoreList;

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getMasterInfirmlyKnowledgeNum() {
        return masterInfirmlyKnowledgeNum;
    }

    public int getMasterWellKnowledgeNum() {
        return masterWellKnowledgeNum;
    }

    public int getNotMasteredKnowledgeNum() {
        return notMasteredKnowledgeNum;
    }

    public int getTotalKnowledgeNum() {
        return totalKnowledgeNum;
    }

    public List<LearningScoreListBean> getLearningScoreList() {
        return learningScoreList;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setMasterInfirmlyKnowledgeNum(int masterInfirmlyKnowledgeNum) {
        this.masterInfirmlyKnowledgeNum = masterInfirmlyKnowledgeNum;
    }

    public void setMasterWellKnowledgeNum(int masterWellKnowledgeNum) {
        this.masterWellKnowledgeNum = masterWellKnowledgeNum;
    }

    public void setNotMasteredKnowledgeNum(int notMasteredKnowledgeNum) {
        this.notMasteredKnowledgeNum = notMasteredKnowledgeNum;
    }

    public void setTotalKnowledgeNum(int totalKnowledgeNum) {
        this.totalKnowledgeNum = totalKnowledgeNum;
    }

    public void setLearningScoreList(List<LearningScoreListBean> learningScoreList) {
        this.learningScoreList = learningScoreList;
    }
    
    /**
     * Declared static so it can be built without an enclosing ZhouBaoListData instance, which lets
     * list elements be created on their own.
     */
    public static class LearningScoreListBean {
        private double learningScore;
        private String subject;

        public double getLearningScore() {
            return learningScore;
        }

        public String getSubject() {
            return subject;
        }

        public void setLearningScore(double learningScore) {
            this.learningScore = learningScore;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }
    }
}
