/*
 * Lazy singleton wrapping camera SDK calls through PersonManager: a cloud-storage video query for
 * one day, a device-list request, a snapshot and a logout. Each method builds an SDK request
 * object, attaches a RequestCallback and hands it to PersonManager, so results arrive
 * asynchronously. The snapshot and logout use the login and play handles PersonManager already
 * holds, so they depend on an earlier login.
 */
package com.fenvemex.skybo;

import android.app.Activity;
import android.util.Log;

import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.req.CloudStorageRequest;
import com.zentalix.yuanjian.family.Utils.req.LogoutRequest;
import com.zentalix.yuanjian.family.Utils.req.SnapshotRequest;

public class TGVideoHttper {
	private static TGVideoHttper instance;
	private onGetVideoListCallBack onGetVideoListListener;
	@SuppressWarnings("unused")
	private onLoginCallBack onloginCallback;
	@SuppressWarnings("unused")
	private onGetDeviceCallBack onDeviceListener;

	private String Tag = "ceshi";

	private TGVideoHttper() {
	}

	public static interface onLoginCallBack {
		public <T> void onSuccess(int code, T data);

		public <T> void onfailure(int code, T data);
	}

	public interface onGetVideoListCallBack {
		public <T> void onCloudStorageQuery(int code, T data);

		public <T> void onStartRealPlaySuccess(int code, T data);
	}

	public interface onGetDeviceCallBack {
		public <T> void onResult(int code, T data);
	}

	public interface onShotListener {
		public void success(String filePath);
	}

	/**
	 * Double-checked locking: the synchronized block runs only while instance is null, and the
	 * inner check stops two racing threads from each creating one.
	 */
	public static TGVideoHttper getInstance() {

		if (instance == null) {
			synchronized (TGVideoHttper.class) {
				if (instance == null) {
					instance = new TGVideoHttper();
				}
			}
		}

		return instance;
	}

	/**
	 * date must be yyyy-MM-dd, and it becomes a full-day range: a date D gives D 00:00:00 to D
	 * 23:59:59. ipcId must be a decimal number, or Long.parseLong throws NumberFormatException
	 * before any request is sent.
	 */
	public void getVideo(final Activity activity, String ipcId, String date,
			final onGetVideoListCallBack onGetVideoListListener) {
		// The listener field is overwritten on every call, so only the latest caller's listener is
		// kept.
		this.onGetVideoListListener = onGetVideoListListener;
		CloudStorageRequest csr = new CloudStorageRequest();
		// 摄像头id
		csr.setIpcId(Long.parseLong(ipcId));
		// 视频通道
		csr.setCameraId(1);
		// 开始时间：格式为yyyy-MM-dd HH:mm:ss
		csr.setBeginTime(date + " 00:00:00");
		// 结束时间：格式为yyyy-MM-dd HH:mm:ss
		csr.setEndTime(date + " 23:59:59");

		csr.setRecordType(1);
		csr.setType(4);
		// 设置回调函数
		csr.setRequestCallback(new RequestCallback() {
			@Override
			public void onPostExecute(int result) {
			}
		});
		PersonManager.getPersonManager().doCloudStorageQuery(csr);
	}

	public void getCameraInfo(final Activity activity) {
		PersonManager.getPersonManager().doGetDeviceList(null);
	}

	/**
	 * 设备截屏
	 * 
	 * @param playType
	 *            播放类型
	 * @param fileName
	 *            截图保存的完整文件名
	 * @param onShotListener
	 *            截图成功后的回调
	 */
	public void doSnapShot(final Activity activity, int playType, int loginId,
			int playId, final String fileName,
			final onShotListener onShotListener) {

		SnapshotRequest request = new SnapshotRequest();
		request.setPlayType(playType);
		request.setFullFileName(fileName);
		request.setLoginHandle(PersonManager.getPersonManager().getLoginHandle());
		request.setPlayHandle(PersonManager.getPersonManager().getPlayHandle());
		request.setRequestCallback(new RequestCallback() {
			@Override
			public void onPostExecute(int result) {
				// Only result 0 counts as success here; any other result calls nothing, and the
				// listener gets back the same fileName that was passed in.
				if (result == 0) {
					if (onShotListener != null) {
						onShotListener.success(fileName);
					}
				}

			}
		});
		PersonManager.getPersonManager().doSnapshot(request);
	}

	/**
	 * 退出服务器
	 */
	public void exit(final Activity activity) {
		LogoutRequest request = new LogoutRequest();
		request.setLoginHandle(PersonManager.getPersonManager().getLoginHandle());
		// 设置回调函数
		request.setRequestCallback(new RequestCallback() {
			@Override
			public void onPostExecute(int result) {
				Log.i(Tag, ">>视频退出：result：" + result);
			}
		});
		PersonManager.getPersonManager().doLogout(request);

	}
}
