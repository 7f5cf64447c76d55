package gl.control;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the controls of CustomToolBar's button panel left to right in rows as wide as the panel,
 * each row one tool bar height high. Only the current row lies inside the panel; the rows before
 * it are placed above and the rows after it below, out of sight.
 */
public class ToolBarLayout implements LayoutManager {

  private CustomToolBar toolBar;
  private int           currentRow = 0;
  private int           rowCount = 0;

  public ToolBarLayout(CustomToolBar toolBar) {
    this.toolBar = toolBar;
  }

  public int getRowHeight() {
    return toolBar.getPreferredHeight();
  }

  public int getCurrentRow() {
    return currentRow;
  }

  /**
   * Number of rows beyond the first at the last layout, 0 when all controls fit one row.
   */
  public int getRowCount() {
    return rowCount;
  }

  /**
   * Moves the shown row by step, kept between 0 and getRowCount, and lays the panel out again.
   */
  public void changeRow(Container parent, int step) {
    currentRow = Math.max(0, Math.min(rowCount, currentRow + step));
    layoutContainer(parent);
    parent.repaint();
  }

  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
  }

  public Dimension preferredLayoutSize(Container parent) {
    int width = 0;
    for (int i = 0; i < parent.getComponentCount(); i++)
      width += parent.getComponent(i).getPreferredSize().width;
    Insets insets = parent.getInsets();
    return new Dimension(width + insets.left + insets.right, getRowHeight());
  }

  public Dimension minimumLayoutSize(Container parent) {
    return new Dimension(0, getRowHeight());
  }

  public void layoutContainer(Container parent) {
    Insets insets = parent.getInsets();
    int rowHeight = getRowHeight();
    int maxX = parent.getWidth() - insets.right;
    int x = insets.left;
    int row = 0;
    Component[] components = parent.getComponents();

    for (int i = 0; i < components.length; i++) {
      int w = components[i].getPreferredSize().width;
      if (x > insets.left && x + w > maxX) {
        row++;
        x = insets.left;
      }
      components[i].setBounds(x, insets.top + row * rowHeight, w, rowHeight);
      x += w;
    }
    rowCount = row;
    if (currentRow > rowCount)
      currentRow = rowCount;

    // shift up so the current row fills the panel
    for (int i = 0; i < components.length; i++)
      components[i].setLocation(components[i].getX(), components[i].getY() - currentRow * rowHeight);
    toolBar.adjustPageControls();
  }
}
