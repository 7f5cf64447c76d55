/*
 * Tests ImageWithFilling. analyse records, for each row and column, where the edge colour gives
 * way to other content (the curtains). changeNotEdgeColor then makes edge-colour pixels reached
 * from the border transparent, while edge colour enclosed inside the curtains takes the fill
 * colour.
 */
package gl.graphic.image;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ImageWithFillingTest {
	public static final int BLACK = 0xff000000, RED = 0xffff0000;

	/** 20x20: a black border 3 pixels wide round red, with black holes at (8,3) and (8,8) */
	public static BufferedImage bordered() {
		BufferedImage im = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 20; y++) {
			for (int x = 0; x < 20; x++) {
				boolean inside = x >= 3 && x < 17 && y >= 3 && y < 17;
				im.setRGB(x, y, inside ? RED : BLACK);
			}
		}
		im.setRGB(8, 3, BLACK);
		im.setRGB(8, 8, BLACK);
		return im;
	}

	/** the border is flood filled transparent, a hole inside the curtains takes the fill colour */
	@Test
	public void analyseThenChangeNotEdgeColor() {
		ImageWithFilling im = new ImageWithFilling(bordered(), BufferedImage.TYPE_INT_ARGB);
		im.analyse(BLACK);
		// In row 10 the first non-black x is 3 and the last is 16; column 10 gives the same values
		// for y.
		assertEquals(3, im.leftCurtain[10]);
		assertEquals(16, im.rightCurtain[10]);
		assertEquals(3, im.topCurtain[10]);
		assertEquals(16, im.bottomCurtain[10]);
		// Row 0 is all black, and its left curtain is the full width, 20.
		assertEquals(20, im.leftCurtain[0]);

		BufferedImage changed = im.changeNotEdgeColor(Color.BLACK, Color.WHITE, null, true);
		assertEquals(0, changed.getRGB(0, 0));
		assertEquals(0, changed.getRGB(19, 10));
		// The enclosed hole takes the fill colour white, while red stays as it was.
		assertEquals(0xffffffff, changed.getRGB(8, 8));
		assertEquals(RED, changed.getRGB(10, 10));
		// The source pixel is still black, so the change goes into a new image.
		assertEquals(BLACK, im.getRGB(8, 8));
	}

	/** 120x80 black with a filled rectangle (30,20)-(90,60): the filling goes, the whole rectangle stays */
	@Test
	public void changeNotEdgeColorKeepsTheShapesEdge() {
		BufferedImage src = new BufferedImage(120, 80, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 80; y++) {
			for (int x = 0; x < 120; x++) {
				// The rectangle includes both end values: 61 columns by 41 rows, 2501 pixels.
				src.setRGB(x, y, x >= 30 && x <= 90 && y >= 20 && y <= 60 ? 0xffc89632 : BLACK);
			}
		}
		// Both keepEdges settings must give the same counts for this plain rectangle.
		for (boolean keepEdges : new boolean[] {false, true}) {
			ImageWithFilling im = new ImageWithFilling(src, BufferedImage.TYPE_INT_ARGB);
			im.analyse(BLACK);
			BufferedImage changed = im.changeNotEdgeColor(Color.BLACK, Color.BLACK, null, keepEdges);
			int transparent = 0, kept = 0;
			for (int y = 0; y < 80; y++) {
				for (int x = 0; x < 120; x++) {
					if (changed.getRGB(x, y) == 0) transparent++;
					if (changed.getRGB(x, y) == 0xffc89632) kept++;
				}
			}
			// 120 × 80 = 9600 pixels, and 9600 − 2501 = 7099. So every black pixel becomes
			// transparent, and none of the rectangle does.
			assertEquals(7099, transparent);
			assertEquals(2501, kept);
		}
	}
}
