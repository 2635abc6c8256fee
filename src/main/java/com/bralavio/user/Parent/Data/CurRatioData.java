/*
 * Holds a value, a level name and an average value, all as strings, so any numeric parsing and its
 * failure handling fall to the caller.
 */
package com.bralavio.user.Parent.Data;

public class CurRatioData {
    private String val;
    private String levelName;
    private String avgVal;

    public String getAvgVal() {
        return this.avgVal;
    }

    public String getLevelName() {
        return this.levelName;
    }

    public String getVal() {
        return this.val;
    }

    public void setAvgVal(String avgVal) {
        this.avgVal = avgVal;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setVal(String val) {
        this.val = val;
    }

    /**
     * Quotes each string field, so a null one prints as 'null' inside quotes.
     */
    public String toString() {
        return "CurRatioData{val='" + this.val + '\'' + ", levelName='" + this.levelName + '\'' + ", avgVal='" + this.avgVal + '\'' + '}';
    }
}
