/*
 * A Serializable holder for one homework record: ids, names, a grade, a school, an image address,
 * an int type, page indexes, question ids and a Gson JsonArray. Gson's JsonArray is not
 * Serializable, so the custom writeObject and readObject pair carries it as JSON text instead.
 * writeObject writes the default fields and then one extra string, and readObject must read them
 * back in that same order. Every other field goes through default serialization unchanged.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class ZuoyeData implements Serializable{
    private String bookId;
    private String childName;
    private String courseName;
    private String createTime;
    private String grade;
    private String homeworkId;
    private String imgUrl;
    /**
     * Never written by default serialization; it always travels as the string written after the
     * other fields.
     */
    private JsonArray list;
    private List<Integer> pageIndexs;
    private int partial;
    private String periodId;
    private List<String> questionIds;
    private String school;
    private int type;
    private String unitId;

    public String getBookId() {
        return bookId;
    }

    public String getChildName() {
        return childName;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getGrade() {
        return grade;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public JsonArray getList() {
        return list;
    }

    public List<Integer> getPageIndexs() {
        return pageIndexs;
    }

    public int getPartial() {
        return partial;
    }

    public String getPeriodId() {
        return periodId;
    }

    public List<String> getQuestionIds() {
        return questionIds;
    }

    public String getSchool() {
        return school;
    }

    public int getType() {
        return type;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setList(JsonArray list) {
        this.list = list;
    }

    public void setPageIndexs(List<Integer> pageIndexs) {
        this.pageIndexs = pageIndexs;
    }

    public void setPartial(int partial) {
        this.partial = partial;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    public void setQuestionIds(List<String> questionIds) {
        this.questionIds = questionIds;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    /**
     * list may be unset, in which case it is printed as null.
     * Pairs are separated by full-width colons. bookId, pageIndexs, partial, periodId, questionIds
     * and unitId are not printed.
     */
    @Override
    public String toString() {
        return "type："+type+",childName："+childName+",courseName："+courseName+",createTime："+createTime+",grade："+grade+",homeworkId："+homeworkId+
                ",imgUrl："+imgUrl+",list："+list+",school："+school;
    }

    /**
     * Called by Java serialization. The list is hidden for the length of defaultWriteObject and
     * then sent on its own as text.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        JsonArray saved = list;
        // With the field nulled, defaultWriteObject writes a null reference in its place and does
        // not fail on the JsonArray.
        list = null;
        try {
            out.defaultWriteObject();
        } finally {
            // Runs even if writing throws, so the live object never loses its list because
            // serialization failed.
            list = saved;
        }
        // For a list [1,"a"] this writes the string [1,"a"], and an unset list writes null so the
        // reader can tell the two cases apart.
        out.writeObject(saved == null ? null : saved.toString());
    }

    /**
     * Must mirror writeObject step for step: default fields first, then the one extra object.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Reads the string written last by writeObject. A stream written in another layout fails
        // here with a cast or stream error.
        String json = (String) in.readObject();
        // Parsing gives a new JsonArray equal in content, so [1,"a"] comes back as a two-element
        // array and a written null comes back as an unset list.
        list = json == null ? null : new Gson().fromJson(json, JsonArray.class);
    }
}
