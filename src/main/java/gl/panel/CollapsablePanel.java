/*
 * Panel with a titled border that shrinks to one text line when the title area is double-clicked
 * and grows back on the next double-click. The height to return to is recorded by setPreferredSize
 * or, if that was not called first, by the first paint with a nonzero size. That first paint also
 * takes the collapsed height from the font metrics. collapse and expand set the preferred, current
 * and maximum size, swap the border and re-validate the parent's parent, or else the parent. The
 * busy flag stops their own setPreferredSize calls from overwriting the recorded height.
 */
package gl.panel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.apache.log4j.BasicConfigurator;

/**
 * GUI component to provide collapsible panel container.
 */
public class CollapsablePanel extends JPanel {

	/**
	 * True after collapse; toggle reads it to choose the next step.
	 */
	private boolean collapsed = false;

	private Font custonFont;

	private static final String collapseMessage = "[Collapse]";

	private static final String expandMessage = "[Expand]";

	/**
	 * While expanded the border titled "[Collapse]" is shown, and while collapsed the one titled
	 * "[Expand]", so each title names what a double click will do.
	 */
	private TitledBorder titledBorderCollapsed;

	private TitledBorder titledBorderExpanded;

	/**
	 * Height in pixels when collapsed; set to the font height on first paint.
	 */
	private int collapcedHeight = 20;

	/**
	 * Stays -1 until a height is recorded by setPreferredSize or by the first sized paint.
	 */
	private int expandedHeight = -1;

	/**
	 * Area in the title bar where a double click toggles collapse / expand.
	 */
	private static final int minClickX = 10;

	/**
	 * Bounds are in panel coordinates: a double click at (30, 10) toggles, while one at (70, 10)
	 * or (30, 20) is ignored.
	 */
	private static final int maxClickX = 60;

	private static final int minClickY = 4;

	private static final int maxClickY = 14;

	/**
	 * Turns on the stdout traces in the click handler, collapse, expand, setPreferredSize and
	 * paintComponent.
	 */
	private boolean DEBUG = true;

	/**
	 * Set only inside collapse and expand, so setPreferredSize does not record their sizes.
	 */
	private boolean busy = false;

	/**
	 * Makes the measuring step in paintComponent run only once.
	 */
	private boolean hasSize = false;

	public CollapsablePanel() {
		initComponents();

		custonFont = new Font("Dialog", Font.BOLD, 10);

		titledBorderCollapsed = BorderFactory.createTitledBorder(null,
				collapseMessage, TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, custonFont, Color.black);

		titledBorderExpanded = BorderFactory.createTitledBorder(null,
				expandMessage, TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, custonFont, Color.black);
		// Starts expanded showing "[Collapse]", replacing the border set by initComponents.
		setBorder(titledBorderCollapsed);

		/**
		 * Listen for events only when double click was between minClick and
		 * maxClickX.
		 */
		MouseAdapter textMouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {

				/**
				 * if panel has no size don't respond.
				 */
				if (getSize().height == 0) {
					return;
				}

				/**
				 * Don't set collapsed to true here, let collapse / expand
				 * set it.
				 */
				if (e.getClickCount() == 2) {

					if (DEBUG) {
						System.out.println("x=" + e.getX() + "; y=" + e.getY());
					}

					/**
					 * Listen for events only when double click was between
					 * minClick and maxClickX.
					 */
					if (e.getX() < minClickX || e.getX() > maxClickX
							|| e.getY() < minClickY || e.getY() > maxClickY) {
						return;
					}

					toggle();
				}

			}
		};

		addMouseListener(textMouseListener);

	}

	private void toggle() {

		if (collapsed == false) {

			collapse();

		} else {
			expand();
		}

	}

	private void collapse() {

		busy = true;

		if (DEBUG) {
			System.out.println("collapse... " + getName() + "; current="
					+ expandedHeight + " to=" + collapcedHeight);
		}

		// With busy set, the override does not store this height; e.g. a 400x300 panel keeps
		// expandedHeight 300 while its preferred height becomes one line.
		setPreferredSize(new Dimension(getSize().width, collapcedHeight));

		// setSize takes effect at once, and the maximum size caps the height for layouts that read
		// it.
		setSize( new Dimension(getSize().width, collapcedHeight));
		setMaximumSize( new Dimension(getSize().width, collapcedHeight));

		setBorder(titledBorderExpanded);
		collapsed = true;

		validate();

		// Re-validating the grandparent, or the parent when there is none, makes the surrounding
		// layout take up the new height; a panel without a parent only validates itself.
		if (getParent() != null) {
			System.out.println("collapse... " + getName() + "; validate parent:"
					+ getParent());

			if (getParent().getParent() != null) {
				System.out.println("collapse... " + getName()
						+ "; validate parent.parent:" + getParent().getParent());
				getParent().getParent().validate();
				getParent().getParent().repaint();
			}
			else {
				getParent().validate();
				getParent().repaint();				
			}

		}

		busy = false;
	}

	private void expand() {

		busy = true;

		if (DEBUG) {
			System.out.println("expand... " + getName() + "; from current="
					+ getSize().height + " to=" + expandedHeight);
		}

		// Restores the recorded expandedHeight and keeps the current width.
		setPreferredSize(new Dimension(getSize().width, expandedHeight));

		setSize( new Dimension(getSize().width, expandedHeight));
		// Drops the collapsed height collapse set as maximum, so the layout may give the height back.
		setMaximumSize(null);

		setBorder(titledBorderCollapsed);

		collapsed = false;

		validate();

		if (getParent() != null) {

			System.out.println("expand... " + getName() + "; validate parent:"
					+ getParent());

			if (getParent().getParent() != null) {
				System.out.println("expand... " + getName()
						+ "; validate parent.parent:" + getParent().getParent());
				getParent().getParent().validate();
				getParent().getParent().repaint();
			}
			else {
				getParent().validate();
				getParent().repaint();				
			}

		}

		busy = false;

	}

	/**
	 * collapse or expand sets the flag again, so the end state matches value; passing the current
	 * state still reapplies the sizes and the border.
	 */
	public void setCollapsed(boolean value) {
		collapsed = value;

		if (collapsed) {
			collapse();
		} else {
			expand();
		}
	}

	/**
	 * Ignores the given object; borders are set through setBorder(Border).
	 */
	public void setBorder(Object border) {

	}

	/**
	 * Remembers the requested height as expanded height, unless called while
	 * collapsing or expanding.
	 */
	public void setPreferredSize(Dimension size) {
		// The superclass stores the size first, so collapse and expand still change the real
		// preferred size while busy is set.
		super.setPreferredSize(size);

		if (busy) {
			return;
		}

		if (DEBUG) {
			System.out
					.println("setPreferredSize " + getName() + ": to =" + size);
		}

		// Only the height is kept; e.g. setPreferredSize(new Dimension(400, 300)) in main makes
		// later expands return to 300.
		expandedHeight = size.height;

	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		if (DEBUG) {
			System.out.println("paintComponent " + getName());

		}

		// Measures only once, and only when the panel has a real size, because a zero size leaves
		// no height to restore.
		if (hasSize || getSize().height == 0 || getSize().width == 0) {
			return;
		}

		hasSize = true;

		// The collapsed height becomes one text line in the current font of the Graphics.
		collapcedHeight = g.getFontMetrics().getHeight();

		// A height recorded earlier by setPreferredSize takes precedence over the painted size.
		if (expandedHeight == -1) {
			expandedHeight = getSize().height;

			if (DEBUG) {
				System.out
						.println("hasSize "
								+ getName()
								+ ": expandedHeight was -1, set it to:"
								+ expandedHeight);
			}
		}

		if (DEBUG) {
			System.out.println("hasSize " + getName() + ": height="
					+ expandedHeight);
		}

	}

	private void initComponents() {

		// Placeholder border, replaced in the constructor right after this returns.
		setBorder(BorderFactory.createTitledBorder("[Collapse/Expand]"));

		setLayout(new BorderLayout());
	}

	public void setBorderFont(Font font) {

		custonFont = font;

		titledBorderCollapsed = BorderFactory.createTitledBorder(null,
				collapseMessage, TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, custonFont, Color.black);

		titledBorderExpanded = BorderFactory.createTitledBorder(null,
				expandMessage, TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, custonFont, Color.black);

		try {
			// The border on show is one of the objects built before this call, so its font is
			// changed in place; a border that is not a TitledBorder ends up in the catch block.
			TitledBorder border = (TitledBorder) getBorder();
			if (border != null) {
				border.setTitleFont(custonFont);
			} else {
				System.out.println("border is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {

		// Demo: two 400x300 panels in rows 0 and 1 of a GridBagLayout frame; double-clicking
		// either title folds it.
		EventQueue.invokeLater(new Runnable() {
			public void run() {

				BasicConfigurator.configure();

				JFrame frame = new JFrame();

				frame.setName("frame");

				CollapsablePanel ap = new CollapsablePanel();
				ap.setName("AP 1");
				ap.setBackground(Color.red);
				ap.setOpaque(true);

				ap.setPreferredSize(new Dimension(400, 300));

				frame.setLayout(new GridBagLayout());

				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = 0;

				gridBagConstraints.weightx = 1.0;
				gridBagConstraints.weightx = 0.5;

				frame.add(ap, gridBagConstraints);

				CollapsablePanel ap2 = new CollapsablePanel();
				ap2.setName("AP 2");
				ap2.setBackground(Color.green);
				ap2.setOpaque(true);

				ap2.setPreferredSize(new Dimension(400, 300));

				gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = 1;

				gridBagConstraints.weightx = 1.0;
				gridBagConstraints.weightx = 0.5;

				frame.add(ap2, gridBagConstraints);

				frame.pack(); 

				frame.setVisible(true);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			}
		});

	}

}
