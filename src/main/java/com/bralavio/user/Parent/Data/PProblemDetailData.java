/*
 * Describes one problem picture and what came back for it: file and voice key arrays, a resolution
 * status code, a teacher message and two lists of related questions. The nested types form a tree.
 * RecommendEdData and SimilarQuestions each hold lists of Anwser, each Anwser holds an index and a
 * list of Value, and each Value carries a type code, a string and a raw style tree. All members
 * are plain accessors with no derived data or validation, and none of the types defines toString.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.List;

public class PProblemDetailData {
    /**
     * Raw Gson arrays kept as given, like voiceKeyList; elements are not typed here, so readers
     * must check each element's kind.
     */
    private JsonArray fileKeys;
    private String problemPictureId;
    private String problemPicturePath;
    /**
     * This list and similarQuestions stay null until set, and to callers an empty list and null
     * are distinct states.
     */
    private List<RecommendEdData> recommendedQuestions;
    /**
     * An int code defaulting to 0 when unset; no range check is done.
     */
    private int resolutionStatus;
    private List<SimilarQuestions> similarQuestions;
    private String teacherMessage;
    private JsonArray voiceKeyList;

    public PProblemDetailData() {
    }

    public JsonArray getFileKeys() {
        return this.fileKeys;
    }

    public String getProblemPictureId() {
        return this.problemPictureId;
    }

    public String getProblemPicturePath() {
        return this.problemPicturePath;
    }

    public List<RecommendEdData> getRecommendedQuestions() {
        return this.recommendedQuestions;
    }

    public int getResolutionStatus() {
        return this.resolutionStatus;
    }

    public List<SimilarQuestions> getSimilarQuestions() {
        return this.similarQuestions;
    }

    public String getTeacherMessage() {
        return this.teacherMessage;
    }

    public JsonArray getVoiceKeyList() {
        return this.voiceKeyList;
    }

    public void setFileKeys(JsonArray fileKeys) {
        this.fileKeys = fileKeys;
    }

    public void setProblemPictureId(String problemPictureId) {
        this.problemPictureId = problemPictureId;
    }

    public void setProblemPicturePath(String problemPicturePath) {
        this.problemPicturePath = problemPicturePath;
    }

    public void setRecommendedQuestions(List<RecommendEdData> recommendedQuestions) {
        this.recommendedQuestions = recommendedQuestions;
    }

    public void setResolutionStatus(int resolutionStatus) {
        this.resolutionStatus = resolutionStatus;
    }

    public void setSimilarQuestions(List<SimilarQuestions> similarQuestions) {
        this.similarQuestions = similarQuestions;
    }

    public void setTeacherMessage(String teacherMessage) {
        this.teacherMessage = teacherMessage;
    }

    public void setVoiceKeyList(JsonArray voiceKeyList) {
        this.voiceKeyList = voiceKeyList;
    }

    /**
     * A non-static inner class, like the other three nested types, so each needs an enclosing
     * PProblemDetailData instance to be created with new.
     */
    public class Anwser {
        /**
         * Stored as given; nothing ties it to this Anwser's position in its containing list.
         */
        private int index;
        private List<Value> list;

        public Anwser() {
        }

        public int getIndex() {
            return this.index;
        }

        public List<Value> getList() {
            return this.list;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setList(List<Value> list) {
            this.list = list;
        }
    }

    public class RecommendEdData {
        private String analysis;
        private List<Anwser> answers;
        /**
         * A single string, unlike answers, which is a structured list.
         */
        private String optionContent;
        private String question;
        private String questionId;

        public RecommendEdData() {
        }

        public String getAnalysis() {
            return this.analysis;
        }

        public List<Anwser> getAnswers() {
            return this.answers;
        }

        public String getOptionContent() {
            return this.optionContent;
        }

        public String getQuestion() {
            return this.question;
        }

        public String getQuestionId() {
            return this.questionId;
        }

        public void setAnalysis(String analysis) {
            this.analysis = analysis;
        }

        public void setAnswers(List<Anwser> answers) {
            this.answers = answers;
        }

        public void setOptionContent(String optionContent) {
            this.optionContent = optionContent;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }
    }

    public class SimilarQuestions {
        /**
         * Uses the same Anwser and Value structure as answers, so analysis content is modelled
         * like answer content.
         */
        private List<Anwser> analysisJsonList;
        private List<Anwser> answers;
        private String question;
        private String questionId;

        public SimilarQuestions() {
        }

        public List<Anwser> getAnalysisJsonList() {
            return this.analysisJsonList;
        }

        public List<Anwser> getAnswers() {
            return this.answers;
        }

        public String getQuestion() {
            return this.question;
        }

        public String getQuestionId() {
            return this.questionId;
        }

        public void setAnalysisJsonList(List<Anwser> analysisJsonList) {
            this.analysisJsonList = analysisJsonList;
        }

        public void setAnswers(List<Anwser> answers) {
            this.answers = answers;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }
    }

    public class Value {
        /**
         * A raw JSON tree, unparsed, and null when absent.
         */
        private JsonElement style;
        /**
         * An int code; nothing in this class interprets it, so how value is read for a given type
         * is left to callers.
         */
        private int type;
        private String value;

        public Value() {
        }

        public JsonElement getStyle() {
            return this.style;
        }

        public int getType() {
            return this.type;
        }

        public String getValue() {
            return this.value;
        }

        public void setStyle(JsonElement style) {
            this.style = style;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
