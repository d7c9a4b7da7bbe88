/*
 * Stand-in for the camera SDK's player (see PersonManager). No video is decoded or drawn: a live
 * stream opens on an online, open camera of the session and plays until stopped; a cloud recording
 * (play type 2) of the seed plays its length second by second, reporting "file_time",
 * "play_file_time" and "play_finished", with silent sound through AudioPlayer while sound is on.
 */
package com.zentalix.yuanjian.family.Utils;

import android.os.Handler;
import android.os.Looper;

import com.zentalix.yuanjian.family.Utils.gl2.VideoGlSurfaceView;
import com.zentalix.yuanjian.family.Utils.req.StreamParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayVideoUtil {
	private static final int PLAY_VOD = 2;
	/** One second of 16 kHz, 16-bit stereo sound. */
	private static final int SOUND_BYTES = 16000 * 2 * 2;
	private static PlayVideoUtil instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private CallBackInterface callBack;
	/** Length in seconds of the recording playing; -1 for a live stream. */
	private int length = -1;
	private int position;
	private boolean sound;

	public interface CallBackInterface {
		/** 0: the stream could not open; else its play handle. */
		void callBack(int result);

		void callBackProgress(String key, int value);
	}

	public static synchronized PlayVideoUtil getInstance() {
		if (instance == null) {
			instance = new PlayVideoUtil();
		}
		return instance;
	}

	public void requestStream(StreamParams params, CallBackInterface cb, VideoGlSurfaceView view) {
		stopPlay();
		PersonManager pm = PersonManager.getPersonManager();
		JSONObject camera = pm.findCamera(params.getNid(), params.getCid());
		length = -1;
		boolean ok;
		if (params.getPlayType() == PLAY_VOD) {
			JSONObject rec = findRecording(camera, params.getFileId());
			ok = rec != null;
			length = ok ? rec.optInt("length") : -1;
		} else {
			ok = camera != null && camera.optInt("online") == 1 && camera.optInt("devicestatus") != 1;
		}
		position = 0;
		callBack = cb;
		final int handle = ok ? pm.openPlay() : 0;
		LogUtil.i("requestStream " + params.getNid() + "/" + params.getCid() + ": " + handle);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callBack == null || handle != PersonManager.getPersonManager().getPlayHandle()) {
					return;
				}
				callBack.callBack(handle);
				if (handle != 0 && length >= 0) {
					callBack.callBackProgress("file_time", length);
					callBack.callBackProgress("play_file_time", 0);
					handler.postDelayed(tick, 1000);
				}
			}
		});
	}

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			position++;
			if (sound) {
				AudioPlayer.getAudioPlayer(16000, 2, 16).queueInputBuffer(new byte[SOUND_BYTES], SOUND_BYTES);
			}
			CallBackInterface cb = callBack;
			if (position >= length) {
				cb.callBackProgress("play_file_time", length);
				stopPlay();
				cb.callBackProgress("play_finished", length);
			} else {
				cb.callBackProgress("play_file_time", position);
				handler.postDelayed(this, 1000);
			}
		}
	};

	/** Moves a playing recording to percent of its length. */
	boolean seek(int percent) {
		if (length < 0 || percent < 0 || percent > 100) {
			return false;
		}
		position = length * percent / 100;
		return true;
	}

	public void stopPlay() {
		handler.removeCallbacks(tick);
		switchSound(false);
		callBack = null;
		PersonManager.getPersonManager().closePlay();
	}

	public void switchSound(boolean on) {
		if (sound && !on && AudioPlayer.instance != null) {
			AudioPlayer.instance.stop();
		}
		sound = on;
	}

	private static JSONObject findRecording(JSONObject camera, int fileId) {
		JSONArray recordings = camera == null ? null : camera.optJSONArray("recordings");
		for (int i = 0; recordings != null && i < recordings.length(); i++) {
			JSONObject rec = recordings.optJSONObject(i);
			if (rec.optInt("fileid") == fileId) {
				return rec;
			}
		}
		return null;
	}
}
