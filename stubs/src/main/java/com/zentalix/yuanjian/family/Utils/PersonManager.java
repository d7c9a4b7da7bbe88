/*
 * Stand-in for the camera and video-cloud SDK's session manager (the vendor's device SDK, which no
 * registry serves). It talks to no server: accounts, their cameras and each camera's cloud
 * recordings come from the seed file tgsdk/seed.json on the class path (see README). Every result
 * comes back later on the main thread: RequestCallback.onPostExecute, and the MsgService callback
 * for device lists, recordings and errors.
 */
package com.zentalix.yuanjian.family.Utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;
import com.zentalix.yuanjian.family.Utils.req.CloudStorageRequest;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;
import com.zentalix.yuanjian.family.Utils.req.LogoutRequest;
import com.zentalix.yuanjian.family.Utils.req.SeekVodRequest;
import com.zentalix.yuanjian.family.Utils.req.SnapshotRequest;
import com.zentalix.yuanjian.family.Utils.service.BaseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PersonManager {
	/** Error codes sent to BaseCallback.onError. */
	public static final int ERR_ACCOUNT = 1;
	public static final int ERR_NOT_LOGIN = 2;
	/** Result of a snapshot, seek or logout that failed; 0 is success. */
	public static final int FAILED = -1;

	private static PersonManager instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private JSONArray accounts;
	private JSONObject account;
	private int loginHandle, playHandle, lastHandle = 1000;
	private BaseCallback callback;

	public static synchronized PersonManager getPersonManager() {
		if (instance == null) {
			instance = new PersonManager();
		}
		return instance;
	}

	public int getLoginHandle() {
		return loginHandle;
	}

	public int getPlayHandle() {
		return playHandle;
	}

	public BaseCallback getCallback() {
		return callback;
	}

	public void setCallback(BaseCallback callback) {
		this.callback = callback;
	}

	/** MsgService.doLogin: a known user and password give a new non-zero handle, else 0. */
	public void login(LoginRequest req) {
		account = null;
		JSONArray all = accounts();
		for (int i = 0; i < all.length(); i++) {
			JSONObject seedAccount = all.optJSONObject(i);
			if (seedAccount.optString("user").equals(req.getUser()) && seedAccount.optString("pwd").equals(req.getPwd())) {
				account = seedAccount;
			}
		}
		loginHandle = account == null ? 0 : ++lastHandle;
		LogUtil.i("login " + req.getUser() + ": " + loginHandle);
		if (account == null) {
			error(ERR_ACCOUNT);
		}
		done(req.getRequestCallback(), loginHandle);
	}

	public void doGetDeviceList(RequestCallback cb) {
		if (account == null) {
			error(ERR_NOT_LOGIN);
			done(cb, ERR_NOT_LOGIN);
			return;
		}
		final JSONObject list = new JSONObject();
		try {
			JSONArray ipc = new JSONArray();
			JSONArray cameras = account.getJSONArray("ipc");
			for (int i = 0; i < cameras.length(); i++) {
				JSONObject camera = new JSONObject(cameras.getJSONObject(i).toString());
				camera.remove("recordings");
				ipc.put(camera);
			}
			list.put("total", ipc.length());
			list.put("ipc", ipc);
		} catch (JSONException e) {
			LogUtil.e("PersonManager", e);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onGetDeviceList(list);
				}
			}
		});
		done(cb, 0);
	}

	/**
	 * The recordings of one camera channel that start between the request's begin and end time. A
	 * seed recording gives its day as an offset from today, its start time and its length in seconds.
	 */
	public void doCloudStorageQuery(CloudStorageRequest r) {
		if (account == null) {
			error(ERR_NOT_LOGIN);
			done(r.getRequestCallback(), ERR_NOT_LOGIN);
			return;
		}
		final JSONObject result = new JSONObject();
		try {
			JSONArray files = new JSONArray();
			JSONObject camera = findCamera(r.getIpcId(), r.getCameraId());
			JSONArray recordings = camera == null ? null : camera.optJSONArray("recordings");
			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			for (int i = 0; recordings != null && i < recordings.length(); i++) {
				JSONObject rec = recordings.getJSONObject(i);
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DAY_OF_YEAR, rec.getInt("day"));
				String start = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()) + " "
						+ rec.getString("start");
				if (start.compareTo(r.getBeginTime()) < 0 || start.compareTo(r.getEndTime()) > 0) {
					continue;
				}
				c.setTime(timeFormat.parse(start));
				c.add(Calendar.SECOND, rec.getInt("length"));
				JSONObject file = new JSONObject();
				file.put("starttime", start);
				file.put("endtime", timeFormat.format(c.getTime()));
				file.put("recordtype", rec.optInt("recordtype", 1));
				file.put("fileid", rec.getInt("fileid"));
				files.put(file);
			}
			result.put("ipcId", String.valueOf(r.getIpcId()));
			result.put("chnId", r.getCameraId());
			result.put("fileList", files);
		} catch (Exception e) {
			LogUtil.e("PersonManager", e);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onCloudStorageQuery(result);
				}
			}
		});
		done(r.getRequestCallback(), 0);
	}

	/** Writes the playing stream's current frame, a plain placeholder picture, as a JPEG. */
	public void doSnapshot(SnapshotRequest r) {
		int result = FAILED;
		if (playHandle != 0 && (r.getPlayHandle() == 0 || r.getPlayHandle() == playHandle)
				&& (r.getLoginHandle() == 0 || r.getLoginHandle() == loginHandle)) {
			Bitmap frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
			frame.eraseColor(Color.rgb(0x45, 0x5A, 0x64));
			File file = new File(r.getFullFileName());
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
				result = 0;
			} catch (IOException e) {
				LogUtil.e("PersonManager", e);
			}
		}
		done(r.getRequestCallback(), result);
	}

	public void doLogout(LogoutRequest r) {
		boolean ok = loginHandle != 0 && r.getLoginHandle() == loginHandle;
		if (ok) {
			PlayVideoUtil.getInstance().stopPlay();
			endSession();
		}
		done(r.getRequestCallback(), ok ? 0 : FAILED);
	}

	public void doSeekVod(SeekVodRequest r) {
		boolean ok = playHandle != 0 && r.getVodHandle() == playHandle
				&& r.getLoginHandle() == loginHandle
				&& PlayVideoUtil.getInstance().seek(r.getFilePercent());
		done(r.getRequestCallback(), ok ? 0 : FAILED);
	}

	void endSession() {
		account = null;
		loginHandle = 0;
	}

	/** A camera of the logged-in account, or null. */
	JSONObject findCamera(long nid, int cid) {
		JSONArray cameras = account == null ? null : account.optJSONArray("ipc");
		for (int i = 0; cameras != null && i < cameras.length(); i++) {
			JSONObject camera = cameras.optJSONObject(i);
			if (String.valueOf(nid).equals(camera.optString("nid")) && camera.optInt("cid") == cid) {
				return camera;
			}
		}
		return null;
	}

	int openPlay() {
		playHandle = ++lastHandle;
		return playHandle;
	}

	void closePlay() {
		playHandle = 0;
	}

	private JSONArray accounts() {
		if (accounts == null) {
			try (InputStream in = PersonManager.class.getClassLoader()
					.getResourceAsStream("tgsdk/seed.json")) {
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					text.write(buf, 0, n);
				}
				accounts = new JSONObject(text.toString("UTF-8")).getJSONArray("accounts");
			} catch (Exception e) {
				throw new IllegalStateException("tgsdk/seed.json", e);
			}
		}
		return accounts;
	}

	private void error(final int code) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onError(code);
				}
			}
		});
	}

	private void done(final RequestCallback cb, final int result) {
		if (cb != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					cb.onPostExecute(result);
				}
			});
		}
	}
}
