/*
 * Holds one knowledge module entry: course name, module, a howActive string and a raw JsonElement
 * list of student work items. It declares Parcelable, supplying the describeContents and
 * writeToParcel methods that interface requires.
 */
package com.bralavio.user.Parent.Data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;

public class PKnowModuleData  implements Parcelable{
  private String courseName;
  private String howActive;
  private String module;
  /**
   * Raw JSON tree, so the list entries are not bound to a type here.
   */
  private JsonElement studentWorkHowList;

  public String getCourseName() {
    return courseName;
  }

  public String getHowActive() {
    return howActive;
  }

  public String getModule() {
    return module;
  }

  public JsonElement getStudentWorkHowList() {
    return studentWorkHowList;
  }

  public void setCourseName(String courseName) {
    this.courseName = courseName;
  }

  public void setHowActive(String howActive) {
    this.howActive = howActive;
  }

  public void setModule(String module) {
    this.module = module;
  }

  public void setStudentWorkHowList(JsonElement studentWorkHowList) {
    this.studentWorkHowList = studentWorkHowList;
  }

  @Override
  public String toString() {
    return "courseName:"+getCourseName()+",module:"+getModule()
        +",howActive:"+getHowActive()+",studentWorkHowList:"+getStudentWorkHowList();
  }

  @Override
  public int describeContents() {
    // Zero means the parcel contents carry no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

  }
}
