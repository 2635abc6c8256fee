/*
 * Holds feedback detail: answer and knowledge content as raw JsonElement trees, plus a duration
 * and a voice key kept as strings. Only getters, setters and a toString that prints all four
 * fields are provided, and duration is not parsed.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;

public class PFeedbackDetailData {
  private JsonElement answer;
  private String duration;
  private JsonElement knowHow;
  private String voiceKey;

  public JsonElement getAnswer() {
    return answer;
  }

  public String getDuration() {
    return duration;
  }

  public JsonElement getKnowHow() {
    return knowHow;
  }

  public String getVoiceKey() {
    return voiceKey;
  }

  public void setAnswer(JsonElement answer) {
    this.answer = answer;
  }

  public void setDuration(String duration) {
    this.duration = duration;
  }

  public void setKnowHow(JsonElement knowHow) {
    this.knowHow = knowHow;
  }

  public void setVoiceKey(String voiceKey) {
    this.voiceKey = voiceKey;
  }

  @Override
  public String toString() {
    return "voiceKey:"+getVoiceKey()+"duration:"+getDuration()+"answer:"
        +getAnswer()+"knowHow:"+getKnowHow();
  }
}
