/*
 * Robolectric tests for the video recording screen, opened with no extras. They press the record
 * checkbox, then reach the private VideoRecorder and its MediaRecorder by reflection to check the
 * recording state, the 15000 ms limit and the output path. Advancing the main looper clock takes
 * the place of recording time. open fills the recorder and record fields, which startRecording and
 * every test rely on.
 */
package com.fenvemex.skybo.publish;

import static com.fenvemex.skybo.publish.PublishSupport.clickRight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.fenvemex.skybo.activity.VideoRecorderActivity;
import com.fenvemex.skybo.widget.VideoRecorder;
import com.xly.jktx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * VideoRecorderActivity as PunblishActivity starts it (no extras). Instrumenting the
 * activity lets its System.currentTimeMillis follow Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fenvemex.skybo.activity")
public class VideoRecorderActivityTest {

	/**
	 * Set by open.
	 */
	private VideoRecorderActivity recorder;
	/**
	 * The record checkbox: one tap starts recording and the next stops it.
	 */
	private CheckBox record;

	private void open() {
		recorder = Robolectric.buildActivity(VideoRecorderActivity.class).setup().get();
		record = recorder.findViewById(R.id.cb_record);
	}

	/** The file the camera records into; writes bytes there as the camera would. */
	private File startRecording() throws Exception {
		// The first tap starts a recording.
		record.performClick();
		// Both the activity's and the widget's fields are named recorder.
		VideoRecorder vr = ReflectionHelpers.getField(recorder, "recorder");
		MediaRecorder mr = ReflectionHelpers.getField(vr, "recorder");
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(mr).getState());
		// The MediaRecorder is capped at 15000 ms.
		assertEquals(15000, shadowOf(mr).getMaxDuration());
		File f = vr.getVideoFile();
		assertEquals(f.getPath(), shadowOf(mr).getOutputPath());
		// The shadow recorder writes nothing, so bytes are written here to give the file content.
		Files.write(f.toPath(), new byte[4096]);
		return f;
	}

	private void recordFor(long ms) {
		// Moves the main looper clock forward and runs every task that falls due, including the
		// screen's timers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void recordAndReturnTheFile() throws Exception {
		open();
		File f = startRecording();
		recordFor(5000);
		assertEquals(100, ((ProgressBar) recorder.findViewById(R.id.progress)).getProgress());
		// The second tap stops recording and keeps the file.
		record.performClick();
		assertTrue(f.length() > 0);
		clickRight(recorder.findViewById(R.id.guide_bar));
		assertTrue(recorder.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
		// The result's data is the recorded file's URI.
		assertEquals(Uri.fromFile(f), shadowOf(recorder).getResultIntent().getData());
	}

	@Test
	public void startWithoutAnOutputFileLetsTheNextStartRecord() throws Exception {
		open();
		VideoRecorder vr = ReflectionHelpers.getField(recorder, "recorder");
		// A creator that returns null makes start run without an output file. The startRecording
		// that follows must still reach STATE_RECORDING.
		vr.setOutputFileCreator(() -> null);
		vr.start();
		assertTrue(startRecording().exists());
	}

	@Test
	public void surfaceKeepsTheCameraAspectInsideItsBox() {
		open();
		// Idling lets the layout pass set the surface's size.
		shadowOf(Looper.getMainLooper()).idle();
		View box = recorder.findViewById(R.id.surface_container);
		ViewGroup.LayoutParams lp = recorder.findViewById(R.id.surface).getLayoutParams();
		// fitSize is the camera size the screen chose.
		Camera.Size fit = ReflectionHelpers.getField(recorder, "fitSize");
		assertTrue(lp.width > 0 && lp.height > 0 && box.getWidth() > 0);
		assertTrue(lp.width <= box.getWidth() && lp.height <= box.getHeight());
		// The surface stays inside the box and fills it along at least one side.
		assertTrue(lp.width == box.getWidth() || lp.height == box.getHeight());
		// landscape camera size on a portrait surface: width and height swapped, within 1 px
		assertEquals((double) lp.width * fit.width, (double) lp.height * fit.height, Math.max(fit.width, fit.height));
	}

	// ---- rules: the 15 s cap, the 3 s floor

	@Test
	public void stopsAtFifteenSecondsAndDropsThreeSecondsOrLess() throws Exception {
		open();
		File f = startRecording();
		// 15100 ms passes the 15000 ms cap. The recording stops itself, the box unchecks, progress
		// returns to 0 and the file is kept.
		recordFor(15100);
		assertFalse(record.isChecked());
		assertEquals(0, ((ProgressBar) recorder.findViewById(R.id.progress)).getProgress());
		assertTrue(f.exists());

		File g = startRecording();
		// A 3000 ms recording is stopped by hand and its file deleted, since the 3 s floor counts
		// inclusively.
		recordFor(3000);
		record.performClick();
		assertFalse(g.exists());
		clickRight(recorder.findViewById(R.id.guide_bar));
		// With no file kept, the right button returns RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
	}
}
