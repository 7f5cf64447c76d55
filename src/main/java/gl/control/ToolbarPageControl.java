package gl.control;

import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Arrow button CustomToolBar pages its rows with. The direction is a SwingConstants value:
 * 3 is EAST and 7 is WEST.
 */
public class ToolbarPageControl extends BasicArrowButton {

  public ToolbarPageControl(int direction) {
    super(direction);
  }
}
