package gl.panel;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.Test;

import gl.graphic.image.ImageWithFillingTest;

public class GraphicPanelBufferedTest {

	@Test
	public void writePngIsReadable() throws Exception {
		BufferedImage src = ImageWithFillingTest.bordered();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size = GraphicPanelBuffered.writePng(out, src);
		assertEquals(out.size(), size);
		BufferedImage im = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(20, im.getWidth());
		assertEquals(ImageWithFillingTest.RED, im.getRGB(10, 10));
		assertEquals(ImageWithFillingTest.BLACK, im.getRGB(8, 8));
	}

	/** the black filling border becomes transparent, the orange top edge is drawn below row 3 */
	@Test
	public void paintRemovesTheFillingArea() throws Exception {
		GraphicPanelBuffered panel = new GraphicPanelBuffered();
		panel.removeFillingArea = true;
		panel.showEdges = true;
		panel.setDrawMode(GraphicPanel.STRECH);
		panel.setImage(ImageWithFillingTest.bordered());
		panel.setSize(20, 20);
		BufferedImage screen = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
		SwingUtilities.invokeAndWait(() -> {
			Graphics2D g = screen.createGraphics();
			panel.paint(g);
			g.dispose();
		});
		BufferedImage im = panel.getOffscreenImage();
		assertEquals(0, im.getRGB(0, 10));
		assertEquals(ImageWithFillingTest.RED, im.getRGB(10, 10));
		assertEquals(Color.ORANGE.getRGB(), im.getRGB(10, 4));
	}
}
