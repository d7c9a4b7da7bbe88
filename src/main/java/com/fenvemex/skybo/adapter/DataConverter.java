/*
 * Wraps data-model objects (LifeMoment, Comment and image URL strings) in the IMoment, IComment
 * and IImage interfaces the adapters use. The wrappers hold a reference to the model object and
 * read its fields on each call. The moment wrapper also changes the model's like list and
 * likeCount directly. Its images and comments are converted on first access and cached inside the
 * wrapper. The list converters keep input order and map each null element to a null entry.
 */
package com.fenvemex.skybo.adapter;

import android.text.TextUtils;

import com.android.common.lib.util.collection.ListUtil;
import com.fenvemex.skybo.data.Comment;
import com.fenvemex.skybo.data.LifeMoment;
import com.fenvemex.skybo.data.Like;

import java.util.ArrayList;
import java.util.List;

public class DataConverter {
    
    /**
     * Returns null for a null item; otherwise the wrapper reads item's fields live, except images
     * and comments, which are fixed once first fetched.
     */
    public static IMoment convertToMoment(final LifeMoment item) {
        return item != null ? new IMoment() {

            // Filled lazily by getImages and getComments; later changes to item.images or
            // item.comments are not seen once these are set.
            List<ImageAdapter.IImage>   images;
            List<CommentAdapter.IComment> comments;

            @Override
            public String getId() {
                return item.id;
            }

            @Override
            public String getUserId() {
                return item.accountId;
            }

            @Override
            public String getUserName() {
                return item.name;
            }
            
            @Override
            public String getUserAvatar() {
                return item.userImage;
            }

            public String getContentType() {
                return item.contentType;
            }
            
            public List<Like> getLikes() {
                return item.likes;
            }
            
            // likeCount is bumped together with the list so the count and the list grow in step.
            public void addLike(Like like) {
            	if(item.likes == null)
            		item.likes = new ArrayList<Like>();
            	
            	item.likes.add(like);
            	item.likeCount++;
            }
            
            // The position is clamped to the list size: with 2 likes and position 5 the like goes
            // in at index 2 (the end); a negative position is passed through, and List.add throws
            // for it.
            public void addLike(int position,Like like) {
            	if(item.likes == null)
            		item.likes = new ArrayList<Like>();
            	
            	int min = Math.min(ListUtil.getSize(item.likes), position);
            	item.likes.add(min,like);
            	item.likeCount++;
            }
            
            // Removes only the first like whose accountId matches and returns at once, so removing
            // during the loop never skips elements; a null accountId removes nothing.
            public void deleteLike(String accountId) {
            	if(accountId == null)
            		return;
            	
            	int count = ListUtil.getSize(item.likes);
            	if(count > 0) {
            		for(int i=0;i<count;i++) {
            			Like lItem = item.likes.get(i);
            			if(lItem != null && lItem.accountId != null && accountId.equals(lItem.accountId)) {
            				item.likes.remove(lItem);
                        	item.likeCount--;
            				return;
            			}
            		}
            	}
            }

            public List<ImageAdapter.IImage> getImages() {
                if (images == null)
                    images = DataConverter.convertToImage(item.images);
                return images;
            }

            public String getVideo() {
                return item == null ? null : item.videoFile.videoUrl;
            }
            
            public String getVideoThumb() {
            	return item == null ? null : item.videoFile.videoThumb;
            }

            public String getCreateTime() {
                return item.createTime;
            }

            public String getContent() {
                return item.content;
            }

            // Stays null when item.comments is null, so callers must handle a null list.
            public List<CommentAdapter.IComment> getComments() {
                if (comments == null) {
                    comments = DataConverter.convertToComments(item.comments);
                }
                return comments;
            }

            // Changes only the cached list, never item.comments; the list is built from them first.
            public void addComment(CommentAdapter.IComment c) {
                // getComments is called first so the model's comments are converted before the new
                // one is added; a null result means the model had none, so an empty list is
                // started.
                if (getComments() == null) {
                    comments = new ArrayList<CommentAdapter.IComment>();
                }
                comments.add(c);
            }

        } : null;

    }
    
    
    /**
     * Null or empty input gives null, not an empty list.
     */
    public static List<IMoment> convertToMoments(List<LifeMoment> data) {
        List<IMoment> ret = null;
        
        if(ListUtil.getSize(data) > 0) {
            ret = new ArrayList<IMoment>();
            for(LifeMoment item : data) {
                ret.add(convertToMoment(item));
            }
        }
        return ret;
    }
    
    public static ImageAdapter.IImage convertToImage(final String data) {
        return !TextUtils.isEmpty(data) ? new ImageAdapter.IImage() {
            
            @Override
            public String getImage() {
                return data;
            }
        } : null;
    }
    
    /**
     * Unlike convertToMoments, an empty input gives an empty list; empty strings become null
     * entries, so positions still match the input.
     */
    public static List<ImageAdapter.IImage> convertToImage(List<String> data) {
        List<ImageAdapter.IImage> ret = null;
        
        if(data != null) {
            ret = new ArrayList<ImageAdapter.IImage>();
            for(String item : data) {
                ret.add(convertToImage(item));
            }
        }
        
        return ret;
    }
    
    /**
     * Null entries are skipped, so the result can be shorter than the input; null or empty input
     * gives null.
     */
    public static ArrayList<String> convertToString(List<ImageAdapter.IImage> data) {
        ArrayList<String> ret = null;
        
        int count = ListUtil.getSize(data);
        if(count > 0) {
            ret = new ArrayList<String>();
            for(ImageAdapter.IImage item : data) {
                if(item != null) {
                    ret.add(item.getImage());
                }
            }
        }
        
        return ret;
    }
    
    public static CommentAdapter.IComment convertToComment(final Comment data) {
        return data != null ? new CommentAdapter.IComment() {

            @Override
            public String getId() {
                return data.id;
            }

            @Override
            public String getUserId() {
                return data.accountId;
            }

            @Override
            public String getName() {
                return data.accountName;
            }

            @Override
            public String getContent() {
                return data.content;
            }

            @Override
            public String getToUserId() {
                return data.toAccountId;
            }

            @Override
            public String getToName() {
                return data.toAccountName;
            }

            @Override
            public String getCreateData() {
                return data.createTime;
            }
            
            @Override
            public String getAvatar() {
            	return data.accountImg;
            }
            
            @Override
            public String getToAvatar() {
            	return data.toAccountImg;
            }

        } : null;

    }

    /**
     * Null input gives null, while an empty list gives an empty list.
     */
    public static List<CommentAdapter.IComment> convertToComments(List<Comment> data) {
        List<CommentAdapter.IComment> ret = null;

        if (data != null) {
            ret = new ArrayList<CommentAdapter.IComment>();

            for(Comment item : data) {
                ret.add(convertToComment(item));
            }
        }
        return ret;

    }
}
