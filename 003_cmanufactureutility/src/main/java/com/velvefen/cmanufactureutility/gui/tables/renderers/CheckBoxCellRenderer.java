/*
 * Draws a table cell as a centred, opaque check box that shows the cell's Boolean value. Rows that
 * are not selected alternate between white and a faint grey, and selected rows use the table's
 * selection colour.
 */
package com.velvefen.cmanufactureutility.gui.tables.renderers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class CheckBoxCellRenderer extends JCheckBox implements TableCellRenderer {

    /**
     * Grey at alpha 25 of 255, so odd rows show only a light tint over whatever is painted behind
     * them.
     */
    private Color oddRowColor = new Color(128, 128, 128, 25);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Unboxing means a null cell value throws NullPointerException, and a value that is not a
        // Boolean throws ClassCastException.
        setSelected((Boolean) value);
        setHorizontalAlignment(SwingConstants.CENTER);
        setOpaque(true);
        if (!isSelected) {
            // Rows are counted from zero, so the first row is white and the second is tinted.
            if (row % 2 == 0) {
                setBackground(Color.WHITE);
            } else {
                setBackground(oddRowColor);
            }
        } else {
            setBackground(table.getSelectionBackground());
        }
        // The same component is returned for every cell, so each call must reset all the state it
        // paints with.
        return this;
    }

}
