/*
 * Holds one question title and exactly four options, each split into a label field (a to d) and a
 * text field (aString to dString). A question with more options has no place here, and a missing
 * option leaves its fields null.
 */
package com.bralavio.user.Parent.Data;

/**
 * One multiple-choice question of the first test: option labels a..d and their texts.
 */
public class PChoiceData {
    private String title;
    private String a;
    private String aString;
    private String b;
    private String bString;
    private String c;
    private String cString;
    private String d;
    private String dString;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    /**
     * Text accessors keep the lowercase letter after get and set, as in getaString and setaString,
     * and the other three options follow the same pattern.
     */
    public String getaString() {
        return aString;
    }

    public void setaString(String aString) {
        this.aString = aString;
    }

    public String getB() {
        return b;
    }

    public void setB(String b) {
        this.b = b;
    }

    public String getbString() {
        return bString;
    }

    public void setbString(String bString) {
        this.bString = bString;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getcString() {
        return cString;
    }

    public void setcString(String cString) {
        this.cString = cString;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public String getdString() {
        return dString;
    }

    public void setdString(String dString) {
        this.dString = dString;
    }
}
