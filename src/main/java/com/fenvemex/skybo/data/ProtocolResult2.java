/*
 * Base for the item-keyed responses, where status arrives as text.
 */
package com.fenvemex.skybo.data;

import com.google.gson.annotations.SerializedName;

public class ProtocolResult2 {

	@SerializedName("status")
	public String status;

	@SerializedName("msg")
	public String message;

	public boolean isSuccess() {
		// Success only when status is exactly "1"; null, "0" or any other text counts as failure.
		return "1".equals(status);
	}

	public boolean isOverdue() {
		return false;
	}

}
