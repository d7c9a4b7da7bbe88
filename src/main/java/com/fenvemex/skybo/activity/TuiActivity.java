/*
 * Hands a URL from its launching intent to the home screen and closes at once: it starts
 * HomeActivity with the URL when HomeActivity.instance is null, otherwise it broadcasts the URL
 * with the action "action_updataurl".
 */
package com.fenvemex.skybo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * 推送分流
 * 
 */

public class TuiActivity extends Activity {
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra("url");
		if(!TextUtils.isEmpty(url)){
			Log.i("Tag", "--->TuiActivity");
			//主页未启动时直接打开主页，否则广播通知主页更新地址
			if(HomeActivity.instance==null){
				Intent i = new Intent(this, HomeActivity.class);
				i.putExtra("url", url);
				startActivity(i);
			}else{
				Intent i = new Intent("action_updataurl");
				i.putExtra("url", url);
				sendBroadcast(i);
			}
		}
		// Finishes in every case, also when the url extra is missing or empty.
		finish();
	}
}
