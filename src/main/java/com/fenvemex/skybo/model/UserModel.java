/*
 * Wraps the two photo uploads of UserService: each method turns the image file into a Base64
 * string with MyFileUtils on the calling thread, then hands it and the callback to the Retrofit
 * proxy built in the constructor.
 */
package com.fenvemex.skybo.model;

import com.fenvemex.skybo.service.UserService;
import com.fenvemex.skybo.utils.MyFileUtils;

import java.io.File;

public class UserModel {
    UserService service;

    public UserModel() {
        service = Protocol.getDefaultRestAdapter().create(UserService.class);
    }
    //修改照片
    public void uploadPictures(String id, String userID, File photo, String fileType, BaseProtocolCallback<String> cb){
        String base64Photo= MyFileUtils.imageFileToBase64(photo, fileType);
        service.uploadPictures(id, userID, base64Photo, cb);
    }
     public void uploadPicture(File photo,String fileType,BaseProtocolCallback3<String> cb){
        String base64Photo= MyFileUtils.imageFileToBase64(photo, fileType);
        service.uploadPicture(base64Photo,cb);
    }
}
