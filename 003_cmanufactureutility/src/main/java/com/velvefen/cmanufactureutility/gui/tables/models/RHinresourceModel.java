/*
 * Backs a table of RH in rows, each a numbered label plus one HDC1080 option column linked to the
 * single code in codeTypes. Each row's state is a one-element Boolean array in the types list.
 * setNumRows resizes it and reports the change, and getValueAt reads it with the column shifted by
 * one. setValueAt stores edits back and notifies listeners for that row.
 */
package com.velvefen.cmanufactureutility.gui.tables.models;

import java.util.ArrayList;

import com.velvefen.cmanufactureutility.devicedecriptor.SubresourceTypes;

public class RHinresourceModel extends AbstractResourceModel {

    public RHinresourceModel() {
        this.classes = new Class[]
                {String.class, Boolean.class};

        this.headers = new String[]
                {"RH in", "HDC1080"};

        this.codeTypes = new byte[]
                {SubresourceTypes.RH_IN_HDC_1080};

        this.types = new ArrayList<Boolean[]>();


    }


    @Override
    public int getRowCount() {
        if(types == null) return 0;
        return this.types.size();
    }

    @Override
    public void setNumRows(int num) {
        int old = getRowCount();
        if(old == num) return;

        if(num <= old) {
            //ги бришеме од дното
            while(this.types.size() > num) {
                this.types.remove(this.types.size()-1);
            }
            // Reports indices num..old-1; shrinking 4 rows to 2 reports 2..3.
            fireTableRowsDeleted(num, old-1);
        } else {
            //додаваме на типовите до бројот на редици num
            while(types.size() < num) {
                // Appended rows default to checked.
                types.add(new Boolean[] {true});
            }
            fireTableRowsInserted(old, num-1);
        }

    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if(columnIndex == 0) {
            return headers[0]+" "+(rowIndex+1);
        }

        return this.types.get(rowIndex)[columnIndex-1];
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        Boolean isChecked = (Boolean)aValue;

        // Column 1 sets index 0 to the given value; there is no second option column, so the
        // clearing branch has no cell to reset.
        for(int i=1; i<getColumnCount(); i++) {
            if(i == columnIndex) {
                this.types.get(rowIndex)[i-1] = isChecked;
            } else {
                if(isChecked) {
                    this.types.get(rowIndex)[i-1] = false;
                }
            }
        }

        this.fireTableRowsUpdated(rowIndex, rowIndex);
    }
}
