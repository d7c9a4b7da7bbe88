/*
 * Stand-in for the camera SDK's requests (see PersonManager): what every request carries, its
 * callback.
 */
package com.zentalix.yuanjian.family.Utils.req;

import com.zentalix.yuanjian.family.Utils.RequestCallback;

public class BaseRequest {
	private RequestCallback requestCallback;

	public void setRequestCallback(RequestCallback requestCallback) {
		this.requestCallback = requestCallback;
	}

	public RequestCallback getRequestCallback() {
		return requestCallback;
	}
}
