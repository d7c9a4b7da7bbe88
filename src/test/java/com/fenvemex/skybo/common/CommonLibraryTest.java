/*
 * Pins the signature, photo-encoding, stream-reading and video-cache-naming helpers to fixed
 * expected values, running under Robolectric so that Android's Base64 and the app's context are
 * available.
 */
package com.fenvemex.skybo.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.util.Base64;

import com.fenvemex.skybo.model.ApiUtils;
import com.fenvemex.skybo.utils.MyFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The common library's rules as the app's own code uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonLibraryTest {

	@Test
	public void signatureIsSha1OfTheStringSortedParts() {
		// "100" < "99" < "abc" as strings: SHA-1 of "10099abc", worked out apart from the app.
		assertEquals("9afe03ff0ecb23cba3d0c74a2003a75928a32001", ApiUtils.getSignature(100, 99, "abc"));
	}

	@Test
	public void photoBase64IsOneLineThatDecodesToTheFile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The bytes 0 to 255 twice over give 684 Base64 characters, far past the 76 at which
		// Base64.DEFAULT wraps, so a wrapped encoding fails the newline check.
		byte[] data = new byte[512];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		File f = new File(context.getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();

		String base64 = MyFileUtils.jpgFileToBase64(f);

		assertFalse(base64.contains("\n"));
		// Decoding with DEFAULT accepts wrapped and unwrapped text alike, so this check covers
		// only the content.
		assertArrayEquals(data, Base64.decode(base64, Base64.DEFAULT));
	}

	@Test
	public void streamTextKeepsCharactersAcrossChunks() {
		// 3-byte characters: the first 4096-byte chunk ends inside the 1366th one
		String text = "园".repeat(2000);
		assertEquals(text, MyFileUtils.readInputStreamString(new ByteArrayInputStream(text.getBytes())));
	}

	@Test
	public void videoCacheFileIsNamedByTheUrlsMd5() {
		Context context = RuntimeEnvironment.getApplication();
		File f = MyFileUtils.getVideoFile(context, "http://moments.test/upload/v1.mp4");
		// The asserted folder name "b" matches the first character of the hash in the file name.
		assertEquals("b01162bec2a6d4377c6033bda5acd287.mp4", f.getName());
		assertEquals("b", f.getParentFile().getName());
	}
}
