/*
 * Round-trips a 100x80 sample image through each ImageWriter format and reads it back with
 * ImageIO. PNG must match exactly, while JPEG and quantized GIF must stay within a per-channel
 * tolerance; GIF transparency and raw output are checked as well. Each writer returns a size,
 * which readBack checks against the bytes actually written.
 */
package gl.graphic.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageWriterTest {
	/**
	 * Colours are ARGB ints with full alpha.
	 */
	static final int RED = 0xffff0000, BLUE = 0xff0000ff, WHITE = 0xffffffff;

	/** 100x80: left half red, right half blue, a white square in the middle */
	static BufferedImage sample() {
		BufferedImage im = new BufferedImage(100, 80, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 80; y++) {
			for (int x = 0; x < 100; x++) {
				boolean square = x >= 40 && x < 60 && y >= 30 && y < 50;
				// Red and blue meet at x=50, inside the white square, so (10,10) is red, (90,70)
				// blue and (50,40) white.
				im.setRGB(x, y, square ? WHITE : x < 50 ? RED : BLUE);
			}
		}
		return im;
	}

	/** the image ImageIO reads from out, after checking the returned size and the image's */
	private static BufferedImage readBack(ByteArrayOutputStream out, int size) throws Exception {
		// The returned size must equal the byte count in the stream.
		assertEquals(out.size(), size);
		BufferedImage im = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(100, im.getWidth());
		assertEquals(80, im.getHeight());
		return im;
	}

	private static void assertClose(int expected, int actual, int tolerance) {
		// The shifts 0, 8, 16 and 24 pick blue, green, red and alpha in turn, and each must be
		// within the tolerance.
		for (int shift = 0; shift < 32; shift += 8) {
			int d = ((expected >> shift) & 0xff) - ((actual >> shift) & 0xff);
			assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), Math.abs(d) <= tolerance);
		}
	}

	@Test
	public void writePngKeepsEveryPixel() throws Exception {
		BufferedImage src = sample();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedImage im = readBack(out, ImageWriter.writePng(out, src));
		for (int y = 0; y < 80; y++) {
			for (int x = 0; x < 100; x++) {
				// PNG is lossless, so every pixel, alpha included, must match.
				assertEquals(src.getRGB(x, y), im.getRGB(x, y));
			}
		}
	}

	@Test
	public void writeJpegFollowsQuality() throws Exception {
		ByteArrayOutputStream low = new ByteArrayOutputStream();
		readBack(low, ImageWriter.writeJpeg(low, sample(), 5));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedImage im = readBack(out, ImageWriter.writeJpeg(out, sample(), 95));
		// Quality 5 must give fewer bytes than quality 95.
		assertTrue(low.size() < out.size());
		// At quality 95, each channel may drift by up to 8.
		assertClose(RED, im.getRGB(10, 10), 8);
		assertClose(BLUE, im.getRGB(90, 70), 8);
		assertClose(WHITE, im.getRGB(50, 40), 8);
	}

	@Test
	public void writeGifPlainAndQuantized() throws Exception {
		for (boolean quantize : new boolean[] {false, true}) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			BufferedImage im = readBack(out, ImageWriter.writeGif(out, sample(), quantize, false, null));
			// The sample has only three colours, so an unquantized palette holds them exactly.
			// Quantizing may shift each channel by up to 6.
			int tolerance = quantize ? 6 : 0;
			assertClose(RED, im.getRGB(10, 10), tolerance);
			assertClose(BLUE, im.getRGB(90, 70), tolerance);
			assertClose(WHITE, im.getRGB(50, 40), tolerance);
		}
	}

	@Test
	public void writeGifTransparentColourComesBackTransparent() throws Exception {
		for (boolean quantize : new boolean[] {false, true}) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			BufferedImage im = readBack(out, ImageWriter.writeGif(out, sample(), quantize, true, Color.WHITE));
			// With white as the transparent colour, the middle square reads back with alpha 0.
			assertEquals(0, im.getRGB(50, 40) >>> 24);
			assertClose(RED, im.getRGB(10, 10), quantize ? 6 : 0);
			assertClose(BLUE, im.getRGB(90, 70), quantize ? 6 : 0);
		}
	}

	@Test
	public void writeRawWritesFourBytesAPixel() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The arguments 2 and 1 produce two pixels at four bytes each, 8 bytes.
		int size = ImageWriter.writeRaw(out, sample(), 2, 1);
		assertEquals(8, size);
		// Each red pixel is written as 0xff, 0xff, 0, 0, which is alpha, red, green, blue in that
		// order.
		assertArrayEquals(new byte[] {-1, -1, 0, 0, -1, -1, 0, 0}, out.toByteArray());
	}
}
