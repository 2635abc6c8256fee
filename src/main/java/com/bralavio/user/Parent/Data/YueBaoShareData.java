/*
 * A plain mutable holder for one child's shared summary: an avatar and share image address, a
 * saying and its name, a usage-day count, a feedback count, two decimal scores, the child's name
 * and a month label. Every field is reached only through its getter and setter. Nothing is checked
 * or derived: strings stay null and numbers stay zero until they are set. toString prints eight of
 * the ten fields and leaves out childName and lastMonth, so log lines built from it will not show
 * those two.
 */
package com.bralavio.user.Parent.Data;

public class YueBaoShareData {
    private String childImg;
    private String knowsaying;
    private String sayingName;
    private int useDays;
    private int feedbackCount;
    private String shareImg;
    /**
     * Both are doubles, so a caller that shows them as whole numbers or percentages must round or
     * format them itself.
     */
    private double increasedScore;
    private double transcendedStudentProportion;
    private  String childName;
    private String lastMonth;

    public String getChildImg() {
        return childImg;
    }

    public String getKnowsaying() {
        return knowsaying;
    }

    public String getSayingName() {
        return sayingName;
    }

    public int getUseDays() {
        return useDays;
    }

    public int getFeedbackCount() {
        return feedbackCount;
    }

    public String getShareImg() {
        return shareImg;
    }

    public double getIncreasedScore() {
        return increasedScore;
    }

    public double getTranscendedStudentProportion() {
        return transcendedStudentProportion;
    }

    public void setChildImg(String childImg) {
        this.childImg = childImg;
    }

    public void setKnowsaying(String knowsaying) {
        this.knowsaying = knowsaying;
    }

    public void setSayingName(String sayingName) {
        this.sayingName = sayingName;
    }

    public void setUseDays(int useDays) {
        this.useDays = useDays;
    }

    public void setFeedbackCount(int feedbackCount) {
        this.feedbackCount = feedbackCount;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public void setIncreasedScore(double increasedScore) {
        this.increasedScore = increasedScore;
    }

    public void setTranscendedStudentProportion(double transcendedStudentProportion) {
        this.transcendedStudentProportion = transcendedStudentProportion;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getLastMonth() {
        return lastMonth;
    }

    public void setLastMonth(String lastMonth) {
        this.lastMonth = lastMonth;
    }

    @Override
    public String toString() {
        return "YueBaoShareData{" +
                "childImg='" + childImg + '\'' +
                ", knowsaying='" + knowsaying + '\'' +
                ", sayingName='" + sayingName + '\'' +
                ", useDays=" + useDays +
                ", feedbackCount=" + feedbackCount +
                ", shareImg='" + shareImg + '\'' +
                ", increasedScore=" + increasedScore +
                ", transcendedStudentProportion=" + transcendedStudentProportion +
                '}';
    }
}
