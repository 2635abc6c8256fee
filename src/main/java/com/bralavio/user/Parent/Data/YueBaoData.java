/*
 * Models a monthly report as a tree. YueBaoData holds the month-level numbers and a list of
 * per-subject beans. Each subject bean holds weekly scores, question-type mastery, learned units
 * and a module list. Each module holds knowledge points, and each point holds detail ids, so
 * KnowledgePointMasteryList and KnowHowDetailList are reached only through ModuleList. Every class
 * here just stores and returns values; only WeeklyReportListBean overrides toString.
 */
package com.bralavio.user.Parent.Data;

import java.util.List;

public class YueBaoData {


    /**
     * lastMonth : 2017年06月
     * learningScore : 75
     * averageUsedTime : 120
     * questionTotal : 1000
     * transcendedStudentProportion : 0.75
     * shareLink : 分享链接
     * increasedScore : 5
     * addIntegral : 100
     */

    private String studentName;
    private String lastMonth;
    /**
     * A double, so a score like 75 becomes 75.0; it defaults to 0.0 when never set.
     */
    private double learningScore;
    private int averageUsedTime;
    private int questionTotal;
    /**
     * In the documented sample this is a fraction (0.75), not a percentage, so displaying it as
     * 75% means multiplying by 100.
     */
    private double transcendedStudentProportion;
    private String shareLink;
    private double increasedScore;
    private int addIntegral;
    /**
     * Root of the per-subject tree; it may be null or empty, and the getter hands back this same
     * list.
     */
    private List<SubjectKnowledgeInfoListBean> subjectKnowledgeInfoList;

    public int getAddIntegral() {
        return addIntegral;
    }

    public int getAverageUsedTime() {
        return averageUsedTime;
    }

    public double getIncreasedScore() {
        return increasedScore;
    }

    public String getLastMonth() {
        return lastMonth;
    }

    public double getLearningScore() {
        return learningScore;
    }

    public int getQuestionTotal() {
        return questionTotal;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getStudentName() {
        return studentName;
    }

    public List<SubjectKnowledgeInfoListBean> getSubjectKnowledgeInfoList() {
        return subjectKnowledgeInfoList;
    }

    public double getTranscendedStudentProportion() {
        return transcendedStudentProportion;
    }

    public void setAddIntegral(int addIntegral) {
        this.addIntegral = addIntegral;
    }

    public void setAverageUsedTime(int averageUsedTime) {
        this.averageUsedTime = averageUsedTime;
    }

    public void setIncreasedScore(double increasedScore) {
        this.increasedScore = increasedScore;
    }

    public void setLastMonth(String lastMonth) {
        this.lastMonth = lastMonth;
    }

    public void setLearningScore(double learningScore) {
        this.learningScore = learningScore;
    }

    public void setQuestionTotal(int questionTotal) {
        this.questionTotal = questionTotal;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setSubjectKnowledgeInfoList(List<SubjectKnowledgeInfoListBean> subjectKnowledgeInfoList) {
        this.subjectKnowledgeInfoList = subjectKnowledgeInfoList;
    }

    public void setTranscendedStudentProportion(double transcendedStudentProportion) {
        this.transcendedStudentProportion = transcendedStudentProportion;
    }

    /**
     * One subject's block; it groups the four lists below and exposes them without copying.
     */
    public static class SubjectKnowledgeInfoListBean {
        /**
         * subject : 数学
         * questionNums :
         * knowledgeNums :
         * weeklyReportList :
         * questionTypeMasteryList :
         */

        private String subject;
        /**
         * questionNums and knowledgeNums are ints that default to 0 and are not checked against
         * the sizes of the lists.
         */
        private int questionNums;
        private int knowledgeNums;
        private List<WeeklyReportListBean> weeklyReportList;
        private List<QuestionTypeMasteryListBean> questionTypeMasteryList;

        /**
         * Entry point to the knowledge tree: each ModuleList holds KnowledgePointMasteryList
         * entries, which in turn hold KnowHowDetailList entries.
         */
        private List<ModuleList> moduleList;
        private List<LearnedUnitListBean> learnedUnitList;

        public int getKnowledgeNums() {
            return knowledgeNums;
        }

        public List<LearnedUnitListBean> getLearnedUnitList() {
            return learnedUnitList;
        }

        public List<ModuleList> getModuleList() {
            return moduleList;
        }

        public int getQuestionNums() {
            return questionNums;
        }

        public List<QuestionTypeMasteryListBean> getQuestionTypeMasteryList() {
            return questionTypeMasteryList;
        }

        public String getSubject() {
            return subject;
        }

        public List<WeeklyReportListBean> getWeeklyReportList() {
            return weeklyReportList;
        }

        public void setKnowledgeNums(int knowledgeNums) {
            this.knowledgeNums = knowledgeNums;
        }

        public void setLearnedUnitList(List<LearnedUnitListBean> learnedUnitList) {
            this.learnedUnitList = learnedUnitList;
        }

        public void setModuleList(List<ModuleList> moduleList) {
            this.moduleList = moduleList;
        }

        public void setQuestionNums(int questionNums) {
            this.questionNums = questionNums;
        }

        public void setQuestionTypeMasteryList(List<QuestionTypeMasteryListBean> questionTypeMasteryList) {
            this.questionTypeMasteryList = questionTypeMasteryList;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setWeeklyReportList(List<WeeklyReportListBean> weeklyReportList) {
            this.weeklyReportList = weeklyReportList;
        }

        /**
         * One weekly point in a subject's score series; it is the only class in this tree with a
         * toString.
         */
        public static class WeeklyReportListBean {
            /**
             * period : 时间段
             * score : 75
             * noHomeworkOfMe : false
             */

            private String period;
            private double score;
            /**
             * A primitive boolean defaulting to false, so an entry with the flag never set reads
             * as having homework.
             */
            private boolean noHomeworkOfMe;

            public String getPeriod() {
                return period;
            }

            public double getScore() {
                return score;
            }

            public boolean isNoHomeworkOfMe() {
                return noHomeworkOfMe;
            }

            public void setNoHomeworkOfMe(boolean noHomeworkOfMe) {
                this.noHomeworkOfMe = noHomeworkOfMe;
            }

            public void setPeriod(String period) {
                this.period = period;
            }

            public void setScore(double score) {
                this.score = score;
            }

            @Override
            public String toString() {
                return "WeeklyReportListBean{" +
                        "period='" + period + '\'' +
                        ", score=" + score +
                        ", noHomeworkOfMe=" + noHomeworkOfMe +
                        '}';
            }
        }

        /**
         * Pairs a question type with its mastery value; there is no toString.
         */
        public static class QuestionTypeMasteryListBean {
            /**
             * questionType : 选择题
             * mastery : 0.4
             */

            private String questionType;
            /**
             * The sample (0.4) is a fraction; nothing here limits it to 0 to 1.
             */
            private double mastery;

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

        /**
         * One knowledge point with its mastery and detail entries. It is not held directly by
         * SubjectKnowledgeInfoListBean; it is reached through ModuleList.
         */
        public static class KnowledgePointMasteryList {

            /**
             * knowledgeName : 知识点1
             * mastery : 0.25
             */

            private String knowledgeName;
            private double mastery;
            private List<KnowHowDetailList> knowHowDetailList;

            public List<KnowHowDetailList> getKnowHowDetailList() {
                return knowHowDetailList;
            }

            public String getKnowledgeName() {
                return knowledgeName;
            }

            public double getMastery() {
                return mastery;
            }

            public void setKnowHowDetailList(List<KnowHowDetailList> knowHowDetailList) {
                this.knowHowDetailList = knowHowDetailList;
            }

            public void setKnowledgeName(String knowledgeName) {
                this.knowledgeName = knowledgeName;
            }

            public void setMastery(double mastery) {
                this.mastery = mastery;
            }
        }

        /**
         * Leaf of the tree: one detail reference under a knowledge point.
         */
        public static class KnowHowDetailList {

            /**
             * knowHowDetailId : 28008
             * knowledgeVersion : 2.2
             */

            private String knowHowDetailId;
            /**
             * Kept as a String, so the id and version are compared as text, not as numbers.
             */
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

        /**
         * One module of a subject, holding its knowledge points.
         */
        public static class ModuleList {

            private String module;
            /**
             * An int defaulting to 0; its meaning is left to callers.
             */
            private int type;
            private List<KnowledgePointMasteryList>  knowledgePointMasteryList;

            /**
             * The getter and setter use the name knowledgePointProportionList, but the field is
             * knowledgePointMasteryList. A mapper that binds by field name sees one key and a
             * mapper that binds by property name sees the other, so renaming either side changes
             * which key is read.
             */
            public List<KnowledgePointMasteryList> getKnowledgePointProportionList() {
                return knowledgePointMasteryList;
            }

            public String getModule() {
                return module;
            }

            public int getType() {
                return type;
            }

            public void setKnowledgePointProportionList(List<KnowledgePointMasteryList> knowledgePointMasteryList) {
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
         * Wraps only a unit name and is listed under learnedUnitList.
         */
        public static class LearnedUnitListBean {
            /**
             * unitName : 学习单元列表
             */

            private String unitName;

            public String getUnitName() {
                return unitName;
            }

            public void setUnitName(String unitName) {
                this.unitName = unitName;
            }
        }

    }
}
