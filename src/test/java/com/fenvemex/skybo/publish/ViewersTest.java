/*
 * Robolectric tests for the photo viewer, the video viewer, and the forced logout on the
 * publishing, recording and video-viewing screens. uploadVideo puts bytes on the server through
 * MomentModel so the video viewer has a real URL to download. The tests then poll with waitFor
 * while the download runs, reading the VideoView shadow and the progress label. One test blocks
 * the moments client with an interceptor to time closing the screen against the moment the
 * finished download is handed over.
 */
package com.fenvemex.skybo.publish;

import static com.fenvemex.skybo.publish.PublishSupport.alertMessage;
import static com.fenvemex.skybo.publish.PublishSupport.clickRight;
import static com.fenvemex.skybo.publish.PublishSupport.confirmAlert;
import static com.fenvemex.skybo.publish.PublishSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenvemex.skybo.activity.PhotoViewerActivity;
import com.fenvemex.skybo.activity.PunblishActivity;
import com.fenvemex.skybo.activity.VideoRecorderActivity;
import com.fenvemex.skybo.activity.VideoViewerActivity;
import com.fenvemex.skybo.data.ProtocolResult2;
import com.fenvemex.skybo.data.UploadedFile;
import com.fenvemex.skybo.model.BaseProtocolCallback2;
import com.fenvemex.skybo.model.MomentModel;
import com.fenvemex.skybo.model.Protocol;
import com.fenvemex.skybo.utils.MyFileUtils;
import com.squareup.okhttp.Interceptor;
import com.xly.jktx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import de.greenrobot.event.EventBus;
import retrofit.RetrofitError;

/** The photo and video viewers as the feed rows open them, and the forced logout. */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

	/**
	 * The application context is shared by the helpers and intents.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	private ActivityController<VideoViewerActivity> viewer(String url) {
		// Returns the controller unstarted, so each test decides when setup runs.
		return Robolectric.buildActivity(VideoViewerActivity.class, VideoViewerActivity.generalIntent(ctx, url));
	}

	/** Uploads bytes as PunblishActivity does (uploadVideoWithCommunity) and answers the file's URL. */
	private String uploadVideo(byte[] bytes) throws Exception {
		File f = new File(ctx.getCacheDir(), "v.mp4");
		Files.write(f.toPath(), bytes);
		// A one-element array lets the anonymous callback pass the URL out.
		final String[] url = new String[1];
		MomentModel.getIntsance().uploadVideo("p1", f, new BaseProtocolCallback2<UploadedFile>() {
			@Override
			public void onSuccess(ProtocolResult2 result, UploadedFile data) {
				url[0] = data.url;
			}

			@Override
			public void onProtocolError(ProtocolResult2 result) {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onError(RetrofitError error) {
			}
		});
		// Only onSuccess fills the slot; the other callbacks leave it null.
		waitFor(() -> url[0] != null);
		return url[0];
	}

	@Test
	public void swipeAndDeletePhotos() {
		ArrayList<String> urls = new ArrayList<>(List.of("file:///a.jpg", "file:///b.jpg", "file:///c.jpg"));
		PhotoViewerActivity v = Robolectric.buildActivity(PhotoViewerActivity.class,
				PhotoViewerActivity.generalIntent(ctx, urls, 1, true)).setup().get();
		ViewPager pager = v.findViewById(R.id.images_container);
		assertEquals(1, pager.getCurrentItem());
		// Moving to page 2 makes the delete remove c.jpg.
		pager.setCurrentItem(2);
		clickRight(v.findViewById(R.id.guide_bar));
		assertEquals(v.getString(R.string.dlg_tips_delete_selected_picture), alertMessage());
		confirmAlert();
		assertEquals(2, pager.getAdapter().getCount());
		// Finishing sends the remaining list back under the extra images.
		v.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		assertEquals(List.of("file:///a.jpg", "file:///b.jpg"), shadowOf(v).getResultIntent().getStringArrayListExtra("images"));
	}

	@Test
	public void downloadAndPlayVideo() throws Exception {
		byte[] bytes = new byte[300000];
		// A fixed seed gives 300000 repeatable bytes to compare with the cached copy.
		new Random(5).nextBytes(bytes);
		String url = uploadVideo(bytes);
		VideoViewerActivity v = viewer(url).setup().get();
		VideoView video = v.findViewById(R.id.video);
		// The cache location comes from the URL through MyFileUtils.
		File cached = MyFileUtils.getVideoFile(v, url);
		TextView label = v.findViewById(R.id.tv_progress);
		// Waits until the VideoView points at the cached file's URI and the label reads 100%.
		waitFor(() -> Uri.fromFile(cached).toString().equals(shadowOf(video).getVideoURIString())
				&& "100%".equals(label.getText().toString()));
		assertArrayEquals(bytes, Files.readAllBytes(cached.toPath()));

		// Media info must be registered before prepare, as in the publishing preview.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(cached.getPath());
		mp.prepare();
		shadowOf(video).getOnPreparedListener().onPrepared(mp);
		assertTrue(mp.isPlaying() && mp.isLooping());
	}

	@Test
	public void closingWhileTheDownloadIsHandedOverKeepsTheFile() throws Exception {
		String url = uploadVideo(new byte[2000]);
		// The latch holds back every moments-client request until countDown.
		CountDownLatch answer = new CountDownLatch(1);
		Interceptor slow = chain -> {
			try {
				answer.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			return chain.proceed(chain.request());
		};
		// The viewer downloads through this client, so the block reaches it. It is removed in
		// finally.
		Protocol.getMomentsClient().interceptors().add(slow);
		try {
			ActivityController<VideoViewerActivity> c = viewer(url).setup();
			File cached = MyFileUtils.getVideoFile(ctx, url);
			// The partial file is the cached path plus .tmp.
			File tmp = new File(cached.getPath() + ".tmp");
			answer.countDown();
			// the main looper is not run, so the download's hand-over stays queued
			for (int i = 0; ReflectionHelpers.getField(c.get(), "call") != null || tmp.length() < 2000; i++) {
				assertTrue(i < 500);
				Thread.sleep(20);
			}
			Thread.sleep(200);
			// The screen is destroyed before the main looper runs.
			c.pause().stop().destroy();
			// Idling now runs the queued hand-over. The 2000-byte cached file shows that closing
			// did not drop it.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(2000, cached.length());
		} finally {
			Protocol.getMomentsClient().interceptors().remove(slow);
		}
	}

	@Test
	public void forcedLogoutOnEachScreen() {
		List<ActivityController<? extends Activity>> screens = List.of(
				Robolectric.buildActivity(PunblishActivity.class, PunblishActivity.generalIntent(ctx, "t1", "101", "1", "0", "1", "0")),
				Robolectric.buildActivity(VideoRecorderActivity.class), viewer("file:///v.mp4"));
		for (ActivityController<? extends Activity> c : screens) {
			c.setup();
			// The event is the screen's simple class name, and the screen answers it with the
			// conflict alert.
			EventBus.getDefault().post(c.get().getClass().getSimpleName());
			assertEquals("同一账号已在其他设备登录", alertMessage());
			confirmAlert();
			// Each screen is torn down before the next one is set up.
			c.pause().stop().destroy();
		}
	}

	// ---- rules: no URL, a failed download, a local file

	@Test
	public void videoFailuresAndLocalFiles() throws Exception {
		// A null URL finishes the screen at once with the bad-URL toast.
		VideoViewerActivity v = viewer(null).setup().get();
		assertTrue(v.isFinishing());
		assertEquals(v.getString(R.string.tips_bad_url), ShadowToast.getTextOfLatestToast());

		// the download can't be written: the label tells so and nothing plays
		String url = uploadVideo(new byte[1000]);
		// A directory at the .tmp path, made non-empty by a child, stops the download from writing
		// its file.
		File tmp = new File(MyFileUtils.getVideoFile(ctx, url).getPath() + ".tmp");
		new File(tmp, "blocked").mkdirs();
		v = viewer(url).setup().get();
		TextView label = v.findViewById(R.id.tv_progress);
		String error = v.getString(R.string.tips_download_video_error);
		waitFor(() -> error.equals(label.getText().toString()));
		// After the failure no URI is given to the VideoView.
		assertNull(shadowOf((VideoView) v.findViewById(R.id.video)).getVideoURIString());

		v = viewer("file:///sdcard/x.mp4").setup().get();
		VideoView video = v.findViewById(R.id.video);
		assertEquals("file:///sdcard/x.mp4", shadowOf(video).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}
}
