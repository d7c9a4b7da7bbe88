/*
 * ProtocolResult fields plus a typed payload read from the rs key.
 */
package com.fenvemex.skybo.data;

import com.google.gson.annotations.SerializedName;

public class ProtocolData<T> extends ProtocolResult {

	@SerializedName("rs")
	public T data;

}
