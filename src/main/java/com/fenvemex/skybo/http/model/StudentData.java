/*
 * Holds one student record as plain fields with matching getters and setters; setters store values
 * as given, with no checks or conversion.
 */
package com.fenvemex.skybo.http.model;

public class StudentData {
	private long mUserId;
	private String mStudentName;
	/**
	 * Sex and kindred are bare ints, and this class gives no meaning or range to their values.
	 */
	private int mSex;
	/**
	 * Birthday and update time are kept as raw strings; no date format is parsed or checked here.
	 */
	private String mBirthday;
	private int mKindred;
	private String mUpdateTime;
	private long mClassId;
	
	public long getUserId() {
		return mUserId;
	}
	public void setUserId(long userId) {
		this.mUserId = userId;
	}
	public String getStudentName() {
		return mStudentName;
	}
	public void setStudentName(String studentName) {
		this.mStudentName = studentName;
	}
	public int getSex() {
		return mSex;
	}
	public void setSex(int sex) {
		this.mSex = sex;
	}
	public String getBirthday() {
		return mBirthday;
	}
	public void setBirthday(String birthday) {
		this.mBirthday = birthday;
	}
	public int getKindred() {
		return mKindred;
	}
	public void setKindred(int kindred) {
		this.mKindred = kindred;
	}
	public String getUpdateTime() {
		return mUpdateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.mUpdateTime = updateTime;
	}
	public long getClassId() {
		return mClassId;
	}
	public void setClassId(long classId) {
		this.mClassId = classId;
	}
	

}
