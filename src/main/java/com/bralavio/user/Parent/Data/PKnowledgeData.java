/*
 * Holds one knowledge point record and makes it Java-serializable even though two of its fields
 * are Gson JsonElement trees, which do not implement Serializable. serialPersistentFields declares
 * the stream layout with those two fields as String, writeObject turns each tree into its JSON
 * text, and readObject parses that text back, so the stored form is plain strings and an int. The
 * field names must match exactly across the array and both methods.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;

public class PKnowledgeData implements Serializable {
  private String createTime;
  private String howId;
  private String howName;
  private String id;
  private JsonElement map;
  private String module;
  private int num;
  private String studentWorkId;
  private JsonElement workHowDetailsList;

  /**
   * Overrides default field discovery; map and workHowDetailsList are declared String though the
   * instance fields are JsonElement, and any name added here needs matching put and get calls.
   */
  private static final ObjectStreamField[] serialPersistentFields = {
      new ObjectStreamField("createTime", String.class),
      new ObjectStreamField("howId", String.class),
      new ObjectStreamField("howName", String.class),
      new ObjectStreamField("id", String.class),
      new ObjectStreamField("map", String.class),
      new ObjectStreamField("module", String.class),
      new ObjectStreamField("num", int.class),
      new ObjectStreamField("studentWorkId", String.class),
      new ObjectStreamField("workHowDetailsList", String.class)
  };

  public String getCreateTime() {
    return createTime;
  }

  public String getHowId() {
    return howId;
  }

  public String getHowName() {
    return howName;
  }

  public String getId() {
    return id;
  }

  public JsonElement getMap() {
    return map;
  }

  public String getModule() {
    return module;
  }

  public int getNum() {
    return num;
  }

  public String getStudentWorkId() {
    return studentWorkId;
  }

  public JsonElement getWorkHowDetailsList() {
    return workHowDetailsList;
  }

  public void setCreateTime(String createTime) {
    this.createTime = createTime;
  }

  public void setHowId(String howId) {
    this.howId = howId;
  }

  public void setHowName(String howName) {
    this.howName = howName;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setMap(JsonElement map) {
    this.map = map;
  }

  public void setModule(String module) {
    this.module = module;
  }

  public void setNum(int num) {
    this.num = num;
  }

  public void setStudentWorkId(String studentWorkId) {
    this.studentWorkId = studentWorkId;
  }

  public void setWorkHowDetailsList(JsonElement workHowDetailsList) {
    this.workHowDetailsList = workHowDetailsList;
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    // PutField accepts only names listed in serialPersistentFields; a mismatch throws
    // IllegalArgumentException.
    ObjectOutputStream.PutField f = out.putFields();
    f.put("createTime", createTime);
    f.put("howId", howId);
    f.put("howName", howName);
    f.put("id", id);
    // A null tree is written as null; otherwise its compact JSON text is written, so an object
    // with key a and value 1 becomes the string {"a":1}.
    f.put("map", map == null ? null : map.toString());
    f.put("module", module);
    f.put("num", num);
    f.put("studentWorkId", studentWorkId);
    f.put("workHowDetailsList", workHowDetailsList == null ? null : workHowDetailsList.toString());
    out.writeFields();
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    ObjectInputStream.GetField f = in.readFields();
    createTime = (String) f.get("createTime", null);
    howId = (String) f.get("howId", null);
    howName = (String) f.get("howName", null);
    id = (String) f.get("id", null);
    // parseJson returns null for a null string, so a null map round-trips as null; text that is
    // not valid JSON makes the parser throw an unchecked JsonParseException during
    // deserialization.
    map = parseJson((String) f.get("map", null));
    module = (String) f.get("module", null);
    // Falls back to 0 when the stream holds no num field.
    num = f.get("num", 0);
    studentWorkId = (String) f.get("studentWorkId", null);
    workHowDetailsList = parseJson((String) f.get("workHowDetailsList", null));
  }

  private static JsonElement parseJson(String s) {
    return s == null ? null : new JsonParser().parse(s);
  }

  @Override
  public String toString() {
    return "id:" + getId() + ",studentWorkId:" +
        getStudentWorkId() + ",howId:" +
        getHowId() + ",howName:"
        + getHowName() + ",num:" + getNum() + ","
        +
        "createTime:" +
        getCreateTime() +
        ",module:" + getModule() + ",workHowDetailsList:" + getWorkHowDetailsList()
        +
        ",map:" + getMap();
  }
}
