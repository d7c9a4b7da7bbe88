package com.fenvemex.skybo.http;

import android.util.Base64;

import com.fenvemex.skybo.utils.SharePreferenceUtils;

/**
 * The app token another app hands in: Base64 of "openId:accessToken".
 */
public class AuthUtil {

	/**
	 * Stores the token's open id and access token; false when the token is malformed.
	 */
	public static boolean decryptAppToken(String appToken) {
		String plain;
		try {
			plain = new String(Base64.decode(appToken, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			return false;
		}
		int i = plain.indexOf(':');
		if (i <= 0 || i == plain.length() - 1) {
			return false;
		}
		SharePreferenceUtils.getInstance().saveOpenId(plain.substring(0, i));
		SharePreferenceUtils.getInstance().saveAccessToken(plain.substring(i + 1));
		return true;
	}
}
