/*
 * Serializable holder for a user's profile: two numeric ids, name, phone, nickname, image key and
 * user type. It has getters and setters for each field, plus a one-line toString for logging.
 */
package com.bralavio.user.Mode.Data;

import java.io.Serializable;

public class UserInfoMessage implements Serializable{

	/**
	 * Exposed through getUserID and setUserID, and labelled userID in toString, so name-based
	 * lookups see that spelling.
	 */
	private int userId;
	private String userName;
	/**
	 * Like userId, reads 0 when never set.
	 */
	private int ischoolParentID;
	private String phone;
	private String nickname;
	private String imageKey;
	private String userType;

	public String getImageKey() {
		return imageKey;
	}

	public int getIschoolParentID() {
		return ischoolParentID;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhone() {
		return phone;
	}

	public int getUserID() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserType() {
		return userType;
	}

	public void setImageKey(String imageKey) {
		this.imageKey = imageKey;
	}

	public void setIschoolParentID(int ischoolParentID) {
		this.ischoolParentID = ischoolParentID;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setUserID(int userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	@Override
	public String toString() {
		// Prints fields as key:value pairs joined by commas; unset strings appear as null.
		return "userID:" + userId
				+ ",userName:" + userName
				+ ",ischoolParentID:" + ischoolParentID
				+ ",phone:" + phone
				+ ",nickname:" + nickname
				+ ",imageKey:" + imageKey
				+ ",userType:" + userType;
	}
}
