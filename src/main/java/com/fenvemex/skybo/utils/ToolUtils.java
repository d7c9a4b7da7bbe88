package com.fenvemex.skybo.utils;

import android.content.Context;
import android.widget.Toast;

import com.android.common.lib.util.system.AndroidUtil;

/**
 * Helpers of the camera screens.
 */
public class ToolUtils {

	/**
	 * Shows the camera SDK's error code as a toast and returns the text.
	 */
	public static String getErrorInfo(Context context, int errCode) {
		String info;
		switch (errCode) {
		case 1:
			info = "用户名或密码错误";
			break;
		case 2:
			info = "视频账号未登录";
			break;
		default:
			info = "视频服务出错：" + errCode;
		}
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
		return info;
	}

	public static boolean isNetworkAvailable(Context context) {
		return AndroidUtil.isNetworkAvailable(context);
	}
}
