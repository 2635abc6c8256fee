/*
 * Holds a subject and a raw JSON array of big questions, with two inner classes for nested shapes.
 * Question wraps a further raw array, and SmialQuestion holds an image string and an index.
 */
package com.bralavio.user.Mode.Data;

import com.google.gson.JsonArray;

public class SpirtData {
    private JsonArray bigQuestionList ;

    private String subject;

    public JsonArray getBigQuestionList() {
        return bigQuestionList;
    }


    
    public String getSubject() {
        return subject;
    }

    public void setBigQuestionList(JsonArray bigQuestionList) {
        this.bigQuestionList = bigQuestionList;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }




    /**
     * A non-static inner class, so each instance needs an enclosing SpirtData, as in outer.new
     * Question().
     */
    public class Question{
      private   JsonArray smallQuestionList;

        public JsonArray getSmallQuestionList() {
            return smallQuestionList;

        }

        public void setSmallQuestionList(JsonArray smallQuestionList) {
            this.smallQuestionList = smallQuestionList;
        }
    }

    
    /**
     * Also non-static, so each instance keeps a hidden reference to its SpirtData; questionIndex
     * reads 0 when unset.
     */
    public class SmialQuestion {
    
        private String questionImage;
        private int questionIndex;
        public String getQuestionImage() {
            return questionImage;
        }

        public int getQuestionIndex() {
            return questionIndex;
        }

        public void setQuestionImage(String questionImege) {
            this.questionImage = questionImege;
        }

        public void setQuestionIndex(int questionIndex) {
            this.questionIndex = questionIndex;
        }

        
    }
}
