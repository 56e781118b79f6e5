/*
 * A table cell editor that checks typed text against a numeric column type and returns the parsed
 * number. Editing starts from an empty, focused text field. stopCellEditing refuses to close the
 * editor while the text does not parse as Integer, Float or Double. getCellEditorValue then parses
 * the same text again into that type.
 */
package sybetro.system.biosparams.view;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class TableCellEditor extends DefaultCellEditor {

    private Class columnClass;
    /**
     * The field initializer runs after the super constructor, so getComponent already returns the
     * JTextField passed to super here.
     */
    private JTextField textField = (JTextField) getComponent();

    public TableCellEditor(Class columnClass) {
        super(new JTextField());
        this.columnClass = columnClass;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        final JTextField textFieldComp = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // The old cell value is cleared, so typing replaces it instead of appending.
        textFieldComp.setText("");
        // Focus and caret are requested later on the event thread, once the table has added the
        // returned field to its hierarchy.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                textFieldComp.requestFocusInWindow();
                textFieldComp.getCaret().setVisible(true);
            }
        });
        return textFieldComp;
    }
    
    @Override
    public boolean stopCellEditing() {
        try {
            // For numeric classes an empty string also fails to parse, so a blank cell cannot be
            // committed; any other column class accepts any text.
            if (columnClass == Integer.class) {
                Integer.parseInt(textField.getText());
            } else if (columnClass == Float.class) {
                Float.parseFloat(textField.getText());
            } else if (columnClass == Double.class) {
                Double.parseDouble(textField.getText());
            }
        } catch (NumberFormatException nfe) {
            // Returning false keeps the editor open with the invalid text.
            return false;
        }
        return super.stopCellEditing();
    }
    
    @Override
    public Object getCellEditorValue() {
        // Yields null for non-numeric column classes or unparsable text, e.g. "1.5" in an Integer
        // column.
        String value = (String) super.getCellEditorValue();
        try {
            if (columnClass == Integer.class) {
                return Integer.parseInt(value);
            } else if (columnClass == Float.class) {
                return Float.parseFloat(value);
            } else if (columnClass == Double.class) {
                return Double.parseDouble(value);
            } else {
                return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
