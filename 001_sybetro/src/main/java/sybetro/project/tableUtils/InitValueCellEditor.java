/*
 * Edits an initial-value cell with a component chosen from the type column of the same row.
 * Built-in types get a text field, or a Setup button that opens InitValueDialog when the row's
 * name contains "[". For other types the active project's structures, arrays and enums are
 * searched in that order. The first two get a dialog button and enums get a combo box of their
 * fields. The chosen component is recorded in editorComponent, and getCellEditorValue reads the
 * value back from that component, as a String or wrapped in Value depending on valueClass.
 */
package sybetro.project.tableUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

import sybetro.project.Projects;
import sybetro.project.datatypes.DataTypes;
import sybetro.project.datatypes.arrays.Array;
import sybetro.project.datatypes.structures.Structure;
import sybetro.project.datatypes.structures.StructureField;
import sybetro.project.symbolsTable.view.Value;

/**
 * Komórka edytowalna podczas edycji tabelek deklaracji.
 */
public final class InitValueCellEditor extends AbstractCellEditor
        implements TableCellEditor, CellEditorListener {
    
    private enum EditorComponent { TEXT_FIELD, COMBO_BOX, DIALOG }
    
    /**
     * One instance of each component is reused for every edit, and each call reconfigures it with
     * a new model, text or action before returning it.
     */
    private final JComboBox comboBox = new JComboBox();
    private final JTextField textField = new JTextField();
    private final JButton button = new JButton("Setup");
    
    /** Indeks kolumny z nazwą. */
    private final int columnNameIndex;
    /** Indeks kolumny z typem. */
    private final int columnTypeIndex;
    
    /**
     * Set by each getTableCellEditorComponent call that returns a component, so getCellEditorValue
     * knows which one holds the edited value.
     */
    private EditorComponent editorComponent;
    
    /**
     * Compared by identity with String.class: String returns raw text to the table, and any other
     * class gets the text wrapped in Value.
     */
    private final Class valueClass;
    private String cellEditorValue;

    public InitValueCellEditor(int columnNameIndex, int columnTypeIndex, Class valueClass) {
        this.columnNameIndex = columnNameIndex;
        this.columnTypeIndex = columnTypeIndex;
        this.valueClass = valueClass;
        addCellEditorListener(this);
        // Choosing an item commits the edit at once, so enum cells need no Enter key or focus
        // change.
        comboBox.addActionListener((ActionEvent e) -> {
            stopCellEditing();
        });
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 final int rowIndex,
                                                 int vColIndex) {
        // Name and type come from the edited row through the configured column indexes and must be
        // Strings, or the casts fail.
        String name = (String) table.getValueAt(rowIndex, columnNameIndex);
        String type = (String) table.getValueAt(rowIndex, columnTypeIndex);
        if (type == null || type.isEmpty()) { // typ nie wybrany - nie pozwól edytować
            return null;
        }
        
        // Reset on every call, so no text from an earlier row carries into this edit; a null cell
        // becomes an empty string.
        cellEditorValue = value != null ? value.toString() : "";
        // Built-in types are checked first, so a project type with a built-in name never reaches
        // the structure, array or enum lookups.
        if (TypeCellEditor.DEFAULT_TYPES.contains(type)) {
            if (name.contains("[")) { // jeżeli jest to tablica
                // OK stores the dialog text in cellEditorValue and stops editing. A null result,
                // from Cancel or from closing the window, cancels the edit.
                button.setAction(new AbstractAction("Setup") {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        String sValue = value == null ? "" : value.toString();
                        String result = InitValueDialog.showDialog(sValue);
                        if (result == null) {
                            fireEditingCanceled();
                        } else {
                            cellEditorValue = result;
                            fireEditingStopped();
                        }
                    }
                });
                editorComponent = EditorComponent.DIALOG;
                return button;
            } else { // nie jest to tablica
                textField.setText(value != null ? value.toString() : "");
                editorComponent = EditorComponent.TEXT_FIELD;
                return textField;
            }
        } else {
            // Types are resolved against whichever project is active when editing starts; findAny
            // takes one match if several share the name.
            DataTypes dataTypes = Projects.getProjects().getActiveProject().getDataTypes();
            
            Optional<Structure> optionalStruct = dataTypes.getStructures()
                    .stream().filter(s -> s.getName().equals(type)).findAny();
            if (optionalStruct.isPresent()) { // jest to struktura
                Structure struct = optionalStruct.get();
                button.setAction(new AbstractAction("Setup") {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        String sValue = value == null ? "" : value.toString();
                        // An empty cell gets a template with one ".field = " entry per structure
                        // field. For fields a and b the dialog opens with ".a = ," followed by a
                        // newline and ".b = ".
                        if (sValue == null || sValue.isEmpty()) {
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < struct.getStructureFields().size(); i++) {
                                StructureField f = struct.getStructureFields().get(i);
                                sb.append(".").append(f.getName()).append(" = ");
                                // The separator goes after every field except the last, so the
                                // template has no trailing comma.
                                if (i + 1 < struct.getStructureFields().size()) {
                                    sb.append(",\n");
                                }
                            }
                            sValue = sb.toString();
                        }
                        String result = InitValueDialog.showDialog(sValue);
                        if (result == null) {
                            fireEditingCanceled();
                        } else {
                            cellEditorValue = result;
                            fireEditingStopped();
                        }
                    }
                });
                editorComponent = EditorComponent.DIALOG;
                return button;
            }
            
            Optional<Array> optionalArray = dataTypes.getArrays()
                    .stream().filter(a -> a.getName().equals(type)).findAny();
            if (optionalArray.isPresent()) { // jest to tablica
                button.setAction(new AbstractAction("Setup") {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        String sValue = value == null ? "" : value.toString();
                        String result = InitValueDialog.showDialog(sValue);
                        if (result == null) {
                            fireEditingCanceled();
                        } else {
                            cellEditorValue = result;
                            fireEditingStopped();
                        }
                    }
                });
                editorComponent = EditorComponent.DIALOG;
                return button;
            }
            
            // The qualified name is needed because the simple name Enum means java.lang.Enum in
            // this file.
            Optional<sybetro.project.datatypes.enums.Enum> optionalEnum = dataTypes.getEnums()
                    .stream().filter(en -> en.getName().equals(type)).findAny();
            if (optionalEnum.isPresent()) { // jest to enum
                sybetro.project.datatypes.enums.Enum e = optionalEnum.get();
                String[] items = e.getFields().toArray(new String[0]);
                // A fresh model is needed because one combo box serves every enum type. The model
                // preselects the first field, and setSelectedItem moves the selection only when
                // the stored value is one of the fields, because the combo box is not editable.
                comboBox.setModel(new DefaultComboBoxModel(items));
                if (value != null) {
                    comboBox.setSelectedItem(value.toString());
                }
                editorComponent = EditorComponent.COMBO_BOX;
                return comboBox;
            }
        }
        // A type that is neither built in nor found among the project's data types gets no editor.
        return null;
    }
    
    @Override
    public Object getCellEditorValue() {
        // Uses the component chosen by the latest call that returned one; a call that returned
        // null leaves the earlier choice in place.
        switch (editorComponent) {
            case TEXT_FIELD:
                return (valueClass == String.class) ?
                        textField.getText() : new Value(textField.getText());
            case COMBO_BOX:
                return (valueClass == String.class) ?
                        comboBox.getSelectedItem() : new Value((String) comboBox.getSelectedItem());
            case DIALOG:
                // Holds the cell's value from the start of this edit, or the text confirmed in the
                // dialog when OK was pressed.
                return (valueClass == String.class) ?
                        cellEditorValue : new Value(cellEditorValue);
            default:
                return null;
        }
    }
    
    @Override
    public boolean isCellEditable(EventObject evt) {
        // Mouse edits need a double click, so a single click only selects. Every non-mouse start,
        // including one with a null event, is allowed.
        if (evt instanceof MouseEvent) {
            int clickCount = 2;
            return ((MouseEvent) evt).getClickCount() >= clickCount;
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
    public void editingStopped(ChangeEvent e) { }
    
    @Override
    public void editingCanceled(ChangeEvent e) { }
}
