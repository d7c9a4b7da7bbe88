/*
 * Comment on a post as Gson reads it. It holds the comment id and text, the creation time, and the
 * author and the addressed account, each with id, name and image. SerializedName maps the field
 * names to the differing JSON keys.
 */
package com.fenvemex.skybo.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Comment implements Serializable {

	private static final long serialVersionUID = 1265465L;

	@SerializedName("CID")
	public String id;

	@SerializedName("CContent")
	public String content;

	@SerializedName("createTime")
	public String createTime;

	@SerializedName("accountID")
	public String accountId;

	@SerializedName("toaccountID")
	public String toAccountId;

	@SerializedName("accountName")
	public String accountName;

	@SerializedName("toaccountName")
	public String toAccountName;

	/**
	 * The key is UserImg with a capital U, unlike userImg in LifeMoment and User.
	 */
	@SerializedName("UserImg")
	public String accountImg;

	@SerializedName("toUserImg")
	public String toAccountImg;

}
