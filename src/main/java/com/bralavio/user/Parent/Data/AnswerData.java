/*
 * Holds answer data in two shapes at once: raw Gson JsonArray fields (questionList, answers,
 * answerJsonV1, list) and a typed tree of QuestionList, QuestionJson and JsonList beans reached
 * through getmQuestionList and getmJsonList. Nothing here converts between the two shapes; each is
 * set and read separately. Every typed list getter swaps a null list for a new empty ArrayList,
 * while the JsonArray getters return whatever was set, null included. All the nested classes are
 * inner (non-static), so creating one needs an enclosing AnswerData instance.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnswerData implements Serializable{
    /**
     * The typed list, separate from the raw questionList array; the two are not kept in step here.
     */
    private List<QuestionList> mQuestionList=new ArrayList<>();
    /**
     * The raw array has no null fallback, so getQuestionList returns null until it is set.
     */
    private JsonArray questionList;

    public JsonArray getQuestionList() {
        return questionList;
    }

    public void setQuestionList(JsonArray questionList) {
        this.questionList = questionList;
    }

    private String bigQuestionIndex;



    /**
     * Returns the stored list itself, after replacing a null with a new empty list.
     */
    public List<QuestionList> getmQuestionList() {
        if(mQuestionList==null){
            mQuestionList=new ArrayList<>();
        }
        return mQuestionList;
    }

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
     * Inner class: outside this class it must be built as data.new QuestionList(), since it keeps
     * a reference to its AnswerData.
     */
    public class QuestionList implements Serializable{

        private List<QuestionJson> mQuestionList=new ArrayList<>();

        /**
         * Null-safe in the same way as AnswerData.getmQuestionList.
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

        /**
         * answers and answerJsonV1 are two independent raw arrays with no getter fallback, so
         * either may be null.
         */
        private JsonArray answers;

        private JsonArray answerJsonV1;

        private String questionId;

        private String smallQuestionIndex;

        public String getSmallQuestionIndex() {
            return smallQuestionIndex;
        }

        public void setSmallQuestionIndex(String smallQuestionIndex) {
            this.smallQuestionIndex = smallQuestionIndex;
        }


        public JsonArray getAnswers() {
            return answers;
        }

        public void setAnswers(JsonArray answers) {
            this.answers = answers;
        }

        public JsonArray getAnswerJsonV1() {
            return answerJsonV1;
        }

        public void setAnswerJsonV1(JsonArray answerJsonV1) {
            this.answerJsonV1 = answerJsonV1;
        }

        public String getQuestionId() {
            return questionId;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }
    }

        /**
         * Item level of the typed tree. list is a raw array kept alongside the typed mJsonList,
         * and only the typed list has the null fallback.
         */
        public class QuestionJson implements Serializable{

            private List<JsonList> mJsonList=new ArrayList<>();
            private int selectedType;
            private int index;
            private boolean select;
            private String type;
            private String value;


            private JsonArray list;

            public JsonArray getList() {
                return list;
            }

            public void setList(JsonArray list) {
                this.list = list;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            /**
             * No copy is made, so edits to the returned list change this item.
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
         * Leaf of the typed tree. style is kept as a generic JsonElement, so it may be an object,
         * array, primitive or null, while width and height are plain ints that default to 0.
         */
        public class JsonList implements Serializable{

            private boolean select;
            private int selectType;
            private String value;
            private String type;
            private int width;
            private int height;
            private JsonElement style;

            public JsonElement getStyle() {
                return style;
            }

            public void setStyle(JsonElement style) {
                this.style = style;
            }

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
         * Inner class like the others, holding only a name.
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
}
