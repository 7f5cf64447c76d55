package gl.panel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor of BasePropertyPanel: cells listed in comboUsedAtRowCol edit with a combo box of
 * their choices, all others with a text field.
 */
public class ComboTextCellEditor extends AbstractCellEditor implements
		TableCellEditor, ActionListener {

	/**
	 * "row|col" to the String[] choices of that cell.
	 */
	public HashMap comboUsedAtRowCol = new HashMap();

	private JTextField textField = new JTextField();

	private JComboBox comboBox = new JComboBox();

	private Component editor;

	public ComboTextCellEditor() {
		comboBox.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
		textField.addActionListener(this);
		comboBox.addActionListener(this);
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {

		String[] choices = (String[]) comboUsedAtRowCol.get(row + "|" + column);
		if (choices != null) {
			comboBox.setModel(new DefaultComboBoxModel(choices));
			comboBox.setSelectedItem(value);
			editor = comboBox;
		} else {
			textField.setText(value == null ? "" : value.toString());
			editor = textField;
		}
		return editor;
	}

	public Object getCellEditorValue() {
		if (editor == comboBox) {
			return comboBox.getSelectedItem();
		}
		return textField.getText();
	}

	/**
	 * Enter in the text field or a choice in the combo ends the edit.
	 */
	public void actionPerformed(ActionEvent e) {
		stopCellEditing();
	}

}
