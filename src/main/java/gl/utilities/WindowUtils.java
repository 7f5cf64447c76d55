package gl.utilities;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

/** static helpers for top level windows */
public class WindowUtils
{
  /** places the window, at its current size, in the middle of the screen */
  public static void centerWindow( Window window)
  {
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension size = window.getSize();
    window.setLocation( ( screen.width - size.width) / 2, ( screen.height - size.height) / 2);
  }
}
