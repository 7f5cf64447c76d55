/*
 * Exercises ImageUtilities. The tests decode bytes and files to images, convert to BufferedImage,
 * and clone, brighten and add alpha without changing the source. They also check the rotate
 * command and rotate itself, and that bad input throws. assertFails and the Exec lambda let the
 * failures be checked one line each.
 */
package gl.graphic.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.awt.Image;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageUtilitiesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Any Exception counts as the expected failure. fail throws an AssertionError, an Error rather
	 * than an Exception, so the catch below does not swallow it.
	 */
	private static void assertFails(String message, Exec e) {
		try {
			e.run();
			fail(message);
		} catch (Exception expected) {
		}
	}

	interface Exec {
		void run() throws Exception;
	}

	@Test
	public void buildsAndReadsImages() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(ImageWriterTest.sample(), "png", png);
		Image built = ImageUtilities.buildImage(png.toByteArray());
		BufferedImage b = ImageUtilities.toBufferedImage(built);
		// The converted image is ARGB even though buildImage started from png bytes.
		assertEquals(BufferedImage.TYPE_INT_ARGB, b.getType());
		assertEquals(ImageWriterTest.BLUE, b.getRGB(90, 70));
		// An image that is already a BufferedImage is returned as the same instance.
		assertSame(b, ImageUtilities.toBufferedImage(b));

		File f = folder.newFile("a.png");
		ImageIO.write(ImageWriterTest.sample(), "png", f);
		assertEquals(100, new ImageUtilities().readImage(f.getPath()).getWidth(null));
	}

	@Test
	public void badImagesAreRefused() throws Exception {
		File text = folder.newFile("a.txt");
		assertFails("undecodable data", () -> ImageUtilities.buildImage(new byte[] {1, 2, 3}));
		// The path with ".png" appended does not exist. The plain path exists but holds no image,
		// which is checked next.
		assertFails("missing file", () -> new ImageUtilities().readImage(text.getPath() + ".png"));
		assertFails("not an image", () -> new ImageUtilities().readImage(text.getPath()));
		// The sample is already ARGB, and adding alpha to it throws.
		assertFails("alpha already", () -> ImageUtilities.addAlpha(ImageWriterTest.sample()));
	}

	@Test
	public void cloneBrightenAndAddAlphaLeaveTheSourceAlone() throws Exception {
		BufferedImage src = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		src.setRGB(0, 0, 0x402010);
		BufferedImage clone = ImageUtilities.cloneBufferedImage(src);
		clone.setRGB(1, 1, 0xffffff);
		// A pixel set on the clone leaves the source's pixel black.
		assertEquals(0xff000000, src.getRGB(1, 1));
		assertEquals(0xff402010, clone.getRGB(0, 0));

		// With one scale of 2 and one offset of 1 for every channel, each channel c becomes 2c +
		// 1. For example 0x40 becomes 0x81, 0x20 becomes 0x41 and 0x10 becomes 0x21.
		BufferedImage bright = ImageUtilities.brightenImage(src, new float[] {2f}, new float[] {1f});
		assertEquals(0xff814121, bright.getRGB(0, 0));
		// brightenImage returns a new image and leaves src as it was.
		assertEquals(0xff402010, src.getRGB(0, 0));

		// An RGB source gains an alpha channel, and its colours come back fully opaque.
		BufferedImage alpha = ImageUtilities.addAlpha(src);
		assertEquals(BufferedImage.TYPE_INT_ARGB, alpha.getType());
		assertEquals(0xff402010, alpha.getRGB(0, 0));
	}

	@Test
	public void rotateCommandWritesTheImageTurnedClockwise() throws Exception {
		BufferedImage src = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
		src.setRGB(0, 0, 0xff0000);
		src.setRGB(3, 1, 0x0000ff);
		File in = folder.newFile("a.png");
		File out = new File(folder.getRoot(), "b.png");
		ImageIO.write(src, "png", in);
		// The command line names the angle, the input file and the output file.
		ImageUtilities.main(new String[] {"-rotate", "90", "-in", in.getPath(), "-out", out.getPath()});
		BufferedImage r = ImageIO.read(out);
		// A clockwise quarter turn sends (x, y) of a W×H image to (H−1−y, x). The 4x2 image
		// becomes 2x4, and (0,0) moves to (1,0).
		assertEquals(2, r.getWidth());
		assertEquals(4, r.getHeight());
		assertEquals(0xffff0000, r.getRGB(1, 0));
		// The blue pixel at (3,1) moves to (0,3).
		assertEquals(0xff0000ff, r.getRGB(0, 3));
	}

	/** gray with alpha, which ImageIO reads as a custom type, turns as well */
	@Test
	public void rotateTurnsACustomTypeImage() {
		// Gray plus alpha in bytes makes a BufferedImage of custom type.
		ColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false,
				Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
		// The raster starts all zero, so every pixel except the one set below is transparent
		// black.
		BufferedImage src = new BufferedImage(cm, cm.createCompatibleWritableRaster(4, 2), false, null);
		src.setRGB(0, 0, 0xffffffff);
		BufferedImage r = ImageUtilities.rotate(src, 90);
		assertEquals(4, r.getHeight());
		assertEquals(0xffffffff, r.getRGB(1, 0));
		// (0,3) comes from the untouched source pixel (3,1), which stays 0 after the turn.
		assertEquals(0, r.getRGB(0, 3));
	}
}
