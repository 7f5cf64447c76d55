/*
 * Tests the GraphicHistory chart in three ways. The demo mains must fill the history and draw
 * bars. A value set with reset must fall back to zero on the third shift. The scale's unit and top
 * value must follow the largest sample. Tests that call shiftHistory themselves first pause the
 * chart's own thread, so only their calls move the history.
 */
package gl.control;

import static gl.SwingTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class GraphicHistoryTest {

  @Test
  public void mainsDrawTheMovingHistoryInTestMode() throws Exception {
    checkMain(() -> GraphicHistory.main(new String[0]));
    checkMain(() -> GraphicHistorySpeed.main(new String[0]));
  }

  private void checkMain(Step main) throws Exception {
    List<Frame> frames = runMain(main);
    try {
      GraphicHistory hist = find(frames.get(0), GraphicHistory.class);
      // Waits up to five seconds for more than three positive samples, so there is data to draw.
      assertTrue(waitFor(() -> Arrays.stream(hist.values).filter(v -> v > 0).count() > 3, 5000));
      int w = hist.getWidth(), h = hist.getHeight();
      BufferedImage shown = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      onEdt(() -> hist.paint(shown.getGraphics()));
      // a filled bar: a vertical run of the foreground colour left of the text column
      int fg = hist.getForeground().getRGB(), longest = 0;
      // The scan covers only columns left of the text column and rows inside a small margin, and
      // tracks the longest vertical run of foreground pixels; five or more pixels count as a drawn
      // bar.
      for (int x = 2; x < w - 2 - hist.maxTextWidth; x++) {
        int run = 0;
        for (int y = 3; y < h - 6; y++) {
          run = shown.getRGB(x, y) == fg ? run + 1 : 0;
          longest = Math.max(longest, run);
        }
      }
      assertTrue(longest >= 5);
    } finally {
      dispose(frames);
    }
  }

  private GraphicHistory pausedHistory() throws InterruptedException {
    GraphicHistory hist = new GraphicHistory();
    hist.changing = true; // the history thread stops shifting
    // Waiting one delay plus 100 ms gives the history thread time to see the flag before the test
    // shifts the history itself.
    Thread.sleep(hist.delay + 100);
    return hist;
  }

  @Test
  public void valueSetWithResetReturnsToZeroOnTheThirdTick() throws Exception {
    GraphicHistory hist = pausedHistory();
    hist.setFloatValue(5f, true);
    double[] written = new double[4];
    for (int i = 0; i < written.length; i++) {
      hist.shiftHistory();
      written[i] = hist.values[hist.valuesPos];
    }
    // The 5 is written by the first two shifts and replaced by 0 from the third on.
    assertArrayEquals(new double[] {5, 5, 0, 0}, written, 0);

    hist.setIntValue(7, false);
    hist.shiftHistory();
    hist.shiftHistory();
    hist.shiftHistory();
    // Without reset, 7 is still written on the third shift.
    assertEquals(7, hist.values[hist.valuesPos], 0);
  }

  @Test
  public void scaleTopAndUnitFollowTheLargestSample() throws Exception {
    GraphicHistory hist = pausedHistory();
    hist.setSize(600, 200);
    double[] max = {350, 2000, 500000, 3000000};
    String[] unit = {"byte/s", "Kb/s", "Kb/s", "Mb/s"};
    // For example, a largest sample of 350 gives a top of 1000 byte/s, and 2000 gives 10 Kb/s.
    long[] top = {1000, 10, 1000, 10};
    for (int i = 0; i < max.length; i++) {
      hist.values[10] = max[i];
      hist.drawHistory(new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
      assertEquals(unit[i], hist.getUnit());
      assertEquals(top[i], hist.getTopScaleInUnit());
    }
  }
}
