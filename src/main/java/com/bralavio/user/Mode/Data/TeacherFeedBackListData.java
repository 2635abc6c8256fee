/*
 * Carries one feedback item: its text, a numeric id, and photo and voice key lists kept as raw
 * Gson JsonElements, with getters, setters and a toString for logging.
 */
package com.bralavio.user.Mode.Data;

import com.google.gson.JsonElement;

import java.io.Serializable;

public class TeacherFeedBackListData implements Serializable {

	private String content;
	/**
	 * As an int it reads 0 when never set, which can't be told apart from a real id of 0.
	 */
	private int feedbackId;
	/**
	 * Untyped, so callers must check it is a JSON array before iterating it.
	 */
	private JsonElement photoKeyList;
	private JsonElement voiceKeyList;

	public String getContent() {
		return content;
	}

	public int getFeedbackId() {
		return feedbackId;
	}

	public JsonElement getPhotoKeyList() {
		return photoKeyList;
	}

	public JsonElement getVoiceKeyList() {
		return voiceKeyList;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFeedbackId(int feedbackId) {
		this.feedbackId = feedbackId;
	}

	public void setPhotoKeyList(JsonElement photoKeyList) {
		this.photoKeyList = photoKeyList;
	}

	public void setVoiceKeyList(JsonElement voiceKeyList) {
		this.voiceKeyList = voiceKeyList;
	}

	@Override
	public String toString() {
		return "feedbackId:" + feedbackId
				+ ",voiceKeyList:" + voiceKeyList
				+ ",photoKeyList:" + photoKeyList
				+ ",content:" + content;
	}
}
