/*
 * Holds the server addresses and ids read from Settings, and hands out lazily created shared
 * Retrofit adapters for the main server and for the moment server. It also has helpers that turn
 * server-relative paths into absolute URLs. Both adapters log every request and response in full
 * under the "REST" tag.
 */
package com.fenvemex.skybo.model;

import android.text.TextUtils;
import android.util.Log;

import com.android.common.lib.util.collection.ListUtil;
import com.fenvemex.skybo.Settings;
import com.squareup.okhttp.OkHttpClient;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class Protocol {
	public static final String SERVER = Settings.SERVER;
	private static OkHttpClient momentsClient;

	public static final String LOGIN_URL = "http://" + SERVER
			+ "/app/common/login.html";
	public static final String BASE_URL = "http://" + SERVER;

	public static final String FENTANIA_APP_ID = Settings.FENTANIA_APP_ID;
	public static final String MOMENT_APP_ID = Settings.MOMENT_APP_ID;

	public static final String TOKEN = Settings.TOKEN;

	public static final int START_PAGE = 1;
	public static final int PAGE_SIZE = 10;

	public static final int RET_SUCCESS = 0;

	public static final String MOMENT_BASE_URL = "http://"
			+ (Settings.MOMENTS_SERVER);

	private static RestAdapter mDefaultAdapter = null;
	private static RestAdapter mMomentAdapter = null;

	/**
	 * Built once under the class lock; later calls return the same adapter.
	 */
	public static RestAdapter getDefaultRestAdapter() {
		if (mDefaultAdapter == null) {
			synchronized (Protocol.class) {
				if (mDefaultAdapter == null) {
					mDefaultAdapter = new RestAdapter.Builder()
							.setEndpoint(BASE_URL)
							.setClient(new OkClient(new OkHttpClient()))
							.setLogLevel(RestAdapter.LogLevel.FULL)
							.setLog(new RestAdapter.Log() {
								@Override
								public void log(String msg) {
									Log.i("REST", msg);
								}
							}).build();
				}
			}
		}
		return mDefaultAdapter;
	}

	/**
	 * The adapter gets a new OkHttpClient with a CookieManager that accepts all cookies, so
	 * cookies set by the moment server are kept in memory and sent with later requests through
	 * this adapter.
	 */
	public static RestAdapter getMomentRestAdapter() {
		if (mMomentAdapter == null) {
			synchronized (Protocol.class) {
				if (mMomentAdapter == null) {
					if (momentsClient == null) {
						momentsClient = new OkHttpClient();
					}
					CookieManager cookieManager = new CookieManager();
					cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
					mMomentAdapter = new RestAdapter.Builder()
							.setEndpoint(MOMENT_BASE_URL)
							.setClient(
									new OkClient(new OkHttpClient()
											.setCookieHandler(cookieManager)))
							.setLogLevel(RestAdapter.LogLevel.FULL)
							.setLog(new RestAdapter.Log() {
								@Override
								public void log(String msg) {
									Log.i("REST", msg);
								}
							}).build();
				}
			}
		}
		return mMomentAdapter;
	}

	/**
	 * Lazily created shared client, guarded by the same class lock as the adapters.
	 */
	public static OkHttpClient getMomentsClient() {
		if (momentsClient == null) {
			synchronized (Protocol.class) {
				if (momentsClient == null) {
					momentsClient = new OkHttpClient();
				}
			}
		}
		return momentsClient;
	}

	public static String getFullUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			url = new StringBuilder(BASE_URL).append(url).toString();
		}
		return url;
	}

	/**
	 * Inserts a "/", so "p/1" becomes MOMENT_BASE_URL + "/p/1"; null or empty input is returned
	 * unchanged.
	 */
	public static String getShareUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			url = new StringBuilder(MOMENT_BASE_URL).append("/").append(url)
					.toString();
		}
		return url;
	}

	public static List<String> getFullUrls(List<String> list) {
		// Stays null when the list has no entries, so callers get null rather than an empty list.
		List<String> fullList = null;
		int count = ListUtil.getSize(list);
		if (count > 0) {
			fullList = new ArrayList<String>(count);
			for (String url : list) {
				fullList.add(getFullUrl(url));
			}
		}
		return fullList;
	}
}
