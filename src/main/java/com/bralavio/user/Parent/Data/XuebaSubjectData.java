/*
 * Holds one course's learning summary: a name plus four sections kept as raw Gson JsonElements. It
 * carries the same five fields as the tail of XuebaData. Accessors only store and return values,
 * and toString prints all five fields.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;

public class XuebaSubjectData {

    /**
     * courseName : 课程名称
     * primaryContents : 今天学习了立体几何立体几何立体几何立体几何
     * explainContents : 虽然立体几何立体几何立体几何立体几何，老师还是强烈推荐大家阅读《了不起的盖茨比》这本书，一个人永远也无法阅读完，总有常读常新的感觉。
     * errorHowList : ["一点都没有注意听讲，老是发呆走神，居然认为初等函数包括0次函数","一点都没有注意听讲，老是发呆走神，居然认为初等函数包括0次函数"]
     */

    private String courseName;
    /**
     * A JsonElement rather than String, so the value may be text, an array or an object; callers
     * check the kind first.
     */
    private JsonElement primaryContents;
    private JsonElement explainContents;
    private JsonElement errorHowList;
    /**
     * The same JsonElement handling applies here: test isJsonArray before iterating, and allow for
     * null when the value was never set.
     */
    private JsonElement errorImgList;

    public String getCourseName() {
        return courseName;
    }

    public JsonElement getErrorHowList() {
        return errorHowList;
    }

    public JsonElement getErrorImgList() {
        return errorImgList;
    }

    public JsonElement getExplainContents() {
        return explainContents;
    }

    public JsonElement getPrimaryContents() {
        return primaryContents;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setErrorHowList(JsonElement errorHowList) {
        this.errorHowList = errorHowList;
    }

    public void setErrorImgList(JsonElement errorImgList) {
        this.errorImgList = errorImgList;
    }

    public void setExplainContents(JsonElement explainContents) {
        this.explainContents = explainContents;
    }

    public void setPrimaryContents(JsonElement primaryContents) {
        this.primaryContents = primaryContents;
    }

    @Override
    public String toString() {
        return "XuebaSubjectData{" +
                "courseName='" + courseName + '\'' +
                ", primaryContents=" + primaryContents +
                ", explainContents=" + explainContents +
                ", errorHowList=" + errorHowList +
                ", errorImgList=" + errorImgList +
                '}';
    }
}
