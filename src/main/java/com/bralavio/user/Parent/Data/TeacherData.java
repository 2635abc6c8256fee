/*
 * Holds one teacher's profile as strings, keeps the labels as a Gson JsonElement, and makes the
 * whole object Java-serializable. Gson's JsonElement does not implement Serializable, so custom
 * writeObject and readObject hooks handle the labels. The write hook stores them as JSON text
 * after the default fields, and the read hook parses that text back. Both hooks must keep the same
 * order. toString joins every field into one string for debugging.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class TeacherData implements Serializable {

    /**
     * Counts, flags and ages are all held as strings, so numeric or boolean use needs parsing by
     * the caller.
     */
    private String homeworkFeedbackCount;
    private String isFreeTime;
    private String isWorking;
    private String libraryName;
    private String numClasses;
    private String parentsPraise;
    private String phone;
    private String schoolAge;
    private String sex;
    private String studentCount;
    private String subjectName;
    private String teacherId;
    private String teacherImg;
    /**
     * Not Serializable by itself; the custom hooks below carry it through Java serialization as
     * text.
     */
    private JsonElement teacherLabels;
    private String teacherName;
    private String teacherType;

    public String getHomeworkFeedbackCount() {
        return homeworkFeedbackCount;
    }

    public String getIsFreeTime() {
        return isFreeTime;
    }

    public String getIsWorking() {
        return isWorking;
    }

    public String getLibraryName() {
        return libraryName;
    }

    public String getNumClasses() {
        return numClasses;
    }

    public String getParentsPraise() {
        return parentsPraise;
    }

    public String getPhone() {
        return phone;
    }

    public String getSchoolAge() {
        return schoolAge;
    }

    public String getSex() {
        return sex;
    }

    public String getStudentCount() {
        return studentCount;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getTeacherImg() {
        return teacherImg;
    }

    public JsonElement getTeacherLabels() {
        return teacherLabels;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeacherType() {
        return teacherType;
    }

    public void setHomeworkFeedbackCount(String homeworkFeedbackCount) {
        this.homeworkFeedbackCount = homeworkFeedbackCount;
    }

    public void setIsFreeTime(String isFreeTime) {
        this.isFreeTime = isFreeTime;
    }

    public void setIsWorking(String isWorking) {
        this.isWorking = isWorking;
    }

    public void setLibraryName(String libraryName) {
        this.libraryName = libraryName;
    }

    public void setNumClasses(String numClasses) {
        this.numClasses = numClasses;
    }

    public void setParentsPraise(String parentsPraise) {
        this.parentsPraise = parentsPraise;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSchoolAge(String schoolAge) {
        this.schoolAge = schoolAge;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setStudentCount(String studentCount) {
        this.studentCount = studentCount;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setTeacherImg(String teacherImg) {
        this.teacherImg = teacherImg;
    }

    public void setTeacherLabels(JsonElement teacherLabels) {
        this.teacherLabels = teacherLabels;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setTeacherType(String teacherType) {
        this.teacherType = teacherType;
    }

    /**
     * Joins label and value pairs with no separator between one value and the next label. A
     * teacherId of "7" followed by a teacherType of "1" gives "teacherId: 7teacherType: 1...".
     * Null fields print as null, and the labels print as their JSON text.
     */
    @Override
    public String toString() {
        return "teacherId: "+teacherId
                + "teacherType: "+teacherType
                + "teacherName: "+teacherName
                + "teacherImg: "+teacherImg
                + "isWorking: "+isWorking
                + "isFreeTime: "+isFreeTime
                + "studentCount: "+studentCount
                + "homeworkFeedbackCount: "+homeworkFeedbackCount
                + "libraryName: "+libraryName
                + "schoolAge: "+schoolAge
                + "numClasses: "+numClasses
                + "sex: "+sex
                + "subjectName: "+subjectName
                + "teacherLabels: "+teacherLabels
                + "parentsPraise: "+parentsPraise
                + "phone: "+phone;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Sets the labels aside and clears the field, so defaultWriteObject writes a null instead
        // of a non-serializable JsonElement. The finally block restores the field even if writing
        // throws, so the field is null only while the default fields are written.
        JsonElement labels = teacherLabels;
        teacherLabels = null;
        try {
            out.defaultWriteObject();
        } finally {
            teacherLabels = labels;
        }
        // Writes the labels after the default fields as their JSON text, or null when absent;
        // readObject must read them in this same order.
        out.writeObject(labels == null ? null : labels.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Reads the text written after the default fields. A null stays null; other text is parsed
        // into a new tree, so ["a","b"] comes back as an equal two-element JsonArray rather than
        // the original instance.
        String labels = (String) in.readObject();
        teacherLabels = labels == null ? null : new JsonParser().parse(labels);
    }
}
