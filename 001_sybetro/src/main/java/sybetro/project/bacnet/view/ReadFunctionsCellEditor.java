/*
 * Edits a cell by choosing a function name from a combo box. The names are read once, when the
 * class is initialized, from BACnet_read_functions.h under the application directory through
 * XPathUtils.getFunctions. If that call throws, the error is logged and the list stays null, which
 * the constructor turns into an empty combo box. Picking an item stops editing, and the value
 * returned is the selected item's text.
 */
package sybetro.project.bacnet.view;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.EventObject;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

import sybetro.RootData;
import sybetro.project.libraries.Function;
import sybetro.project.libraries.XPathUtils;

public class ReadFunctionsCellEditor extends AbstractCellEditor implements TableCellEditor, CellEditorListener {

    /**
     * Shared by all instances of this class; it is null when loading the header failed.
     */
    private static String[] functions;

    static {
        File hFile = new File(RootData.getAppDir() + File.separator + "files" + File.separator + "UPGx256" + File.separator + "UPG_BACnet" + File.separator + "BACnet_read_functions.h"); //$NON-NLS-1$

        List<Function> aFunctions = null;

        try {
            aFunctions = XPathUtils.getFunctions(hFile);
        } catch (Exception ex) {
            Logger.getLogger(ReadFunctionsCellEditor.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Names are copied in the order getFunctions returned them.
        if (aFunctions != null) {
            functions = new String[aFunctions.size()];

            for (int i = 0; i < aFunctions.size(); i++) {
                functions[i] = aFunctions.get(i).getName();
            }
        } else {
            functions = null;
        }
    }
    
    private final JComboBox comboBox = new JComboBox();
    
        public ReadFunctionsCellEditor() {
        // Uses the names loaded when the class was initialized.
        this(functions);
    }

    /**
     * Subclasses pass their own name list here; null gives an empty combo box.
     */
    public ReadFunctionsCellEditor(final String[] items) {
        // The editor listens to itself, but both listener methods are empty, so the registration
        // has no effect.
        this.addCellEditorListener(this);
        comboBox.setModel(new DefaultComboBoxModel(items == null ? new Object[0] : items));
        // Any combo action ends editing, so one selection commits the choice.
        comboBox.addActionListener((ActionEvent e) -> {
            stopCellEditing();
        });
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int rowIndex, final int vColIndex) {
        // In a non-editable combo box, a value that is not among the items leaves the previous
        // selection in place.
        comboBox.setSelectedItem(value);
        return comboBox;
    }

    @Override
    public Object getCellEditorValue() {
        Object selectedItem = comboBox.getSelectedItem();
        // With no selection an empty string is returned, so the table never receives null from
        // this editor.
        if (selectedItem == null) {
            return "";
        }
        return selectedItem.toString();
    }

    @Override
    public boolean isCellEditable(final EventObject evt) {
        // A mouse start needs a double click, while other events start editing at once.
        if (evt instanceof MouseEvent) {
            return ((MouseEvent) evt).getClickCount() >= 2;
        }
        return true;
    }

    @Override
    public boolean stopCellEditing() {
        return super.stopCellEditing();
    }

    @Override
    public void cancelCellEditing() {
        super.cancelCellEditing();
    }

    @Override
    public void editingStopped(final ChangeEvent e) {
    }

    @Override
    public void editingCanceled(final ChangeEvent e) {
    }

}
