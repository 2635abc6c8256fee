/*
 * Caches answers as a three-level tree of Serializable beans. An AnswerCacheData carries a
 * bigQuestionIndex and a list of QuestionList entries. Each QuestionList carries a questionId, a
 * smallQuestionIndex and a list of QuestionJson items, and each QuestionJson carries its own
 * selection state, type and value plus a list of JsonList parts. Every list getter replaces a null
 * list with a new empty ArrayList before returning it, so callers can add to the result without
 * null checks.
 */
package com.bralavio.user.Parent.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnswerCacheData implements Serializable{
    private List<QuestionList> mQuestionList=new ArrayList<>();

    private String bigQuestionIndex;

    /**
     * Returns the stored list itself, not a copy, so the caller's additions change this object. A
     * null set through setmQuestionList is replaced by an empty list on the next call.
     */
    public List<QuestionList> getmQuestionList() {
        if(mQuestionList==null){
            mQuestionList=new ArrayList<>();
        }
        return mQuestionList;
    }

    /**
     * Accepts null; the getter turns it back into an empty list.
     */
    public void setmQuestionList(List<QuestionList> mQuestionList) {
        this.mQuestionList = mQuestionList;
    }

    public String getBigQuestionIndex() {
        return bigQuestionIndex;
    }

    public void setBigQuestionIndex(String bigQuestionIndex) {
        this.bigQuestionIndex = bigQuestionIndex;
    }

    /**
     * Static nested, so it can be created and serialized without an enclosing AnswerCacheData
     * instance.
     */
    public static class QuestionList implements Serializable{

        private List<QuestionJson> mQuestionList=new ArrayList<>();

        private String questionId;
        private String smallQuestionIndex;

        /**
         * Same lazy fallback as the outer getter: null becomes a fresh empty list that is stored
         * and then returned.
         */
        public List<QuestionJson> getmQuestionList() {
            if(mQuestionList==null){
                mQuestionList=new ArrayList<>();
            }
            return mQuestionList;
        }

        public void setmQuestionList(List<QuestionJson> mQuestionList) {
            this.mQuestionList = mQuestionList;
        }

        public String getQuestionId() {
            return questionId;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public String getSmallQuestionIndex() {
            return smallQuestionIndex;
        }

        public void setSmallQuestionIndex(String smallQuestionIndex) {
            this.smallQuestionIndex = smallQuestionIndex;
        }
    }

        /**
         * One answer item inside a QuestionList. Its int and boolean fields default to 0 and
         * false, and its Strings to null, until set.
         */
        public static class QuestionJson implements Serializable{

        private List<JsonList> mJsonList=new ArrayList<>();
        private int selectedType;
        private int index;
        private boolean select;
        private String type;
        private String value;


        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Null-safe like the other list getters; the returned list is the stored one, so edits
         * persist.
         */
        public List<JsonList> getmJsonList() {
            if(mJsonList==null){
                mJsonList=new ArrayList<>();
            }
            return mJsonList;
        }

        public void setmJsonList(List<JsonList> mJsonList) {
            this.mJsonList = mJsonList;
        }

        public int getSelectedType() {
            return selectedType;
        }

        public void setSelectedType(int selectedType) {
            this.selectedType = selectedType;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

        /**
         * Leaf of the tree, holding a value and a type with select flags and a width and height;
         * the ints default to 0 and the flag to false until set.
         */
        public static class JsonList implements Serializable{

            private boolean select;
            private int selectType;
            private String value;
            private String type;
            private int width;
            private int height;

            public int getHeight() {
                return height;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public int getWidth() {
                return width;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            public boolean isSelect() {
                return select;
            }

            public void setSelect(boolean select) {
                this.select = select;
            }

            public int getSelectType() {
                return selectType;
            }

            public void setSelectType(int selectType) {
                this.selectType = selectType;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }
        }

        /**
         * Declared without static, so each Answers instance needs an enclosing AnswerCacheData,
         * for example cache.new Answers().
         */
        public class Answers implements Serializable {
            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * Also an inner, non-static class, so like Answers it needs an enclosing AnswerCacheData
         * to be created.
         */
        public class StyleBean implements Serializable{

            private int width;
            private int height;

            public int getWidth() {
                return width;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            public int getHeight() {
                return height;
            }

            public void setHeight(int height) {
                this.height = height;
            }
        }
}
