/*
 * Works like the check box renderer, but draws each Boolean cell as a centred radio button. It
 * uses the same white and faint-grey striping for rows that are not selected, and the table's
 * selection colour for selected ones.
 */
package com.velvefen.cmanufactureutility.gui.tables.renderers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class RadioButtonCellRenderer extends JRadioButton implements TableCellRenderer{
    /**
     * Alpha 25 keeps the grey translucent, so odd rows are only lightly shaded.
     */
    private final Color oddRowColor = new Color(128, 128, 128, 25);
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A null value fails on unboxing, and a value that is not a Boolean fails on the cast.
        setSelected((Boolean) value);
        setHorizontalAlignment(SwingConstants.CENTER);
        setOpaque(true);
        if(!isSelected){
            // Even view rows (0, 2, 4, ...) get white, and odd ones get the tint.
            if(row%2==0){
                setBackground(Color.WHITE);
            }
            else{
                setBackground(oddRowColor);
            }
        }
        else{
            setBackground(table.getSelectionBackground());
        }
        // A single radio button instance is reused for every cell it paints.
        return this;
    }
    
}
