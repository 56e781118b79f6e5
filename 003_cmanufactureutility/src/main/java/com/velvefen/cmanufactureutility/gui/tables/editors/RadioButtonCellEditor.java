/*
 * Edits a Boolean table cell with a centred radio button and ends the edit as soon as its item
 * state changes, so one click commits the new value through getCellEditorValue.
 */
package com.velvefen.cmanufactureutility.gui.tables.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class RadioButtonCellEditor extends DefaultCellEditor implements ItemListener{
	
	private final Color oddRowColor = new Color(128, 128, 128, 25);
	private final JRadioButton radioButton;

    public RadioButtonCellEditor(){
        // DefaultCellEditor requires a component in its constructor; the check box passed here is
        // not the component handed out for editing.
        super(new JCheckBox());
        radioButton = new JRadioButton();
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column){    
        radioButton.setSelected(((Boolean)value).booleanValue());
        radioButton.setHorizontalAlignment(SwingConstants.CENTER);
        radioButton.setOpaque(true);
        // Unselected rows get stripes: white on even rows and a faint grey (alpha 25 of 255) on
        // odd rows.
        if(!isSelected){
        	if(row % 2 == 0){
        		radioButton.setBackground(Color.WHITE);
        	} else {
        		radioButton.setBackground(oddRowColor);
        	}
        } else {
        	radioButton.setBackground(table.getSelectionBackground());
        }
        // Removing before adding keeps a single registration no matter how often the editor is
        // reused.
        radioButton.removeItemListener(this);
        radioButton.addItemListener(this);
        return radioButton;
    }

    public Object getCellEditorValue(){
        return radioButton.isSelected();
    }

    @Override
    public void itemStateChanged(ItemEvent e){
        super.fireEditingStopped();
    }

}
