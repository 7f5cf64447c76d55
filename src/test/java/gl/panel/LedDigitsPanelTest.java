/*
 * Checks that LedDigitsPanel cuts its digit glyphs from an image strip and paints its string with
 * them. One test builds a small strip with a known grey for each glyph. The other reads the
 * bundled strip and compares the demo window pixel by pixel against each glyph scaled into its
 * cell. The expected cell is rebuilt with the same drawImage scaling, so the two images must match
 * exactly.
 */
package gl.panel;

import static gl.SwingTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LedDigitsPanelTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** a 22x4 strip, glyph g in gray (g+1)*0x10: the panel 40x10 shows "10" from its glyphs */
	@Test
	public void setImageURLCutsTheGlyphsOfTheNewStrip() throws Exception {
		// The strip is 22 pixels wide, 2 pixels for each glyph, so it holds 11 glyphs. Column x
		// belongs to glyph x/2, which is filled with grey (x/2+1)*0x101010: glyph 0 is 0x101010
		// and glyph 1 is 0x202020.
		BufferedImage strip = new BufferedImage(22, 4, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 22; x++)
			for (int y = 0; y < 4; y++)
				strip.setRGB(x, y, (x / 2 + 1) * 0x101010);
		File f = folder.newFile("strip.png");
		ImageIO.write(strip, "png", f);
		LedDigitsPanel panel = new LedDigitsPanel(2);
		panel.setImageURL(f.toURI().toURL());
		panel.setSize(40, 10);
		BufferedImage shown = new BufferedImage(40, 10, BufferedImage.TYPE_INT_RGB);
		onEdt(() -> panel.paint(shown.getGraphics()));
		// x 5 falls in the left half of the 40-pixel width, where glyph 1 shows as 0x202020. x 25
		// falls in the right half, where glyph 0 shows as 0x101010.
		assertEquals(0xff202020, shown.getRGB(5, 5));
		assertEquals(0xff101010, shown.getRGB(25, 5));
	}

	@Test
	public void mainPaintsItsNumberWithTheGlyphsOfTheStrip() throws Exception {
		BufferedImage strip = ImageIO.read(LedDigitsPanel.class.getResource("0-9_digits_1.png"));
		// The bundled strip is taken to hold 11 glyphs of equal width side by side.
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
			// Each character gets an equal cell of w/length pixels, so character i starts at
			// i*cell.
			int cell = w / text.length();
			for (int i = 0; i < text.length(); i++) {
				int digit = text.charAt(i) - '0';
				BufferedImage expected = new BufferedImage(cell, h, BufferedImage.TYPE_INT_RGB);
				// Digit d is copied from source columns d*glyphWidth up to (d+1)*glyphWidth and
				// scaled to cell x h. For example, digit 3 comes from columns 3*glyphWidth to
				// 4*glyphWidth.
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
