/*
 * Model for binary inputs in which each row chooses between the potential-free and 230 VAC types,
 * shown as editable, mutually exclusive columns. setNumRows only trims or pads the types list, and
 * labels are generated on read.
 */
package com.velvefen.cmanufactureutility.gui.tables.models;

import java.util.ArrayList;

import com.velvefen.cmanufactureutility.devicedecriptor.SubresourceTypes;

public class BinaryInputResourceModel extends AbstractResourceModel{

    public BinaryInputResourceModel(){
        this.classes = new Class[] {String.class, Boolean.class, Boolean.class};
        this.headers = new String[] {"Бинарни улаз", "Безпотенцијални", "230 VAC"};
        this.codeTypes = new byte[] {SubresourceTypes.BI_POTENTIAL_FREE, SubresourceTypes.BI_230_VAC};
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
        // Shrinking from 5 to 2 removes the last three rows and reports rows 2 to 4 as deleted;
        // growing from 2 to 5 appends three unselected rows and reports 2 to 4 as inserted.
        if(rowCount <= old){
            while(types.size() > rowCount){
                types.remove(types.size() - 1);
            }
            fireTableRowsDeleted(rowCount, old - 1);
        } else {
            while(types.size() < rowCount){
                types.add(new Boolean[] {false, false});
            }
            fireTableRowsInserted(old, rowCount - 1);
        }
    }

    public Object getValueAt(int row, int column){
        if(column == 0){
            return this.headers[0] + " " + (row + 1);
        }
        return this.types.get(row)[column - 1];
    }

    /**
     * The value must be a non-null Boolean, because it is unboxed below. This works like a radio
     * group: selecting column 2 in [true, false] gives [false, true], while clearing a column
     * touches nothing else and can leave the row with no type.
     */
    public void setValueAt(Object value, int row, int column){
        Boolean selected = (Boolean)value;
        for(int i = 1; i < getColumnCount(); i++){
            if(i == column){
                types.get(row)[i - 1] = selected;
            } else {
                if(selected){
                    types.get(row)[i - 1] = false;
                }
            }
        }

        fireTableRowsUpdated(row, row);
    }
    
}
