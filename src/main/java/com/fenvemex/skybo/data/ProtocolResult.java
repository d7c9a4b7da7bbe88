/*
 * Base response fields: a numeric code, a message and error text, read from the code, msg and err
 * keys.
 */
package com.fenvemex.skybo.data;

import com.google.gson.annotations.SerializedName;

public class ProtocolResult {

	@SerializedName("code")
	public int retCode;

	@SerializedName("msg")
	public String message;

	@SerializedName("err")
	public String error;

}
