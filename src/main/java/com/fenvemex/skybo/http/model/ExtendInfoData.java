/*
 * Holds one role entry (a role type, role id, role name and org id), each read and written through
 * a plain getter and setter that stores values as given, with no checks.
 */
package com.fenvemex.skybo.http.model;

public class ExtendInfoData {
	private int mRoleType;
	private int mRoleId;
	private String mRoleName;
	private long mOrgId;
	
	public int getRoleType() {
		return mRoleType;
	}

	public void setRoleType(int roleType) {
		this.mRoleType = roleType;
	}

	public int getRoleId() {
		return mRoleId;
	}

	public void setRoleId(int roleId) {
		this.mRoleId = roleId;
	}

	public String getRoleName() {
		return mRoleName;
	}

	public void setRoleName(String roleName) {
		this.mRoleName = roleName;
	}

	public long getOrgId() {
		return mOrgId;
	}

	public void setOrgId(long orgId) {
		this.mOrgId = orgId;
	}

	

}
