package gl.panel;

import static gl.SwingTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

public class LedDigitsPanelTest {

	@Test
	public void mainPaintsItsNumberWithTheGlyphsOfTheStrip() throws Exception {
		BufferedImage strip = ImageIO.read(LedDigitsPanel.class.getResource("0-9_digits_1.png"));
		int glyphWidth = strip.getWidth() / 11;
		List<Frame> frames = runMain(() -> LedDigitsPanel.main(new String[0]));
		try {
			LedDigitsPanel panel = find(frames.get(0), LedDigitsPanel.class);
			int w = panel.getWidth(), h = panel.getHeight();
			BufferedImage shown = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			onEdt(() -> panel.paint(shown.getGraphics()));

			// in its debug mode the panel shows its own height, left padded with zeros
			String text = panel.displayedString;
			assertEquals(Integer.parseInt(text), h);
			int cell = w / text.length();
			for (int i = 0; i < text.length(); i++) {
				int digit = text.charAt(i) - '0';
				BufferedImage expected = new BufferedImage(cell, h, BufferedImage.TYPE_INT_RGB);
				expected.getGraphics().drawImage(strip, 0, 0, cell, h,
						digit * glyphWidth, 0, (digit + 1) * glyphWidth, strip.getHeight(), null);
				for (int x = 0; x < cell; x++)
					for (int y = 0; y < h; y++)
						assertEquals("char " + i, expected.getRGB(x, y), shown.getRGB(i * cell + x, y));
			}
		} finally {
			dispose(frames);
		}
	}
}
