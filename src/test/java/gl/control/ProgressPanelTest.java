/*
 * Tests ProgressPanel, whose labels in component order are the message, min and max, next to a
 * progress bar. The first test runs the demo main and inspects the frame it opens. The second
 * calls setOff and setInfoOff directly, then checks that each later setMessage or setValue makes
 * its own part visible again.
 */
package gl.control;

import static gl.SwingTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Frame;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.junit.Test;

public class ProgressPanelTest {

  @Test
  public void mainShowsMessageBarAndLabels() throws Exception {
    List<Frame> frames = runMain(() -> ProgressPanel.main(new String[0]));
    try {
      ProgressPanel panel = find(frames.get(0), ProgressPanel.class);
      List<JLabel> labels = findAll(panel, JLabel.class);
      JProgressBar bar = find(panel, JProgressBar.class);
      assertTrue(labels.get(0).getText().startsWith("Hello"));
      assertEquals("min", labels.get(1).getText());
      assertEquals("max", labels.get(2).getText());
      assertTrue(bar.isShowing());
      assertEquals(100, bar.getMaximum());
    } finally {
      dispose(frames);
    }
  }

  @Test
  public void updatesAfterSetOffShowThePartsAgain() throws Exception {
    ProgressPanel panel = new ProgressPanel();
    List<JLabel> labels = findAll(panel, JLabel.class);
    JProgressBar bar = find(panel, JProgressBar.class);

    panel.setOff();
    panel.setMessage("red", Color.red);
    assertTrue(labels.get(0).isVisible());
    assertEquals(Color.red, labels.get(0).getForeground());
    // setMessage alone brings back only the message; the bar stays hidden until setValue is
    // called.
    assertFalse(bar.isVisible());

    panel.setValue(40);
    assertTrue(bar.isVisible());
    assertTrue(labels.get(1).isVisible());
    assertEquals(40, bar.getValue());

    panel.setInfoOff();
    panel.setMessage("plain");
    assertTrue(labels.get(0).isVisible());
    // The one-argument setMessage is expected to reset the colour to black rather than keep the
    // earlier red.
    assertEquals(Color.black, labels.get(0).getForeground());
  }
}
