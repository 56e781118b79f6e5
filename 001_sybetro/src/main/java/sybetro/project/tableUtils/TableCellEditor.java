package sybetro.project.tableUtils;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Text cell editor: the text is selected when editing starts and an edit is committed when the
 * field loses the focus. With a value class such as Integer or Double the text is turned into
 * that class by its valueOf(String), and text that does not convert keeps the editor open;
 * otherwise the text is returned as a String.
 */
public class TableCellEditor extends DefaultCellEditor {

    private final Class<?> valueClass;

    public TableCellEditor() {
        this(String.class);
    }

    public TableCellEditor(Class<?> valueClass) {
        super(new JTextField());
        this.valueClass = valueClass;
        setClickCountToStart(2);
        final JTextField field = (JTextField) getComponent();
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!e.isTemporary()) {
                    stopCellEditing();
                }
            }
        });
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        final JTextField field = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
        field.setText(value == null ? "" : value.toString());
        SwingUtilities.invokeLater(field::selectAll);
        return field;
    }

    @Override
    public Object getCellEditorValue() {
        String text = ((JTextField) getComponent()).getText();
        if (valueClass == String.class) {
            return text;
        }
        try {
            return valueClass.getMethod("valueOf", String.class).invoke(null, text.trim());
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @Override
    public boolean stopCellEditing() {
        if (valueClass != String.class && getCellEditorValue() == null) {
            return false;
        }
        return super.stopCellEditing();
    }
}
