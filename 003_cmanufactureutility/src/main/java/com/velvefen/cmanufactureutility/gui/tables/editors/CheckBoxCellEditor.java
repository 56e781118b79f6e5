/*
 * Gives a table a check box editor that commits on the first toggle: the cell value is loaded into
 * its own check box, striped like the renderers, and returned by getCellEditorValue.
 */
package com.velvefen.cmanufactureutility.gui.tables.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Editor for Boolean cells that shows a centred check box and ends editing as soon as it is
 * toggled.
 */
public class CheckBoxCellEditor extends DefaultCellEditor implements ItemListener {

    private final Color oddRowColor = new Color(128, 128, 128, 25);
    private final JCheckBox checkBox;

    public CheckBoxCellEditor() {
        super(new JCheckBox());
        // The check box passed to super is not the one shown; this one is returned from
        // getTableCellEditorComponent and read by getCellEditorValue.
        checkBox = new JCheckBox();
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        checkBox.setOpaque(true);
        checkBox.addItemListener(this);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Detached while the value is loaded, so setSelected does not end an edit that has just
        // begun.
        checkBox.removeItemListener(this);
        // The value must be a non-null Boolean; unboxing null throws.
        checkBox.setSelected((Boolean) value);
        checkBox.addItemListener(this);
        if (!isSelected) {
            // Even rows are white and odd rows grey at alpha 25, as in StringCellRenderer.
            checkBox.setBackground(row % 2 == 0 ? Color.WHITE : oddRowColor);
        } else {
            checkBox.setBackground(table.getSelectionBackground());
        }
        return checkBox;
    }

    @Override
    public Object getCellEditorValue() {
        return checkBox.isSelected();
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        fireEditingStopped();
    }
}
