/*
 * Checks the camera screens' rules on Robolectric: what each login outcome shows, the order of a
 * camera tap's checks, how recording lengths are worded, that players drop their wake lock and
 * release nothing twice when paused or offline, row reuse in the lists, and the sound player's
 * ring and track release. Each test reaches its screen through the base class's launch, openCamera
 * or openRecordings chain, then drives views with clicks and the main looper with idle or idleFor.
 * Sound tests count the bytes written to tracks through ShadowAudioTrack listeners, and reset the
 * static AudioPlayer.instance first so no player is left from an earlier test.
 */
package com.fenvemex.skybo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.common.lib.ui.widget.HorizontalListView;
import com.fenvemex.skybo.activity.BabyOnlineActivity;
import com.fenvemex.skybo.activity.CloudVideoListActivity;
import com.fenvemex.skybo.activity.DemandActivity;
import com.fenvemex.skybo.activity.VideoActivity;
import com.fenvemex.skybo.adapter.DataSelectAdapter;
import com.fenvemex.skybo.adapter.VideoListAdapter;
import com.fenvemex.skybo.data.CloudVideo;
import com.fenvemex.skybo.data.DeviceData;
import com.xly.jktx.R;
import com.zentalix.yuanjian.family.Utils.AudioPlayer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/** The rules the camera jobs rest on. */
public class VideoRulesTest extends VideoTestBase {

	/**
	 * Unlike PARENT this JSON has no isVideoRight field. The values are joined in unescaped, so a
	 * user or password holding a quote or backslash would break the JSON.
	 */
	private static String account(String user, String pwd) {
		return "{\"userCode\":\"" + user + "\",\"userPwd\":\"" + pwd + "\",\"isHistoryVideo\":\"1\"}";
	}

	private void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void onlyANonZeroLoginListsCameras() {
		// An empty password is refused with a toast of its own.
		launch(account("parent01", ""));
		assertEquals("用户名密码不能为空", toast());
		// A wrong password gives 0: the SDK's error shows and no device list is asked for.
		BabyOnlineActivity a = launch(account("parent01", "654321"));
		assertEquals("用户名或密码错误", toast());
		// After the failed login the device list adapter holds zero rows.
		assertEquals(0, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
		// A second account gets past the login, and the expected toast is the one for an empty
		// device list.
		launch(account("parent02", "123456"));
		assertEquals("暂无可用设备", toast());
		// Clearing the active network info makes the app see no connection. Nothing restores it,
		// so it lasts for the rest of the test.
		offline();
		// PARENT is a good login, so the toast can only come from the missing network.
		launch(PARENT);
		assertEquals("请检查网络", toast());
	}

	@Test
	public void cameraChecksRunOfflineThenClosedThenNetwork() {
		BabyOnlineActivity a = launch(PARENT);
		DeviceData camera = new DeviceData();
		// An offline camera, with devicestatus set, must stop at the first check.
		camera.online = 0;
		camera.devicestatus = 1;
		a.onClickItemDevice(0, camera);
		assertEquals("摄像头不在线", toast());
		// Now online with devicestatus 0 and no network: the camera passes the earlier checks and
		// the network check is the one that stops it.
		camera.online = 1;
		camera.devicestatus = 0;
		offline();
		a.onClickItemDevice(0, camera);
		assertEquals("请检查网络连接", toast());
		// Neither tap started a screen, so each check blocks the open and does not just warn.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void anAccountWithoutHistoryHasNoRecordingsButton() {
		// Only the isHistoryVideo value changes; the rest of PARENT stays the same.
		BabyOnlineActivity a = launch(PARENT.replace("\"isHistoryVideo\":\"1\"", "\"isHistoryVideo\":\"0\""));
		row(a, 0).findViewById(R.id.image_layou).performClick();
		// The intent is peeked, not consumed, so next() can still start VideoActivity from it.
		Intent i = shadowOf(a).peekNextStartedActivity();
		// The default is true, so the assertion also fails when the extra is missing.
		assertFalse(i.getBooleanExtra("isHistory", true));
		VideoActivity v = next(a, VideoActivity.class).get();
		// Child 2 of guide_bar is the recordings button, which must be gone.
		assertEquals(View.GONE, ((ViewGroup) v.findViewById(R.id.guide_bar)).getChildAt(2).getVisibility());
	}

	@Test
	public void recordingLengthReadsInSecondsOrMinutes() {
		// Each end time is measured from the 09:00:00 start. 0 s gets the shortest wording, 45 s
		// reads in seconds, 150 s reads as 2 minutes (the extra 30 s are dropped), and 5400 s
		// reads as 90 minutes, so minutes do not roll over into hours.
		String[][] cases = { { "09:00:00", "很短" }, { "09:00:45", "45秒" }, { "09:02:30", "2分钟" },
				{ "10:30:00", "90分钟" } };
		List<CloudVideo> files = new ArrayList<>();
		for (String[] c : cases) {
			CloudVideo v = new CloudVideo();
			v.starttime = "2024-05-06 09:00:00";
			v.endtime = "2024-05-06 " + c[0];
			files.add(v);
		}
		// getView with a null convertView and parent inflates a fresh row for each case.
		VideoListAdapter adapter = new VideoListAdapter(app, files);
		for (int i = 0; i < cases.length; i++) {
			assertEquals("时长：" + cases[i][1], text(adapter.getView(i, null, null), R.id.tv_all_time));
		}
	}

	// The players' wake locks, plays without a network, and the lists' empty and reused rows.

	/** Today's first recording's player, started; fileId, when not 0, as a file since gone from the cloud. */
	private ActivityController<DemandActivity> player(int fileId) {
		CloudVideoListActivity c = openRecordings();
		((ListView) ((ViewGroup) c.findViewById(R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
		// getNextStartedActivity consumes the intent, so the player is started here from the
		// edited intent and not through next().
		Intent i = shadowOf(c).getNextStartedActivity();
		if (fileId != 0) {
			CloudVideo file = (CloudVideo) i.getSerializableExtra("cloudvideo");
			file.fileid = fileId;
			// Putting the file back stores the changed fileid in the intent, whatever
			// getSerializableExtra handed out.
			i.putExtra("cloudvideo", file);
		}
		return start(DemandActivity.class, i);
	}

	@Test
	public void aRecordingThatEndsWhilePausedReleasesNothingTwice() {
		ActivityController<DemandActivity> d = player(0);
		// The player is paused first, then 46 s of looper time pass, enough for the recording to
		// run out while paused.
		d.pause();
		idleFor(46000);
		assertEquals(View.VISIBLE, d.get().findViewById(R.id.layout_mask).getVisibility());
		// Resuming, and later finishAll's pause, stop and destroy, run the release paths again
		// after the end. The test passes only if none of them throws.
		d.resume();
	}

	@Test
	public void aStreamRefusedWhilePausedReleasesNothingTwice() {
		// File id 999 is not on the cloud, so the stream request is refused.
		ActivityController<DemandActivity> d = player(999);
		d.get().findViewById(R.id.iv_mask_play).performClick();
		d.pause();
		idle();
		// The player must have created a wake lock, or getLatestWakeLock returns null. After the
		// refusal is handled while paused, that lock must no longer be held.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		d.resume();
	}

	@Test
	public void liveViewPlayWithoutANetworkStartsNothing() {
		VideoActivity v = openCamera(PARENT).get();
		// Tapping the surface starts live view, and idle lets it run before going offline.
		v.findViewById(R.id.surface).performClick();
		idle();
		offline();
		v.findViewById(R.id.btn_play).performClick();
		assertEquals("请检查网络设置", toast());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(View.VISIBLE, v.findViewById(R.id.layout_default).getVisibility());
	}

	@Test
	public void recordingPlayWithoutANetworkStartsNothing() {
		DemandActivity d = player(0).get();
		// The first tap toggles the running playback off. The second, made offline, asks to play
		// again.
		d.findViewById(R.id.iv_play_seek_stop).performClick();
		offline();
		d.findViewById(R.id.iv_play_seek_stop).performClick();
		assertEquals("请检查网络", toast());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The button's background is still the start drawable, so the player did not switch into
		// its playing state.
		assertEquals(R.drawable.play_seek_start,
				shadowOf(d.findViewById(R.id.iv_play_seek_stop).getBackground()).getCreatedFromResId());
	}

	@Test
	public void noDatesGiveAnEmptyTabList() {
		// A selected date with no dates listed still gives zero tabs, not one for the selection.
		assertEquals(0, new DataSelectAdapter(app, new ArrayList<String>(), "2024-05-06").getCount());
	}

	@Test
	public void aReusedTileDropsTheLastFrameOfItsFormerCamera() {
		BabyOnlineActivity a = launch(PARENT);
		row(a, 0).findViewById(R.id.image_layou).performClick();
		// Opening camera 0's live view and idling lets its last frame be kept for the list tile.
		next(a, VideoActivity.class).get().findViewById(R.id.surface).performClick();
		idle();
		ListView lv = a.findViewById(R.id.listview);
		View tile = lv.getAdapter().getView(0, null, lv);
		assertNotNull(((ImageView) tile.findViewById(R.id.iv_image)).getDrawable());
		// Row 1 reuses row 0's view as convertView and must clear the image, so a camera with no
		// frame of its own does not show the former camera's frame.
		assertNull(((ImageView) lv.getAdapter().getView(1, tile, lv).findViewById(R.id.iv_image)).getDrawable());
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
		// 100 rounds of 50 ms give at most 5 s. On timeout it returns quietly, so callers assert
		// on their own afterwards.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
	}

	/** Waits until the tracks have been handed at least bytes, then a little longer. */
	private static long settle(AtomicLong written, long bytes) throws InterruptedException {
		await(() -> written.get() >= bytes);
		// The extra 300 ms catches writes beyond the expected total, so an assertEquals on the
		// returned count also detects overshoot.
		Thread.sleep(300);
		return written.get();
	}

	@Test
	public void aFullSoundRingDropsNewSoundInsteadOfReplayingOld() throws Exception {
		AtomicLong written = new AtomicLong();
		CountDownLatch stuck = new CountDownLatch(1);
		// Each write is counted and then blocks on the latch, so the writing thread stalls after
		// its first chunk while the player keeps filling its ring.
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
			// The latch opens in finally even if setup throws, so the blocked writer never hangs
			// the run.
			stuck.countDown();
		}
		// Once unblocked the writer drains the ring. The total must be exactly 150 × 64000 =
		// 9,600,000 bytes, and settle's extra wait would show any more.
		assertEquals(150 * SECOND, settle(written, 150 * SECOND));
	}

	private static AudioTrack track(AudioPlayer player) {
		// Reads the player's private track field by reflection. It is null once a released player
		// has let go of its track.
		return ReflectionHelpers.getField(player, "track");
	}

	@Test
	public void aTrackThePlayerReplacesIsReleased() throws Exception {
		AudioPlayer.instance = null;
		// Same format as SECOND: 16000 and 2 channels at 16 bits.
		AudioPlayer player = AudioPlayer.getAudioPlayer(16000, 2, 16);
		AudioTrack first = track(player);
		// Switching the speaker releases the current track, leaving it STATE_UNINITIALIZED, and
		// puts a new one in its place, which is read next.
		player.toggleSpeaker(app);
		assertEquals(AudioTrack.STATE_UNINITIALIZED, first.getState());
		// Another sample rate builds another player and releases this one.
		AudioTrack second = track(player);
		AudioPlayer.getAudioPlayer(8000, 1, 16);
		// The old player's track may be released off the calling thread, so the test polls before
		// asserting.
		await(() -> second.getState() == AudioTrack.STATE_UNINITIALIZED);
		assertEquals(AudioTrack.STATE_UNINITIALIZED, second.getState());
	}

	@Test
	public void aReleasedPlayerGivesWayToANewOne() throws Exception {
		AudioPlayer.instance = null;
		AtomicLong written = new AtomicLong();
		// Counts the bytes written to any track, from any player.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.addAndGet(data.length));
		AudioPlayer old = AudioPlayer.getAudioPlayer(16000, 2, 16);
		old.release();
		// release clears the track field once it finishes. The test waits for that, so the toggle
		// below meets a player with no track.
		await(() -> track(old) == null);
		// Turning the speaker of the released player does nothing.
		old.toggleSpeaker(app);
		assertNull(track(old));
		// The same format must give a working new player despite the released one; exactly one
		// second of queued sound must reach a track.
		AudioPlayer.getAudioPlayer(16000, 2, 16).queueInputBuffer(new byte[(int) SECOND], (int) SECOND);
		assertEquals(SECOND, settle(written, SECOND));
	}
}
