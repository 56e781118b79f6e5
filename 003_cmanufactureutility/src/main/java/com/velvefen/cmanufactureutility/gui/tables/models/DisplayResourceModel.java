/*
 * Model for display resources, with one row per display and five editable columns for the
 * supported panel types; selecting one type clears the rest. Row labels are generated from the
 * first header and never stored.
 */
package com.velvefen.cmanufactureutility.gui.tables.models;

import java.util.ArrayList;

import com.velvefen.cmanufactureutility.devicedecriptor.SubresourceTypes;

public class DisplayResourceModel extends AbstractResourceModel {

    public DisplayResourceModel(){
        this.classes = new Class[] {String.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class};
        this.headers = new String[] {"Дисплеј", "LCD 7 seg 2.5 cifara", "LCD 128x64", "TFT 128x128", "TFT 160x128", "TFT 320x240"};
        // The order must match headers[1..5]: codeTypes[i] belongs to column i + 1, which both
        // getCodeTypeAt and setCodeTypeAt rely on.
        this.codeTypes = new byte[] {SubresourceTypes.DIS_LCD_7SEG, SubresourceTypes.DIS_LCD_128X64, SubresourceTypes.DIS_TFT_128X128, SubresourceTypes.DIS_TFT_160X128, SubresourceTypes.DIS_TFT_320X240};
        this.types = new ArrayList<>();
    }

    @Override
    public boolean isCellEditable(int row, int column){
        return (column != 0);
    }
    
    @Override
    public int getRowCount(){
        if(types == null){
            return 0;
        }
        
        return types.size();
    }
    
    @Override
    public void setNumRows(int rowCount){
        int old = getRowCount();
        if(old == rowCount){
            return;
        }
        if(rowCount <= old){
            while(types.size() > rowCount){
                types.remove(types.size() - 1);
            }
            fireTableRowsDeleted(rowCount, old - 1);
        } else {
            while(types.size() < rowCount){
                // Five false flags, one per type column; the array length must equal
                // headers.length - 1, or getValueAt indexes past its end.
                types.add(new Boolean[] {false, false, false, false, false});
            }
            fireTableRowsInserted(old, rowCount - 1);
        }
    }

    @Override
    public Object getValueAt(int row, int column){
        if(column == 0){
            return this.headers[0] + " " + (row + 1);
        }
        return this.types.get(row)[column - 1];
    }
    
    @Override
    public void setValueAt(Object value, int row, int column){
        Boolean selected = (Boolean)value;
        // Walks columns 1 to 5, that is getColumnCount() - 1 flags; for example, true in column 4
        // leaves only index 3 set.
        for(int i = 1; i < getColumnCount(); i++){
            if(i == column){
                this.types.get(row)[i - 1] = selected;
            } else {
                if(selected){
                    this.types.get(row)[i - 1] = false;
                }
            }
        }

        fireTableRowsUpdated(row, row);
    }

}
