/*
 * Paints text cells with alternating stripes: the default renderer sets text and colours, then the
 * background is replaced by row parity or the table's selection colour.
 */
package com.velvefen.cmanufactureutility.gui.tables.renderers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders text cells with the same row stripes as the Boolean renderers.
 */
public class StringCellRenderer extends DefaultTableCellRenderer {

    private final Color oddRowColor = new Color(128, 128, 128, 25);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Opaque so the stripe background is painted.
        setOpaque(true);
        if (!isSelected) {
            setBackground(row % 2 == 0 ? Color.WHITE : oddRowColor);
        } else {
            setBackground(table.getSelectionBackground());
        }
        // The same component is returned for every cell.
        return this;
    }
}
