/*
 * Lazily created singleton over a private SharedPreferences file named "infos", storing cid, user
 * id, a back value, access token and open id. init must be called with a Context before the first
 * getInstance, because the constructor reads that static context. Each save commits synchronously
 * and returns whether the write succeeded.
 */
package com.fenvemex.skybo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils {
	/**
	 * Created once under a class lock with a second null check, so two concurrent first calls
	 * still build a single instance.
	 */
	private static SharePreferenceUtils Instance =null;
	private  SharedPreferences preferences;
	private static Context mContext;
	private static final String PREF_CID ="cid";
	private static final String PREF_USER_ID="userid";
	private static final String PREF_BACK_VAULE="backvalue";
	private static final String PREF_ACCESSTOKEN = "access_token" ;
	private static final String PREF_OPENID = "open_id";
	private SharePreferenceUtils(){
		preferences = mContext.getSharedPreferences("infos", Context.MODE_PRIVATE);
	}
	public static void init(Context context){
		mContext = context;
	}
	public static SharePreferenceUtils getInstance(){
		if(Instance==null){
			synchronized (SharePreferenceUtils.class) {
				if(Instance==null){
					Instance = new SharePreferenceUtils();
				}
			}
		}
		return Instance;
	}
	
	public boolean saveCid(String cid){
		return preferences.edit().putString(PREF_CID, cid).commit();
	}
	
	/**
	 * A missing string key reads as null, and getBackValue reads 0 when nothing was saved.
	 */
	public String getCid(){
		return preferences.getString(PREF_CID, null);
	}
	public boolean saveUserId(String userid){
		return preferences.edit().putString(PREF_USER_ID, userid).commit();
	}
	
	public String getUserId(){
		return preferences.getString(PREF_USER_ID, null);
	}
	
	  public boolean saveBackValue(int value){
		return preferences.edit().putInt(PREF_BACK_VAULE, value).commit();
	  }
	  
	  public int getBackValue(){
		  return preferences.getInt(PREF_BACK_VAULE, 0);
	  }
	  
	  public boolean saveAccessToken(String accessToken){
			return preferences.edit().putString(PREF_ACCESSTOKEN, accessToken).commit();
		}
		
		public String getAccessToken(){
			return preferences.getString(PREF_ACCESSTOKEN, null);
		}
		
		public boolean saveOpenId(String openId){
			return preferences.edit().putString(PREF_OPENID, openId).commit();
		}
		
		public String getOpenId(){
			return preferences.getString(PREF_OPENID, null);
		}
}
