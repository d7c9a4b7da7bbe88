/*
 * Stand-in for the ShareSDK social sharing library (not served by any registry): hands out the
 * platforms by name. See Platform for what sharing does here.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return WechatMoments.NAME.equals(name) ? new WechatMoments() : new Wechat();
	}
}
