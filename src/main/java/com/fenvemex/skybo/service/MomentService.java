/*
 * Declares a Retrofit 1 interface whose methods return void and take a callback last, so each call
 * runs asynchronously and delivers its parsed result or failure to that callback. Apart from
 * getToken and uploadFile, every method posts a URL-encoded form to the same ClassGroupAPI.ashx
 * path, so the server can tell them apart only by the action value the caller supplies. getToken
 * sends query parameters on a GET to API.ashx. uploadFile posts a multipart body to
 * Controller.ashx, with the file as the txtFile part and MPID on the query string.
 */
package com.fenvemex.skybo.service;

import com.fenvemex.skybo.data.LifeMoment;
import com.fenvemex.skybo.data.MessageMoment;
import com.fenvemex.skybo.data.PageDataTemp;
import com.fenvemex.skybo.data.User;
import com.fenvemex.skybo.model.BaseProtocolCallback2;
import com.fenvemex.skybo.model.BaseProtocolPageCallback2;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * The generic argument of each callback fixes how the response is parsed: BaseProtocolCallback2
 * for single objects, strings or maps, BaseProtocolPageCallback2 for the paged list of getMoments,
 * and a plain Retrofit Callback of HashMap for uploadFile. Changing a response shape therefore
 * means changing that argument. The annotation values, not the Java parameter names, become the
 * request keys, so renaming a parameter is harmless while editing an annotation changes what the
 * server receives. Numeric values such as page and rows go out as form text, and getToken's long
 * timestamp and nonce go on the query string.
 */
public interface MomentService {

    // 动态类型：
    // 0老师动态
    public static final String KIND_TEACHER = "0";
    // 家长动态
    public static final String KIND_PARENT = "1";
    // 托班动态
    public static final String KIND_MASTER = "2";

    // 动态内容分类：
    // 文本
    public static final String CONTENT_TYPE_TEXT = "1";
    // 图文
    public static final String CONTENT_TYPE_PICTURE = "2";
    // 视频
    public static final String CONTENT_TYPE_VIDEO = "3";

    // 动态的种类：
    // 班级
    public static final String TYPE_CLASS_MOMENT = "1";
    // 成长记录
    public static final String TYPE_GROW_NOTE = "2";

    // MIME TYPE
    // 视频
    public static final String MIME_TYPE_VIDEO_MP4 = "video/mp4";
    // 图片
    public static final String MIME_TYPE_PICTURE_JPG = "image/jpg";

    // 上传图片的最大边的阈值
    public static final int UPLOAD_IMAGE_MAX_WIDTH = 720;
    /**
     * The height is the longer bound, 1280 against a width of 720, a ratio of 9 to 16. Like every
     * field in an interface these are implicitly public, static and final. Being compile-time
     * constants, they and the string constants above are inlined into any class that reads them,
     * so changing a value takes effect only once those classes are recompiled.
     */
    public static final int UPLOAD_IMAGE_MAX_HEIGHT = 1280;

    // Action：
    // 清除新动态标记
    public static final String ACTION_CLEAR_POST_COMMENT = "AKPostCommentClean";
    // 获取新评论
    public static final String ACTION_NEW_COMMENT = "AKPostNewComment";

    // 点赞
    public static final String ACTION_LIKE = "AKLikeClick";
    // 取消点赞
    public static final String ACTION_DELETE_LIKE = "AKLikeClickCancel";
    // 发表评论
    public static final String ACTION_COMMENT = "AKPostComment";
    // 删除评论
    public static final String ACTION_DELETE_COMMENT = "AKPostCommentdel";
    // 获取单条动态详情
    public static final String ACTION_GET_POST = "AKGetPost";
    // 上传图像
    public static final String ACTION_UPLOAD_IMAGE = "uploadimageWithCommunity";
    // 上传视频
    public static final String ACTION_UPLOAD_VIDEO = "uploadVideoWithCommunity";
    // 发动态
    public static final String ACTION_PUBLISH_MOMENT = "AKPost";
    // 取用户信息
    public static final String ACTION_GET_USER_INFO = "AKUserInfo";
    // 获取班级动态第一页
    public static final String ACTION_GET_MOMENTS = "AKPostList";
    //分享动态
    public static final String ACTION_SHARE = "AKSharePost";
    //删除动态详情
    public static final String ACTION_DELETE_MOMENT = "AKPostdel";


    // 获取单条班级动态详情
    @FormUrlEncoded
    @POST("/DataService/common/ClassGroupAPI.ashx")
    public void getMomentById(@Field("action") String action,
                              @Field("pid") String pid,
                              @Field("openID") String openID,
                              BaseProtocolCallback2<LifeMoment> cb);

    // 取新动态
    @FormUrlEncoded
    @POST("/DataService/common/ClassGroupAPI.ashx")
    public void getNewMoments(@Field("action") String action,
                              @Field("openID") String openID,
                              @Field("userID") String userID,
                              BaseProtocolCallback2<PageDataTemp<MessageMoment>> cb);

    // 因访问动态列表，取消新动态标记
    @FormUrlEncoded
    @POST("/DataService/common/ClassGroupAPI.ashx")
    public void clearNewMoments(@Field("action") String action,
                                @Field("openID") String openID,
                                @Field("userID") String userID,
                                BaseProtocolCallback2<String> cb);

    // 点赞动态
    @FormUrlEncoded
    @POST("/DataService/common/ClassGroupAPI.ashx")
    public void like(@Field("action") String action,
                     @Field("openID") String openID,
                     @Field("userID") String userID,
                     @Field("pid") String pid,
                     BaseProtocolCallback2<String> cb);

    // 取消点赞
    @FormUrlEncoded
    @POST("/DataService/common/ClassGroupAPI.ashx")
    public void deleteLike(@Field("action") String action,
                           @Field("openID") String openID,
                           @Field("userID") String userID,
                           @Field("pid") String pid,
                           BaseProtocolCallback2<String> cb);

    // 评论
    @FormUrlEncoded
    @POST("/DataService/common/ClassGroupAPI.ashx")
    public void comment(@Field("action") String action,
                        @Field("openID") String openID,
                        @Field("userID") String userID,
                        @Field("pid") String pid,
                        @Field("content") String content,
                        @Field("toAccountId") String toAccountId,
                        BaseProtocolCallback2<HashMap<String, String>> cb);

    // 删除评论
    @FormUrlEncoded
    @POST("/DataService/common/ClassGroupAPI.ashx")
    public void deleteComment(@Field("action") String action,
                              @Field("openID") String openID,
                              @Field("userID") String userID,
                              @Field("pid") String pid,
                              @Field("cid") String cid,
                              BaseProtocolCallback2<String> cb);

    // 取Token
    @GET("/DataService/common/API.ashx")
    public void getToken(@Query("appid") String appid,
                         @Query("signature") String signature,
                         @Query("timestamp") long timestamp,
                         @Query("nonce") long nonce,
                         BaseProtocolCallback2<HashMap<String, String>> cb);

    // 上传文件
    @Multipart
    @POST("/Utility/Controller.ashx")
    public void uploadFile(@Query("MPID") String mpid,
                           @Part("action") String action,
                           @Part("uploadPath") String uploadPath,
                           @Part("type") String type,
                           @Part("userID") String userID,
                           @Part("txtFile") TypedFile typedFile,
                           Callback<HashMap<String, String>> cb);

    // 发动态
    @FormUrlEncoded
    @POST("/DataService/common/ClassGroupAPI.ashx")
    public void publishMoment(@Field("action") String action,
                              @Field("openID") String openID,
                              @Field("userID") String userID,
                              @Field("classID") String classID,
                              @Field("content") String content,
                              @Field("kind") String kind,
                              @Field("type") String type,
                              @Field("privateModel") String privateModel,
                              @Field("postType") String postType,
                              @Field("imgPaths") String imgPaths,
                              @Field("videoPath") String videoPath,
                              BaseProtocolCallback2<String> cb);

    // 取用户资料
    @FormUrlEncoded
    @POST("/DataService/common/ClassGroupAPI.ashx")
    public void getUserInfo(@Field("action") String action,
                            @Field("openID") String openID,
                            @Field("userID") String userID,
                            @Field("kind") String kind,
                            BaseProtocolCallback2<User> cb);

    // 取动态列表
    @FormUrlEncoded
    @POST("/DataService/common/ClassGroupAPI.ashx")
    public void getMoments(@Field("action") String action,
                           @Field("openID") String openID,
                           @Field("userID") String userID,
                           @Field("classID") String classID,
                           @Field("type") String type,
                           @Field("kind") String kind,
                           @Field("page") int page,
                           @Field("rows") int rows,
                           BaseProtocolPageCallback2<LifeMoment> cb);
      //分享动态
    @FormUrlEncoded
    @POST("/DataService/common/ClassGroupAPI.ashx")
    public void share(@Field("action") String action,
                           @Field("openID") String openID,
                           @Field("userID") String userID,
                           @Field("pid") String pid,
                           BaseProtocolCallback2<String> cb);
    //删除动态详情
    @FormUrlEncoded
    @POST("/DataService/common/ClassGroupAPI.ashx")
    public void deleteMoment(@Field("action") String action,
                          @Field("openID") String openID,
                          @Field("userID") String userID,
                          @Field("pid") String pid,
                          BaseProtocolCallback2<String> cb);
}
