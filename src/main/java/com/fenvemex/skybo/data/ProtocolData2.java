/*
 * ProtocolResult2 status plus a single typed payload read from the item key.
 */
package com.fenvemex.skybo.data;

import com.google.gson.annotations.SerializedName;

public class ProtocolData2<T> extends ProtocolResult2 {

	@SerializedName("item")
	public T data;

}
