/*
 * Holds a feedback record with a main-parent flag, an assessed flag, and sections kept as raw Gson
 * trees for the summary, learning state, correction list and student info. The nested classes
 * describe shapes such as a teacher summary, a correction entry, wrong items grouped by book,
 * course units, question positions and related knowledge. The outer class never converts its raw
 * fields into these classes. The nested classes are inner, not static, so creating one needs an
 * existing FeedbackData instance, as in feedback.new CorrectList().
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.Serializable;

public class FeedbackData implements Serializable {
    private boolean isMainParent;//isMainParent:true - 主家长，false - 从家长
    /**
     * Defaults to false, as does isMainParent, until set.
     */
    private boolean assessed;
    /**
     * abstractSituation and studentInfo are JsonElement, so each may be an object, array,
     * primitive or JSON null; learningState and correctList are typed as JsonArray.
     */
    private JsonElement abstractSituation ;
    private JsonArray learningState ;
    private JsonArray correctList ;
    private JsonElement studentInfo ;

    public JsonElement getAbstractSituation() {
        return abstractSituation ;
    }

    public JsonArray getCorrectList() {
        return correctList ;
    }

    public JsonArray getLearningState() {
        return learningState ;
    }

    public JsonElement getStudentInfo() {
        return studentInfo ;
    }

    public boolean isAssessed() {
        return assessed;
    }

    /**
     * The getter is named isMainParent while the setter is setMainParent; both read or write the
     * same field.
     */
    public boolean isMainParent() {
        return isMainParent;
    }

    public void setAbstractSituation(JsonElement abstractSituation) {
        this.abstractSituation = abstractSituation ;
    }
    public void setAssessed(boolean assessed) {
        this.assessed = assessed;
    }
    public void setCorrectList(JsonArray correctList) {
        this.correctList = correctList ;
    }

    public void setLearningState(JsonArray learningState) {
        this.learningState = learningState ;
    }
    public void setMainParent(boolean mainParent) {
        isMainParent = mainParent;
    }
    public void setStudentInfo(JsonElement studentInfo) {
        this.studentInfo = studentInfo ;
    }

    /**
     * Teacher summary section; the subject task and voice key lists stay raw JSON arrays.
     */
    public class AbstractSituation {
        private String teacherAdvice ;
        private String teacherImg ;
        private String teacherName ;
        private JsonArray subjectTaskList ;
        private JsonArray voiceKeyList ;

        /**
         * The capitalised name GetSubjectTaskList does not follow the getX pattern, so
         * JavaBeans-style introspection will not see this property.
         */
        public JsonArray GetSubjectTaskList() {
            return subjectTaskList ;
        }

        public String getTeacherAdvice() {
            return teacherAdvice ;
        }

        /**
         * Does not return the stored value as is: it prepends a fixed https host prefix to
         * teacherImg, so the setter expects a path rather than a full link. A null path yields the
         * prefix followed by the text null.
         */
        public String getTeacherImg() {
            return "https://img.photohost.example" + teacherImg ;
        }

        public String getTeacherName() {
            return teacherName ;
        }

        public JsonArray getVoiceKeyList() {
            return voiceKeyList ;
        }

        public void setSubjectTaskList(JsonArray subjectTaskList) {
            this.subjectTaskList = subjectTaskList ;
        }

        public void setTeacherAdvice(String teacherAdvice) {
            this.teacherAdvice = teacherAdvice ;
        }

        public void setTeacherImg(String teacherImg) {
            this.teacherImg = teacherImg ;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName ;
        }

        public void setVoiceKeyList(JsonArray voiceKeyList) {
            this.voiceKeyList = voiceKeyList ;
        }
    }

    /**
     * A named learning state with an integer type code whose values this class does not interpret.
     */
    public class LearningState {
        private String name ;
        private int type ;

        public String getName() {
            return name ;
        }

        public int getType() {
            return type ;
        }

        public void setName(String name) {
            this.name = name ;
        }

        public void setType(int type) {
            this.type = type ;
        }
    }

    /**
     * One correction entry for a homework: ids, subject, an integer correction status, a time
     * string, and raw JSON arrays for the homework, wrong items, comments, unfinished work and
     * related knowledge.
     */
    public class CorrectList {
        private String homeworkId ;
        private String subject ;
        /**
         * Integer status with values this class does not define; it defaults to 0.
         */
        private int correctionStatus ;
        private JsonArray homeworkList ;
        private JsonArray wrongItemList ;
        private JsonArray homeworkCommentList ;
        private JsonArray unfinishedList ;
        private JsonArray relateKnowledgeList ;
        private String correctTeacherId ;
        private String homeworkTime ;

        public String getCorrectTeacherId() {
            return correctTeacherId ;
        }

        public int getCorrectionStatus() {
            return correctionStatus ;
        }

        public JsonArray getHomeworkCommentList() {
            return homeworkCommentList ;
        }

        public String getHomeworkId() {
            return homeworkId ;
        }

        public JsonArray getHomeworkList() {
            return homeworkList ;
        }

        public String getHomeworkTime() {
            return homeworkTime ;
        }

        public JsonArray getRelateKnowledgeList() {
            return relateKnowledgeList ;
        }

        public String getSubject() {
            return subject ;
        }

        public JsonArray getUnfinishedList() {
            return unfinishedList ;
        }

        public JsonArray getWrongItemList() {
            return wrongItemList ;
        }

        public void setCorrectTeacherId(String correctTeacherId) {
            this.correctTeacherId = correctTeacherId ;
        }

        public void setCorrectionStatus(int correctionStatus) {
            this.correctionStatus = correctionStatus ;
        }

        public void setHomeworkCommentList(JsonArray homeworkCommentList) {
            this.homeworkCommentList = homeworkCommentList ;
        }

        public void setHomeworkId(String homeworkId) {
            this.homeworkId = homeworkId ;
        }

        public void setHomeworkList(JsonArray homeworkList) {
            this.homeworkList = homeworkList ;
        }

        public void setHomeworkTime(String homeworkTime) {
            this.homeworkTime = homeworkTime ;
        }

        public void setRelateKnowledgeList(JsonArray relateKnowledgeList) {
            this.relateKnowledgeList = relateKnowledgeList ;
        }

        public void setSubject(String subject) {
            this.subject = subject ;
        }

        public void setUnfinishedList(JsonArray unfinishedList) {
            this.unfinishedList = unfinishedList ;
        }

        public void setWrongItemList(JsonArray wrongItemList) {
            this.wrongItemList = wrongItemList ;
        }

        /**
         * Calls toString on homeworkList, wrongItemList, relateKnowledgeList and unfinishedList
         * directly, so it throws NullPointerException if any of them is null. homeworkCommentList,
         * homeworkId and correctTeacherId are not printed.
         */
        @Override
        public String toString() {
            return "subject:" + subject + "correctionStatus:" + correctionStatus + ",homeworkList:" + homeworkList.toString() + ",wrongItemList:" + wrongItemList.toString() + ",homeworkTime:" + homeworkTime + ",relateKnowledgeList:" + relateKnowledgeList.toString() + ",unfinishedList:" + unfinishedList.toString() ;
        }
    }

    /**
     * Wrong questions for one book: a count, the book name and a raw array of course entries.
     */
    public class WrongItemList {
        private int wrongQuestionNum ;
        private String bookName ;
        private JsonArray bookCourseList ;

        public JsonArray getBookCourseList() {
            return bookCourseList ;
        }

        public String getBookName() {
            return bookName ;
        }

        public int getWrongQuestionNum() {
            return wrongQuestionNum ;
        }

        public void setBookCourseList(JsonArray bookCourseList) {
            this.bookCourseList = bookCourseList ;
        }

        public void setBookName(String bookName) {
            this.bookName = bookName ;
        }

        public void setWrongQuestionNum(int wrongQuestionNum) {
            this.wrongQuestionNum = wrongQuestionNum ;
        }

        /**
         * Returns only the book name, so printing a list of these shows just the names, and a null
         * name prints as null.
         */
        @Override
        public String toString() {
            return bookName ;
        }
    }

    /**
     * One unit and period of a book, with a raw array of question positions.
     */
    public class BookCourseList {
        private String unit ;
        private String period ;
        private JsonArray questionList ;

        public String getPeriod() {
            return period ;
        }

        public JsonArray getQuestionList() {
            return questionList ;
        }

        public String getUnit() {
            return unit ;
        }

        public void setPeriod(String period) {
            this.period = period ;
        }

        public void setQuestionList(JsonArray questionList) {
            this.questionList = questionList ;
        }

        public void setUnit(String unit) {
            this.unit = unit ;
        }
    }

    /**
     * Locates one answer by big question, small question and space index, all kept as strings
     * rather than numbers.
     */
    public class QuestionList {
        private String bigQuestionIndex ;
        private String smallQuestionIndex ;
        private String spaceIndex ;

        public String getBigQuestionIndex() {
            return bigQuestionIndex ;
        }

        public String getSmallQuestionIndex() {
            return smallQuestionIndex ;
        }

        public String getSpaceIndex() {
            return spaceIndex ;
        }

        public void setBigQuestionIndex(String bigQuestionIndex) {
            this.bigQuestionIndex = bigQuestionIndex ;
        }

        public void setSmallQuestionIndex(String smallQuestionIndex) {
            this.smallQuestionIndex = smallQuestionIndex ;
        }

        public void setSpaceIndex(String spaceIndex) {
            this.spaceIndex = spaceIndex ;
        }
    }

    /**
     * A knowledge module name with a raw array of detail entries.
     */
    public class RelateKnowledge {
        private String module ;
        private JsonArray details ;

        public JsonArray getDetails() {
            return details ;
        }

        public String getModule() {
            return module ;
        }

        public void setDetails(JsonArray details) {
            this.details = details ;
        }

        public void setModule(String module) {
            this.module = module ;
        }
    }

    /**
     * Prints both flags and three sections in JSON text form; studentInfo is left out.
     */
    @Override
    public String toString() {
        return "isMainParent:" + isMainParent + "assessed:" + assessed + "abstractSituation:" + abstractSituation + "learningState:" + learningState + "correctList:" + correctList;
    }
}
