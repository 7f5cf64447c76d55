/*
 * Drives the two panels of CollapsablePanel's demo window by dispatching synthetic mouse clicks on
 * the event thread. It reads the state back from the titled border's text and from the sizes. A
 * double click on the title text toggles a panel between "[Collapse]" at a preferred height of 300
 * and a shorter "[Expand]" form. Other clicks leave the panel as it is.
 */
package gl.panel;

import static gl.SwingTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.border.TitledBorder;

import org.junit.Test;

public class CollapsablePanelTest {

	/**
	 * The last argument is the click count, so 2 stands for a double click. The event goes
	 * straight to the panel through dispatchEvent, with no real mouse involved.
	 */
	private void click(CollapsablePanel panel, int x, int y, int count) throws Exception {
		onEdt(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, x, y, count, false)));
	}

	private String title(CollapsablePanel panel) {
		return ((TitledBorder) panel.getBorder()).getTitle();
	}

	@Test
	public void mainPanelCollapsesAndExpandsOnDoubleClickInTheTitle() throws Exception {
		List<Frame> frames = runMain(() -> CollapsablePanel.main(new String[0]));
		try {
			List<CollapsablePanel> panels = findAll(frames.get(0), CollapsablePanel.class);
			CollapsablePanel first = panels.get(0);
			assertEquals("[Collapse]", title(first));

			// (30, 8) lies within the title text at the top of the border.
			click(first, 30, 8, 2);
			assertEquals("[Expand]", title(first));
			assertTrue(first.getHeight() < 300);
			// Collapsing the first panel leaves the second one at its full preferred height.
			assertEquals(300, panels.get(1).getPreferredSize().height);

			click(first, 30, 8, 2);
			assertEquals("[Collapse]", title(first));
			assertEquals(300, first.getPreferredSize().height);
			assertTrue(first.getMaximumSize().height >= 300);
		} finally {
			dispose(frames);
		}
	}

	@Test
	public void singleClicksAndClicksOutsideTheTitleAreIgnored() throws Exception {
		List<Frame> frames = runMain(() -> CollapsablePanel.main(new String[0]));
		try {
			CollapsablePanel first = findAll(frames.get(0), CollapsablePanel.class).get(0);
			// The first click is a single click inside the title. The second is a double click at
			// x 100, to the right of the title text, and the third is a double click at y 40,
			// below the title band.
			click(first, 30, 8, 1);
			click(first, 100, 8, 2);
			click(first, 30, 40, 2);
			assertEquals("[Collapse]", title(first));
			assertEquals(300, first.getHeight());
		} finally {
			dispose(frames);
		}
	}
}
