package com.fenvemex.skybo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.common.lib.ui.widget.HorizontalListView;
import com.fenvemex.skybo.activity.BabyOnlineActivity;
import com.fenvemex.skybo.activity.CloudVideoListActivity;
import com.fenvemex.skybo.activity.DemandActivity;
import com.fenvemex.skybo.activity.VideoActivity;
import com.fenvemex.skybo.adapter.VideoListAdapter;
import com.fenvemex.skybo.data.CloudVideo;
import com.fenvemex.skybo.data.DeviceData;
import com.xly.jktx.R;
import com.zentalix.yuanjian.family.Utils.AudioPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/** The rules the camera jobs rest on. */
public class VideoRulesTest extends VideoTestBase {

	private static String account(String user, String pwd) {
		return "{\"userCode\":\"" + user + "\",\"userPwd\":\"" + pwd + "\",\"isHistoryVideo\":\"1\"}";
	}

	private void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void onlyANonZeroLoginListsCameras() {
		launch(account("parent01", ""));
		assertEquals("用户名密码不能为空", toast());
		// A wrong password gives 0: the SDK's error shows and no device list is asked for.
		BabyOnlineActivity a = launch(account("parent01", "654321"));
		assertEquals("用户名或密码错误", toast());
		assertEquals(0, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
		launch(account("parent02", "123456"));
		assertEquals("暂无可用设备", toast());
		offline();
		launch(PARENT);
		assertEquals("请检查网络", toast());
	}

	@Test
	public void cameraChecksRunOfflineThenClosedThenNetwork() {
		BabyOnlineActivity a = launch(PARENT);
		DeviceData camera = new DeviceData();
		camera.online = 0;
		camera.devicestatus = 1;
		a.onClickItemDevice(0, camera);
		assertEquals("摄像头不在线", toast());
		camera.online = 1;
		camera.devicestatus = 0;
		offline();
		a.onClickItemDevice(0, camera);
		assertEquals("请检查网络连接", toast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void anAccountWithoutHistoryHasNoRecordingsButton() {
		BabyOnlineActivity a = launch(PARENT.replace("\"isHistoryVideo\":\"1\"", "\"isHistoryVideo\":\"0\""));
		row(a, 0).findViewById(R.id.image_layou).performClick();
		Intent i = shadowOf(a).peekNextStartedActivity();
		assertFalse(i.getBooleanExtra("isHistory", true));
		VideoActivity v = next(a, VideoActivity.class).get();
		assertEquals(View.GONE, ((ViewGroup) v.findViewById(R.id.guide_bar)).getChildAt(2).getVisibility());
	}

	@Test
	public void recordingLengthReadsInSecondsOrMinutes() {
		String[][] cases = { { "09:00:00", "很短" }, { "09:00:45", "45秒" }, { "09:02:30", "2分钟" },
				{ "10:30:00", "90分钟" } };
		List<CloudVideo> files = new ArrayList<>();
		for (String[] c : cases) {
			CloudVideo v = new CloudVideo();
			v.starttime = "2024-05-06 09:00:00";
			v.endtime = "2024-05-06 " + c[0];
			files.add(v);
		}
		VideoListAdapter adapter = new VideoListAdapter(app, files);
		for (int i = 0; i < cases.length; i++) {
			assertEquals("时长：" + cases[i][1], text(adapter.getView(i, null, null), R.id.tv_all_time));
		}
	}

	// The SDK's sound (AudioPlayer) while a recording plays.

	/** One second of the SDK's sound: 16 kHz, 16-bit stereo. */
	private static final long SECOND = 16000 * 2 * 2;

	/** Yesterday's recording of 5400 s, played with sound. */
	private DemandActivity playLongRecording() {
		AudioPlayer.instance = null;
		CloudVideoListActivity c = openRecordings();
		((HorizontalListView) c.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		idle();
		ListView files = (ListView) ((ViewGroup) c.findViewById(R.id.content)).getChildAt(0);
		files.performItemClick(null, 0, 0);
		return next(c, DemandActivity.class).get();
	}

	/** Waits up to 5 s for the player's threads to get done. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
	}

	/** Waits until the tracks have been handed at least bytes, then a little longer. */
	private static long settle(AtomicLong written, long bytes) throws InterruptedException {
		await(() -> written.get() >= bytes);
		Thread.sleep(300);
		return written.get();
	}

	@Test
	public void aFullSoundRingDropsNewSoundInsteadOfReplayingOld() throws Exception {
		AtomicLong written = new AtomicLong();
		CountDownLatch stuck = new CountDownLatch(1);
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			written.addAndGet(data.length);
			try {
				stuck.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		try {
			playLongRecording();
			// The track takes nothing for 160 s: the ring holds the second playing and 149 more.
			idleFor(160000);
		} finally {
			stuck.countDown();
		}
		assertEquals(150 * SECOND, settle(written, 150 * SECOND));
	}

	private static AudioTrack track(AudioPlayer player) {
		return ReflectionHelpers.getField(player, "track");
	}

	@Test
	public void aTrackThePlayerReplacesIsReleased() throws Exception {
		AudioPlayer.instance = null;
		AudioPlayer player = AudioPlayer.getAudioPlayer(16000, 2, 16);
		AudioTrack first = track(player);
		player.toggleSpeaker(app);
		assertEquals(AudioTrack.STATE_UNINITIALIZED, first.getState());
		// Another sample rate builds another player and releases this one.
		AudioTrack second = track(player);
		AudioPlayer.getAudioPlayer(8000, 1, 16);
		await(() -> second.getState() == AudioTrack.STATE_UNINITIALIZED);
		assertEquals(AudioTrack.STATE_UNINITIALIZED, second.getState());
	}

	@Test
	public void aReleasedPlayerGivesWayToANewOne() throws Exception {
		AudioPlayer.instance = null;
		AtomicLong written = new AtomicLong();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.addAndGet(data.length));
		AudioPlayer old = AudioPlayer.getAudioPlayer(16000, 2, 16);
		old.release();
		await(() -> track(old) == null);
		// Turning the speaker of the released player does nothing.
		old.toggleSpeaker(app);
		assertNull(track(old));
		AudioPlayer.getAudioPlayer(16000, 2, 16).queueInputBuffer(new byte[(int) SECOND], (int) SECOND);
		assertEquals(SECOND, settle(written, SECOND));
	}
}
