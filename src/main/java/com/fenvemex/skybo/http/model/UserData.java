/*
 * Holds one user record: scalar profile fields plus two lists, one of StudentData entries and one
 * of ExtendInfoData entries. All of them are reached through plain getters and setters that store
 * and return values as given.
 */
package com.fenvemex.skybo.http.model;

import java.util.List;

public class UserData {
	private long mUserId;
	private String mOpenId;
	private String mNickName;
	/**
	 * Birthday, update time and phone are strings with no format checks.
	 */
	private String mBirthday;
	private String mPicture;
	private int mSex;
	private int mUserType;
	private String mUpdateTime;
	private String mPhone;
	/**
	 * The list setters keep the caller's list reference and the getters hand that same list back,
	 * so a change made through either side shows up in this object; either list stays null if
	 * never set.
	 */
	private List<StudentData> mStudentList;
	private List<ExtendInfoData> mExtendInfoList;

	public long getUserId() {
		return mUserId;
	}

	public void setUserId(long userId) {
		this.mUserId = userId;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public void setOpenId(String openId) {
		this.mOpenId = openId;
	}

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String nickName) {
		this.mNickName = nickName;
	}

	public String getBirthday() {
		return mBirthday;
	}

	public void setBirthday(String birthday) {
		this.mBirthday = birthday;
	}

	public String getPicture() {
		return mPicture;
	}

	public void setPicture(String pic) {
		this.mPicture = pic;
	}

	public int getSex() {
		return mSex;
	}

	public void setSex(int sex) {
		this.mSex = sex;
	}

	public int getUserType() {
		return mUserType;
	}

	public void setUserType(int userType) {
		this.mUserType = userType;
	}

	public String getUpdateTime() {
		return mUpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.mUpdateTime = updateTime;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		this.mPhone = phone;
	}

	public List<StudentData> getStudentList() {
		return mStudentList;
	}

	public void setStudentList(List<StudentData> studentList) {
		this.mStudentList = studentList;
	}

	public List<ExtendInfoData> getExtendInfoList() {
		return mExtendInfoList;
	}

	public void setExtendInfoList(List<ExtendInfoData> extendInfoList) {
		this.mExtendInfoList = extendInfoList;
	}

}
