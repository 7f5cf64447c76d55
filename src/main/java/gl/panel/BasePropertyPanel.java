/*
 * Shows a Properties object as a two-column name/value JTable sorted by key, lets chosen columns
 * be edited, and reports value edits and Ok presses as action events. setProperty builds the inner
 * table model and puts a ComboTextCellEditor on the value column. The model calls back the panel
 * on each value edit, and the panel re-sends the command to the listeners added through
 * addActionListener. setProperty must run before setEditable, setCellComboEditorMap or
 * getProperty, because the model and editor they use are created there. getProperty builds a fresh
 * Properties from the current cells.
 */
package gl.panel;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Basic property panel, can show / edit / collect some properties in JTable. For
 * now no save button, only OK button, so client of this has to make sure to
 * request its properties every time.
 */
public class BasePropertyPanel extends JPanel implements ActionListener {

	/**
	 * Logs debug traces for combo map setup, name-column edits and events that have no listener.
	 */
	private static final Logger _log = Logger
			.getLogger(BasePropertyPanel.class.getName());

	/**
	 * Editor for the value column; each setProperty call creates a new one, so a combo map set
	 * earlier is lost with the old editor.
	 */
	private ComboTextCellEditor cellEditor;

	/**
	 * Model of the shown properties; each setProperty call replaces it, and the new model starts
	 * again at NOT_EDITABLE.
	 */
	private MyTableModel tableModel;

	/**
	 * Head of the AWTEventMulticaster chain built by addActionListener; null while no listener is
	 * registered.
	 */
	private ActionListener listener;

	private boolean changed = false;

	/**
	 * Editable levels read by MyTableModel.isCellEditable: 0 allows nothing, 1 both columns, 2
	 * names only, 3 values only.
	 */
	public static final int NOT_EDITABLE = 0;

	public static final int EDITABLE_FULL = 1;

	public static final int EDITABLE_FIRST_COLUMN = 2;

	public static final int EDITABLE_SECOND_COLUMN = 3;

	private int editableLevel = NOT_EDITABLE;

	/**
	 * Action commands sent to listeners: PROPERTY_CHANGED is followed by "|" and the edited key,
	 * e.g. "PROPERTY_CHANGED|ARG2"; PROPERTY_OK is sent bare when Ok is pressed.
	 */
	public static final String PROPERTY_CHANGED = "PROPERTY_CHANGED";

	public static final String PROPERTY_OK = "PROPERTY_OK";

	/**
	 * For now turned off
	 */
	private boolean DEBUG = false;

	/**
	 * For now turned off
	 */
	private boolean standAlone = false;

	public BasePropertyPanel() {

		initComponents();
		// Adds four pixels to the row height the table starts with; the height belongs to the
		// table, so later model swaps keep it.
		jTable1.setRowHeight(jTable1.getRowHeight() + 4);
	}

	/**
	 * By default no combo is opened for cells, use this method in order to
	 * setup combo cells.
	 * 
	 * @param map
	 */
	public void setCellComboEditorMap(HashMap map) {
		_log.debug(" setCellComboEditorMap:" + map);
		// Writes straight into the current cellEditor, so setProperty must have run first; a later
		// setProperty replaces the editor and drops this map.
		cellEditor.comboUsedAtRowCol = map;
	}

	/**
	 * Sets which columns of the table can be edited, see the EDITABLE_*
	 * constants.
	 */

	public void setEditable(int level) {

		editableLevel = level;

		// isCellEditable reads only this copy in the model, so a model built later by setProperty
		// ignores the level until this is called again.
		tableModel.editableLevel = editableLevel;

		// The model's own editable flag set below is not read by isCellEditable, so only the level
		// above decides which cells can be edited.
		if (editableLevel == NOT_EDITABLE) {

			tableModel.setEditable(false);

		} else {
			tableModel.setEditable(false);

		}

	}

	/**
	 * @param visible
	 */
	public void setShowOkButton(boolean visible) {
		// Hides or shows the whole bottom strip that holds the Ok button, and getShowOkButton
		// reports that strip's visibility.
		jPanel_bottom.setVisible(visible);

	}

	public boolean getShowOkButton() {

		return jPanel_bottom.isVisible();
	}

	public void setProperty(Properties properties) {

		// The table reads from the new sorted model at once, and getProperty later returns this
		// model's cells rather than the Properties passed here.
		tableModel = new MyTableModel(properties);
		jTable1.setModel(tableModel);

		/**
		 * Setup editor
		 */
		TableColumn col = jTable1.getColumnModel().getColumn(1);
		// The combo/text editor goes on column 1 only, so name cells keep the table's default
		// editor.
		cellEditor = new ComboTextCellEditor();

		// After this the panel becomes the model's listener, so each value edit reaches
		// actionPerformed and from there the panel's own listeners.
		col.setCellEditor(cellEditor);

		/**
		 * last
		 */
		tableModel.listener = this;

	}

	public Properties getProperty() {

		// Before the first setProperty the table still holds the placeholder DefaultTableModel
		// from initComponents, so this cast needs setProperty to have run.
		MyTableModel model = (MyTableModel) jTable1.getModel();
		return model.getProperties();
	}

	public void setBackground(Color color) {

		super.setBackground(color);

		/**
		 * Ignore null colors; the child panels may not exist yet during
		 * construction.
		 */
		if (color == null) {
			return;
		}

		if (jPanelTableActions != null) {
			jPanelTableActions.setBackground(color);
		}
		if (jPanel_bottom != null) {
			jPanel_bottom.setBackground(color);
		}

	}

	/**
	 * 
	 * @param text
	 *            sets label 'Properties:' at the top left.
	 */
	public void setLabeltext(String text) {
		jLabel_properties.setText(text);
	}

	/**
	 * Holds the properties as an n-by-2 array of name/value rows sorted by key. It reports value
	 * edits to its listener with the edited key and converts the rows back to Properties on
	 * request.
	 */
	class MyTableModel extends AbstractTableModel {

		/**
		 * Set to the panel by setProperty; receives the PROPERTY_CHANGED commands sent by
		 * setValueAt.
		 */
		public ActionListener listener;

		private String[] columnNames = { "Name", "Value" };

		/**
		 * Row i holds a key and its value; the array length is the row count.
		 */
		private Object[][] data = null;

		public boolean special = false;

		public int numArgs = 0;

		public int numSpecial = 0;

		public String[] args = null;

		/**
		 * Copy of the panel's level, written directly by BasePropertyPanel.setEditable.
		 */
		private int editableLevel = NOT_EDITABLE;

		/**
		 * Set by every setValueAt call and not reset by this class.
		 */
		public boolean changed = false;

		/**
		 * remember the key which was last changed, sent with action command
		 * PROPERTY_CHANGED.
		 */
		public String lastKeyChanged;

		private boolean editable = false;

		public MyTableModel(Properties properties) {

			// Rows are sized to the property count, so an empty Properties gives a table with no
			// rows.
			data = new String[properties.size()][2];

			/**
			 * Get only keys and sort them alphabetically
			 */
			String[] keys = new String[properties.size()];
			// toArray into a String[] requires every key to be a String; any other key type raises
			// ArrayStoreException.
			keys = properties.keySet().toArray(keys);
			// String order compares characters, so the demo keys come out ARG0, ARG1, ARG2, ARG3,
			// ARG_000, ARG_111, since digits sort before '_'.
			Arrays.sort(keys);

			for (int i = 0; i < keys.length; i++) {

				data[i][0] = keys[i];
				// The cast requires String values; a non-String value makes construction fail with
				// ClassCastException.
				data[i][1] = (String) properties.get(keys[i]);
			}
		}

		public void setEditable(boolean b) {
			editable = b;
		}

		public Properties getProperties() {

			// Edited names become keys; if two rows end up with the same name, the later row's
			// value wins.
			Properties prop = new Properties();

			for (int i = 0; i < data.length; i++) {
				prop.put(data[i][0], data[i][1]);
			}
			return prop;

		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return data.length;
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Object getValueAt(int row, int col) {
			return data[row][col];
		}

		/*
		 * JTable uses this method to determine the default renderer/ editor for
		 * each column.
		 */
		public Class getColumnClass(int column) {
			// The class of the row 0 cell picks the column's renderer and editor, so this needs at
			// least one row with a non-null cell.
			return getValueAt(0, column).getClass();
		}

		/**
		 * Decides by column and editableLevel alone and ignores the row; e.g. with
		 * EDITABLE_SECOND_COLUMN, cell (2,1) is editable and (2,0) is not.
		 */
		public boolean isCellEditable(int row, int col) {

			// Note that the data/cell address is constant,
			// no matter where the cell appears onscreen.

			if (editableLevel == EDITABLE_FULL) {
				return true;
			}

			else if (col == 0 && editableLevel == EDITABLE_FIRST_COLUMN) {
				return true;
			} else if (col == 1 && editableLevel == EDITABLE_SECOND_COLUMN) {
				return true;
			}

			return false;

		}

		public void setValueAt(Object value, int row, int col) {

			// The value is stored before the update is fired, so renderers and the key lookup
			// below see the new cell.
			data[row][col] = value;

			fireTableCellUpdated(row, col);

			changed = true;

			// Only value edits notify; a renamed key in column 0 only updates the array and logs.
			if (col == 1) {
				// The key comes from column 0 of the same row, so the command reads e.g.
				// "PROPERTY_CHANGED|ARG2", which the panel re-sends to its listeners.
				lastKeyChanged = (String) getValueAt(row, col - 1);

				/**
				 * Event
				 */
				notifyAction(this, PROPERTY_CHANGED + "|" + lastKeyChanged);
			} else {
				_log.debug(" table model setvalue: column not 1:" + col);
			}

		}

		/**
		 * Wraps the message as the command of an ACTION_PERFORMED event; an exception from the
		 * listener is printed and not passed back into the table's edit.
		 */
		protected void notifyAction(Object src, String message) {

			if (listener != null) {

				try {

					listener.actionPerformed(new ActionEvent(src,
							ActionEvent.ACTION_PERFORMED, message));

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				_log.debug(" table model notifyAction: no listener");
			}

		}

	}

	/**
	 * Builds the layout: a label strip in row 0 with weight 0.1 and, in row 1 with weight 0.9, a
	 * panel holding the scrolled table above the Ok strip.
	 */
	private void initComponents() {

		jPanelTableActions = new JPanel();
		jLabel_properties = new JLabel();
		jPanel1 = new JPanel();
		jScrollPane1 = new JScrollPane();
		jTable1 = new JTable();
		jPanel_bottom = new JPanel();
		jButtonOk = new JButton();

		// Goes through the overridden setBackground, which also colors jPanelTableActions and
		// jPanel_bottom, both created just above.
		setBackground(new java.awt.Color(213, 229, 230));
		setLayout(new GridBagLayout());

		jPanelTableActions.setBackground(new java.awt.Color(213, 229, 230));
		jPanelTableActions.setPreferredSize(new java.awt.Dimension(100, 39));
		jPanelTableActions.setLayout(new GridBagLayout());

		jLabel_properties.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel_properties.setText("Properties :");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.3;
		gridBagConstraints.weighty = 1.0;

		jPanelTableActions.add(jLabel_properties, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(0, 1, 0, 1);
		add(jPanelTableActions, gridBagConstraints);

		jPanel1.setLayout(new GridBagLayout());

		jScrollPane1.setPreferredSize(new Dimension(452, 200));

		// Empty 4x4 placeholder model, shown until setProperty installs the real one.
		jTable1.setModel(new DefaultTableModel(new Object[][] {

				{ null, null, null, null }, { null, null, null, null },
				{ null, null, null, null }, { null, null, null, null } },
				new String[] { "Title 1", "Title 2", "Title 3", "Title 4" }));
		jTable1.setPreferredSize(null);
		jScrollPane1.setViewportView(jTable1);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.9;
		jPanel1.add(jScrollPane1, gridBagConstraints);

		jPanel_bottom.setBackground(new Color(213, 229, 230));
		jPanel_bottom.setMinimumSize(new java.awt.Dimension(0, 20));
		jPanel_bottom.setLayout(new GridBagLayout());

		jButtonOk.setFont(new Font("Dialog", Font.PLAIN, 10));
		jButtonOk.setText("Ok");
		// Routes Ok clicks to jButtonOkActionPerformed.
		jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonOkActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.BASELINE_TRAILING;
		gridBagConstraints.insets = new Insets(1, 0, 2, 0);
		jPanel_bottom.add(jButtonOk, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.1;
		jPanel1.add(jPanel_bottom, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.9;
		gridBagConstraints.insets = new Insets(0, 1, 0, 1);
		add(jPanel1, gridBagConstraints);

	}

	private void jButtonOkActionPerformed(ActionEvent evt) {

		/**
		 * In case it was in edit mode...
		 */
		if (jTable1.isEditing()) {
			// editingStopped writes the value of the open cell through setValueAt, so a pending
			// value edit sends its PROPERTY_CHANGED event before PROPERTY_OK goes out.
			jTable1.editingStopped(new ChangeEvent(jTable1));
		}

		// Sent straight to the panel's listeners, without passing through actionPerformed.
		notifyAction(this, PROPERTY_OK);

	}

	/**
	 * Re-sends only PROPERTY_OK and PROPERTY_CHANGED commands, with the panel as source, so
	 * listeners see this panel rather than the model; any other command is dropped.
	 */
	public void actionPerformed(ActionEvent e) {

		String command = e.getActionCommand();
		Object source = e.getSource();

		_log.debug(this.getClass().getName() + ".actionPerformed: command="
				+ command + "  source=" + source);

		/**
		 * Forward OK and change events to the registered listeners.
		 */
		if (command.equals(PROPERTY_OK)) {

			notifyAction(this, command);

		}

		else if (command.startsWith(PROPERTY_CHANGED)) {
			notifyAction(this, command);
		}

	}

	/**
	 * Delivers to the multicaster chain from addActionListener; if one of several listeners
	 * throws, the rest of the chain misses that event and the exception is only printed.
	 */
	protected void notifyAction(Object src, String message) {

		if (listener != null) {

			try {

				listener.actionPerformed(new ActionEvent(src,
						ActionEvent.ACTION_PERFORMED, message));

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			_log.debug(" notifyAction: no listener");

		}

	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {

		// Demo: six properties, only the value column editable, and an eight-item list mapped
		// under the key "3|1" through setCellComboEditorMap.
		EventQueue.invokeLater(new Runnable() {
			public void run() {

				BasicConfigurator.configure();

				JFrame frame = new JFrame();

				/**
				 * input props
				 */
				Properties properties = new Properties();
				properties.put("ARG_000", "second cell");
				properties.put("ARG_111", "3");
				properties.put("ARG0", "a");
				properties.put("ARG1", "b");
				properties.put("ARG3", "d");
				properties.put("ARG2", "c");

				/**
				 * Property panel settings
				 */
				BasePropertyPanel bp = new BasePropertyPanel();
				// Comes before setEditable and setCellComboEditorMap, which act on the model and
				// editor created here.
				bp.setProperty(properties);

				bp.setEditable(EDITABLE_SECOND_COLUMN);

				HashMap map = new HashMap();
				String[] aa = new String[8];
				aa[0] = "a";
				aa[1] = "b";
				aa[2] = "c";
				aa[3] = "d";
				aa[4] = "e";
				aa[5] = "f";
				aa[6] = "g";
				aa[7] = "h";

				map.put("3|1", aa);

				bp.setCellComboEditorMap(map);

				frame.add(bp);

				frame.pack();
				frame.setVisible(true);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

			}
		});

	}

	/**
	 * Adds an actionListener.
	 */
	public synchronized void addActionListener(ActionListener actionListener) {
		// AWTEventMulticaster.add returns the other argument when one is null, so the first
		// listener is stored as is and later ones are chained onto it.
		listener = AWTEventMulticaster.add(listener, actionListener);
	}

	/**
	 * Removes an actionListener.
	 */
	public synchronized void removeActionListener(ActionListener actionListener) {
		// Removing the last listener leaves the field null, and notifyAction then only logs.
		listener = AWTEventMulticaster.remove(listener, actionListener);
	}

	private JButton jButtonOk;

	private JLabel jLabel_properties;

	private JPanel jPanel1;

	private JPanel jPanelTableActions;

	private JPanel jPanel_bottom;

	private JScrollPane jScrollPane1;

	private JTable jTable1;

}
