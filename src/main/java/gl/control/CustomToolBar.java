/*
 * A fixed-height toolbar panel that keeps a list of controls for each owner component and shows
 * only the current owner's list in a central button panel laid out by ToolBarLayout. Two page
 * controls on the east and west edges step that layout's current row forward or back, then
 * recompute their enabled states through adjustPageControls. Every size and bounds setter forces
 * the height to PREFERRED_HEIGHT. The size getters take the width from the parent, so the bar must
 * be inside a container before it is measured.
 */
package gl.control;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CustomToolBar extends JPanel {

  /**
   * Height used for the bar and both page controls. Change it through setPreferredHeight so the
   * page controls are resized with it.
   */
  public int                          PREFERRED_HEIGHT = 30;

  private Component                   owner;
  /**
   * Maps each owner component to a Vector of its controls. add and insert fill it, and setOwner
   * reads it to decide what the button panel shows.
   */
  private Hashtable                   controls = new Hashtable();
  private JPanel                      buttonPanel;
  private ToolBarLayout               layout;
  private AbstractButton              pageLeft,pageRight;

  class ButtonPanel__ extends JPanel {

    public void paint(Graphics g) {
      // shift the content to the current row
      g.translate(0,-layout.getRowHeight()*layout.getCurrentRow());
      super.paint(g);
      g.translate(0,layout.getRowHeight()*layout.getCurrentRow());
    }
  }

  /**
   * The width argument is ignored; the bar's width always comes from its parent.
   */
  public CustomToolBar(int width_not_used__ ){
      this();
  }

  public CustomToolBar(){
    setOpaque(true);

    pageLeft = new ToolbarPageControl(SwingConstants.EAST);
    pageLeft.setSize(14,PREFERRED_HEIGHT);
    pageRight = new ToolbarPageControl(SwingConstants.WEST);
    pageRight.setSize(14,PREFERRED_HEIGHT);

    // pageLeft sits on the east edge and asks the layout to change the row by +1. pageRight on the
    // west edge uses -1. Each move re-evaluates which page control stays enabled.
    pageLeft.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            layout.changeRow(buttonPanel,1);
            adjustPageControls();
        }
    });
    pageRight.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae)	{
            layout.changeRow(buttonPanel,-1);
            adjustPageControls();
        }
    });


    buttonPanel = new JPanel();
    layout = new ToolBarLayout(this);
    buttonPanel.setLayout(layout);

    setLayout(new BorderLayout());
    add(buttonPanel,BorderLayout.CENTER);
    add(pageLeft,BorderLayout.EAST);
    add(pageRight,BorderLayout.WEST);



  }

  public void setPreferredHeight(int h) {
      this.PREFERRED_HEIGHT = h;
      pageLeft.setSize(14,PREFERRED_HEIGHT);
      pageRight.setSize(14,PREFERRED_HEIGHT);
  }

  public int  getPreferredHeight() {
      return this.PREFERRED_HEIGHT;

  }

  /**
   * The requested height is always replaced by PREFERRED_HEIGHT, here and in both setBounds
   * overloads. Each call also refreshes the page-control states.
   */
  public void setSize(Dimension d) {
       super.setSize(d.width,PREFERRED_HEIGHT);
       adjustPageControls();
  }

  public void setBounds(int x, int y, int w, int h) {
       super.setBounds(x,y,w,PREFERRED_HEIGHT);
       adjustPageControls();
  }

  public void setBounds(Rectangle r) {
       super.setBounds(r.x,r.y,r.width,PREFERRED_HEIGHT);
       adjustPageControls();
  }



  /**
   * Width comes from the parent's current size, so this and the other two parent-based getters
   * throw a NullPointerException while the bar has no parent.
   */
  public Dimension getMaximumSize() {
     return new Dimension(getParent().getSize().width,PREFERRED_HEIGHT);
  }

  public Dimension getMinimumSize() {
    return new Dimension(100,PREFERRED_HEIGHT);
  }

  public Dimension getPreferredSize() {
      return new Dimension(getParent().getSize().width,PREFERRED_HEIGHT);
  }

  public Dimension getSize() {
    return new Dimension(getParent().getSize().width,PREFERRED_HEIGHT);
  }

  /**
   * Removes the previous owner's controls from the button panel, then adds the new owner's
   * controls in list order. Passing null, or an owner with no registered list, leaves the panel
   * empty.
   */
  public synchronized void setOwner(Component newOwner) {
    Vector      vector;
    Component   component;


    if (owner != null) {
      if ((vector = (Vector)controls.get(owner)) != null)
        for (Enumeration e = vector.elements(); e.hasMoreElements(); ) {
          component = (Component)e.nextElement();
          buttonPanel.remove(component);
        }
    }
    owner = newOwner;
    if (owner != null) {
      if ((vector = (Vector)controls.get(owner)) != null) {
	component = null;
        for (Enumeration e = vector.elements(); e.hasMoreElements(); ) {
          component = (Component)e.nextElement();
          buttonPanel.add(component);
        }
      }
    }
    revalidate();
    repaint();
  }

  /**
   * Only registers the control. It reaches the screen the next time setOwner is called with this
   * owner, so adding to the current owner needs another setOwner call to show it.
   */
  public void add(Component component, Component owner) {
    Vector      vector;

    if ((vector = (Vector)controls.get(owner)) == null)
      controls.put(owner, vector = new Vector());
    vector.addElement(component);
  }

    public void remove(Component component, Component owner) {
	Vector v = (Vector)controls.get(owner);
	v.removeElement(component);
	for (Enumeration e = v.elements(); e.hasMoreElements(); ) {
	    component = (Component)e.nextElement();
	}
    }


  /**
   * Like add, but puts the control at the front of the owner's list, so setOwner places it before
   * the others.
   */
  public void insert(Component component, Component owner) {
    Vector      vector;

    if ((vector = (Vector)controls.get(owner)) == null)
      controls.put(owner, vector = new Vector());
    vector.insertElementAt(component, 0);
  }

  /**
   * The enabled state follows the layout's row. With no rows, both controls are disabled. At
   * currentRow equal to rowCount, pageLeft (the +1 step) is disabled. At row 0, pageRight is
   * disabled. Any other row enables both; for example, rowCount 2 with currentRow 1 enables both.
   */
  public void adjustPageControls() {
      int rowCount = layout.getRowCount();
      int currentRow = layout.getCurrentRow();
      if (rowCount == 0) {
          pageLeft.setEnabled(false);
          pageRight.setEnabled(false);
      }
      else if (currentRow == rowCount) {
          pageLeft.setEnabled(false);
          pageRight.setEnabled(true);
      }
      else if (currentRow == 0) {
          pageRight.setEnabled(false);
          pageLeft.setEnabled(true);
      }
      else {
          pageRight.setEnabled(true);
          pageLeft.setEnabled(true);
      }
      repaint();

  }

}
