/*
 * Stand-in for the camera SDK's logout request (see PersonManager).
 */
package com.zentalix.yuanjian.family.Utils.req;

public class LogoutRequest extends BaseRequest {
	private int loginHandle;

	public void setLoginHandle(int loginHandle) {
		this.loginHandle = loginHandle;
	}

	public int getLoginHandle() {
		return loginHandle;
	}
}
