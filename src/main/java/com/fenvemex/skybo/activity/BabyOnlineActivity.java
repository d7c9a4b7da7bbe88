/*
 * Lists the cameras of a pushed account and opens one for live or history viewing. Once
 * BaseActivity has bound MsgService, onBinded reads the BabyPushData extra and logs in through the
 * service. A non-zero login result triggers a device-list request, whose reply comes back through
 * loginCallback.onGetDeviceList, is parsed with Gson into Devices and is handed to the adapter. A
 * device click checks status and network, then starts VideoActivity with the isHistory flag.
 * EventBus Integer events refresh the list, and String events show a conflict dialog.
 */
package com.fenvemex.skybo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.common.lib.ui.widget.GuideBar;
import com.android.common.lib.util.system.AndroidUtil;
import com.google.gson.Gson;
import com.fenvemex.skybo.EventUtils;
import com.fenvemex.skybo.TGVideoHttper;
import com.fenvemex.skybo.adapter.BabyOnlineAdapter;
import com.fenvemex.skybo.data.BabyPushData;
import com.fenvemex.skybo.data.DeviceData;
import com.fenvemex.skybo.data.Devices;
import com.fenvemex.skybo.utils.TastManager;
import com.fenvemex.skybo.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.TGClientSDK;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;
import com.zentalix.yuanjian.family.Utils.service.BaseCallback;
import com.zentalix.yuanjian.family.Utils.service.MainCallbackImp;
import com.zentalix.yuanjian.family.Utils.service.MsgService;
import com.xly.jktx.R;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class BabyOnlineActivity extends BaseActivity implements
		BabyOnlineAdapter.onClickDeviceListener {
	private GuideBar guide_bar;
	private ListView listview;
	private BabyOnlineAdapter adapter;
	private String Tag = "tag";
	/**
	 * Raw flag from the push data: null, empty or "0" means live video, and any other value means
	 * history.
	 */
	private String isHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_online);
		TastManager.getInstance().addTask(BabyOnlineActivity.class);
		EventBus.getDefault().register(this);
		TGClientSDK.getInstance().TGClient_Init();
		guide_bar = (GuideBar) findViewById(R.id.guide_bar);
		guide_bar.setOnLeftViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		guide_bar.setRightViewVisible(false);
		guide_bar.setCenterText("宝贝在线");
		listview = (ListView) findViewById(R.id.listview);
		adapter = new BabyOnlineAdapter(this, null, this);
		listview.setAdapter(adapter);

	}

	/**
	 * Called from the service connection, so msgService is set by now; without an "account" extra
	 * nothing is loaded.
	 */
	@Override
	protected void onBinded() {
		if (getIntent() != null
				&& getIntent().getSerializableExtra("account") != null) {
			BabyPushData data = (BabyPushData) getIntent().getSerializableExtra(
					"account");
			isHistory = data.isHistoryVideo;
			onLogin(data.userCode, data.userPwd);
		}

	}

	/**
	 * MsgService invokes these methods. Each one posts to handler, which BaseActivity.onCreate
	 * creates on the main thread, so the toasts and adapter updates run there.
	 */
	MainCallbackImp loginCallback = new MainCallbackImp() {
		@Override
		public void onError(final int errCode) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					ToolUtils.getErrorInfo(BabyOnlineActivity.this, errCode);
				}
			});

		}

		@Override
		public void onGetDeviceList(final JSONObject data) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Without an "ipc" key the reply is treated as empty; otherwise the whole JSON
					// object is mapped onto Devices.
					if (data.has("ipc")) {
						Gson gson = new Gson();
						Devices devices = gson.fromJson(data.toString(),
								Devices.class);

						getLoginResult(devices);
					} else {
						Toast.makeText(BabyOnlineActivity.this, "没有数据", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});

		}

	};

	@Override
	BaseCallback getCallback() {
		return loginCallback;
	}

	/**
	 * Validates the input and the network before building the request; either failure only shows a
	 * toast, and nothing is sent.
	 */
	private void onLogin(String username, String password) {
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			Toast.makeText(this, "用户名密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if (!AndroidUtil.isNetworkAvailable(this)) {
				Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
			} else {
				Log.i(Tag, ">>开始登录");
				LoginRequest _loginReq = new LoginRequest();
				_loginReq.setServerIP("ipc.tongguantech.com");
				_loginReq.setServerPort((short) 13000);
				_loginReq.setUser(username);
				_loginReq.setPwd(password);
				_loginReq.setNodeID(123456789L);
				_loginReq.setLoginType(TGClientSDK.TGLoginType.TGLOGIN_Person.getType());
				_loginReq.setRequestCallback(new RequestCallback() {
					@Override
					public void onPostExecute(int result) {
						super.onPostExecute(result);
						Log.i(Tag, ">>视频登录：result：" + result);
						// 非零结果视为登录成功
						if (result != 0) {
							Log.i(Tag, ">>登录成功，开始获取摄像头信息");
							getDevices();
						}
					}
				});
				// If the service is not bound, the login is skipped without notice; onBinded only
				// calls this after binding.
				if (msgService != null) {
					msgService.doLogin(_loginReq);
				}
			}
		}
	}

	/**
	 * Issues the request on the UI thread; the device list arrives later through
	 * loginCallback.onGetDeviceList, not as a return value.
	 */
	private void getDevices() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				PersonManager.getPersonManager().doGetDeviceList(null);

			}
		});
	};

	private void getLoginResult(final Devices data) {
		Log.i(Tag, ">>获取摄像头信息成功");
		// The adapter receives data even when it is null or empty, so the list is replaced before
		// the no-device toast.
		if (adapter != null) {
			adapter.setData(data);
			if (data == null || data.ipc == null || data.ipc.size() == 0) {
				Toast.makeText(this, "暂无可用设备", Toast.LENGTH_SHORT).show();
			} else {
				if (!AndroidUtil.isWifi(this)) {
					Toast.makeText(this, "建议WiFi网络下观看视频",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
		TastManager.getInstance().remveTask(BabyOnlineActivity.class);
		if (adapter != null) {
			adapter.onDestory();
		}
		// Logout and SDK teardown run only when a network is available; offline, both are skipped.
		if (AndroidUtil.isNetworkAvailable(this)) {

			TGVideoHttper.getInstance().exit(this);
			TGClientSDK.getInstance().TGClient_Destroy();
		}
	}

	public void onEventMainThread(Integer eId) {
		// eId is unboxed for the comparison; other ids are ignored.
		if (EventUtils.videoBitmapUpata == eId) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void onEventMainThread(String simpleName) {
		// Only a name equal to this class's simple name shows the conflict dialog.
		if (TextUtils.isEmpty(simpleName)
				|| !simpleName.equals(BabyOnlineActivity.class.getSimpleName())) {
			return;
		}
		TastManager.getInstance().showConflict(this, simpleName);
	}

	@Override
	public void onClickItemDevice(int position, DeviceData item) {

		// The checks run in order: offline (online 0), then closed (devicestatus 1), then network;
		// VideoActivity starts only if all of them pass.
		if (item.online == 0) {
			Toast.makeText(this, "摄像头不在线", Toast.LENGTH_SHORT).show();
		} else if (1 == item.devicestatus) {
			Toast.makeText(this, "摄像头已关闭", Toast.LENGTH_SHORT).show();
		} else {
			if (!AndroidUtil.isNetworkAvailable(this)) {
				Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("device", item);
				if (TextUtils.isEmpty(isHistory) || "0".equals(isHistory)) {
					intent.putExtra("isHistory", false);

				} else {
					intent.putExtra("isHistory", true);
				}
				intent.setClass(this, VideoActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Setting isBind false stops BaseActivity.onDestroy from unbinding a second time, and
		// stopService ends the service that BaseActivity started.
		unbindService(sc);
		isBind = false;
		stopService(new Intent(this, MsgService.class));
		finish();
	}

}
