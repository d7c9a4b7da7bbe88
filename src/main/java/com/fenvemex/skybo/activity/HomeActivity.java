/*
 * Hosts one MainFragment web page and feeds it everything from outside the page: the start URL
 * (the "url" extra, or Protocol.LOGIN_URL when that is empty), device details, the push client id,
 * URL updates and push payloads, which become system notifications. When launched with an
 * "appToken" extra it decrypts the token and chains three AsyncTasks: check open id, then, if the
 * id is not linked, fetch user info and bind. Each success path reloads the page with an openID
 * query parameter. Photo picks start from the fragment's callbacks, and isAvatar decides in
 * onActivityResult whether the image is cropped and uploaded as the avatar or uploaded directly
 * and reported back to the page.
 */
package com.fenvemex.skybo.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.android.common.lib.util.system.AndroidUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.fenvemex.skybo.data.ProtocolResult;
import com.fenvemex.skybo.data.TuiData;
import com.fenvemex.skybo.fragment.MainFragment;
import com.fenvemex.skybo.http.AuthApi;
import com.fenvemex.skybo.http.AuthUtil;
import com.fenvemex.skybo.http.LogUtil;
import com.fenvemex.skybo.http.ToastUtil;
import com.fenvemex.skybo.model.BaseProtocolCallback;
import com.fenvemex.skybo.model.BaseProtocolCallback3;
import com.fenvemex.skybo.model.Protocol;
import com.fenvemex.skybo.model.UserModel;
import com.fenvemex.skybo.push.PushDemoReceiver;
import com.fenvemex.skybo.utils.MyWebChromeClient;
import com.fenvemex.skybo.utils.PicturePickUtils;
import com.fenvemex.skybo.utils.SharePreferenceUtils;
import com.fenvemex.skybo.utils.SystemPhotoTools;
import com.fenvemex.skybo.utils.TastManager;
import com.fenvemex.skybo.widget.PictureDialog;
import com.xly.jktx.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import retrofit.RetrofitError;

/**
 * MainFragment calls back into onClickAvatar and uploadImage through this listener, so both photo
 * flows start from the web page.
 */
public class HomeActivity extends FragmentActivity implements MainFragment.onClickAvatarListener {

	private FragmentManager fm;
	private MainFragment fragment;

	/**
	 * imei, mobileType, sysVer and softVer are read once in onCreate, handed to the fragment
	 * through setData, and written to the saved-state bundle.
	 */
	private String imei;

	private String mobileType;

	private String sysVer;

	private String softVer;

	/**
	 * Still null when onCreate passes it to the fragment; a value arrives only from a
	 * REQUEST_CODE_CLASS_MOMENTS result in onActivityResult.
	 */
	private String pid;
	
	private String url;

	public static boolean isForceLogin = false;

	private PicturePickUtils pickUtils;

	/**
	 * Set in onCreate and cleared in onDestroy, so any static caller must check for null.
	 */
	public static HomeActivity instance;

	public static final int REQUEST_CODE_CLASS_MOMENTS = 1000;

	/**
	 * window_name and callback are stored by uploadImage and read only when a direct upload
	 * succeeds in updataImage, so the fragment can tell which page and callback should get the
	 * image.
	 */
	private String window_name;

	private String callback;
	//apptoken授权地址
	private String urlTmp="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("tag", "-->HomeActivity,onCreate");
		ShareSDK.initSDK(this);

		instance = this;
		TastManager.init();
		TastManager.getInstance().addTask(HomeActivity.class); 
		// This extra picks the page loaded first; null or empty falls back to Protocol.LOGIN_URL
		// when the fragment URL is set below.
		this.url=getIntent().getStringExtra("url");
		//apptoken 授权
		String extraToken=getIntent().getStringExtra("appToken");
		setContentView(R.layout.activity_home);
		EventBus.getDefault().register(this);
		//如果extraToken不为空, 则解密extraToken并检查open id
		try {
			// A null or empty token skips the open id chain entirely. Any exception from
			// decryption is only printed, so the page still loads.
			if(extraToken!=null)
			if(!extraToken.equals("")){
				LogUtil.log("i", "---------->>>", "extraToken received");
				boolean ret = AuthUtil.decryptAppToken(extraToken);//解析apptoken到openid全局变量
				if(ret) {
					new CheckOpenIdAsyncTask().execute();
				} else {
					ToastUtil.showToast(getApplicationContext(), "解密apptoekn失败");
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		pickUtils = new PicturePickUtils(this);
		PushManager.getInstance().initialize(this.getApplicationContext());
		PushManager.getInstance().turnOnPush(this.getApplicationContext());
		fm = getSupportFragmentManager();
		fragment = new MainFragment();
		fragment.setLatestMomentId(pid);
		fragment.setOnClickAvatarListener(this);
		// The fields are empty on a fresh create, so device details are always queried here. A
		// 14-character IMEI gets one "0" appended to reach 15 characters. Longer values are left
		// as they are. If a query throws, the fields after it stay null.
		if (TextUtils.isEmpty(imei)) {
			try {
				imei = AndroidUtil.getIMEI(getApplicationContext());
				for (int i = imei.length(); i < 15; i++) {
					imei = imei + "0";
				}
				mobileType = AndroidUtil.getPhoneModel();
				sysVer = AndroidUtil.getOSVersion();
				softVer = AndroidUtil.getVersionName(getApplicationContext());
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		// Device data and URL are set before the transaction commits, so the fragment already has
		// them when it attaches.
		fragment.setData(imei, mobileType, sysVer, softVer);
		if(TextUtils.isEmpty(url)){
			fragment.setUrl(Protocol.LOGIN_URL);
		}else{
			fragment.setUrl(url);
		}
		fm.beginTransaction().replace(R.id.content, fragment, "mainfragment")
				.commit();

		IntentFilter filter = new IntentFilter();
		// The receiver is registered with a permission, so only senders holding
		// "com.xly.jktx.permission.HOME_BROADCAST" can deliver these three actions.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("action_clientid");
		filter.addAction("action_payload");
		filter.addAction("action_updataurl");
		// 只接收本应用（同签名）发出的广播
		registerReceiver(bReceiver, filter, "com.xly.jktx.permission.HOME_BROADCAST", null);

		if (!AndroidUtil.isNetworkAvailable(HomeActivity.this)) {
			Toast.makeText(HomeActivity.this, "网络不可用，请检查网络", Toast.LENGTH_SHORT)
					.show();
		}
		SystemPhotoTools.init(HomeActivity.this);
	}

	/**
	 * Only the four device fields are saved; url, pid and urlTmp are not carried across
	 * recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("imei", imei);
		outState.putString("mobileType", mobileType);
		outState.putString("sysVer", sysVer);
		outState.putString("softVer", softVer);
	}

	/**
	 * This runs after onCreate, which has already queried fresh values and passed them to the
	 * fragment, so the restored values only update the fields.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		imei = savedInstanceState.getString("imei");
		mobileType = savedInstanceState.getString("mobileType");
		sysVer = savedInstanceState.getString("sysVer");
		softVer = savedInstanceState.getString("softVer");
	}

	public void refleshCount() {
		if (fragment != null) {
			fragment.refleshCount();
		}
	}

	/**
	 * Empty URLs are ignored, and the call is dropped when no fragment exists yet.
	 */
	public void upDataUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			if (fragment != null) {
				fragment.updataUrl(url);
			}
		}
	}

	/**
	 * super is not called, so Back is always handed to the fragment's onGoBack and the activity is
	 * never finished here.
	 */
	@Override
	public void onBackPressed() {
		if (fragment != null) {
			fragment.onGoBack();
		}
	}

	/**
	 * EventBus delivers String events to this method on the main thread. Only the exact message
	 * "HomeActivity" (this class's simple name) shows the conflict dialog.
	 */
	public void onEventMainThread(String notificationMessage) {
		if (!TextUtils.isEmpty(notificationMessage)
				&& notificationMessage.equals(HomeActivity.class
						.getSimpleName())) {
			TastManager.getInstance().showConflict(this, notificationMessage);
		}
	}

	/**
	 * Unregistering the receiver and EventBus here pairs with their registration in onCreate.
	 * payloadData is emptied in place, so later pushes start from an empty buffer.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		ShareSDK.stopSDK(this);
		instance = null;
		unregisterReceiver(bReceiver);
		PushDemoReceiver.payloadData.delete(0,
				PushDemoReceiver.payloadData.length());
	}

	/**
	 * Actions are tested one after another rather than with else-if, but each intent carries one
	 * action, so at most one branch runs.
	 */
	BroadcastReceiver bReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("action_clientid".equals(action)) {
				String cid = intent.getStringExtra("cid");
				Log.i("tag", "cid = " + cid);
				// fragment is assigned in onCreate before registerReceiver, so it is set by the
				// time a broadcast arrives.
				fragment.updataCid(cid);
			}

			if ("action_payload".equals(action)) {
				String data = intent.getStringExtra("data");
				Gson gson = new Gson();

				try {
					// The payload is parsed as a JSON array of TuiData, and only the first element
					// is used. For example, a two-item array gives one notification, from item 0.
					// Items without a URL, and any parse error, produce nothing.
					List<TuiData> retList = gson.fromJson(
							data,
							new TypeToken<List<TuiData>>() {
							}.getType());

					if (retList != null && retList.size() > 0) {
						TuiData item = retList.get(0);

						if (!TextUtils.isEmpty(item.getUrl())) {
							notification(item.getMsgTypeName(), item.getUrl(),
									item.getIsVoice());
						}
					}
				} catch (Exception e) {

				}

			}

			if ("action_updataurl".equals(action)) {
				String data = intent.getStringExtra("url");
				upDataUrl(data);
			}

			if ("reflesh_count".equals(action)) {
				if (fragment != null) {
					fragment.refleshCount();
				}
				
			}

		}
	};

	/**
	 * Removes every notification this app has posted, including those from notification().
	 */
	public void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();// 取消所有的通知
	}

	/**
	 * 通知栏通知
	 */
	public void notification(String title, String url, int isVoice) {

		// The notification cancels itself on tap. It plays the default sound only when isVoice is
		// exactly 1; any other value gives a silent notification.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				HomeActivity.this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setOngoing(false);

		if (isVoice == 1) {
			mBuilder.setDefaults(Notification.DEFAULT_SOUND);
		}

		// The URL's hash is both the notification id and the PendingIntent request code, so a
		// second push with the same URL replaces the first notification instead of adding another.
		int notifiId = url.hashCode();

		Intent intent = new Intent(this, TuiActivity.class);
		intent.putExtra("url", url);
		mBuilder.setTicker("收到一条通知");
		mBuilder.setContentTitle(title);

		// PendingIntent 跳转动作
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT makes a reused request code carry the newest "url" extra into
		// TuiActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notifiId,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);

		Notification notification = mBuilder.build();

		mNotificationManager.notify(notifiId, notification);
	}

	/**
	 * Set to true by onClickAvatar and false by uploadImage. onActivityResult reads it to choose
	 * crop-and-upload or direct upload.
	 */
	private boolean isAvatar = false;

	/**
	 * Both dialog choices start a system activity whose result returns to onActivityResult with
	 * SystemPhotoTools request codes.
	 */
	private void selectAvatar() {
		PictureDialog dialog = new PictureDialog(this);
		dialog.showView(new PictureDialog.onClickPicture() {

			@Override
			public void onClickGrally() {
				SystemPhotoTools.startGallery(HomeActivity.this);

			}

			@Override
			public void onClickCamera() {
				SystemPhotoTools.startCamera(HomeActivity.this);

			}
		}, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 850: 网页文件选择的返回
		if (requestCode == MyWebChromeClient.REQUEST_FILE) {
			ValueCallback<Uri> mUploadMessage = null;
			if (fragment != null) {
				mUploadMessage = fragment.getUploadMessage();
			}

			if (null == mUploadMessage)
				return;
			Uri result = data == null || resultCode != RESULT_OK ? null : data
					.getData();
			mUploadMessage.onReceiveValue(result);
		} else {
			// Every other request code acts only on RESULT_OK. super.onActivityResult still runs
			// either way, but only on this branch.
			if (RESULT_OK == resultCode) {

				if (requestCode == REQUEST_CODE_CLASS_MOMENTS) {
					if (data != null) {
						pid = data.getStringExtra("id");
						if (fragment != null) {
							fragment.setLatestMomentId(pid);
						}
					}
				} else if (requestCode == SystemPhotoTools.REQUEST_CAMERA) {

					// An avatar is cropped square at 1:1 to 200x200, and its result comes back as
					// REQUEST_CROP.
					if (isAvatar) {
						SystemPhotoTools.cropImageUriByCamera(HomeActivity.this,
								1, 1, 200, 200);
					} else {
						File selectFile = SystemPhotoTools
								.getLittleImageFile();
						updataImage(selectFile);
					}
				} else if (requestCode == SystemPhotoTools.REQUEST_GALLERY) {
					if (isAvatar) {
						SystemPhotoTools.cropImageUriByGallery(HomeActivity.this,
								data.getData(), 1, 1, 200, 200);
					} else {
						File selectFile = SystemPhotoTools
								.getBitmapFromGallery(HomeActivity.this, data);
						updataImage(selectFile);
					}
				} else if (requestCode == SystemPhotoTools.REQUEST_CROP) {
					// The crop result is used only if the file exists. It also needs a network
					// connection and a stored user id, which is passed as both id arguments to
					// uploadPictures. On success the page is refreshed through refleshUrl.
					File selectFile = SystemPhotoTools
							.getCropImageFile(HomeActivity.this);
					if (null != selectFile && selectFile.exists()) {
						if (!AndroidUtil.isNetworkAvailable(HomeActivity.this)) {
							Toast.makeText(HomeActivity.this, "网络不可用，请检查网络",
									Toast.LENGTH_SHORT).show();
							return;
						}

						String id = SharePreferenceUtils.getInstance()
								.getUserId();
						if (TextUtils.isEmpty(id)) {
							Toast.makeText(HomeActivity.this, "参数失败，请重试",
									Toast.LENGTH_SHORT).show();
							return;
						}
						UserModel model = new UserModel();
						model.uploadPictures(id, id, selectFile, null,
								new BaseProtocolCallback<String>() {
									@Override
									public void onSuccess(
											ProtocolResult result, String data) {
										Toast.makeText(HomeActivity.this,
												"上传成功", Toast.LENGTH_SHORT).show();
										if (HomeActivity.this.fragment != null) {
											HomeActivity.this.fragment.refleshUrl();
										}

									}

									@Override
									public void onProtocolError(
											ProtocolResult result) {
										Toast.makeText(HomeActivity.this,
												"操作失败，请重试", Toast.LENGTH_SHORT)
												.show();
									}

									@Override
									public void onFinish() {

									}

									@Override
									public void onError(RetrofitError error) {
										Toast.makeText(HomeActivity.this,
												"操作失败，请重试", Toast.LENGTH_SHORT)
												.show();
									}
								});
					} else {
						Toast.makeText(HomeActivity.this, "图片裁剪失败，请重试",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}
	
	//通过open id获取带手机号的用户信息, 成功后绑定open id
	private class UserInfoGetAsyncTask extends AsyncTask<String, String, String>{
		/**
		 * Each task owns its AuthApi, so getResponseCode and getResponseData read the state left
		 * by this task's own doInBackground call.
		 */
		AuthApi restApi=new AuthApi();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LogUtil.log("i", "----------->>get user info with phone by open id", "step-start");
		}
		@Override
		protected String doInBackground(String... params) {		
			return restApi.userInfoWithPhoneGet();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Only the exact string "SUCCESS_OK" moves the chain forward to binding; any other
			// result ends it with an error toast.
			if (result.equals("SUCCESS_OK")) {
				ToastUtil.showToast(getApplicationContext(), "获取用户信息带手机号="+result);//立即执行下一个逻辑完成绑定手机号操作
				new BindOpenIdAsyncTask().execute();
			} else {//失败时显示错误码提示
				LogUtil.log("i", "----------->>get user info with phone by open id", "step-failed");
				showToast(restApi.getResponseCode(),"获取用户信息带手机号="+result);
			}
		
		}

	}
	
	//检查open id是否在数据库存在, 如果存在访问带openID的地址, 如果不存在获取用户信息后绑定
	private class CheckOpenIdAsyncTask extends AsyncTask<String, String, String>{
		AuthApi restApi=new AuthApi();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LogUtil.log("i", "----------->>check open id is exist in DB", "step-start");
		}
		@Override
		protected String doInBackground(String... params) {		
			return restApi.checkOpenIdGet();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (result.equals("SUCCESS_OK")) {
				String responseData=restApi.getResponseData();
				//responseData不为空表示open id已关联, 直接加载带openID的地址
				//否则获取用户信息, 再执行bind openid接口
				if(responseData!=null&&!responseData.equals("")&&!responseData.equals("null")) {
					//执行success回调
					reloadOpenIdURL();
					LogUtil.log("i", "----------->>check open id is exist in DB", "step-open id is exist");
				} else {
					LogUtil.log("i", "----------->>check open id is exist in DB", "step-open id not exist");
					new UserInfoGetAsyncTask().execute();//立即执行下一个逻辑完成绑定手机号获取
				}
			} else {//失败时显示错误码提示
				showToast(restApi.getResponseCode(),"check open id="+result);
				LogUtil.log("i", "----------->>check open id is exist in DB", "step-failed");
			}
		
		}

	}
	
	//将open id和手机号绑定
	private class BindOpenIdAsyncTask extends AsyncTask<String, String, String>{
		AuthApi restApi=new AuthApi();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LogUtil.log("i", "----------->>bind open id", "step-start");
		}
		@Override
		protected String doInBackground(String... params) {		
			return restApi.bindOpenIdGet();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (result.equals("SUCCESS_OK")) {
				String responseData=restApi.getResponseData();
				// A bind counts as successful only if it returns "SUCCESS_OK" with a non-empty
				// body that is not "null"; only then is the page reloaded.
				if(responseData!=null&&!responseData.equals("")&&!responseData.equals("null")) {
					//执行success回调
					reloadOpenIdURL();
					LogUtil.log("i", "----------->>bind open id", "step-success, visit url");
				} else {
					ToastUtil.showToast(getApplicationContext(), "openId 绑定失败");
					LogUtil.log("i", "----------->>bind open id", "step-failed 1");
				}
			} else {//失败时显示错误码提示
				showToast(restApi.getResponseCode(),"openId 绑定="+result);
				LogUtil.log("i", "----------->>bind open id", "step-failed 2");
			}	
		}

	}
	
	//获取页面成功回调
	private void reloadOpenIdURL(){
		// The openID parameter is joined with "&" if the address already has a query and with "?"
		// if not. For example, "page?x=1" becomes "page?x=1&openID=abc", and an empty urlTmp
		// becomes LOGIN_URL + "?openID=abc".
		String openId = SharePreferenceUtils.getInstance().getOpenId();
		if(!TextUtils.isEmpty(urlTmp)) {
			if(urlTmp.contains("?")) {
				urlTmp+="&openID="+openId;//增加openid地址
			}else {
				urlTmp+="?openID="+openId;//增加openid地址
			}
		} else {
			urlTmp=Protocol.LOGIN_URL+"?openID="+openId;//增加openid地址
		}
		LogUtil.log("i", "reloadOpenIdURL---------->>>", "url="+urlTmp);
		upDataUrl(urlTmp);
		ToastUtil.showToast(getApplicationContext(), "urlTmp="+urlTmp);
	}
	
	//显示错误码提示
	private void showToast(int errCode, String msg) {
		// AuthApi.CONNECT_FAILED and codes 10001 to 10005 get fixed messages. Any other code shows
		// the number together with the caller's msg.
		switch (errCode) {
		case AuthApi.CONNECT_FAILED:
			Toast.makeText(getApplicationContext(), "连接服务器失败", Toast.LENGTH_SHORT).show();
			break;
		case 10001:
			Toast.makeText(getApplicationContext(), "code超时", Toast.LENGTH_SHORT).show();
			break;	
		case 10002:
			Toast.makeText(getApplicationContext(), "open_id不正确", Toast.LENGTH_SHORT).show();
			break;
		case 10003:
			Toast.makeText(getApplicationContext(), "access token不正确", Toast.LENGTH_SHORT).show();
			break;
		case 10004:
			Toast.makeText(getApplicationContext(), "access token超时", Toast.LENGTH_SHORT).show();
			break;
		case 10005:
			Toast.makeText(getApplicationContext(), "用于绑定的手机号码不正确", Toast.LENGTH_SHORT).show();
			break;	
		default:
			Toast.makeText(getApplicationContext(), "错误码："+errCode+",msg:"+msg, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onClickAvatar() {
		isAvatar = true;
		selectAvatar();
	}

	@Override
	public void uploadImage(String window_name,String callback) {
		isAvatar = false;
		this.window_name = window_name;
		this.callback = callback;
		selectAvatar();
	}
	
	/**
	 * The network is checked before the file. On success, the server's returned string goes to the
	 * fragment's notifyImage together with the stored window_name and callback.
	 */
	private void updataImage(File selectFile) {
		if (!AndroidUtil.isNetworkAvailable(HomeActivity.this)) {
			Toast.makeText(HomeActivity.this, "网络不可用，请检查网络",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (null != selectFile && selectFile.exists()) {

			UserModel model = new UserModel();

			model.uploadPicture(selectFile, null,
					new BaseProtocolCallback3<String>() {
						@Override
						public void onSuccess(ProtocolResult result, String data) {
							Toast.makeText(HomeActivity.this, "上传成功",
									Toast.LENGTH_SHORT).show();
							if (HomeActivity.this.fragment != null) {
								HomeActivity.this.fragment.notifyImage(data,
										HomeActivity.this.window_name,HomeActivity.this.callback);
							}

						}

						@Override
						public void onProtocolError(ProtocolResult result) {
							Toast.makeText(HomeActivity.this, "操作失败，请重试",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFinish() {

						}

						@Override
						public void onError(RetrofitError error) {
							Toast.makeText(HomeActivity.this, "操作失败，请重试",
									Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			Toast.makeText(HomeActivity.this, "上传失败，图片不存在",
					Toast.LENGTH_SHORT).show();
		}
	}

}
