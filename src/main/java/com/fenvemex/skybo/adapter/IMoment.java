/*
 * Describes a moment as the adapters read it: author, text, creation time, content type, media,
 * likes and comments. It also has methods for adding and removing likes and for adding comments.
 */
package com.fenvemex.skybo.adapter;

import com.fenvemex.skybo.data.Like;

import java.util.List;

public interface IMoment {

	public abstract List<Like> getLikes();

	public abstract List<ImageAdapter.IImage> getImages();

	public abstract List<CommentAdapter.IComment> getComments();

	public abstract void deleteLike(String accountId);
	
	public abstract void addLike(int position,Like like);

	public abstract void addLike(Like me);
	
	public abstract void addComment(CommentAdapter.IComment item);

	public abstract String getId();

	public abstract String getUserId();
	public abstract String getUserName();
	public abstract String getUserAvatar();

	public abstract String getContent();

	public abstract String getCreateTime();
	
	/**
	 * GrowNoteAdapter compares this with MomentService's picture and video constants to choose the
	 * row layout.
	 */
	public abstract String getContentType();

	public abstract String getVideo();
	
	public abstract String getVideoThumb();

}
