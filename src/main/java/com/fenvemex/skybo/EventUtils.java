/*
 * Integer ids posted through EventBus; videoBitmapUpata makes BabyOnlineActivity refresh its list,
 * and ClassMomentNewMessageActivity posts dismissNewTips after clearing new moments.
 */
package com.fenvemex.skybo;

public class EventUtils {
    public static int selectVideoId = 1;
    
    //获得该班级的所有精彩瞬间
    public static int gotMoments = 2;
    //最新消息的时间
    public static int lastUpdateMoments = 3;
    
  //更新最新一条精彩瞬间
    public static int updateLatestMoment = 4;
    
    public static int updateNewMoment = 5;
    
    public static int dismissNewTips = 6;
        
    public static int videoBitmapUpata = 7;
}
