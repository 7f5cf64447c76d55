/*
 * Tests a toolbar that registers controls per owner panel and shows only the controls of the owner
 * given to setOwner. It wraps them into rows and pages between rows with two page controls. setUp
 * builds the bar in a visible 400 by 200 frame on the event thread, and each test switches owner
 * and validates before reading positions.
 */
package gl.control;

import static gl.SwingTestSupport.*;
import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CustomToolBarTest {

  private JFrame frame;
  private CustomToolBar bar;
  private JPanel ownerA = new JPanel(), ownerB = new JPanel();
  private JButton[] a = new JButton[3];
  private JButton b = new JButton("B");
  private ToolbarPageControl left, right;

  @Before
  public void setUp() throws Exception {
    onEdt(() -> {
      frame = new JFrame();
      bar = new CustomToolBar();
      // two of these fill a row of the 400 wide frame, the third goes to a second row
      for (int i = 0; i < a.length; i++) {
        a[i] = new JButton("A" + i);
        a[i].setPreferredSize(new Dimension(150, 20));
        bar.add(a[i], ownerA);
      }
      bar.add(b, ownerB);
      frame.getContentPane().add(bar, BorderLayout.NORTH);
      frame.setSize(400, 200);
      frame.setVisible(true);
      for (ToolbarPageControl c : findAll(bar, ToolbarPageControl.class)) {
        // The EAST-facing control is stored as left and the other as right; the tests click left
        // to move on to the next row.
        if (c.getDirection() == SwingConstants.EAST) left = c; else right = c;
      }
    });
  }

  @After
  public void tearDown() throws Exception {
    dispose(Collections.singletonList(frame));
  }

  private void setOwner(JPanel owner) throws Exception {
    onEdt(() -> bar.setOwner(owner));
    // The frame is validated after the owner change so the new controls are laid out before the
    // tests read their positions.
    onEdt(() -> frame.validate());
  }

  @Test
  public void showsTheControlsOfTheCurrentOwner() throws Exception {
    setOwner(ownerA);
    assertTrue(a[0].isShowing());
    assertNull(b.getParent());

    setOwner(ownerB);
    assertNull(a[0].getParent());
    assertTrue(b.isShowing());
    assertEquals(0, b.getY());
  }

  @Test
  public void pageButtonsMoveBetweenRows() throws Exception {
    setOwner(ownerA);
    // h is one row's height, so a[2], wrapped to the second row, sits at y = h, and each page
    // moves every row by h.
    int h = bar.getPreferredHeight();
    assertEquals(0, a[0].getY());
    assertEquals(a[0].getY(), a[1].getY());
    assertEquals(h, a[2].getY());
    assertTrue(left.isEnabled());
    assertFalse(right.isEnabled());

    onEdt(() -> left.doClick());
    // After one page, a[0] sits above the visible area at -h and a[2] at 0; there is no further
    // row, so left is disabled.
    assertEquals(-h, a[0].getY());
    assertEquals(0, a[2].getY());
    assertFalse(left.isEnabled());
    assertTrue(right.isEnabled());

    onEdt(() -> right.doClick());
    assertEquals(0, a[0].getY());
    assertFalse(right.isEnabled());
  }

  @Test
  public void fewerControlsBringTheShownRowBackAndDisablePaging() throws Exception {
    setOwner(ownerA);
    onEdt(() -> left.doClick());
    setOwner(ownerB);
    // Switching to ownerB's single control must reset the page, so b is back at 0 and neither page
    // control is enabled.
    assertEquals(0, b.getY());
    assertFalse(left.isEnabled());
    assertFalse(right.isEnabled());
  }
}
