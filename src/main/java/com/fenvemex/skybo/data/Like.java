/*
 * One like on a post: the like id, plus the id and name of the account that gave it.
 */
package com.fenvemex.skybo.data;

import com.google.gson.annotations.SerializedName;

public class Like {

	@SerializedName("LID")
	public String id;

	@SerializedName("accountID")
	public String accountId;

	@SerializedName("accountName")
	public String name;

}
