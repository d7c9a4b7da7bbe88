/*
 * Plays one recorded cloud video on a GL surface view, with play and pause, a seek bar, snapshots
 * and a portrait/landscape toggle. The video, device name and ids come from the intent, or from
 * saved state when recreated. doplay requests the stream through PlayVideoUtil, and its progress
 * callbacks drive the bar: "file_time" sets the duration, "play_file_time" moves the position, and
 * "play_finished" resets the view. Seeks go out as a SeekVodRequest holding a whole percentage.
 * isplaying, currentPlayTime and the wake lock are shared by the play, stop, seek and lifecycle
 * paths. onStop pauses and stops the stream, and onResume puts the mask back.
 */
package com.fenvemex.skybo.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.lib.ui.widget.GuideBar;
import com.android.common.lib.util.system.AndroidUtil;
import com.fenvemex.skybo.TGVideoHttper;
import com.fenvemex.skybo.data.CloudVideo;
import com.fenvemex.skybo.utils.ScreenUtils;
import com.fenvemex.skybo.utils.TastManager;
import com.fenvemex.skybo.utils.ToolUtils;
import com.fenvemex.skybo.utils.screenshot.GlobalScreenshot;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.PlayVideoUtil;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.gl2.VideoGlSurfaceView;
import com.zentalix.yuanjian.family.Utils.req.SeekVodRequest;
import com.zentalix.yuanjian.family.Utils.req.StreamParams;
import com.xly.jktx.R;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;

public class DemandActivity extends Activity {
	private SeekBar seekbar;
	private RelativeLayout seekbar_layou;
	private ImageView btn_play, btn_all_screen1, btn_make_screen1,
			btn_make_screen, btn_all_screen;
	private TextView tv_start_time, tv_end_time, tv_name;
	/**
	 * True from doplay until doStop, a stream callback result of 0, or "play_finished". It decides
	 * whether seeks are sent, where snapshots come from, and whether doStop does anything.
	 */
	private boolean isplaying = false;
	/**
	 * Passed unchanged to requestStream and doSnapShot; this class never changes it.
	 */
	private int playType = 2;
	/**
	 * Stays -1 until onCreate copies data.fileid, which happens only when data is present and the
	 * network is available.
	 */
	private int fileId = -1;
	private CloudVideo data;
	private String ipcId, deviceName;
	private GuideBar guide_bar;
	private RelativeLayout bottom_layout;
	private GlobalScreenshot screenshot;
	private ImageView iv_mask_play, iv_mask;
	private RelativeLayout layout_mask;
	private PowerManager.WakeLock wakeLock;
	private VideoGlSurfaceView surfaceview;
	/**
	 * In seconds, like the bar's progress and max. A value other than 0 and the bar's max is a
	 * pending seek target that the next "play_file_time" update sends. The bar's max marks a
	 * finished video, so the next play starts from 0.
	 */
	private int currentPlayTime = 0;
	/**
	 * Set in onStop and cleared in onResume once the mask has been restored.
	 */
	private boolean wasStopped = false;
	private int cid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_with_seek);
		EventBus.getDefault().register(this);
		TastManager.getInstance().addTask(DemandActivity.class);
		surfaceview = (VideoGlSurfaceView) findViewById(R.id.surface);
		guide_bar = (GuideBar) findViewById(R.id.guide_bar);
		guide_bar.setCenterText("历史视频");
		guide_bar.setRightViewVisible(false);
		layout_mask = (RelativeLayout) findViewById(R.id.layout_mask);
		iv_mask_play = (ImageView) findViewById(R.id.iv_mask_play);
		iv_mask = (ImageView) findViewById(R.id.iv_mask);
		seekbar_layou = (RelativeLayout) findViewById(R.id.seekbar_layou);

		btn_play = (ImageView) findViewById(R.id.iv_play_seek_stop);
		btn_all_screen1 = (ImageView) findViewById(R.id.iv_play_seek_screen);
		btn_make_screen1 = (ImageView) findViewById(R.id.iv_play_seek_take_photo);

		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);

		seekbar = (SeekBar) findViewById(R.id.seekbar);

		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
		btn_all_screen = (ImageView) findViewById(R.id.iv_all_screen);
		btn_make_screen = (ImageView) findViewById(R.id.iv_make_screen);

		tv_name = (TextView) findViewById(R.id.tv_name);

		// On recreation the values come from the bundle written in onSaveInstanceState, with the
		// same keys except "ipcId".
		if (savedInstanceState == null) {
			if (getIntent() != null) {
				data = (CloudVideo) getIntent().getSerializableExtra(
						"cloudvideo");
				deviceName = getIntent().getStringExtra("deviceName");
				ipcId = getIntent().getStringExtra("ipcId");
				cid = getIntent().getIntExtra("cid", 1);
			} else {
				Toast.makeText(this, "初始化错误", Toast.LENGTH_SHORT).show();
			}
		} else {
			data = (CloudVideo) savedInstanceState
					.getSerializable("cloudvideo");
			deviceName = savedInstanceState.getString("deviceName");
			ipcId = savedInstanceState.getString("ipcId");
			cid = getIntent().getIntExtra("cid", 1);
		}
		onInitPlayView();
		initData();
		screenshot = new GlobalScreenshot(this);
		initListener();
		// Must run before doplay below, because doplay calls wakeLock.acquire without a null
		// check.
		initWakeLock();
		// Without network or data the initial mask stays up, and playback only starts when the
		// mask play button is tapped.
		if (AndroidUtil.isNetworkAvailable(this)) {
			if (data != null) {
				tv_name.setText(TextUtils.isEmpty(deviceName) ? "" : deviceName);
				fileId = data.fileid;
				doplay();
			}
		} else {
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Released in onPause, in doStop, on a stream result of 0, and on "play_finished".
	 */
	private void initWakeLock() {
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"myVideoPlayer");
	}

	private void initData() {

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("cloudvideo", data);
		outState.putString("deviceName", deviceName);
		outState.putString("ipcId", ipcId);
		outState.putInt("cid", cid);
		super.onSaveInstanceState(outState);
	}

	private void initListener() {
		iv_mask_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored while playing, so a tap on the mask cannot start a second stream.
				if (!isplaying) {
					doplay();
				}

			}
		});
		surfaceview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In landscape a tap always toggles the seek bar. In portrait a tap toggles it only
				// while playing.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (seekbar_layou.getVisibility() == View.GONE) {
						showToolsView();
					} else {
						hideToolsView();
					}
				} else {
					if (isplaying) {
						if (seekbar_layou.getVisibility() == View.GONE) {
							showToolsView();
						} else {
							hideToolsView();
						}
					}
				}

			}
		});

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Stored first so that if nothing is playing, the target survives and is sent by
				// the "play_file_time" handler once playback starts. skipPlay itself sends nothing
				// unless isplaying is true.
				int progress = seekBar.getProgress();
				currentPlayTime = progress;
				skipPlay(progress);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Log.i("Tag", "--> onProgressChanged progress =" + progress);
				String time = "00:00";
				if (progress != 0) {
					// Progress in seconds shown as minutes and seconds, e.g. 125 becomes "02:05".
					time = String.format("%02d:%02d", progress / 60, progress % 60);
				}
				tv_start_time.setText(time);

			}
		});

		guide_bar.setOnLeftViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_make_screen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveScreenPhoto();
			}
		});
		btn_make_screen1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveScreenPhoto();
			}
		});
		btn_all_screen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeScreen();
			}
		});
		btn_all_screen1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeScreen();
			}

		});
		btn_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isplaying) {
					onPausePlayView();
					doStop();
				} else {

					// currentPlayTime equals max after "play_finished", so pressing play then
					// restarts from 00:00 instead of seeking to the end.
					if (currentPlayTime == seekbar.getMax()
							|| seekbar.getProgress() == seekbar.getMax()) {
						seekbar.setProgress(0);
						currentPlayTime = 0;
						tv_start_time.setText("00:00");
					}
					doplay();
				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("tag", "-->onResume");
		// wasStopped is set in onStop. On return while stopped, the full mask is shown again and
		// landscape is switched back to portrait.
		if (wasStopped) {
			if (isplaying == false) {
				wasStopped = false;
				onPausePlayMaskView();
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		}

	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("tag", "-->onPause");
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		wasStopped = true;
		Log.i("tag", "-->onStop");
		// The pause view comes before doStop. doStop keeps the bar position in currentPlayTime, so
		// a later play seeks back to it.
		onPausePlayView();
		doStop();
	}

	/**
	 * 切换横竖屏
	 */
	private void changeScreen() {
		// Only requests the new orientation. The bars are hidden or shown in
		// onConfigurationChanged.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onBackPressed() {
		// In landscape, back returns to portrait and the activity stays open. Only a back press in
		// portrait leaves.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			return;
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * 保存图片
	 */
	private void saveScreenPhoto() {
		// While playing, the frame comes from the stream for fileId through TGVideoHttper.
		// Otherwise the current screen is captured through ScreenUtils. Both paths write to
		// screenshot's file name, then add it to the system gallery.
		if (isplaying) {
			TGVideoHttper.getInstance().doSnapShot(this, playType, 0, fileId,
					screenshot.getFileName(), new TGVideoHttper.onShotListener() {

						@Override
						public void success(String fileName) {
							AndroidUtil.savePhotoToSystemGallery(
									DemandActivity.this, fileName,
									screenshot.getName());
							Toast.makeText(DemandActivity.this, "已保存到系统相册",
									Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			ScreenUtils.GetandSaveCurrentImage(this,
					screenshot.getFileName(), new ScreenUtils.shotImageListener() {

						@Override
						public void success(String fileName) {
							AndroidUtil.savePhotoToSystemGallery(
									DemandActivity.this, fileName,
									screenshot.getName());
							Toast.makeText(DemandActivity.this, "已保存到系统相册",
									Toast.LENGTH_SHORT).show();
						}
					});
		}

	}

	/**
	 * 历史视频快进、回退
	 * 
	 */
	private void skipPlay(int progress) {
		if (isplaying) {
			// Position is sent as a rounded whole percent of the duration. Example: progress 95 of
			// max 300 gives 31.67, which the formatter prints as "32", so 32 is sent.
			int max = seekbar.getMax();
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(0);
			String result = numberFormat.format((double) progress / max
					* 100.0);
			int percent = Integer.parseInt(result);
			Log.i("tag", "-->开始跳播：doSeekVod: " + percent + "%, progress = "
					+ progress);
			SeekVodRequest req = new SeekVodRequest();
			req.setFilePercent(percent);
			req.setSeekTime("");
			req.setLoginHandle(PersonManager.getPersonManager()
					.getLoginHandle());
			req.setVodHandle(PersonManager.getPersonManager().getPlayHandle());
			req.setRequestCallback(new RequestCallback() {

				@Override
				public void onPostExecute(int result) {
					super.onPostExecute(result);
					// Clears the pending target, so later "play_file_time" updates move the bar
					// again instead of resending the seek.
					currentPlayTime = 0;
					Log.i("tag", "-->结束跳播：doSeekVod: " + result);
				}
			});
			PersonManager.getPersonManager().doSeekVod(req);
		}
	}

	/**
	 * 历史视频开始播放
	 */
	private void doplay() {
		// isplaying is set before the stream request, so repeated taps cannot start a second
		// stream. A callback result of 0 clears it and releases the wake lock. Another result turns
		// the sound on, unless the stream was stopped meanwhile.
		if (!isplaying) {
			if (ToolUtils.isNetworkAvailable(this)) {
				onPlayingView();
				isplaying = true;
				wakeLock.acquire();
				StreamParams params = new StreamParams();
				params.setPlayType(playType);
				params.setFileId(fileId);
				// Long.parseLong throws NumberFormatException if ipcId is null or not numeric.
				// This runs after isplaying and the wake lock have already been set.
				params.setNid(Long.parseLong(ipcId));
				params.setCid(cid);
				PlayVideoUtil.getInstance().requestStream(params,
						new PlayVideoUtil.CallBackInterface() {

							@Override
							public void callBack(int result) {
								Log.i("tag", "-->开始播放：result =" + result);
								if (result == 0) {
									isplaying = false;
									if (wakeLock.isHeld())
										wakeLock.release();
								} else if (isplaying) {
									isplaying = true;
									PlayVideoUtil.getInstance().switchSound(
											true);
								}
							}

							@Override
							public void callBackProgress(final String key,
									final int value) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// "file_time" sets the duration and end label,
										// "play_file_time" carries the current position, and
										// "play_finished" ends playback. Other keys are ignored.
										if (key.equals("file_time")) {

											String time = String.format("%02d:%02d",
													value / 60, value % 60);
											tv_end_time.setText(time);
											seekbar.setMax(value);
										} else if (key.equals("play_file_time")) {
											// A pending target is resent on each position update
											// until the seek callback sets currentPlayTime back to
											// 0. Until then the bar is not moved by playback.
											if (currentPlayTime != 0
													&& seekbar.getMax() != currentPlayTime) {
												skipPlay(currentPlayTime);
											} else {
												seekbar.setProgress(value);
											}
										} else if (key.equals("play_finished")) {// 播放完成
											isplaying = false;
											if (wakeLock.isHeld())
												wakeLock.release();
											// Marks the video as finished for the play button's
											// restart check, and onStopPlayView resets the bar and
											// label to 0.
											currentPlayTime = seekbar.getMax();
											onStopPlayView();
										}
									}
								});

							}
						}, surfaceview);
			} else {
				Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Does nothing when not playing. Keeps the bar position, e.g. 95, in currentPlayTime, so the
	 * next doplay seeks back to it through the "play_file_time" handler.
	 */
	private void doStop() {
		if (isplaying) {
			isplaying = false;
			PlayVideoUtil.getInstance().stopPlay();
			Log.i("tag", "-->stopPlay");
			if (seekbar != null) {
				currentPlayTime = seekbar.getProgress();
			}
			if (wakeLock != null && wakeLock.isHeld())
				wakeLock.release();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait shows the title bar, bottom controls and seek bar. Landscape hides all three,
		// and in landscape a tap on the surface shows the seek bar again.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
			guide_bar.setVisibility(View.VISIBLE);
			bottom_layout.setVisibility(View.VISIBLE);
			seekbar_layou.setVisibility(View.VISIBLE);

		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			guide_bar.setVisibility(View.GONE);
			bottom_layout.setVisibility(View.GONE);
			seekbar_layou.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		TastManager.getInstance().remveTask(DemandActivity.class);
		// Stops the stream before super.onDestroy, so playback does not outlive the activity.
		doStop();
		super.onDestroy();
	}

	public void onEventMainThread(String simpleName) {
		if (!TextUtils.isEmpty(simpleName)) {
			if (simpleName.equals(DemandActivity.class.getSimpleName())) {
				TastManager.getInstance().showConflict(this, simpleName);
				// Besides the conflict prompt, the stream is stopped for this event only.
				doStop();
			}
		}
	}

	/**
	 * 历史视频-操作view显示
	 */
	private void onInitPlayView() {
		layout_mask.setVisibility(View.VISIBLE);
		iv_mask_play.setVisibility(View.VISIBLE);
		iv_mask.setVisibility(View.VISIBLE);
		seekbar_layou.setVisibility(View.VISIBLE);
		btn_play.setVisibility(View.VISIBLE);
		btn_play.setBackgroundResource(R.drawable.play_seek_start);
		tv_start_time.setText("00:00");
		seekbar.setProgress(0);
	}

	/**
	 * 历史视频-操作view显示
	 */
	private void onPlayingView() {
		// The mask layout is hidden so the video frame stays visible. This differs from
		// onPausePlayView only in the play button's image.
		layout_mask.setVisibility(View.GONE);
		iv_mask_play.setVisibility(View.VISIBLE);
		iv_mask.setVisibility(View.VISIBLE);
		seekbar_layou.setVisibility(View.VISIBLE);
		btn_play.setVisibility(View.VISIBLE);
		btn_play.setBackgroundResource(R.drawable.play_seek_stop);
	}

	/**
	 * 历史视频-操作view显示
	 */
	private void onPausePlayView() {
		layout_mask.setVisibility(View.GONE);
		iv_mask_play.setVisibility(View.VISIBLE);
		iv_mask.setVisibility(View.VISIBLE);
		seekbar_layou.setVisibility(View.VISIBLE);
		btn_play.setVisibility(View.VISIBLE);
		btn_play.setBackgroundResource(R.drawable.play_seek_start);
	}
	/**
	 * 历史视频-操作view显示
	 */
	private void onPausePlayMaskView() {
		// Same as onPausePlayView, except the full mask layout covers the video again; onResume
		// uses this after the activity has been stopped.
		layout_mask.setVisibility(View.VISIBLE);
		iv_mask_play.setVisibility(View.VISIBLE);
		iv_mask.setVisibility(View.VISIBLE);
		seekbar_layou.setVisibility(View.VISIBLE);
		btn_play.setVisibility(View.VISIBLE);
		btn_play.setBackgroundResource(R.drawable.play_seek_start);
	}
	/**
	 * 历史视频-播放完成显示
	 */
	private void onStopPlayView() {
		layout_mask.setVisibility(View.VISIBLE);
		iv_mask_play.setVisibility(View.VISIBLE);
		iv_mask.setVisibility(View.VISIBLE);
		seekbar_layou.setVisibility(View.VISIBLE);
		btn_play.setVisibility(View.VISIBLE);
		btn_play.setBackgroundResource(R.drawable.play_seek_start);
		// Unlike the pause views, this also resets the time label and bar progress to 0. The
		// duration label and the bar's max are kept.
		tv_start_time.setText("00:00");
		seekbar.setProgress(0);
	}

	private void showToolsView() {
		// Touches only the seek bar layout; the title bar and bottom controls keep their
		// visibility.
		seekbar_layou.setVisibility(View.VISIBLE);
	}

	private void hideToolsView() {
		seekbar_layou.setVisibility(View.GONE);

	}

}
