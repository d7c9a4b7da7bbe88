/*
 * Notice about a post. NewMessageListAdapter shows each one as a row, with picture, avatar,
 * content, name and time.
 */
package com.fenvemex.skybo.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageMoment implements Serializable {

	private static final long serialVersionUID = 256842365L;

	@SerializedName("content")
	public String content;

	
	/**
	 * May be empty, in which case the adapter hides the picture view.
	 */
	@SerializedName("PostImg")
	public String image;

	@SerializedName("createTime")
	public String createTime;

	/**
	 * The key is spelled accoutID, and the annotation must match the incoming field exactly.
	 */
	@SerializedName("accoutID")
	public String userId;

	@SerializedName("accountName")
	public String accountName;

	@SerializedName("pid")
	public String id;

	@SerializedName("accountImg")
	public String userAvatar;

	@SerializedName("postType")
	public String postType;
	
	@SerializedName("privateModel")
	public String privateModel;

}
