/*
 * Tests two splash windows. GLSplashScreen's demo main must open it centred on screen, its button
 * must hide it, and a fade time of 2 must hide it on its own. SplashScreen must show each string
 * passed to newItem, ignore other objects and paint its image. Windows are built and shown on the
 * event thread and disposed in finally blocks, so a failing assertion leaves no window open.
 */
package gl.control;

import static gl.SwingTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;

import gl.panel.GraphicPanel;

import org.junit.Test;

public class SplashScreenTest {

  @Test
  public void glSplashScreenMainShowsTheWindowCentred() throws Exception {
    List<Frame> frames = runMain(() -> GLSplashScreen.main(new String[0]));
    try {
      GLSplashScreen splash = (GLSplashScreen) frames.get(0);
      assertTrue(splash.isVisible());
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      // the X server may report the mapped window at 0,0 for a moment
      waitFor(() -> splash.getX() > 0, 2000);
      // Centring uses integer halves of the free space: a 300 wide window on a 1024 wide screen
      // sits at x = 362.
      assertEquals((screen.width - splash.getWidth()) / 2, splash.getX());
      assertEquals((screen.height - splash.getHeight()) / 2, splash.getY());

      JButton hide = find(splash.getContentPane(), JButton.class);
      onEdt(() -> hide.doClick());
      assertFalse(splash.isVisible());
    } finally {
      dispose(frames);
    }
  }

  @Test
  public void glSplashScreenWithFadeTimeHidesItself() throws Exception {
    GLSplashScreen[] splash = new GLSplashScreen[1];
    onEdt(() -> {
      splash[0] = new GLSplashScreen("fade", new BufferedImage(50, 40, BufferedImage.TYPE_INT_RGB), 2);
      splash[0].setVisible(true);
    });
    try {
      // showing it does not stop the fade: still up a quarter of the way through
      Thread.sleep(500);
      assertTrue(splash[0].isVisible());
      // With a 2 second fade, waiting up to 4 seconds more leaves a margin beyond the fade's end.
      assertTrue(waitFor(() -> !splash[0].isVisible(), 4000));
    } finally {
      dispose(Collections.singletonList(splash[0]));
    }
  }

  @Test
  public void splashScreenShowsTheImageAndEachText() throws Exception {
    SplashScreen[] splash = new SplashScreen[1];
    BufferedImage red = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = red.createGraphics();
    g.setColor(Color.red);
    // The image is filled completely red, so any pixel of it drawn unscaled is red.
    g.fillRect(0, 0, 20, 20);
    onEdt(() -> {
      splash[0] = new SplashScreen("splash");
      splash[0].setImage(red);
      splash[0].setVisible(true);
    });
    try {
      JLabel text = find(splash[0].getContentPane(), JLabel.class);
      splash[0].newItem("loading fonts");
      assertEquals("loading fonts", text.getText());
      // A non-String item leaves the label's text unchanged.
      splash[0].newItem(Integer.valueOf(3));
      assertEquals("loading fonts", text.getText());

      GraphicPanel panel = find(splash[0].getContentPane(), GraphicPanel.class);
      BufferedImage shown = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
      onEdt(() -> panel.paint(shown.getGraphics()));
      // The panel is painted into an offscreen image of its own size, and the pixel at its centre
      // must be red.
      assertEquals(Color.red.getRGB(), shown.getRGB(panel.getWidth() / 2, panel.getHeight() / 2));
    } finally {
      dispose(Collections.singletonList(splash[0]));
    }
  }
}
