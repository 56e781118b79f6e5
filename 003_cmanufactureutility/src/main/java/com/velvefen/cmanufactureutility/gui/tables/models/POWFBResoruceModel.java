/*
 * Backs a table of POW FB rows, each a numbered label plus a single 12VDC option column matched to
 * the one code in codeTypes. Each row's state is a one-element Boolean array in the types list.
 * setNumRows resizes that list and getValueAt reads it through columnIndex-1, while setValueAt
 * writes a ticked or cleared box back into it.
 */
package com.velvefen.cmanufactureutility.gui.tables.models;

import java.util.ArrayList;

import com.velvefen.cmanufactureutility.devicedecriptor.SubresourceTypes;

public class POWFBResoruceModel extends AbstractResourceModel {

    public POWFBResoruceModel() {
        this.classes = new Class[]
                {String.class, Boolean.class};

        this.headers = new String[]
                {"POW FB", "12VDC"};

        this.codeTypes = new byte[]
                {SubresourceTypes.POW_FB_12VDC};

        this.types = new ArrayList<Boolean[]>();


    }


    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Returns true for every column, including the generated label column 0.
        return true;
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
            fireTableRowsDeleted(num, old-1);
        } else {
            //додаваме на типовите до бројот на редици num
            while(types.size() < num) {
                // New rows start unchecked.
                types.add(new Boolean[] {false});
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

        // For column 1 the loop writes index 0 with isChecked; with just one option column there
        // is no other cell to clear.
        for(int i=1; i<getColumnCount(); i++) {
            if(i == columnIndex) {
                this.types.get(rowIndex)[i-1] = isChecked;
            } else {
                if(isChecked) {
                    this.types.get(rowIndex)[i-1] = false;
                }
            }
        }

        // Notifies listeners for the whole edited row.
        this.fireTableRowsUpdated(rowIndex, rowIndex);
    }
}
