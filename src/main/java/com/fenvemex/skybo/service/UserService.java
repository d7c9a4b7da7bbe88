/*
 * Declares two asynchronous Retrofit form uploads of a Base64 image: a PUT of headPic and userID
 * to /api/User/{id}, with id substituted into the path, and a POST of field pic.
 */
package com.fenvemex.skybo.service;

import com.fenvemex.skybo.model.BaseProtocolCallback;
import com.fenvemex.skybo.model.BaseProtocolCallback3;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface UserService {
    //修改宝贝照片
    @FormUrlEncoded
    @PUT("/api/User/{id}?avatar=avatar")
    public void uploadPictures(@Path("id") String id,@Field("userID") String userID,@Field("headPic")String pic,BaseProtocolCallback<String> cb);
    //个人信息的上传照片
    @FormUrlEncoded
    @POST("/api/Lapp/upload_images")
    public void uploadPicture(@Field("pic") String pic, BaseProtocolCallback3<String> cb);
}
