/*
 * Holds report data as a tree of plain beans: a name and image, share fields, a score and
 * knowledge counts, and several lists of nested bean types. Four list getters create and keep an
 * empty ArrayList when their field is null: the two proportion lists, the module list and each
 * module's mastery list. The accuracy, question-type, skill and know-how detail getters return
 * null when unset. Getters return the stored list itself, so changes made through them change this
 * object. Only the mastery bean and its detail bean are Serializable.
 */
package com.bralavio.user.Parent.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StudyReportData {

    private int addIntegral;
    private String childName;
    private String imgurl;
    private double learningScore;
    /**
     * The three mastery counts and totalKnowledgeNum are independent fields; nothing here checks
     * that they add up to the total.
     */
    private int masterInfirmlyKnowledgeNum;
    private int masterWellKnowledgeNum;
    private int notMasteredKnowledgeNum;
    private int totalKnowledgeNum;
    private String shareImg;
    private String shareLink;
    private List<AccuracyListBean> accuracyList;
    private List<KnowledgePointProportionListBean> knowledgePointProportionList;
    private List<ModuleList> moduleList;
    private List<QuestionTypeMasteryListBean> questionTypeMasteryList;
    private List<SkillMasteryListBean> skillMasteryList;
    //其它知识点
    private List<KnowledgePointProportionListBean> otherKnowledgePointProportionList;

    /**
     * Unlike the proportion and module getters, this returns null when no list was set, so check
     * before iterating.
     */
    public List<AccuracyListBean> getAccuracyList() {
        return accuracyList;
    }

    public int getAddIntegral() {
        return addIntegral;
    }

    public String getChildName() {
        return childName;
    }

    public String getImgurl() {
        return imgurl;
    }

    public List<KnowledgePointProportionListBean> getKnowledgePointProportionList() {
        // A null field is replaced by a new empty list that is stored, so later calls return that
        // same list and items added through it stay in the report. After
        // setKnowledgePointProportionList(null) the next call yields a fresh empty list.
        if(knowledgePointProportionList == null){
            knowledgePointProportionList = new ArrayList<>();
        }
        return knowledgePointProportionList;
    }

    public double getLearningScore() {
        return learningScore;
    }

    public int getMasterInfirmlyKnowledgeNum() {
        return masterInfirmlyKnowledgeNum;
    }

    public int getMasterWellKnowledgeNum() {
        return masterWellKnowledgeNum;
    }

    public List<ModuleList> getModuleList() {
        // Same lazy empty-list rule as getKnowledgePointProportionList.
        if(moduleList == null){
            moduleList = new ArrayList<>();
        }
        return moduleList;
    }

    public int getNotMasteredKnowledgeNum() {
        return notMasteredKnowledgeNum;
    }

    public List<KnowledgePointProportionListBean> getOtherKnowledgePointProportionList() {
        // A second list of the same bean type, also created empty on demand. Its entries differ
        // from the main proportion list only by which list holds them.
        if(otherKnowledgePointProportionList == null){
            otherKnowledgePointProportionList = new ArrayList<>();
        }
        return otherKnowledgePointProportionList;
    }

    /**
     * Returns null when unset; neither this getter nor getSkillMasteryList has a lazy default.
     */
    public List<QuestionTypeMasteryListBean> getQuestionTypeMasteryList() {
        return questionTypeMasteryList;
    }

    public String getShareImg() {
        return shareImg;
    }

    public String getShareLink() {
        return shareLink;
    }

    public List<SkillMasteryListBean> getSkillMasteryList() {
        return skillMasteryList;
    }

    public int getTotalKnowledgeNum() {
        return totalKnowledgeNum;
    }

    public void setAccuracyList(List<AccuracyListBean> accuracyList) {
        this.accuracyList = accuracyList;
    }

    public void setAddIntegral(int addIntegral) {
        this.addIntegral = addIntegral;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    /**
     * Accepts null, which the getter later turns into an empty list; the list passed in is stored
     * as given, not copied.
     */
    public void setKnowledgePointProportionList(List<KnowledgePointProportionListBean> knowledgePointProportionList) {
        this.knowledgePointProportionList = knowledgePointProportionList;
    }

    public void setLearningScore(double learningScore) {
        this.learningScore = learningScore;
    }

    public void setMasterInfirmlyKnowledgeNum(int masterInfirmlyKnowledgeNum) {
        this.masterInfirmlyKnowledgeNum = masterInfirmlyKnowledgeNum;
    }

    public void setMasterWellKnowledgeNum(int masterWellKnowledgeNum) {
        this.masterWellKnowledgeNum = masterWellKnowledgeNum;
    }

    public void setModuleList(List<ModuleList> moduleList) {
        this.moduleList = moduleList;
    }

    public void setNotMasteredKnowledgeNum(int notMasteredKnowledgeNum) {
        this.notMasteredKnowledgeNum = notMasteredKnowledgeNum;
    }

    public void setOtherKnowledgePointProportionList(List<KnowledgePointProportionListBean> otherKnowledgePointProportionList) {
        this.otherKnowledgePointProportionList = otherKnowledgePointProportionList;
    }

    public void setQuestionTypeMasteryList(List<QuestionTypeMasteryListBean> questionTypeMasteryList) {
        this.questionTypeMasteryList = questionTypeMasteryList;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public void setSkillMasteryList(List<SkillMasteryListBean> skillMasteryList) {
        this.skillMasteryList = skillMasteryList;
    }

    public void setTotalKnowledgeNum(int totalKnowledgeNum) {
        this.totalKnowledgeNum = totalKnowledgeNum;
    }

    /**
     * Static bean pairing myAccuracy with averageAccuracy for one date, plus two no-homework
     * flags. The doubles default to 0.0 and the flags to false, so an unset entry looks like zero
     * accuracy.
     */
    public static class AccuracyListBean {

        private double averageAccuracy;
        private String date;
        private double myAccuracy;
        private boolean noHomeworkOfALL;
        private boolean noHomeworkOfMe;

        public double getAverageAccuracy() {
            return averageAccuracy;
        }

        public String getDate() {
            return date;
        }

        public double getMyAccuracy() {
            return myAccuracy;
        }

        public boolean isNoHomeworkOfALL() {
            return noHomeworkOfALL;
        }

        public boolean isNoHomeworkOfMe() {
            return noHomeworkOfMe;
        }

        public void setAverageAccuracy(double averageAccuracy) {
            this.averageAccuracy = averageAccuracy;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setMyAccuracy(double myAccuracy) {
            this.myAccuracy = myAccuracy;
        }

        public void setNoHomeworkOfALL(boolean noHomeworkOfALL) {
            this.noHomeworkOfALL = noHomeworkOfALL;
        }

        public void setNoHomeworkOfMe(boolean noHomeworkOfMe) {
            this.noHomeworkOfMe = noHomeworkOfMe;
        }

        /**
         * Builds a debug string of all five fields with the date in single quotes. A null date
         * prints as 'null', and myAccuracy 0.85 appears as ", myAccuracy=0.85".
         */
        @Override
        public String toString() {
            return "AccuracyListBean{" +
                    "date='" + date + '\'' +
                    ", myAccuracy=" + myAccuracy +
                    ", averageAccuracy=" + averageAccuracy +
                    ", noHomeworkOfMe=" + noHomeworkOfMe +
                    ", noHomeworkOfALL=" + noHomeworkOfALL +
                    '}';
        }
    }

    /**
     * Static bean pairing a knowledge name with its proportion; both proportion lists use it.
     */
    public static class KnowledgePointProportionListBean {

        private String knowledgeName;
        private double proportion;

        public String getKnowledgeName() {
            return knowledgeName;
        }

        public double getProportion() {
            return proportion;
        }

        public void setKnowledgeName(String knowledgeName) {
            this.knowledgeName = knowledgeName;
        }

        public void setProportion(double proportion) {
            this.proportion = proportion;
        }
    }

    /**
     * Inner (non-static) class, so creating one needs an enclosing StudyReportData, as in
     * report.new ModuleList(). Its type is a plain int with no constants defined here.
     */
    public class ModuleList {

        private String module;
        private int type;
        private List<KnowledgePointMasteryListBean> knowledgePointMasteryList;

        /**
         * Same lazy empty-list rule as the outer list getters, so a module always yields an
         * iterable mastery list.
         */
        public List<KnowledgePointMasteryListBean> getKnowledgePointMasteryList() {
            if(knowledgePointMasteryList == null){
                knowledgePointMasteryList = new ArrayList<>();
            }
            return knowledgePointMasteryList;
        }

        public String getModule() {
            return module;
        }

        public int getType() {
            return type;
        }

        public void setKnowledgePointMasteryList(List<KnowledgePointMasteryListBean> knowledgePointMasteryList) {
            this.knowledgePointMasteryList = knowledgePointMasteryList;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Serializable, so a single mastery entry can be serialized without the outer report, which is
     * not Serializable. This works only if the stored knowHowDetailList object is itself
     * serializable, as ArrayList is.
     */
    public static class KnowledgePointMasteryListBean implements Serializable {

        private String knowledgeName;
        private double mastery;
        private int wrongCount;

        private List<KnowHowDetailListBean> knowHowDetailList;

        /**
         * Returns null when unset; this list has no lazy default.
         */
        public List<KnowHowDetailListBean> getKnowHowDetailList() {
            return knowHowDetailList;
        }

        public String getKnowledgeName() {
            return knowledgeName;
        }

        public double getMastery() {
            return mastery;
        }

        public int getWrongCount() {
            return wrongCount;
        }

        public void setKnowHowDetailList(List<KnowHowDetailListBean> knowHowDetailList) {
            this.knowHowDetailList = knowHowDetailList;
        }

        public void setKnowledgeName(String knowledgeName) {
            this.knowledgeName = knowledgeName;
        }

        public void setMastery(double mastery) {
            this.mastery = mastery;
        }

        public void setWrongCount(int wrongCount) {
            this.wrongCount = wrongCount;
        }

        /**
         * Static and Serializable with two String fields, which keeps the enclosing mastery bean
         * serializable when its list holds these.
         */
        public static class KnowHowDetailListBean implements Serializable{
            private String knowHowDetailId;
            private String knowledgeVersion;

            public String getKnowHowDetailId() {
                return knowHowDetailId;
            }

            public String getKnowledgeVersion() {
                return knowledgeVersion;
            }

            public void setKnowHowDetailId(String knowHowDetailId) {
                this.knowHowDetailId = knowHowDetailId;
            }

            public void setKnowledgeVersion(String knowledgeVersion) {
                this.knowledgeVersion = knowledgeVersion;
            }
        }
    }

    /**
     * Static bean giving one mastery value per question type; SkillMasteryListBean has the same
     * shape keyed by skill instead.
     */
    public static class QuestionTypeMasteryListBean {

        private double mastery;
        private String questionType;

        public double getMastery() {
            return mastery;
        }

        public String getQuestionType() {
            return questionType;
        }

        public void setMastery(double mastery) {
            this.mastery = mastery;
        }

        public void setQuestionType(String questionType) {
            this.questionType = questionType;
        }
    }

    public static class SkillMasteryListBean {

        private double mastery;
        private String skill;

        public double getMastery() {
            return mastery;
        }

        public String getSkill() {
            return skill;
        }

        public void setMastery(double mastery) {
            this.mastery = mastery;
        }

        public void setSkill(String skill) {
            this.skill = skill;
        }
    }
}
