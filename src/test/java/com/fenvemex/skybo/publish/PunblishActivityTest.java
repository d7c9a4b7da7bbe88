/*
 * Robolectric tests that drive the publishing screen from start to finish for teacher t1. Each
 * test opens the screen through its intent builder, passes in picker, photo viewer or recorder
 * results with receiveResult, presses the guide bar's right button, and then reads the posted
 * moment back with the PublishSupport feed, get and getImage helpers. The controller field holds
 * the activity under test, so open must run before finished or recreate. The failure tests make
 * the upload or the post fail on purpose: an undecodable picture, a refused class, or an
 * interceptor that throws on the post request.
 */
package com.fenvemex.skybo.publish;

import static com.fenvemex.skybo.publish.PublishSupport.alertMessage;
import static com.fenvemex.skybo.publish.PublishSupport.clickRight;
import static com.fenvemex.skybo.publish.PublishSupport.confirmAlert;
import static com.fenvemex.skybo.publish.PublishSupport.feed;
import static com.fenvemex.skybo.publish.PublishSupport.get;
import static com.fenvemex.skybo.publish.PublishSupport.getImage;
import static com.fenvemex.skybo.publish.PublishSupport.jpeg;
import static com.fenvemex.skybo.publish.PublishSupport.latestAlert;
import static com.fenvemex.skybo.publish.PublishSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.VideoView;

import com.fenvemex.skybo.activity.PhotoViewerActivity;
import com.fenvemex.skybo.activity.PunblishActivity;
import com.fenvemex.skybo.activity.VideoRecorderActivity;
import com.fenvemex.skybo.data.LifeMoment;
import com.fenvemex.skybo.model.Protocol;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.xly.jktx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import okio.Buffer;
import retrofit.client.Client;

/** PunblishActivity opened as the class feed opens it (teacher t1, class 101). */
@RunWith(RobolectricTestRunner.class)
public class PunblishActivityTest {

	/**
	 * Each open call replaces this controller, so finished and recreate always act on the screen
	 * opened last. In the rotation test, the second open leaves the first screen without a
	 * controller.
	 */
	private ActivityController<PunblishActivity> controller;

	private PunblishActivity open(String classId, String contentType) {
		// The contentType argument picks the mode the tests use. With "1" the screen is plain
		// text. With "2" it starts the image picker as it opens, and with "3" it starts
		// VideoRecorderActivity.
		Intent it = PunblishActivity.generalIntent(RuntimeEnvironment.getApplication(), "t1", classId, contentType, "0", "1", "0");
		// setup() runs create through resume, so any picker or recorder the screen starts on
		// opening is already recorded in its shadow when open returns.
		controller = Robolectric.buildActivity(PunblishActivity.class, it).setup();
		return controller.get();
	}

	/**
	 * Types the text and presses the right guide-bar button, which publishes. It then idles 300
	 * ms, past the 200 ms lock, so a second call in the same test can tap again, as publishText
	 * does after the empty attempt.
	 */
	private void publish(PunblishActivity a, String text) {
		((EditText) a.findViewById(R.id.et_content)).setText(text);
		clickRight(a.findViewById(R.id.guide_bar));
		// the button is off for 200 ms after a tap
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/**
	 * Polls until the screen finishes itself after a successful post. It checks RESULT_OK and the
	 * success toast, then tears the screen down.
	 */
	private void finished(PunblishActivity a) {
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(a.getString(R.string.tips_publish_success), ShadowToast.getTextOfLatestToast());
		controller.pause().stop().destroy();
	}

	/** Runs the started picker: ticks the given grid positions (0 is the camera), then 完成. */
	private Intent pick(ShadowActivity.IntentForResult started, int... positions) {
		// The picker must be the multi image selector.
		assertEquals(MultiImageSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
		MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, started.intent).setup().get();
		// The picker's views are found by position: index 0 of the content root's first child is
		// the 完成 button and index 1 is the grid. Any change to the picker layout breaks these
		// casts.
		ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		AdapterView<?> grid = (AdapterView<?>) root.getChildAt(1);
		for (int p : positions) {
			// Position 0 is the camera tile, so positions 1, 2 and 3 tick the first three
			// pictures.
			grid.performItemClick(null, p, p);
		}
		root.getChildAt(0).performClick();
		// The picker's result intent is what the caller hands back to the publishing screen.
		return shadowOf(picker).getResultIntent();
	}

	@Test
	public void publishText() {
		PunblishActivity a = open("101", "1");
		// Empty text raises the empty-content alert instead of posting.
		publish(a, "");
		assertEquals(a.getString(R.string.tips_publish_empty_content), alertMessage());

		publish(a, "今天去了公园");
		// A progress dialog shows while the post is under way.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		finished(a);
		// The first entry of the class feed is taken as the moment just posted.
		LifeMoment m = feed("t1", "101", "1", "0").get(0);
		assertEquals("今天去了公园", m.content);
		assertEquals("1", m.contentType);
	}

	@Test
	public void publishPictures() throws Exception {
		// Three 1080x1920 JPEGs go in DCIM, so the picker grid lists them after the camera tile.
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		for (String name : new String[] { "a.jpg", "b.jpg", "c.jpg" }) {
			jpeg(new File(dcim, name), 1080, 1920);
		}
		PunblishActivity a = open("101", "2");
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, pick(started, 1, 2, 3));
		AdapterView<?> grid = a.findViewById(R.id.fsgv_images);
		// The grid holds the three pictures plus a trailing add tile, whose item is null, for a
		// count of 4.
		assertEquals(4, grid.getAdapter().getCount());
		assertNull(grid.getItemAtPosition(3));

		// a picture opens the viewer in edit mode; its delete comes back as the new list
		grid.performItemClick(null, 0, 0);
		// The started activity is the photo viewer.
		started = shadowOf(a).getNextStartedActivityForResult();
		PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, started.intent).setup().get();
		// The right button deletes the current picture once its alert is confirmed.
		clickRight(viewer.findViewById(R.id.guide_bar));
		confirmAlert();
		((ViewGroup) viewer.findViewById(R.id.guide_bar)).getChildAt(0).performClick();
		// The viewer's result carries the shortened list: two pictures plus the add tile gives 3.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
		assertEquals(3, grid.getAdapter().getCount());

		// the add tile reopens the picker with the current selection ticked
		grid.performItemClick(null, 2, 2);
		// The add tile now sits at position 2, after the two remaining pictures.
		started = shadowOf(a).getNextStartedActivityForResult();
		// With no positions, pick only presses 完成, so the result holds the two preselected paths.
		Intent again = pick(started);
		assertEquals(2, again.getStringArrayListExtra("select_result").size());
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, again);

		publish(a, "画画");
		finished(a);
		LifeMoment m = feed("t1", "101", "1", "0").get(0);
		assertEquals("2", m.contentType);
		// The 1080x1920 sources come back as 720x1280, two thirds of each side.
		assertEquals(2, m.images.size());
		for (String url : m.images) {
			assertEquals(720, getImage(url).getWidth());
			assertEquals(1280, getImage(url).getHeight());
		}
	}

	@Test
	public void publishVideo() throws Exception {
		PunblishActivity a = open("101", "3");
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(VideoRecorderActivity.class.getName(), started.intent.getComponent().getClassName());
		// The recording is 50000 bytes of value 7, and later the download from videoUrl must match
		// it byte for byte.
		byte[] bytes = new byte[50000];
		Arrays.fill(bytes, (byte) 7);
		File f = new File(a.getExternalCacheDir(), "rec.mp4");
		Files.write(f.toPath(), bytes);
		// The recorder's result gives the file as the intent's data URI.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));

		// the muted preview loops
		VideoView video = a.findViewById(R.id.video);
		assertEquals("file://" + f.getPath(), shadowOf(video).getVideoPath());
		// ShadowMediaPlayer needs media info (5000 ms long, no preparation delay) registered for
		// the path before prepare. The screen's own OnPreparedListener is then called by hand with
		// this player.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(f.getPath());
		mp.prepare();
		shadowOf(video).getOnPreparedListener().onPrepared(mp);
		// The listener must start playback, turn on looping and set the volume to 0.
		assertTrue(mp.isPlaying() && mp.isLooping());
		assertEquals(0f, ((ShadowMediaPlayer) Shadow.extract(mp)).getLeftVolume(), 0);

		publish(a, "唱歌");
		finished(a);
		LifeMoment m = feed("t1", "101", "1", "0").get(0);
		assertEquals("3", m.contentType);
		assertArrayEquals(bytes, get(m.videoFile.videoUrl));
		// A thumbnail was made from the video and uploaded with it.
		assertTrue(getImage(m.videoFile.videoThumb).getWidth() > 0);
	}

	@Test
	public void rotationKeepsTheChosenPicturesAndVideo() throws Exception {
		// A 60x80 picture is enough here, since nothing is published.
		File pic = jpeg(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "r.jpg"), 60, 80);
		PunblishActivity a = open("101", "2");
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		ArrayList<String> paths = new ArrayList<>(List.of(pic.getPath()));
		// The picker's answer is passed in directly as a select_result extra, skipping the picker
		// screen.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
		// recreate destroys and rebuilds the activity. No new start afterwards shows the picker is
		// not reopened, and a count of 2 (picture plus add tile) shows the choice survived.
		a = controller.recreate().get();
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertEquals(2, ((AdapterView<?>) a.findViewById(R.id.fsgv_images)).getAdapter().getCount());

		// The same check for video, using a second screen in video mode.
		a = open("101", "3");
		started = shadowOf(a).getNextStartedActivityForResult();
		File f = new File(a.getExternalCacheDir(), "rec.mp4");
		Files.write(f.toPath(), new byte[5000]);
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		a = controller.recreate().get();
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		// The recorded file is not deleted when the screen is rebuilt.
		assertTrue(f.exists());
		assertEquals(f.getPath(), shadowOf((VideoView) a.findViewById(R.id.video)).getVideoPath());
	}

	// ---- rules: the upload reply's state, the skip of uploaded pictures, failures, cancelling

	@Test
	public void failedUploadAlertRetriesWithoutUploadingAgain() throws Exception {
		// Making ShadowBitmapFactory reject invalid data means bad.jpg really fails to decode.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		File good = jpeg(new File(dir, "good.jpg"), 600, 800);
		File bad = new File(dir, "bad.jpg");
		Files.write(bad.toPath(), "not a picture".getBytes());
		PunblishActivity a = open("102", "2");
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		ArrayList<String> paths = new ArrayList<>(List.of(good.getPath(), bad.getPath()));
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));

		// the unreadable picture goes up empty and the server answers a state other than SUCCESS
		publish(a, "两张");
		// The upload failure shows both a toast and an alert.
		waitFor(() -> "上传文件失败。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("上传文件失败。", alertMessage());
		// the first picture is not read again: its upload is kept
		good.delete();
		// bad.jpg is rewritten as a valid 300x200 JPEG so the retry can read it.
		jpeg(bad, 300, 200);
		// Confirming the alert retries the publish.
		confirmAlert();
		finished(a);
		LifeMoment m = feed("t1", "102", "1", "0").get(0);
		// The first image is still 600 wide although good.jpg was deleted, so its earlier upload
		// was reused. The second image is 300 wide, from the rewritten file.
		assertEquals(600, getImage(m.images.get(0)).getWidth());
		assertEquals(300, getImage(m.images.get(1)).getWidth());
	}

	@Test
	public void refusedPostShowsItsMessageAndOkPublishesAgain() {
		// Class 103 is one the server refuses the post for.
		PunblishActivity a = open("103", "1");
		publish(a, "不是我的班级");
		waitFor(() -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
		AlertDialog first = latestAlert();
		assertEquals("发布失败", alertMessage());
		confirmAlert();
		// Confirming posts again, which ends in a new alert, so this polls until the latest alert
		// is no longer the first one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		// After a refusal the screen stays open with RESULT_CANCELED.
		assertFalse(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void networkErrorSendsThePostFourTimesThenAlerts() throws Exception {
		// the moments RestAdapter's own OkHttpClient (Protocol.getMomentsClient() is another one)
		Client.Provider p = ReflectionHelpers.getField(Protocol.getMomentRestAdapter(), "clientProvider");
		OkHttpClient client = ReflectionHelpers.getField(p.get(), "client");
		AtomicInteger posts = new AtomicInteger();
		// Copies the form body and fails only requests whose body starts with action=AKPost&,
		// counting each one. Uploads and other calls go through.
		Interceptor down = chain -> {
			Buffer body = new Buffer();
			// A request without a body, such as a GET, leaves the buffer empty.
			if (chain.request().body() != null) {
				chain.request().body().writeTo(body);
			}
			if (body.readUtf8().startsWith("action=AKPost&")) {
				posts.incrementAndGet();
				throw new IOException("network down");
			}
			return chain.proceed(chain.request());
		};
		// The interceptor is added to that client's list and removed in finally whatever the
		// test's outcome.
		client.interceptors().add(down);
		try {
			PunblishActivity a = open("101", "1");
			publish(a, "断网");
			String fail = a.getString(R.string.tips_publish_fail);
			waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
			// The post was sent four times before the failure alert appeared.
			assertEquals(4, posts.get());
			assertEquals(fail, alertMessage());
		} finally {
			client.interceptors().remove(down);
		}
	}

	@Test
	public void recorderWithoutFileAlertsAndCancellingClosesTheScreen() {
		PunblishActivity a = open("101", "3");
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// RESULT_OK with no data raises the cannot-get-video alert and keeps the screen open.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(a.getString(R.string.tips_fail_get_video), alertMessage());
		assertFalse(a.isFinishing());
		// Cancelling the recorder closes the publishing screen.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());
	}
}
