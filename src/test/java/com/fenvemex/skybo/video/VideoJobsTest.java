/*
 * Tests for the camera screens: the camera list reached from the link, live view, snapshots, full
 * screen, the recordings list, recording playback, and forced logout. Each test starts from a
 * VideoTestBase helper such as launch, openCamera, openRecordings or openRecording. Results are
 * read from views, started intents, toasts, and the play handle held by PersonManager. A non-zero
 * handle marks a running player and 0 a stopped one.
 */
package com.fenvemex.skybo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DataSetObserver;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.android.common.lib.ui.widget.HorizontalListView;
import com.fenvemex.skybo.activity.BabyOnlineActivity;
import com.fenvemex.skybo.activity.CloudVideoListActivity;
import com.fenvemex.skybo.activity.DemandActivity;
import com.fenvemex.skybo.activity.VideoActivity;
import com.fenvemex.skybo.data.CloudVideo;
import com.fenvemex.skybo.data.DeviceData;
import com.fenvemex.skybo.utils.TastManager;
import com.fenvemex.skybo.utils.screenshot.GlobalScreenshot;
import com.xly.jktx.R;
import com.zentalix.yuanjian.family.Utils.AudioPlayer;
import com.zentalix.yuanjian.family.Utils.PersonManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

import de.greenrobot.event.EventBus;

/** One test per job of the camera screens, each from the web page's link. */
public class VideoJobsTest extends VideoTestBase {

	/**
	 * Reads the PersonManager play handle described above.
	 */
	private static int playHandle() {
		return PersonManager.getPersonManager().getPlayHandle();
	}

	@Test
	public void linkLogsInAndListsCameras() {
		BabyOnlineActivity a = launch(PARENT);
		ListView lv = a.findViewById(R.id.listview);
		// Row 0 is online, row 1 offline and row 2 closed.
		assertEquals(3, lv.getAdapter().getCount());
		View online = row(a, 0), offline = row(a, 1);
		assertEquals("大一班教室", text(online, R.id.tv_classname));
		assertEquals(R.drawable.iv_device_on,
				shadowOf(online.findViewById(R.id.iv_image).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.iv_device_off,
				shadowOf(offline.findViewById(R.id.iv_image).getBackground()).getCreatedFromResId());
		// An offline row hides its play button.
		assertEquals(View.GONE, offline.findViewById(R.id.btn_play).getVisibility());
	}

	@Test
	public void pickingACameraChecksItThenOpensLiveView() {
		BabyOnlineActivity a = launch(PARENT);
		// The offline and closed cameras only toast, and nothing is started.
		row(a, 1).findViewById(R.id.image_layou).performClick();
		assertEquals("摄像头不在线", toast());
		row(a, 2).findViewById(R.id.image_layou).performClick();
		assertEquals("摄像头已关闭", toast());
		row(a, 0).findViewById(R.id.image_layou).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("10001", ((DeviceData) i.getSerializableExtra("device")).nid);
		// Live view is opened with isHistory set to true.
		assertTrue(i.getBooleanExtra("isHistory", false));
	}

	@Test
	public void liveViewPlaysAndATapStopsItKeepingTheLastFrame() {
		BabyOnlineActivity a = launch(PARENT);
		// Counts change notifications from the camera list's adapter.
		final int[] refreshed = { 0 };
		((ListView) a.findViewById(R.id.listview)).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshed[0]++;
			}
		});
		row(a, 0).findViewById(R.id.image_layou).performClick();
		VideoActivity v = next(a, VideoActivity.class).get();
		assertNotEquals(0, playHandle());
		assertEquals(View.VISIBLE, v.findViewById(R.id.surface).getVisibility());

		// Tapping the surface stops live view. idle runs the work it queued.
		v.findViewById(R.id.surface).performClick();
		idle();
		assertEquals(0, playHandle());
		assertEquals(View.VISIBLE, v.findViewById(R.id.layout_default).getVisibility());
		// The last frame is saved as p10001c1.jpg in the screenshot folder.
		assertTrue(new File(new GlobalScreenshot(app).getFileName("p10001c1.jpg")).exists());
		// The list is notified exactly once, and the tile then shows the play button and an image.
		assertEquals(1, refreshed[0]);
		View tile = row(a, 0);
		assertEquals(View.VISIBLE, tile.findViewById(R.id.btn_play).getVisibility());
		assertNotNull(((ImageView) tile.findViewById(R.id.iv_image)).getDrawable());
	}

	@Test
	public void snapshotGoesToTheGalleryPlayingOrNot() {
		VideoActivity v = openCamera(PARENT).get();
		// Streams are registered at image content URIs /1 and /2, so the two gallery inserts write
		// into them in order.
		ByteArrayOutputStream[] gallery = { new ByteArrayOutputStream(), new ByteArrayOutputStream() };
		for (int i = 0; i < 2; i++) {
			Uri entry = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + (i + 1));
			shadowOf(app.getContentResolver()).registerOutputStream(entry, gallery[i]);
		}
		// The first snapshot is taken while the camera plays, from iv_make_screen.
		v.findViewById(R.id.iv_make_screen).performClick();
		idle();
		assertEquals("已保存到系统相册", toast());
		v.findViewById(R.id.surface).performClick();
		idle();
		// After stopping, the snapshot comes from iv_make_screen1.
		v.findViewById(R.id.iv_make_screen1).performClick();
		assertEquals("已保存到系统相册", toast());
		String[] shots = new File(new GlobalScreenshot(app).getFileName("x")).getParentFile()
				.list((dir, name) -> name.startsWith("Screenshot_"));
		// Both snapshots left a Screenshot_ file in the screenshot folder.
		assertEquals(2, shots.length);
		for (int i = 0; i < 2; i++) {
			assertTrue(gallery[i].size() > 0);
		}
		// The second gallery entry is named after its Screenshot_ file.
		assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().get(1).getContentValues()
				.getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("Screenshot_"));
	}

	@Test
	public void fullScreenTurnsToLandscapeAndBackReturns() {
		ActivityController<VideoActivity> c = openCamera(PARENT);
		VideoActivity v = c.get();
		v.findViewById(R.id.iv_all_screen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, v.getRequestedOrientation());
		// Switching the qualifiers to landscape and applying the change keeps the same activity
		// instance.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		assertSame(v, c.get());
		assertEquals(View.GONE, v.findViewById(R.id.guide_bar).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.land_btn_layout).getVisibility());
		// In landscape a tap shows pro_btn_layout.
		v.findViewById(R.id.surface).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.pro_btn_layout).getVisibility());
		// Back from full screen returns to portrait and does not finish.
		v.onBackPressed();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, v.getRequestedOrientation());
		assertFalse(v.isFinishing());
	}

	@Test
	public void recordingsAreListedByDateAndOpenThePlayer() {
		CloudVideoListActivity c = openRecordings();
		HorizontalListView tabs = c.findViewById(R.id.listview);
		// Seven date tabs, the first labelled 今日.
		assertEquals(7, tabs.getAdapter().getCount());
		assertEquals("今日", text(tabs.getAdapter().getView(0, null, tabs), R.id.tv_time));
		// The recording list is the first child of the content view.
		ListView files = (ListView) ((android.view.ViewGroup) c.findViewById(R.id.content)).getChildAt(0);
		assertEquals(2, files.getAdapter().getCount());
		View first = files.getAdapter().getView(0, null, files);
		assertEquals("开始时间：09:30:00", text(first, R.id.tv_start_time));
		assertEquals("时长：45秒", text(first, R.id.tv_all_time));

		files.performItemClick(first, 0, 0);
		Intent i = shadowOf(c).getNextStartedActivity();
		assertEquals(DemandActivity.class.getName(), i.getComponent().getClassName());
		// The player gets the file id, camera id, name and cid from the list.
		assertEquals(501, ((CloudVideo) i.getSerializableExtra("cloudvideo")).fileid);
		assertEquals("10001", i.getStringExtra("ipcId"));
		assertEquals("大一班教室", i.getStringExtra("deviceName"));
		assertEquals(1, i.getIntExtra("cid", 0));

		// Tab 2 has no recordings, so it toasts 没有数据.
		tabs.performItemClick(null, 2, 2);
		idle();
		assertEquals("没有数据", toast());
	}

	@Test
	public void recordingPlaysPausesResumesAndSeeks() {
		// Resetting the AudioPlayer instance lets the test see playback create it.
		AudioPlayer.instance = null;
		DemandActivity d = openRecording();
		SeekBar bar = d.findViewById(R.id.seekbar);
		// A 45 s recording gives the end time 00:45 and a seek bar maximum of 45.
		assertEquals("00:45", text(d.getWindow().getDecorView(), R.id.tv_end_time));
		assertEquals(45, bar.getMax());
		// The SDK reports the position each second: look half-way between two reports.
		idleFor(3500);
		// 3500 ms holds three one-second reports, so progress is 3.
		assertEquals(3, bar.getProgress());
		assertNotNull(AudioPlayer.instance);

		// The first tap pauses (handle 0). The second resumes, and one more report within 1500 ms
		// makes progress 4.
		d.findViewById(R.id.iv_play_seek_stop).performClick();
		assertEquals(0, playHandle());
		d.findViewById(R.id.iv_play_seek_stop).performClick();
		idleFor(1500);
		assertEquals(4, bar.getProgress());

		// 30 s of 45 is 67 %, which the SDK turns back into second 30.
		bar.setProgress(30);
		// setProgress alone does not fire onStopTrackingTouch, so the listener is called by hand.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle();
		idleFor(1000);
		// One more second after the seek to 30 gives 31.
		assertEquals(31, bar.getProgress());

		// 15 s more passes the 45 s end: the player stops, the mask shows and progress returns to
		// 0.
		idleFor(15000);
		assertEquals(0, playHandle());
		assertEquals(View.VISIBLE, d.findViewById(R.id.layout_mask).getVisibility());
		assertEquals(0, bar.getProgress());
	}

	@Test
	public void forcedLogoutShowsTheConflictAndStopsThePlayers() {
		VideoActivity v = openCamera(PARENT).get();
		// conflictBuilder is set to null before each post, and a showing dialog is expected after
		// each.
		ReflectionHelpers.setField(TastManager.getInstance(), "conflictBuilder", null);
		EventBus.getDefault().post("VideoActivity");
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, playHandle());
		assertEquals(View.VISIBLE, v.findViewById(R.id.layout_default).getVisibility());

		DemandActivity d = openRecording();
		// The recording player is running when its logout event arrives.
		assertNotEquals(0, playHandle());
		ShadowDialog.getLatestDialog().dismiss();
		ReflectionHelpers.setField(TastManager.getInstance(), "conflictBuilder", null);
		EventBus.getDefault().post("DemandActivity");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, playHandle());
	}
}
