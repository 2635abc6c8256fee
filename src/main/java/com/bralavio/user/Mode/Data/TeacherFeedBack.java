/*
 * Holds one teacher feedback entry as plain mutable fields with getters and setters, and formats
 * them for logging through toString. The feedback body is kept as a raw Gson JsonElement, so its
 * shape is not fixed here and callers must inspect it themselves.
 */
package com.bralavio.user.Mode.Data;

import com.google.gson.JsonElement;

public class TeacherFeedBack {

	private String feedBackTime;//反馈时间
	/**
	 * May be a JSON object, array, primitive or null, since no type is enforced; toString prints
	 * it in its JSON form.
	 */
	private JsonElement feedback;//反馈内容
	private String teacherId;//老师id
	private String teacherIdImgKey;
	private String teacherIdNickname;

	public String getFeedBackTime() {
		return feedBackTime;
	}

	public JsonElement getFeedback() {
		return feedback;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public String getTeacherIdImgKey() {
		return teacherIdImgKey;
	}

	public String getTeacherIdNickname() {
		return teacherIdNickname;
	}

	public void setFeedBackTime(String feedBackTime) {
		this.feedBackTime = feedBackTime;
	}

	public void setFeedback(JsonElement feedback) {
		this.feedback = feedback;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public void setTeacherIdImgKey(String teacherIdImgKey) {
		this.teacherIdImgKey = teacherIdImgKey;
	}

	public void setTeacherIdNickname(String teacherIdNickname) {
		this.teacherIdNickname = teacherIdNickname;
	}

	@Override
	public String toString() {
		// Fields that were never set print as the word null through string concatenation rather
		// than throwing.
		return "teacherId:" + teacherId
				+ ",teacherIdNickname:" + teacherIdNickname
				+ ",teacherIdImgKey:" + teacherIdImgKey
				+ ",feedBackTime:" + feedBackTime
				+ ",feedback:" + feedback;
	}
}
