/*
 * Holds a situation detail payload as loosely typed Gson trees. The outer object keeps an
 * accuracy-rate array and two knowledge entries as raw JsonArray or JsonElement values, so callers
 * must inspect each tree's shape before reading it. The nested classes give typed views of
 * knowledge-point counts, radar chart arrays, named point groups, dated rates and titled
 * suggestions. Nothing in this class converts the raw trees into those nested types. Every nested
 * class except Accuracy is an inner class, so creating one needs an enclosing SituationDetailData
 * instance.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class SituationDetailData {
    private JsonArray homeworkAccuracyRateList;
    /**
     * Typed as JsonElement rather than JsonArray, so it may hold an object, array, primitive or
     * JsonNull; check the element kind before casting it.
     */
    private JsonElement knowledge;
    private JsonElement knowledgePoint;

    public JsonArray getHomeworkAccuracyRateList() {
        return homeworkAccuracyRateList;
    }

    public JsonElement getKnowledge() {
        return knowledge;
    }

    public JsonElement getKnowledgePoint() {
        return knowledgePoint;
    }

    public void setHomeworkAccuracyRateList(JsonArray homeworkAccuracyRateList) {
        this.homeworkAccuracyRateList = homeworkAccuracyRateList;
    }

    public void setKnowledge(JsonElement knowledge) {
        this.knowledge = knowledge;
    }

    public void setKnowledgePoint(JsonElement knowledgePoint) {
        this.knowledgePoint = knowledgePoint;
    }
    /**
     * This overload writes the same field as the JsonElement version, so a JsonArray argument is
     * stored the same way whichever overload the compiler picks. getKnowledgePoint still hands it
     * back as a JsonElement.
     */
    public void setKnowledgePoint(JsonArray knowledgePoint) {
        this.knowledgePoint = knowledgePoint;
    }
    /**
     * Inner (non-static) class, so it must be created as outer.new KnowledgePoint() with a
     * SituationDetailData instance; its three ints read 0 until set.
     */
    public class KnowledgePoint {
        private JsonArray noKnowledgePoint;
        private int percent;
        private int totalNum;
        private int wrongNum;
        private String style;

        public JsonArray getNoKnowledgePoint() {
            return noKnowledgePoint;
        }

        public int getPercent() {
            return percent;
        }

        public String getStyle() {
            return style;
        }

        public int getTotalNum() {
            return totalNum;
        }

        public int getWrongNum() {
            return wrongNum;
        }

        public void setNoKnowledgePoint(JsonArray noKnowledgePoint) {
            this.noKnowledgePoint = noKnowledgePoint;
        }

        public void setPercent(int percent) {
            this.percent = percent;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public void setTotalNum(int totalNum) {
            this.totalNum = totalNum;
        }

        public void setWrongNum(int wrongNum) {
            this.wrongNum = wrongNum;
        }
    }
    /**
     * Inner class holding one diagnostic string and five raw arrays; like KnowledgePoint it needs
     * an enclosing SituationDetailData to be created.
     */
    public class Radar {
        private String diagnostic;
        private JsonArray dimension;
        private JsonArray lastMonthTrueCount;
        private JsonArray leaningSuggest;
        private JsonArray overallAvgTrueCount;
        private JsonArray thisMonthTrueCount;

        public String getDiagnostic() {
            return diagnostic;
        }

        public JsonArray getDimension() {
            return dimension;
        }

        public JsonArray getLastMonthTrueCount() {
            return lastMonthTrueCount;
        }

        public JsonArray getLeaningSuggest() {
            return leaningSuggest;
        }

        public JsonArray getOverallAvgTrueCount() {
            return overallAvgTrueCount;
        }

        public JsonArray getThisMonthTrueCount() {
            return thisMonthTrueCount;
        }

        public void setDiagnostic(String diagnostic) {
            this.diagnostic = diagnostic;
        }

        public void setDimension(JsonArray dimension) {
            this.dimension = dimension;
        }

        public void setLastMonthTrueCount(JsonArray lastMonthTrueCount) {
            this.lastMonthTrueCount = lastMonthTrueCount;
        }

        public void setLeaningSuggest(JsonArray leaningSuggest) {
            this.leaningSuggest = leaningSuggest;
        }

        public void setOverallAvgTrueCount(JsonArray overallAvgTrueCount) {
            this.overallAvgTrueCount = overallAvgTrueCount;
        }

        public void setThisMonthTrueCount(JsonArray thisMonthTrueCount) {
            this.thisMonthTrueCount = thisMonthTrueCount;
        }

        /**
         * Calls toString on every field directly, so it throws NullPointerException unless all six
         * fields have been set. Arrays print as their JSON text: a dimension of ["a","b"] appears
         * as dimension:["a","b"].
         */
        @Override
        public String toString() {
            return "dimension:" + dimension.toString() + ",thisMonthTrueCount:" + thisMonthTrueCount.toString()
                    + ",lastMonthTrueCount:" + lastMonthTrueCount.toString() + ",overallAvgTrueCount:" +
                    overallAvgTrueCount.toString() + ",diagnostic:" + diagnostic.toString() +
                    ",leaningSuggest:" + leaningSuggest.toString();
        }
    }
    public class PointData {
        private JsonArray celebrities;
        private String name;

        public JsonArray getCelebrities() {
            return celebrities;
        }

        public String getName() {
            return name;
        }

        public void setCelebrities(JsonArray celebrities) {
            this.celebrities = celebrities;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
    /**
     * Static, so it can be created without an enclosing instance. Its only constructor takes both
     * values, so there is no no-argument form and the fields start with whatever the caller
     * passes.
     */
    public static class Accuracy {
        private String date;
        private int rate;

        public Accuracy(String date, int rate) {
            this.date = date;
            this.rate = rate;
        }

        public String getDate() {
            return date;
        }

        public int getRate() {
            return rate;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }
    }
    /**
     * Inner class pairing a title with its content; both strings stay null until set.
     */
    public class SuggectionDta {
        private String content;
        private String title;

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
