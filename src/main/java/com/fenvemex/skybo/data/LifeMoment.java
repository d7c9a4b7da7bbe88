/*
 * Post in a class feed as Gson reads it. It carries content, author, class, type fields, counters,
 * image paths, a video file, and the post's likes and comments.
 */
package com.fenvemex.skybo.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LifeMoment {

	@SerializedName("PID")
	public String id;

	@SerializedName("postContent")
	public String content;

	@SerializedName("createTime")
	public String createTime;

	@SerializedName("accountID")
	public String accountId;

	@SerializedName("classID")
	public String classId;

	@SerializedName("postType")
	public String contentType;

	@SerializedName("accountName")
	public String name;

	@SerializedName("userImg")
	public String userImage;

	/**
	 * isgood and istop arrive as integers, not booleans.
	 */
	@SerializedName("isgood")
	public int isGood;

	@SerializedName("istop")
	public int isTop;

	@SerializedName("Type")
	public int type;

	@SerializedName("likecount")
	public int likeCount;

	/**
	 * commentCount has no SerializedName, so its JSON key is the field name itself.
	 */
	public int commentCount;

	@SerializedName("imgPath")
	public List<String> images;

	@SerializedName("videoPath")
	public VideoFile videoFile;

	@SerializedName("Likes")
	public List<Like> likes;

	@SerializedName("Comments")
	public List<Comment> comments;

}
