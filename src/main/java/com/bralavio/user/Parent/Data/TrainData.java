/*
 * Models a training set for one knowledge label as a two-level tree of questions. TrainData holds
 * the label and a list of QuestionListBean. Each question may carry a childList of ChildListBean
 * sub-questions, which have the same five fields but no list of their own, so nesting stops at two
 * levels. Every class only stores and returns values. toString on the root walks the whole tree
 * through the nested toString methods.
 */
package com.bralavio.user.Parent.Data;

import java.util.List;

public class TrainData {


    /**
     * knowledgeName : 科目标签（如：函数认知-函数的三种表达方式）
     * questionList : [{"question":"阅读题目","difficulty":"题目难度","optionType":"题型","analysis":"解析","optionAnswer":"答案","childList":[{"question":"阅读题目","difficulty":"题目难度","optionType":"题型","analysis":"解析","optionAnswer":"答案"},{"question":"阅读题目","difficulty":"题目难度","optionType":"题型","analysis":"解析","optionAnswer":"答案"}]}]
     */

    private String knowledgeName;
    /**
     * May be null if never set, and may be empty; callers iterate it only after checking both.
     */
    private List<QuestionListBean> questionList;

    public String getKnowledgeName() {
        return knowledgeName;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or removing from it changes this
     * object.
     */
    public List<QuestionListBean> getQuestionList() {
        return questionList;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public void setQuestionList(List<QuestionListBean> questionList) {
        this.questionList = questionList;
    }

    @Override
    public String toString() {
        return "TrainData{" +
                "knowledgeName='" + knowledgeName + '\'' +
                ", questionList=" + questionList +
                '}';
    }

    /**
     * A static nested class, so instances need no enclosing TrainData and can be built on their
     * own by reflection or with new.
     */
    public static class QuestionListBean {
        /**
         * question : 阅读题目
         * difficulty : 题目难度
         * optionType : 题型
         * analysis : 解析
         * optionAnswer : 答案
         * childList : [{"question":"阅读题目","difficulty":"题目难度","optionType":"题型","analysis":"解析","optionAnswer":"答案"},{"question":"阅读题目","difficulty":"题目难度","optionType":"题型","analysis":"解析","optionAnswer":"答案"}]
         */

        private String question;
        /**
         * Stored as an int, so a difficulty arriving as text has no place here, and an unset value
         * reads as 0.
         */
        private int difficulty;
        private String optionType;
        private String analysis;
        private String optionAnswer;
        /**
         * Null or empty when the question has no sub-questions; each child has the same fields
         * except this list.
         */
        private List<ChildListBean> childList;

        public String getAnalysis() {
            return analysis;
        }

        public List<ChildListBean> getChildList() {
            return childList;
        }

        public int getDifficulty() {
            return difficulty;
        }

        public String getOptionAnswer() {
            return optionAnswer;
        }

        public String getOptionType() {
            return optionType;
        }

        public String getQuestion() {
            return question;
        }

        public void setAnalysis(String analysis) {
            this.analysis = analysis;
        }

        public void setChildList(List<ChildListBean> childList) {
            this.childList = childList;
        }

        public void setDifficulty(int difficulty) {
            this.difficulty = difficulty;
        }

        public void setOptionAnswer(String optionAnswer) {
            this.optionAnswer = optionAnswer;
        }

        public void setOptionType(String optionType) {
            this.optionType = optionType;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        @Override
        public String toString() {
            // childList prints through List.toString, which calls ChildListBean.toString on each
            // element, so one call shows the whole question with its children.
            return "QuestionListBean{" +
                    "question='" + question + '\'' +
                    ", difficulty=" + difficulty +
                    ", optionType='" + optionType + '\'' +
                    ", analysis='" + analysis + '\'' +
                    ", optionAnswer='" + optionAnswer + '\'' +
                    ", childList=" + childList +
                    '}';
        }

        /**
         * Leaf level of the tree: it has the question fields but no childList, so sub-questions
         * cannot nest further.
         */
        public static class ChildListBean {
            /**
             * question : 阅读题目
             * difficulty : 题目难度
             * optionType : 题型
             * analysis : 解析
             * optionAnswer : 答案
             */

            private String question;
            private int difficulty;
            private String optionType;
            private String analysis;
            private String optionAnswer;

            public String getAnalysis() {
                return analysis;
            }

            public int getDifficulty() {
                return difficulty;
            }

            public String getOptionAnswer() {
                return optionAnswer;
            }

            public String getOptionType() {
                return optionType;
            }

            public String getQuestion() {
                return question;
            }

            public void setAnalysis(String analysis) {
                this.analysis = analysis;
            }

            public void setDifficulty(int difficulty) {
                this.difficulty = difficulty;
            }

            public void setOptionAnswer(String optionAnswer) {
                this.optionAnswer = optionAnswer;
            }

            public void setOptionType(String optionType) {
                this.optionType = optionType;
            }

            public void setQuestion(String question) {
                this.question = question;
            }

            @Override
            public String toString() {
                return "ChildListBean{" +
                        "question='" + question + '\'' +
                        ", difficulty=" + difficulty +
                        ", optionType='" + optionType + '\'' +
                        ", analysis='" + analysis + '\'' +
                        ", optionAnswer='" + optionAnswer + '\'' +
                        '}';
            }
        }
    }
}
