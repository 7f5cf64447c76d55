/*
 * Opens the demo window of BasePropertyPanel through its main method and edits the panel's table
 * as a user would: column 0 holds the names and column 1 the values. Text cells use a text field
 * editor and some cells use a combo box. The tests then check the ordered action commands the
 * panel fired and the Properties it returns. setUp finds the panel, its table and its Ok button
 * afresh for each test, and tearDown disposes the frames again.
 */
package gl.panel;

import static gl.SwingTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BasePropertyPanelTest {

	private List<Frame> frames;
	private BasePropertyPanel panel;
	private JTable table;
	private JButton ok;
	private List<String> events = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		frames = runMain(() -> BasePropertyPanel.main(new String[0]));
		panel = find(frames.get(0), BasePropertyPanel.class);
		table = find(panel, JTable.class);
		// Two buttons are searched by their label because the panel may hold more than one
		// JButton.
		ok = findAll(panel, JButton.class).stream().filter(b -> "Ok".equals(b.getText())).findFirst().get();
		// Records every action command in firing order, so each test can check both which events
		// fired and their sequence.
		panel.addActionListener(e -> events.add(e.getActionCommand()));
	}

	@After
	public void tearDown() throws Exception {
		dispose(frames);
	}

	@Test
	public void mainEditsValuesWithTextAndComboAndReportsThem() throws Exception {
		onEdt(() -> {
			// Only the value column can be edited, so the editor refuses the name cell in column
			// 0.
			assertFalse(table.editCellAt(0, 0));

			assertTrue(table.editCellAt(0, 1));
			JTextField field = (JTextField) table.getEditorComponent();
			assertEquals("a", field.getText());
			field.setText("changed");
			// Posting the action commits the field's text. That commit is what fires
			// PROPERTY_CHANGED|ARG0 before the next cell is edited.
			field.postActionEvent();

			assertTrue(table.editCellAt(3, 1));
			JComboBox combo = (JComboBox) table.getEditorComponent();
			assertEquals("d", combo.getSelectedItem());
			assertEquals(8, combo.getItemCount());
			combo.setSelectedItem("g");

			ok.doClick();
		});
		assertEquals(Arrays.asList("PROPERTY_CHANGED|ARG0", "PROPERTY_CHANGED|ARG3", "PROPERTY_OK"), events);
		Properties result = panel.getProperty();
		assertEquals("changed", result.get("ARG0"));
		assertEquals("g", result.get("ARG3"));
		// Untouched entries keep their values: ARG_111 still holds "3", and the map keeps all six
		// entries.
		assertEquals("3", result.get("ARG_111"));
		assertEquals(6, result.size());
	}

	@Test
	public void okCommitsTheValueStillBeingEdited() throws Exception {
		onEdt(() -> {
			// The editor is left open with no commit. The expected PROPERTY_CHANGED|ARG1 shows
			// that Ok must stop the edit before it reports PROPERTY_OK.
			table.editCellAt(1, 1);
			((JTextField) table.getEditorComponent()).setText("typed");
			ok.doClick();
		});
		assertEquals(Arrays.asList("PROPERTY_CHANGED|ARG1", "PROPERTY_OK"), events);
		assertEquals("typed", panel.getProperty().get("ARG1"));
	}
}
