/*
 * Edits a text cell in a LimitedTextField created with the given maximum length. Pressing Enter
 * stores the text and ends editing, losing focus only stores it, and a stop request from the table
 * also copies the current text, so getCellEditorValue returns what was typed.
 */
package sybetro.project.bacnet.view;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import sybetro.gui.components.LimitedTextField;

public class LimitedTextCellEditor extends AbstractCellEditor implements TableCellEditor {

    private LimitedTextField textField;
    private String value;

    public LimitedTextCellEditor(int maxLength) {
        textField = new LimitedTextField(maxLength);

        textField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                value = textField.getText();
                fireEditingStopped();
            }
        });
        // Losing focus keeps the typed text but does not end editing; that decision is left to the
        // table.
        textField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent fe) {
                value = textField.getText();
            }
        });
    }

    @Override
    public Object getCellEditorValue() {
        return value;
    }

    @Override
    public Component getTableCellEditorComponent(JTable jtable, Object value, boolean isSelected, int row, int column) {
        textField.setText((String) value);
        
        // Focus is requested later so that it happens after the table has placed the field, and
        // the caret is made visible explicitly.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                textField.requestFocusInWindow();
                textField.getCaret().setVisible(true);
            }
        });

        return textField;
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        // Mouse edits need a double click, while keystrokes and other events start editing at
        // once.
        if (e instanceof MouseEvent) {
            return ((MouseEvent) e).getClickCount() >= 2;
        }

        return true;
    }
    
    @Override
    protected void fireEditingStopped() {
        // The text is copied before listeners are notified, so the table reads the current text
        // and not the text stored by an earlier focus loss.
        value = textField.getText();
        
        super.fireEditingStopped();
    }
}
