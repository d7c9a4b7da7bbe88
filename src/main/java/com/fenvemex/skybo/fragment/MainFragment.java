package com.fenvemex.skybo.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.common.lib.util.system.AndroidUtil;
import com.ixreno.net.LoviCoCoBLEClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvemex.skybo.EventUtils;
import com.fenvemex.skybo.activity.BabyOnlineActivity;
import com.fenvemex.skybo.activity.ClassMomentListActivity;
import com.fenvemex.skybo.activity.GrowNoteListActivity;
import com.fenvemex.skybo.activity.HomeActivity;
import com.fenvemex.skybo.data.BabyPushData;
import com.fenvemex.skybo.data.MyEvent;
import com.fenvemex.skybo.http.ToastUtil;
import com.fenvemex.skybo.model.Protocol;
import com.fenvemex.skybo.utils.MyCountDown;
import com.fenvemex.skybo.utils.MyWebChromeClient;
import com.fenvemex.skybo.utils.SharePreferenceUtils;
import com.fenvemex.skybo.utils.TastManager;
import com.fenvemex.skybo.widget.ShareDialog;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.squareup.okhttp.OkHttpClient;
import com.xly.jktx.R;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

/**
 * Implements OnClickListener for the refresh button and MyCountDown.onFinishListener, so a page
 * whose load the countdown outlasts ends up on the failure layout.
 */
public class MainFragment extends Fragment implements View.OnClickListener,MyCountDown.onFinishListener{
	public static final String TAG = "mainfragment";
	/**
	 * Bundle key that keeps pid across a saved instance state; written in onSaveInstanceState and
	 * read back in onViewStateRestored.
	 */
	private static final String KEY_LATEST_MOMENT_ID = "pid";
	private WebView webview;
	private MyCountDown myCountDown;
	private RelativeLayout faileLayout;
	private LinearLayout btn_reflesh,btn_exit;
	/**
	 * Set by showBadNetWork and onFinish, and cleared before each deliberate load; onPageFinished
	 * only shows the WebView again while it is false, so a failed load keeps the failure layout
	 * up.
	 */
	private boolean error = false;
	/**
	 * Makes the client ID and app version injection on the login page happen at most once per
	 * view; reset in onDestroyView.
	 */
	private boolean isloaded;
	/**
	 * Becomes true once the login page has finished loading; updataCid does nothing until then.
	 */
	private boolean isFinish;
	private String url;
	/**
	 * URL that failed or timed out, set by showBadNetWork and onFinish; the refresh button reloads
	 * it.
	 */
	private String faileUrl;
	/**
	 * Latest class-moment id passed to the page through setClassesZonePID; sent again on resume,
	 * after every finished page and when an EventBus event changes it.
	 */
	private String pid;
	private MyWebChromeClient client;
	
	/**
	 * Device values reported by getPhoneInfo; either set by setData or filled from the device on
	 * the first call that finds imei empty.
	 */
	private String imei;
	private String sysVer;//系统版本
    private String softVer;//软件版本
    private String mobileType;
	

	/**
	 * Plain int results that the Bluetooth and collector bridge methods return to page script.
	 */
	private static final int FALSE = 0;
	private static final int TRUE = 1;
	private static final int ERROR = -1;
	
	private JavaScriptInterface javaScriptInterface;

	private onClickAvatarListener avatarListener;
	
	//蓝牙收集器客户端
	private LoviCoCoBLEClient fentaniaClient = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Values set here are used by getPhoneInfo only if they arrive before its first call; a
	 * non-empty imei stops it from reading the device.
	 */
	public void setData(String imei,String mobileType,String sysVer,String softVer){
		this.imei = imei;
		this.sysVer=sysVer;
		this.mobileType=mobileType;
		this.softVer=softVer;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frament_main, container, false);
		// Runs 30,000 ms in 1,000 ms ticks; unless onPageFinished cancels it for the URL it
		// tracks, it ends in onFinish.
		myCountDown = new MyCountDown(this, 30 * 1000l, 1000l);
		faileLayout = (RelativeLayout) view.findViewById(R.id.layout);
		btn_reflesh = (LinearLayout) view.findViewById(R.id.btn_reflesh);
		btn_exit = (LinearLayout) view.findViewById(R.id.btn_exit);
		
		webview = (WebView) view.findViewById(R.id.webview);
		btn_reflesh.setOnClickListener(this);
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDialog();
			}
		});
		
		faileLayout.setVisibility(View.GONE);
		webview.setVisibility(View.VISIBLE);

		CookieManager.getInstance().setAcceptCookie(true);
		
		webview.getSettings().setDefaultTextEncodingName("utf-8");
		webview.requestFocusFromTouch();
		
		 // LOAD_NO_CACHE sends every load to the network, while the DOM storage, app cache and
		 // database settings below keep the page's own stored state.
		 webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		 webview.getSettings().setJavaScriptEnabled(true);
		 webview.getSettings().setDomStorageEnabled(true);  
		 webview.getSettings().setAppCacheMaxSize(1024*1024*8); 
		 String appCachePath = getActivity().getCacheDir().getAbsolutePath();   
		 webview.getSettings().setAppCachePath(appCachePath);   
		 webview.getSettings().setAllowFileAccess(true);  
		 webview.getSettings().setAppCacheEnabled(true);  
		 
		 webview.getSettings().setDatabaseEnabled(true);
		 webview.getSettings().setAllowContentAccess(true);
		 webview.setSaveEnabled(false);
		 webview.getSettings().setDatabasePath(getActivity().getDatabasePath("mydb").getAbsolutePath());
		 // Remote debugging of web contents is turned on only for builds with FLAG_DEBUGGABLE set,
		 // and only from API 19 where the call exists; onDestroyView turns it off again.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {    
				WebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);    
		 }	
		 
		 // Page script reaches this object as window.android and the JSObject below as
		 // window.intent.
		 javaScriptInterface = new JavaScriptInterface();

		//加入两个私有的接口
		 webview.addJavascriptInterface(javaScriptInterface, "android");
		 
		 
		//Android调用Js
		JSObject jObject = new JSObject(getActivity());
		webview.addJavascriptInterface(jObject,"intent");
		
		 
		 // The chrome client keeps the file-chooser callback that getUploadMessage exposes.
		 client = new  MyWebChromeClient(getActivity());
		 webview.setWebChromeClient(client);
		 
		 isloaded = false;
		 isFinish = false;
		 
		 // Runs before showUrl, so fentaniaClient already exists when the page first loads and can
		 // call openCollection.
		 bindAikoukouService();
			
		// Does nothing if setUrl was not called before the view was created.
		showUrl();
		// false means no toast when the app is already up to date; the check_update link passes
		// true.
		checkUpadta(false);
		// Paired with unregister in onDestroyView; EventBus delivers MyEvent to onEventMainThread
		// on the main thread.
		EventBus.getDefault().register(this);
		return view;
	}
	
	 /**
	  * Builds a Retrofit adapter on an OkHttp client that logs every request and response in full
	  * under the "REST" tag; MyService below is the kind of interface it can create.
	  */
	 public static RestAdapter getDefaultRestAdapter() {
	        return new RestAdapter.Builder().setEndpoint("http://172.22.40.77:8080/fsgovoa").setClient(new OkClient(new OkHttpClient())).setLogLevel(RestAdapter.LogLevel.FULL).setLog(new RestAdapter.Log() {
	            @Override
	            public void log(String message) {
	                Log.i("REST", message);
	            }
	        }).build();
	    }
	 
	 

	 
	 @Override
	public void onResume() {
		super.onResume();
		// Sends the stored moment id again each time the fragment resumes, for example after
		// returning from a class-moment screen.
		setLatestMomentId(pid);
	} 
	 
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(KEY_LATEST_MOMENT_ID, pid);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Null on first creation, so pid keeps whatever value it already had.
		if(savedInstanceState != null){
			pid = savedInstanceState.getString(KEY_LATEST_MOMENT_ID);
		}
	}
	
	@SuppressWarnings("rawtypes")
	public void onEventMainThread(MyEvent e){
		// Only the updateLatestMoment event is handled; any other id is ignored.
		if(EventUtils.updateLatestMoment == e.getId()){
			pid = (String) e.getData();
			setLatestMomentId(pid);
		}
	}
	
	/**
	 * Stores id even when it is empty or the view is not built yet, so the next onResume or
	 * finished page can send it. Example: id "42" loads setClassesZonePID('42').
	 */
	public void setLatestMomentId(String id){
		pid = id;
		Log.d("notify", "1");
		if(webview != null && !TextUtils.isEmpty(id)){
			webview.loadUrl("javascript:setClassesZonePID('" + pid+ "');");
			Log.d("notify", "2");
		}
	}

	
	public void showUrl(){
		// Nothing happens when url is empty or the view has not been created.
		if(webview != null && !TextUtils.isEmpty(url)){
			Log.i("url","...."+url);
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);

				}

				@Override
				public void onLoadResource(WebView view, String url) {
					// Connectivity is checked for each sub-resource; going offline mid-load shows
					// the failure layout and records this resource's URL as faileUrl.
					if (AndroidUtil.isNetworkAvailable(getActivity())) {
						super.onLoadResource(view, url);
					}else{
						showBadNetWork(url);
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// The countdown is cancelled only when the finished URL equals the one it
					// tracks; a page that finishes under another URL leaves it running.
					if(!TextUtils.isEmpty(url) && myCountDown != null && url.equals(myCountDown.getLoadingUrl()) ){
						myCountDown.cancel();
					}
					
					// onPageFinished also fires after a failed load, so the error flag decides
					// whether the WebView or the failure layout stays visible.
					if(!error){
						faileLayout.setVisibility(View.GONE);
						webview.setVisibility(View.VISIBLE);

						//更新cid
						if (Protocol.LOGIN_URL.equals(url)) {
								isFinish = true;
								// The force-login flag is used up once: it is cleared and the page
								// gets forceLogin('1'), and on that pass no client ID is sent.
								if (TastManager.getInstance().getIsForceLogin()){
									TastManager.getInstance().setForceLogin(false);
									webview.loadUrl("javascript:forceLogin('"+"1"+"')");
								} else {
								String  id = SharePreferenceUtils.getInstance().getCid();
									// Client ID and version go to the page once per view and only
									// when a cid is stored; later cids arrive through updataCid.
									if (!TextUtils.isEmpty(id)&&!isloaded) {
										isloaded = true;
										webview.loadUrl("javascript:setClientID('" + id+ "')");
										webview.loadUrl("javascript:setAppVersion('" + AndroidUtil.getVersionName(getActivity())+ "')");
									}
							}
						}
					}
					
					// Runs after every finished page, failed ones included; setLatestMomentId
					// skips the call when pid is empty.
					setLatestMomentId(pid);
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// share and check_update need an exact match; babyonline, tel and sms use
					// contains, while classes_zone uses startsWith.
					if("xly://share".equals(url)){
						showShareDialog("健康童学下载", "", "http://www.downloads.example", null, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
					} else 	if("xly://check_update".equals(url)){
						checkUpadta(true);
					} else if(url.contains("xly://babyonline")){
						BabyPushData data = null;
						try {
							String decodedUrl = java.net.URLDecoder.decode(url, "UTF-8");
							String json = decodedUrl.replace("xly://babyonline?json=", "");
							data = new Gson().fromJson(json, BabyPushData.class);
							if(data == null){
								return true;
							}
						} catch (UnsupportedEncodingException e) {
							Toast.makeText(getActivity(), url, Toast.LENGTH_SHORT).show();
							return true;
						}
						
						Intent i = new Intent(getActivity(), BabyOnlineActivity.class);
						i.putExtra("account", data);
						startActivity(i);
					} else if (url.startsWith("xly://classes_zone?json=")) {
						// Here the prefix is removed before decoding. The JSON carries userID plus
						// comma-separated arr_classID and arr_classShowName, e.g. "3,7" splits
						// into ["3","7"].
						String encodedJson = url.substring("xly://classes_zone?json=".length());
						try {
							String json =  java.net.URLDecoder.decode(encodedJson, "UTF-8");
							HashMap<String, String> data = (new Gson()).fromJson(json, new TypeToken<HashMap<String, String>>(){}.getType());
							String userId = data.get("userID");
							String sClassIds = data.get("arr_classID");
							String sClassNames = data.get("arr_classShowName");
							String[] classIds = sClassIds.split(",");
							String[] classNames = sClassNames.split(",");
							String type = data.get("type");
							String kind = data.get("humanType");
                            String privateMode = data.get("private_mode");
							// humanType letters become codes: C to "2", T to "0", P to "1"; any
							// other value passes through unchanged.
							if("C".equals(kind)){
								kind = "2";
							} else if("T".equals(kind)){
								kind = "0";
							} else if("P".equals(kind)){
								kind = "1";
							}
						
							// 进入家园或成长记录
							if (!TextUtils.isEmpty(type)) {
								Intent it;
								// Type "1" opens class moments through the hosting activity's
								// startActivityForResult, so the result goes to that activity; "2"
								// opens growth notes for the first class id only; other types open
								// nothing.
								if ("1".equals(type)) {
									it = ClassMomentListActivity.generalIntent(getActivity(), userId, classIds, classNames, kind, privateMode);
									getActivity().startActivityForResult(it,HomeActivity.REQUEST_CODE_CLASS_MOMENTS);
								} else if ("2".equals(type)) { // 2-成长记录
									it = GrowNoteListActivity.generalIntent(getActivity(), userId, classIds[0], kind, privateMode);
									startActivity(it);
								}
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}else if(url.contains("xly://tel?tel=")){
						String phone = url.substring("xly://tel?tel=".length());
						callPhone(phone);
					}else if(url.contains("xly://sms?tel=")){
						String phone = url.substring("xly://sms?tel=".length());
						sendMessage(phone);
					} else if (!Uri.parse(Protocol.BASE_URL).getHost().equals(Uri.parse(url).getHost())) {
						// 外部链接交给系统打开，不在带原生接口的页面中加载
						try {
							// Links whose host differs from the host of Protocol.BASE_URL go to
							// whatever app handles ACTION_VIEW; with no handler,
							// ActivityNotFoundException is only printed.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					} else{
						// Same-host links load here with error cleared, so success hides the
						// failure layout; the countdown is not restarted for these loads.
						error = false;
						view.loadUrl(url);
					}
					return true;
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					Log.i("failingUrl","...."+failingUrl);
					showBadNetWork(failingUrl);
				}
			});
			// error is cleared before the first load, and the countdown is given this URL so
			// onPageFinished can match it and cancel.
			error = false;
			
			myCountDown.setData(url);
			myCountDown.start();
			
			webview.loadUrl(url);
		} 
	}
	
	/**
	 * Both dialog buttons call share with the same arguments and differ only in the platform name,
	 * friends or moments.
	 */
	private void showShareDialog(final String title,final String content,final String url,final String imageurl,final Bitmap bitmap){
		ShareDialog dialog = new ShareDialog(getActivity());
		dialog.showView(new ShareDialog.oncClickShareListener() {
			
			@Override
			public void onClickShareFriends() {
				share(title,content,url,imageurl, bitmap, Wechat.NAME);
			}
			
			@Override
			public void onClickShareCircle() {
				share(title,content,url,imageurl, bitmap, WechatMoments.NAME);
			}
		}, true);
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Used for offline resource loads and for onReceivedError; cancelling the countdown stops
	 * onFinish from reporting the same failure again.
	 */
	private void showBadNetWork(String failingUrl){
		myCountDown.cancel();
		faileLayout.setVisibility(View.VISIBLE);
		webview.setVisibility(View.GONE);
		faileUrl = failingUrl;
		error = true;
	}
	
	private void showMsg(final String msg) {
	}
	
	/**
	 * The initialized callback moves to the UI thread before touching the WebView, because WebView
	 * calls must run there; the page then receives onCollectionReady with the content.
	 */
	private void bindAikoukouService() {
		fentaniaClient = new LoviCoCoBLEClient();
		fentaniaClient.setOnInitializedListener(new LoviCoCoBLEClient.OnInitializedListener() {
			@Override
			public void onInitialized(final String content) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showMsg("onInitialized:" + content);
						if (webview != null) {
							webview.loadUrl("javascript:onCollectionReady('"+ content + "');");
						}
					}
				});
			}
		});
		fentaniaClient.Execute(webview, getActivity());
	}
	
	/**
	 * Does nothing once onDestroyView has set the client to null; the config combines
	 * Protocol.FENTANIA_APP_ID with the user id and host from the page.
	 */
	private void initFentaniaClient(final String userId, final String host ) {
		if (fentaniaClient != null) {
			fentaniaClient.SetConfig(Protocol.FENTANIA_APP_ID, userId, host);
			fentaniaClient.Initialize(webview, getActivity());
		}
	}
	
	/**
	 * Confirming ends the whole process with System.exit(0), not just the activity; cancel or a
	 * touch outside only dismisses the dialog.
	 */
	private void showExitDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("确定退出？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		});
		builder.setNegativeButton("取消", null);
		AlertDialog adialog = builder.create();
		adialog.setCanceledOnTouchOutside(true);
		adialog.show();
	}
	
	@SuppressLint("NewApi") 
	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(false);
		}

		if (fentaniaClient != null) {
			// Unbinds, drops the listener so a late onInitialized no longer reaches this view,
			// then sets the field to null so bridge calls see the client is gone.
			fentaniaClient.unbindService(getActivity());
			fentaniaClient.setOnInitializedListener(null);
			fentaniaClient = null;
		}
		
		if(myCountDown != null){
			myCountDown.cancel();
		}
		super.onDestroyView();
		// Reset after super, so a recreated view injects the client ID again and updataCid waits
		// for the login page again.
		isloaded = false;
		isFinish = false;
	}

	
	@SuppressLint("JavascriptInterface")
	private class JavaScriptInterface{
		/**
		 * Saves id as the user id, then lets the host listener react to the avatar tap.
		 */
		@JavascriptInterface
		public void JsCallAndroid(String id){
			SharePreferenceUtils.getInstance().saveUserId(id);
			if(avatarListener!=null)
			avatarListener.onClickAvatar();
		}
		
		/**
		 * Forwarded to the host listener; the uploaded image URL comes back later through
		 * notifyImage with the same window_name and callback.
		 */
		@JavascriptInterface
		public void uploadImage(String window_name , String callback){
			if(avatarListener != null)
			avatarListener.uploadImage(window_name,callback);
		}
		/**
		 * Passes no bitmap, so share uses imageUrl or, when that is empty, the launcher icon.
		 */
		@JavascriptInterface
		public void toShare(String title,String content,String url,String imageUrl){
			showShareDialog(title, content, url, imageUrl,null);
		}
		
		/**
		 * Only 1 opens the exit dialog; other values are ignored.
		 */
		@JavascriptInterface
		public void getBackVaule(int back){
			if (1 == back) {
				showExitDialog();
			}
		}
		
	    /**
	     * imei is padded on the right with zeros to 15 characters, so "12345" becomes
	     * "123450000000000"; longer values stay as they are. Returns a JSON object with keys IMEI,
	     * mobileType, sysName, sysVer and softVer.
	     */
	    @JavascriptInterface
		public String getPhoneInfo()
		{
			if(TextUtils.isEmpty(imei)){
			   imei=AndroidUtil.getIMEI(getContext());
 			   for (int i=imei.length();i<15;i++){
				  imei+="0";
			   }
			   mobileType=AndroidUtil.getPhoneModel();
			   sysVer=AndroidUtil.getOSVersion();
			   softVer=AndroidUtil.getVersionName(getContext());
			}
			HashMap<String,Object> map=new HashMap<String,Object>();
			map.put("IMEI", imei);
			map.put("mobileType",mobileType);
			map.put("sysName", "Android");
			map.put("sysVer", sysVer);
			map.put("softVer", softVer);
			Gson gson=new Gson();
			String json=gson.toJson(map);
			Log.d("PhoneInfotest",json);
			return json;
		
		}

		/**
		 * open 1 enables and any other value disables. Returns TRUE when the adapter is already in
		 * that state, and FALSE with no adapter or when enable or disable returns false;
		 * do-while(false) lets break jump straight to the return.
		 */
		@JavascriptInterface
		public int openBluetooth(int open){
			int ret = TRUE;
	    	 BluetoothAdapter bAdapter  = BluetoothAdapter.getDefaultAdapter();
	    	 do {
		    	    //检查是否有蓝牙设备
		    	    if (bAdapter == null) {
		    	        Toast.makeText(getContext(), "本机没有找到蓝牙硬件或驱动！", Toast.LENGTH_SHORT).show();
		    	        ret = FALSE;
		    	        break;
		    	    } else {
		    	        //打开蓝牙设备
	    	        	if (TRUE == open) {
	    		    	    if (!bAdapter.isEnabled()) {
	    		    	        ret = bAdapter.enable() ? TRUE : FALSE;
	    		    	    }
	    	        	} else {
	    		    	    if (bAdapter.isEnabled()) {
	    		    	        ret = bAdapter.disable() ? TRUE : FALSE;
	    		    	    }
	    	        	}
		    	    }
	    	 } while(false);
	    		    
	    	 return ret;
		}
		
		/**
		 * Returns ERROR (-1) with no adapter, otherwise TRUE if enabled and FALSE if not.
		 */
		@JavascriptInterface
		public int bluetoothStatus(){
			int ret = ERROR;
	    	 BluetoothAdapter bAdapter  = BluetoothAdapter.getDefaultAdapter();
	    	 if (bAdapter == null) {
	    		 ret = ERROR;
	    	 } else {
	    		 ret = bAdapter.isEnabled() ? TRUE : FALSE ;
	    	 }
	    	 return ret;
		}

		//启动收集器
		@JavascriptInterface
		public void openCollection (final String userId, final String host) {
			// Only posts the work, so the call returns before the client is configured.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initFentaniaClient(userId, host);
				}
			});
		}
		
		//关闭收集器
		@JavascriptInterface
		public void closeCollection () {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (fentaniaClient != null) {
						fentaniaClient.Release();
					}
				}
			});
		}
		
		//检查收集器是否准备好了 
		@JavascriptInterface
		public int isReady () {
			// Returns FALSE after onDestroyView has set the client to null.
			return fentaniaClient != null&&fentaniaClient.IsReady() ? TRUE : FALSE;
		}
		
		@JavascriptInterface
		public String getStatus() {
			showMsg("getStatus : " + fentaniaClient.getStatus());
			return (isReady()== TRUE?(fentaniaClient.getStatus()) : "");
		}
	}
	
	/**
	 * Ignored until the login page has finished in this view; then sends setClientID and
	 * setAppVersion.
	 */
	public void updataCid(String cid) {
		if(isFinish){
			if(webview != null) {
				webview.loadUrl("javascript:setClientID('"+cid+"')");
				webview.loadUrl("javascript:setAppVersion('" + AndroidUtil.getVersionName(getActivity())+ "')");
			}
		}
	}
	/**
	 * Clears error but does not start the countdown, so this load has no timeout.
	 */
	public void updataUrl(String url) {
		if(webview != null) {
			error = false;
			webview.loadUrl(url);
		}
	}
	public void refleshCount() {
		if(webview != null) {
			webview.loadUrl("javascript:refresh_message_count()");
		}
	}
	
	/**
	 * Refresh button: offline, it only shows a toast; online, it reloads faileUrl with the
	 * countdown started on it, and does nothing if no load has failed yet.
	 */
	@Override
	public void onClick(View v) {
		if (!AndroidUtil.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "网络不可用，请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			if(webview != null && !TextUtils.isEmpty(faileUrl)){
				error = false;
				myCountDown.setData(faileUrl);
				myCountDown.start();
				webview.loadUrl(faileUrl);
			}
		}
	}
	
	/**
	 * Any name other than Wechat.NAME gets moments parameters. A non-empty imageurl wins;
	 * otherwise the bitmap is used, or the launcher icon when it is null. Listener callbacks post
	 * their toasts to the UI thread; cancel is silent.
	 */
	public void share(final String title,final String text,final String url,final String imageurl,final Bitmap bitmap,String sharename){
		
		Platform p = ShareSDK.getPlatform(getActivity(), sharename);
		Platform.ShareParams sp = null;
		if(Wechat.NAME.equals(sharename)){
			Wechat.ShareParams params=new Wechat.ShareParams();
			params.text=text;
			params.title=title;
			params.shareType=Platform.SHARE_WEBPAGE;
			params.url=url;
			if(TextUtils.isEmpty(imageurl)){
				params.imageData = bitmap == null ? BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher):bitmap;
			}else {
			params.imageUrl=imageurl;
			}
			sp = params;
		}else{
			WechatMoments.ShareParams params=new WechatMoments.ShareParams();
			params.text=text;
			params.title=title;
			params.shareType=Platform.SHARE_WEBPAGE;
			params.url=url;		
			if(TextUtils.isEmpty(imageurl)){
				params.imageData = bitmap == null ? BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher):bitmap;
			}else {
			params.imageUrl=imageurl;
			}
			sp = params;
		}

		p.setPlatformActionListener (new PlatformActionListener(){  
			  public void onComplete(Platform platform, int action,                      
			    HashMap<String, Object> data) {   
			   
			   getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_LONG).show();	
				}
			  });
			  }
			      
			  public void onError(Platform platform, int action, Throwable t) {            
				  t.printStackTrace();
				  
				  getActivity().runOnUiThread(new Runnable() {
					  @Override
					  public void run() {
						  Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_LONG).show();	
					  }
				  });
				  
			  }         
			  public void onCancel(Platform platform,int action){            
			  }
		});  
		
		// 执行图文分享  
		p.share(sp);   
	}
	
	/**
	 * 启动CLife睡眠app
	 */
	private void startAppWithPackageName(){
		// getPackageInfo throws NameNotFoundException when the fixed package is missing, leaving
		// packageinfo null and showing a toast.
		PackageInfo packageinfo = null;
		String packagename = "com.het.c_sleep";
		
		try {
			packageinfo = getActivity().getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
		}
		if(packageinfo ==null){
			Toast.makeText(getContext(), "请安装CLife睡眠app", Toast.LENGTH_LONG).show();
		}else{

			// 如果存在
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(packageinfo.packageName);
			// 通过getPackageManager()的queryIntentActivities方法遍历
			List<ResolveInfo> resolveinfoList = getActivity().getPackageManager()
								.queryIntentActivities(resolveIntent, 0);

			// Takes the first launcher activity found in that package and starts it through an
			// explicit ComponentName.
			ResolveInfo resolveinfo = resolveinfoList.iterator().next();
			if (resolveinfo != null) {
				// packagename = 参数packname
				String packageName = resolveinfo.activityInfo.packageName;
				// 这个就是我们要找的该app的LAUNCHER
				// 的Activity[组织形式：packagename.mainActivityname]
				String className = resolveinfo.activityInfo.name;
				// LAUNCHER Intent
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				
				// 设置ComponentName参数1:packagename参数2:MainActivity路径
				ComponentName cn = new ComponentName(packageName, className);
				intent.setComponent(cn);
				startActivity(intent);
			} 
		}
		
	}



	/**
	 * Exposed to the page as window.intent; JsintentAndroid starts the other app's launcher
	 * activity.
	 */
	public class JSObject {
		private Context context;
		public JSObject(Context context) {
			this.context = context;
		}

	    @JavascriptInterface
		public void JsintentAndroid() {
			startAppWithPackageName();
		}
	 }

	/**
	 * 检测更新
	 */
	private void checkUpadta(final boolean isShowNo){		
		// Offline, it shows a toast and skips the check.
		if (!AndroidUtil.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "网络不可用，请检查网络", Toast.LENGTH_SHORT).show();
		}else{
			PgyUpdateManager.register(getActivity(), new UpdateManagerListener() {
						@Override
						public void onUpdateAvailable(final String result) {
							// Turns the update result string into an AppBean holding version name,
							// release note and download URL; an empty note is replaced by default
							// text in the dialog.
							final AppBean appBean = getAppBeanFromString(result);							
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
							builder.setTitle("发现新版本：" +appBean.getVersionName());
							builder.setMessage(TextUtils.isEmpty(appBean.getReleaseNote())? "新功能更强大喔，快快下载吧": appBean.getReleaseNote());
							builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startDownloadTask(getActivity(), appBean.getDownloadURL());
								}
							});
							builder.setNegativeButton("取消", null);
							builder.create().show();
						}

						@Override
						public void onNoUpdateAvailable() {
							// The no-update toast shows only for checks the user asked for.
							if(isShowNo){
								Toast.makeText(getActivity(), "已经是最新版本", Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}
	  /**
	   * Asks the page to reload itself through reloadMe, so the countdown and error flag are not
	   * involved.
	   */
	  public void refleshUrl() {
	        if (webview != null) {
	            webview.loadUrl("javascript:reloadMe()");
	        }
	    }

	/**
	 * Set by the host; both bridge methods that use it skip the call when it is null.
	 */
	public void setOnClickAvatarListener(
			onClickAvatarListener avatarListener) {
		this.avatarListener = avatarListener;
	}
	
	public static interface onClickAvatarListener{
		void onClickAvatar();
		void uploadImage(String window_name,String callback);
	}

	/**
	 * Back navigation is left to the page's webviewBack function.
	 */
	public void onGoBack() {
		if(webview != null)
		{
			webview.loadUrl("javascript:webviewBack()");
		}

	}
	 /**
	  * Returns null before onCreateView has created the chrome client.
	  */
	 public ValueCallback<Uri> getUploadMessage()
	    {
		 return client != null ? client.getuploadMessage() : null;
	    }
	 @Override
	public void onFinish(String loadingUrl) {
		if(faileLayout != null){
			faileLayout.setVisibility(View.VISIBLE);
			webview.setVisibility(View.GONE);
			faileUrl = loadingUrl;
			error = true;
		}
	}
	 
		/**
		 * Opens an smsto URI with an empty body; an empty number shows a toast.
		 */
		private void sendMessage(String phone) {
			if (!TextUtils.isEmpty(phone)) {
				   Uri uri = Uri.parse("smsto://" + phone);  
				    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);  
				    intent.putExtra("sms_body", "");  
				    getActivity().startActivity(intent);
			} else {
				ToastUtil.showToast(getActivity(), "号码为空");
			}			
		}
		
		private void callPhone(String phone) {
			if (!TextUtils.isEmpty(phone)) {
				AndroidUtil.toCall(getContext(), phone);
			} else {
				ToastUtil.showToast(getActivity(), "号码为空");
			}			
		}
		
		/**
		 * With window_name "f1", callback "done" and url "a.jpg" this loads
		 * document.getElementById('f1').contentWindow.done('a.jpg'); without a window_name it
		 * calls done('a.jpg') on the top page. An empty URL or a missing view shows a toast.
		 */
		public void notifyImage(String imageUrl,String window_name,String callback ){
			if(!TextUtils.isEmpty(imageUrl) && webview != null ){
				if(!TextUtils.isEmpty(window_name) && !window_name.equals("")){
					webview.loadUrl("javascript:document.getElementById('"+ window_name +"').contentWindow."+callback+"('"+ imageUrl + "')");
				}else {
					webview.loadUrl("javascript:"+callback+"('"+ imageUrl + "')");
				}
		    }else {
		    	Toast.makeText(getActivity(), "上传失败，图片地址为空", Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * Retrofit multipart POST to a path relative to the adapter endpoint, with parts attrId
		 * and upLoadFile; the String result comes back through the Callback.
		 */
		public static interface MyService {
			@Multipart
		    @POST("/web/fileupload/saveAttachData.form")
			void upload(@Part("attrId") String attrId, @Part("upLoadFile") TypedFile photoPath, Callback<String> cb) ;
		}
	    
}
