/*
 * Gathers answer data tied to one homework picture: the picture id, begin and end times, an edit
 * path, per-knowledge counts, per-question answers and composition comments. Strings start as
 * empty strings and lists as empty ArrayLists, so a new instance holds no nulls. Setters store
 * whatever they get, including null. The answer, knowledge-detail and space getters turn a null
 * list back into a new empty one, but the composition-comment getter does not.
 */
package com.bralavio.user.Parent.Data;

import java.util.ArrayList;
import java.util.List;

public class SubmitAnswerData {
    /**
     * Empty-string defaults keep fresh fields non-null; the two times are plain strings and no
     * format is enforced here.
     */
    private String homeworkPictureId = "";
    private String correctBeginTime = "";
    private String correctEndTime = "";
    private String homeworkPictureEditPath = "";
    private List<KnowledgeDetail> knowledgeDetails = new ArrayList<>();
    private List<AnswerList> answerList = new ArrayList<>();
    private List<CompositionCommentList> compositionCommentList = new ArrayList<>();

    public List<AnswerList> getAnswerList() {
        // Guards against a null passed to setAnswerList: a new empty list is stored and returned,
        // so later calls return that same list.
        if(answerList == null) {
            answerList = new ArrayList<>();
        }
        return answerList;
    }

    /**
     * Returns null if setCompositionCommentList(null) was called, because this getter has no lazy
     * default.
     */
    public List<CompositionCommentList> getCompositionCommentList() {
        return compositionCommentList;
    }

    public String getCorrectBeginTime() {
        return correctBeginTime;
    }

    public String getCorrectEndTime() {
        return correctEndTime;
    }

    public String getHomeworkPictureEditPath() {
        return homeworkPictureEditPath;
    }

    public String getHomeworkPictureId() {
        return homeworkPictureId;
    }

    public List<KnowledgeDetail> getKnowledgeDetails() {
        if(knowledgeDetails == null) {
            knowledgeDetails = new ArrayList<>();
        }
        return knowledgeDetails;
    }

    public void setAnswerList(List<AnswerList> answerList) {
        this.answerList = answerList;
    }

    public void setCompositionCommentList(List<CompositionCommentList> compositionCommentList) {
        this.compositionCommentList = compositionCommentList;
    }

    public void setCorrectBeginTime(String correctBeginTime) {
        this.correctBeginTime = correctBeginTime;
    }

    public void setCorrectEndTime(String correctEndTime) {
        this.correctEndTime = correctEndTime;
    }

    public void setHomeworkPictureEditPath(String homeworkPictureEditPath) {
        this.homeworkPictureEditPath = homeworkPictureEditPath;
    }

    public void setHomeworkPictureId(String homeworkPictureId) {
        this.homeworkPictureId = homeworkPictureId;
    }

    public void setKnowledgeDetails(List<KnowledgeDetail> knowledgeDetails) {
        this.knowledgeDetails = knowledgeDetails;
    }
    /**
     * Static bean for one question: its id and a list of Spaces. The spaces list defaults to
     * empty, and its getter recreates it after a null set.
     */
    public static class AnswerList {
        private String questionId = "";
        private List<Spaces> spaces = new ArrayList<>();

        public String getQuestionId() {
            return questionId;
        }

        public List<Spaces> getSpaces() {
            if(spaces == null) {
                spaces = new ArrayList<>();
            }
            return spaces;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public void setSpaces(List<Spaces> spaces) {
            this.spaces = spaces;
        }
    }
    /**
     * No field defaults here: the strings start as null and selected starts at 0.
     */
    public static class CompositionCommentList {
        private String compositionComment;
        private String compositionCommentId;
        private int selected;

        public String getCompositionComment() {
            return compositionComment;
        }

        public String getCompositionCommentId() {
            return compositionCommentId;
        }

        public int getSelected() {
            return selected;
        }

        public void setCompositionComment(String compositionComment) {
            this.compositionComment = compositionComment;
        }

        public void setCompositionCommentId(String compositionCommentId) {
            this.compositionCommentId = compositionCommentId;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }
    }
    /**
     * Counts are held as strings defaulting to "", so callers must parse them and handle the empty
     * default before doing arithmetic.
     */
    public static class KnowledgeDetail {
        private String detailId = "";
        private String wrongCount = "";
        private String correctCount = "";

        public String getCorrectCount() {
            return correctCount;
        }

        public String getDetailId() {
            return detailId;
        }

        public String getWrongCount() {
            return wrongCount;
        }

        public void setCorrectCount(String correctCount) {
            this.correctCount = correctCount;
        }

        public void setDetailId(String detailId) {
            this.detailId = detailId;
        }

        public void setWrongCount(String wrongCount) {
            this.wrongCount = wrongCount;
        }
    }
    /**
     * Static bean of two ints, both 0 until set.
     */
    public static class Spaces {
        private int index;
        private int type;

        public int getIndex() {
            return index;
        }

        public int getType() {
            return type;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
