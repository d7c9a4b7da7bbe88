package com.fenvemex.skybo.publish;

import static com.fenvemex.skybo.publish.PublishSupport.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvemex.skybo.utils.ImageUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Issue 5's rule for uploaded pictures: fit in 720x1280 keeping the aspect, smaller ones kept. */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private String fit(int w, int h) throws Exception {
		File dst = dir.newFile();
		assertTrue(ImageUtils.compressImageFile(jpeg(dir.newFile(), w, h), dst, 720, 1280));
		BufferedImage out = ImageIO.read(dst);
		return out.getWidth() + "x" + out.getHeight();
	}

	@Test
	public void fitsTheBoxKeepingTheAspect() throws Exception {
		assertEquals("720x1280", fit(1080, 1920));
		assertEquals("1280x720", fit(1280, 720));
		assertEquals("1280x640", fit(3000, 1500));
		assertEquals("300x200", fit(300, 200));
	}
}
