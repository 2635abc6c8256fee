package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;

import java.io.Serializable;

/**
 * map and workHowDetailsList stay raw JsonElement. createTime is a string, so parse it before
 * comparing.
 */
public class PKnowledgeData implements Serializable {
  private String createTime;
  private String howId;
  private String howName;
  private String id;
  private JsonElement map;
  private String module;
  /**
   * If num is never set, it stays 0, so 0 can't be told apart from a missing count.
   */
  private int num;
  private String studentWorkId;
  private JsonElement workHowDetailsList;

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

  @Override
  public String toString() {
    // The entries are comma-separated and null string fields print as "null".
    return "id:" + getId() + ",studentWorkId:" +
        getStudentWorkId() + ",howId:" +
        getHowId() + ",howName:"
        + getHowName() + ",num:" + getNum() + ","
        +
        "createTime:" +
        getCreateTime() +
        ",module:" + getModule() + ",workHowDetailsList:" + getWorkHowDetailsList()
        .toString() +
        ",map:" + getMap().toString();
  }
}
