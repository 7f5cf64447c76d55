/*
 * Runs FloodFill on a small image split by a wall. The tests check that the fill replaces only
 * pixels of the test colour, follows gaps in the wall, and refuses a start pixel of another
 * colour.
 */
package gl.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class FloodFillTest {
	static final int WHITE = 0xffffffff, BLACK = 0xff000000, RED = 0xffff0000;

	/** 7x7 white, cut by a black column at x=3 with a gap at y=6; (5,0) only touches it diagonally */
	private static BufferedImage walled() {
		BufferedImage im = new BufferedImage(7, 7, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 7; y++) {
			for (int x = 0; x < 7; x++) {
				// The wall is column x=3 from y=0 to 5; row 6 stays white and is the only passage.
				im.setRGB(x, y, x == 3 && y < 6 ? BLACK : WHITE);
			}
		}
		return im;
	}

	@Test
	public void fillSpreadsThroughTheTestColourOnly() throws Exception {
		BufferedImage im = walled();
		// Starting on the left, the fill reaches the right half only through the gap at (3,6).
		new FloodFill(im).fill(new Point(0, 0), RED, WHITE);
		assertEquals(RED, im.getRGB(6, 0));
		assertEquals(RED, im.getRGB(3, 6));
		assertEquals(BLACK, im.getRGB(3, 2));

		im = walled();
		im.setRGB(3, 6, BLACK);
		im.setRGB(4, 0, BLACK);
		// With the gap closed and (4,0) blackened, the right half is filled from (5,0) but the
		// left stays white. The fill therefore does not pass the wall diagonally.
		new FloodFill(im).fill(new Point(5, 0), RED, WHITE);
		assertEquals(RED, im.getRGB(6, 6));
		assertEquals(WHITE, im.getRGB(2, 0));
	}

	@Test
	public void startOutsideTheTestColourThrows() {
		BufferedImage im = walled();
		try {
			new FloodFill(im).fill(new Point(3, 0), RED, WHITE);
			fail();
		} catch (Exception expected) {
			// The failed call leaves the start pixel unchanged.
			assertEquals(BLACK, im.getRGB(3, 0));
		}
	}
}
