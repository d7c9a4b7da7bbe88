/*
 * Static helpers for the publishing tests. waitFor idles the main looper so that moments-server
 * replies, delivered through callbacks, can run there, and feed uses it to read page 1 through
 * MomentModel. The remaining helpers write blank JPEG files, press the guide bar's right action,
 * read and confirm the latest alert, and fetch URLs as bytes or as decoded images.
 */
package com.fenvemex.skybo.publish;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenvemex.skybo.data.LifeMoment;
import com.fenvemex.skybo.data.ProtocolResult2;
import com.fenvemex.skybo.model.BaseProtocolPageCallback2;
import com.fenvemex.skybo.model.MomentModel;

import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import retrofit.RetrofitError;

/** Helpers of the publishing tests: waiting for the moments server, pictures, the guide bar. */
final class PublishSupport {

	/** Idles the main looper until done holds; the server answers on OkHttp's threads. */
	static void waitFor(BooleanSupplier done) {
		// At most about 500 rounds of idling plus a 20 ms sleep, roughly ten seconds, before the
		// wait gives up with an AssertionError.
		for (int i = 0; !done.getAsBoolean(); i++) {
			if (i > 500) {
				throw new AssertionError("timed out");
			}
			// Runs the tasks queued on the main looper, where the MomentModel callbacks that set
			// done are run.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static File jpeg(File f, int w, int h) throws IOException {
		f.getParentFile().mkdirs();
		// A new BufferedImage is all zeros, so the file holds a black w by h JPEG; missing parent
		// directories are created first.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** The guide bar's right-hand action (its third child). */
	static void clickRight(View guideBar) {
		((ViewGroup) guideBar).getChildAt(2).performClick();
	}

	static AlertDialog latestAlert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Fails the test when no alert has been shown.
		assertNotNull(d);
		return d;
	}

	static CharSequence alertMessage() {
		return shadowOf(latestAlert()).getMessage();
	}

	static void confirmAlert() {
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles after the click so that work posted by the positive button's handler runs before
		// the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Page 1 of the feed as the app reads it (AKPostList), newest first. */
	@SuppressWarnings("unchecked")
	static List<LifeMoment> feed(String userId, String classId, String type, String kind) {
		// Holds whichever callback fires first: the page list, the refusal message, or the
		// RetrofitError. Only a list survives the cast on return; the others fail there with a
		// ClassCastException.
		final Object[] out = new Object[1];
		MomentModel.getIntsance().getMoments(1, 10, userId, classId, type, kind, new BaseProtocolPageCallback2<LifeMoment>() {
			@Override
			public void onSuccess(ProtocolResult2 result, List<LifeMoment> data) {
				out[0] = data;
			}

			@Override
			public void onProtocolError(ProtocolResult2 result) {
				out[0] = result.message;
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onError(RetrofitError error) {
				out[0] = error;
			}
		});
		waitFor(() -> out[0] != null);
		return (List<LifeMoment>) out[0];
	}

	static byte[] get(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole response body into memory.
			return in.readAllBytes();
		}
	}

	static BufferedImage getImage(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			// ImageIO.read returns null when no installed reader recognises the data.
			return ImageIO.read(in);
		}
	}
}
