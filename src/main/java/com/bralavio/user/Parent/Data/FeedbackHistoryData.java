/*
 * Carries one feedback-history entry and makes it Java-serializable even though modelList is a
 * Gson JsonElement tree. Default serialization writes the five string fields named in
 * serialPersistentFields. modelList is then written and read by hand as JSON text. writeObject and
 * readObject must keep the same order of steps, or the stream will not line up.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;

/**
 * Class of data for feedback history
 */
public class FeedbackHistoryData implements Serializable {
    /**
     * Replaces the default set of serialized fields, so defaultWriteObject skips any field not
     * listed here, such as modelList. Each entry must name a declared String field of this class.
     */
    private static final ObjectStreamField[] serialPersistentFields = {
            new ObjectStreamField("courseId", String.class),
            new ObjectStreamField("childName", String.class),
            new ObjectStreamField("lever", String.class),
            new ObjectStreamField("createTime", String.class),
            new ObjectStreamField("teacherType", String.class)
    };

    private String courseId;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    private String childName;

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    /**
     * Not part of serialPersistentFields; only the custom writeObject and readObject below carry
     * it across serialization.
     */
    private JsonElement modelList;

    public JsonElement getModelList() {
        return modelList;
    }

    public void setModelList(JsonElement modelList) {
        this.modelList = modelList;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Written as its JSON text after the default fields. A null tree is written as a null
        // object, so readObject can restore null rather than an empty value.
        out.writeObject(modelList == null ? null : modelList.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Must come after defaultReadObject, because the string was written after the default
        // fields. Reading it first would misread the stream.
        String json = (String) in.readObject();
        modelList = json == null ? null : new JsonParser().parse(json);
    }

    private String lever;

    public String getLever() {
        return lever;
    }

    public void setLever(String lever) {
        this.lever = lever;
    }

    private String createTime;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    private String teacherType;

    public String getTeacherType() {
        return teacherType;
    }

    public void setTeacherType(String teacherType) {
        this.teacherType = teacherType;
    }

    @Override
    public String toString() {
        return "FeedbackHistoryData{" +
                "courseId='" + courseId + '\'' +
                ", childName='" + childName + '\'' +
                ", modelList=" + modelList +
                ", lever='" + lever + '\'' +
                ", createTime='" + createTime + '\'' +
                ", teacherType='" + teacherType + '\'' +
                '}';
    }
}
