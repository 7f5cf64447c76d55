package gl.panel;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ImageWithFillingTest {
	static final int BLACK = gl.graphic.image.ImageWithFillingTest.BLACK;

	/** only the top edge is scanned: the row under it is changed, the rest kept or cleared */
	@Test
	public void analyseThenChangeNotEdgeColor() {
		ImageWithFilling im = new ImageWithFilling(gl.graphic.image.ImageWithFillingTest.bordered(), BufferedImage.TYPE_INT_ARGB);
		im.analyse(BLACK);
		assertEquals(4, im.topCurtain[8]);
		assertEquals(20, im.topCurtain[0]);
		// row 4 holds one point, under the hole at (8,3); each column holds one
		assertEquals(8, im.leftCurtain[4]);
		assertEquals(8, im.rightCurtain[4]);
		assertEquals(4, im.bottomCurtain[8]);

		BufferedImage kept = im.changeNotEdgeColor(Color.BLACK, Color.WHITE, null, true);
		assertEquals(0xffffffff, kept.getRGB(8, 3));
		assertEquals(BLACK, kept.getRGB(8, 8));
		assertEquals(BLACK, kept.getRGB(0, 0));
		BufferedImage cleared = im.changeNotEdgeColor(Color.BLACK, Color.WHITE, null, false);
		assertEquals(0xffffffff, cleared.getRGB(8, 3));
		assertEquals(0, cleared.getRGB(0, 0));
		assertEquals(0, cleared.getRGB(8, 8));

		BufferedImage canvas = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = canvas.createGraphics();
		g.setColor(Color.CYAN);
		im.drawEdgeOnGraphics(g);
		g.dispose();
		assertEquals(Color.CYAN.getRGB(), canvas.getRGB(10, 3));
		assertEquals(0, canvas.getRGB(10, 10));
	}
}
