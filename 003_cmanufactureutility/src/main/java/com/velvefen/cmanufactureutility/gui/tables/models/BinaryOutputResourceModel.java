/*
 * Model for binary outputs with relay, triac and transistor columns after a fixed label column.
 * Selecting one type through setValueAt clears the other two in that row.
 */
package com.velvefen.cmanufactureutility.gui.tables.models;

import java.util.ArrayList;

import com.velvefen.cmanufactureutility.devicedecriptor.SubresourceTypes;

public class BinaryOutputResourceModel extends AbstractResourceModel {
    
    public BinaryOutputResourceModel(){
        this.classes = new Class[] {String.class, Boolean.class, Boolean.class, Boolean.class};
        this.headers = new String[] {"Бинарни излаз", "Релејни", "Триачки", "Транзисторски"};
        this.codeTypes = new byte[] {SubresourceTypes.BO_RELAY, SubresourceTypes.BO_TRIAC, SubresourceTypes.BO_TRANSISTOR};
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
                types.add(new Boolean[] {false, false, false});
            }
            fireTableRowsInserted(old, rowCount - 1);
        }
    }

    @Override
    public Object getValueAt(int row, int column){
        // The label is the first header plus the 1-based row number, so row 0 shows headers[0]
        // followed by " 1".
        if(column == 0){
            return this.headers[0] + " " + (row + 1);
        }
        return this.types.get(row)[column - 1];
    }
    
    @Override
    public void setValueAt(Object value, int row, int column){
        // Column indexes shift down by one into the flag array because column 0 is the generated
        // label. For example, with row [false, true, false] and true in column 3, i=1 clears index
        // 0, i=2 clears index 1 and i=3 sets index 2.
        Boolean selected = (Boolean)value;
        for(int i = 1; i < getColumnCount(); i++){
            if(i == column){
                this.types.get(row)[i - 1] = selected;
            } else {
                if(selected){
                    this.types.get(row)[i - 1] = false;
                }
            }
        }

        // One event covers the whole row, since all three flags may have changed.
        fireTableRowsUpdated(row, row);
    }
    
}
