/*
 * Reduces a gradient image to at most 256 colours with NeuralQuantizer and checks the output.
 * Every pixel must stay opaque and the mean channel error must remain small, at two sampling
 * ratios.
 */
package gl.graphic.image;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class NeuralQuantizerTest {

	/** a 128x128 red-green gradient: 16384 colours, each channel mapped within a few levels */
	@Test
	public void quantize256KeepsColoursClose() throws Exception {
		BufferedImage src = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 128; y++) {
			for (int x = 0; x < 128; x++) {
				// Red is 2x and green 2y, with blue fixed at 100, giving 128 × 128 = 16384
				// distinct colours.
				src.setRGB(x, y, (x * 2 << 16) | (y * 2 << 8) | 100);
			}
		}
		// 0 is taken as 1: every pixel is learnt
		for (int ratio : new int[] {0, 10}) {
			// quantize256 returns an Image, which is cast here to read the pixels.
			BufferedImage im = (BufferedImage) new NeuralQuantizer().quantize256(src, ratio);
			Set<Integer> colours = new HashSet<Integer>();
			long error = 0;
			for (int y = 0; y < 128; y++) {
				for (int x = 0; x < 128; x++) {
					int c = im.getRGB(x, y);
					colours.add(c);
					assertTrue(c >>> 24 == 0xff);
					error += Math.abs((c >> 16 & 0xff) - x * 2) + Math.abs((c >> 8 & 0xff) - y * 2) + Math.abs((c & 0xff) - 100);
				}
			}
			// The total error is spread over 128 × 128 × 3 = 49152 channel samples.
			double mean = error / (128.0 * 128 * 3);
			assertTrue(colours.size() <= 256);
			assertTrue(mean < 6);
		}
	}
}
