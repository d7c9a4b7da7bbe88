package com.fenvemex.skybo.http;

import com.fenvemex.skybo.data.ProtocolData3;
import com.fenvemex.skybo.http.model.UserData;
import com.fenvemex.skybo.model.Protocol;
import com.fenvemex.skybo.utils.SharePreferenceUtils;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Blocking calls (for AsyncTasks) to the sign-in endpoints on Protocol.BASE_URL, with the open id
 * and access token that AuthUtil stored. Each answers {"code":0,"msg":..,"data":..}; a call returns
 * SUCCESS_OK for code 0, else the server's message, and getResponseCode() gives the code
 * (CONNECT_FAILED when the server can't be reached).
 */
public class AuthApi {
	public static final String SUCCESS_OK = "SUCCESS_OK";
	public static final int CONNECT_FAILED = 10000;

	private static final OkHttpClient client = new OkHttpClient();
	// UserData's fields are mPhone etc.; the server names them phone etc.
	private static final Gson gson = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
		@Override
		public String translateName(Field f) {
			String n = f.getName();
			return n.length() > 1 && n.charAt(0) == 'm' && Character.isUpperCase(n.charAt(1))
					? Character.toLowerCase(n.charAt(1)) + n.substring(2) : n;
		}
	}).create();

	// the phone that userInfoWithPhoneGet learned, for the bindOpenIdGet of a later AuthApi
	private static String phone;

	private int responseCode;
	private String responseData;

	// data: the user id the open id is bound to, or null
	public String checkOpenIdGet() {
		return get("/api/auth/check_openid", null);
	}

	// data: the open id's user info (UserData) with its phone
	public String userInfoWithPhoneGet() {
		String result = get("/api/auth/user_info", null);
		if (SUCCESS_OK.equals(result)) {
			UserData user = gson.fromJson(responseData, UserData.class);
			phone = user == null ? null : user.getPhone();
		}
		return result;
	}

	// data: the user id the open id is now bound to
	public String bindOpenIdGet() {
		return get("/api/auth/bind_openid", phone);
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseData() {
		return responseData;
	}

	private String get(String path, String phone) {
		SharePreferenceUtils prefs = SharePreferenceUtils.getInstance();
		HttpUrl.Builder url = HttpUrl.parse(Protocol.BASE_URL + path).newBuilder()
				.addQueryParameter("openID", prefs.getOpenId())
				.addQueryParameter("accessToken", prefs.getAccessToken());
		if (phone != null) {
			url.addQueryParameter("phone", phone);
		}
		Response res;
		try {
			res = client.newCall(new Request.Builder().url(url.build()).build()).execute();
		} catch (IOException e) {
			responseCode = CONNECT_FAILED;
			return "连接服务器失败";
		}
		try {
			ProtocolData3<JsonElement> body = gson.fromJson(res.body().string(),
					new TypeToken<ProtocolData3<JsonElement>>() {
					}.getType());
			responseCode = body.retCode;
			JsonElement data = body.data;
			responseData = data == null ? null : data.isJsonPrimitive() ? data.getAsString() : data.toString();
			return responseCode == 0 ? SUCCESS_OK : String.valueOf(body.message);
		} catch (Exception e) {
			responseCode = res.code();
			return "HTTP " + res.code();
		}
	}
}
