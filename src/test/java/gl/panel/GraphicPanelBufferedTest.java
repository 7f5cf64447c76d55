/*
 * Renders GraphicPanelBuffered in STRECH mode into plain BufferedImages on the event thread. It
 * then checks both the panel's offscreen buffer and the painted screen as the image source
 * changes: a set image, a PNG loaded by URL, a null URL, and a Toolkit image that is still
 * loading. It also checks that writePng output can be read back, and that removeFillingArea with
 * showEdges clears the black border and draws the orange edge. The reference images come from
 * gl.graphic.image.ImageWithFillingTest.
 */
package gl.panel;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import gl.graphic.image.ImageWithFillingTest;

public class GraphicPanelBufferedTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * invokeAndWait returns only after the paint has finished, so the caller can read pixels at
	 * once.
	 */
	private static BufferedImage paint(GraphicPanelBuffered panel) throws Exception {
		BufferedImage screen = new BufferedImage(60, 60, BufferedImage.TYPE_INT_ARGB);
		SwingUtilities.invokeAndWait(() -> panel.paint(screen.createGraphics()));
		return screen;
	}

	/** a new image by URL, no image, or one still loading replaces the buffer; no debug text without DEBUG */
	@Test
	public void paintShowsTheCurrentImage() throws Exception {
		// The green 60x60 PNG fills the 60x60 panel exactly, so every pixel can be compared below.
		int green = Color.GREEN.getRGB();
		BufferedImage src = new BufferedImage(60, 60, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = src.createGraphics();
		g.setColor(Color.GREEN);
		g.fillRect(0, 0, 60, 60);
		File f = folder.newFile("green.png");
		ImageIO.write(src, "png", f);
		GraphicPanelBuffered panel = new GraphicPanelBuffered();
		panel.setDrawMode(GraphicPanel.STRECH);
		panel.setSize(60, 60);
		// The bordered test image has a red centre, so (30, 30) tells which image is in the
		// buffer.
		panel.setImage(ImageWithFillingTest.bordered());
		paint(panel);
		assertEquals(ImageWithFillingTest.RED, panel.getOffscreenImage().getRGB(30, 30));

		panel.setImageURL(f.toURI().toURL());
		BufferedImage screen = paint(panel);
		assertEquals(green, panel.getOffscreenImage().getRGB(30, 30));
		// All 3600 screen pixels are green, so the paint draws nothing over the buffer when DEBUG
		// is off.
		for (int y = 0; y < 60; y++)
			for (int x = 0; x < 60; x++)
				assertEquals(green, screen.getRGB(x, y));
		// Once the URL is cleared, the buffer again shows the bordered image that was set earlier.
		panel.setImageURL((URL) null);
		paint(panel);
		assertEquals(ImageWithFillingTest.RED, panel.getOffscreenImage().getRGB(30, 30));

		// Toolkit.createImage loads in the background, so the first paint below may see an
		// incomplete image. MediaTracker waits until loading ends, and a second paint must then
		// take up the green pixels.
		java.awt.Image loading = java.awt.Toolkit.getDefaultToolkit().createImage(f.getPath());
		panel.setImage(loading);
		paint(panel);
		java.awt.MediaTracker tracker = new java.awt.MediaTracker(panel);
		tracker.addImage(loading, 0);
		tracker.waitForAll();
		paint(panel);
		assertEquals(green, panel.getOffscreenImage().getRGB(30, 30));
	}

	@Test
	public void writePngIsReadable() throws Exception {
		BufferedImage src = ImageWithFillingTest.bordered();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// writePng returns the number of bytes it wrote, which here must equal everything in the
		// stream.
		int size = GraphicPanelBuffered.writePng(out, src);
		assertEquals(out.size(), size);
		BufferedImage im = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(20, im.getWidth());
		assertEquals(ImageWithFillingTest.RED, im.getRGB(10, 10));
		// The image read back keeps the red centre at (10, 10) and the black filling at (8, 8), so
		// writing the PNG loses neither colour.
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
		// The value 0 means a fully transparent pixel, because the alpha channel is 0. (0, 10)
		// lies in the black border on the left.
		assertEquals(0, im.getRGB(0, 10));
		assertEquals(ImageWithFillingTest.RED, im.getRGB(10, 10));
		assertEquals(Color.ORANGE.getRGB(), im.getRGB(10, 4));
	}
}
