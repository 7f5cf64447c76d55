/*
 * Checks the demo windows of GraphicPanel and GraphPanel, and GraphPanel's offscreen plot. Each
 * test paints into a throwaway BufferedImage so that the panel builds its offscreen image, then
 * reads pixels from that image. GraphPanel exposes MARGIN, xStep and yOf_xAxis, which the test
 * uses to find plot coordinates, and it reports the sample under the mouse through its tooltip.
 */
package gl.panel;

import static gl.SwingTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.Test;

public class GraphPanelTest {

	@Test
	public void graphicPanelMainShowsThePanel() throws Exception {
		List<Frame> frames = runMain(() -> GraphicPanel.main(new String[0]));
		try {
			assertTrue(find(frames.get(0), GraphicPanel.class).isShowing());
		} finally {
			dispose(frames);
		}
	}

	@Test
	public void graphPanelMainPlotsTestDataWithTheValueUnderTheMouse() throws Exception {
		List<Frame> frames = runMain(() -> GraphPanel.main(new String[0]));
		try {
			GraphPanel panel = find(frames.get(0), GraphPanel.class);
			int w = panel.getWidth(), h = panel.getHeight();
			// The painted target is thrown away. The paint is needed only to fill the panel's
			// offscreen image, which is read next.
			onEdt(() -> panel.paint(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB).getGraphics()));
			BufferedImage plot = panel.getOffscreenImage();
			// the marker at sample 127 is a red vertical line
			int markerX = panel.MARGIN + (int) (127 * panel.xStep);
			assertEquals(Color.red.getRGB(), plot.getRGB(markerX, panel.yOf_xAxis - 20));

			// This x lies halfway across the plot area between the two margins, which gives
			// xPercent 0.5. The expected tooltip maps that to sample 128.
			int x = panel.MARGIN + (w - 2 * panel.MARGIN) / 2;
			onEdt(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED,
					System.currentTimeMillis(), 0, x, 100, 0, false)));
			assertEquals("at mouse: xPercent=0.5; value[128]=104", panel.getToolTipText());
		} finally {
			dispose(frames);
		}
	}

	/** 130x130: doubles plotted between their limits, ints with no limits between their own extremes */
	@Test
	public void setValuesPlotsDoublesAndIntsWithoutLimits() throws Exception {
		GraphPanel panel = new GraphPanel();
		panel.setSize(130, 130);
		BufferedImage screen = new BufferedImage(130, 130, BufferedImage.TYPE_INT_RGB);
		onEdt(() -> panel.paint(screen.getGraphics()));
		double[] half = {0.5, 0.5};
		// This first call runs before any limits are set. The second call below plots the same
		// values after both limits are in place.
		panel.setValues(half);
		panel.setYMinLimit(0.0);
		panel.setYMaxLimit(1.0);
		panel.setValues(half);
		// a flat line at 115-0.5*99 from x 15 to 64
		assertEquals(Color.black.getRGB(), panel.getOffscreenImage().getRGB(40, 65));

		// The int values ignore the 0..1 limits set for the doubles and scale between their own
		// minimum and maximum, 0 and 10.
		panel.setValues(new int[] {0, 10});
		// A repaint is needed so that the offscreen image shows the int values.
		onEdt(() -> panel.paint(screen.getGraphics()));
		// the line rises from (15,115) to the top of the plot at (64,16)
		assertEquals(Color.black.getRGB(), panel.getOffscreenImage().getRGB(64, 16));
	}
}
