/*
 * Backs a table of universal input rows, each with a numbered label and six option columns matched
 * by position to the six codes in codeTypes. Each row is a six-element Boolean array in the types
 * list; setNumRows resizes it from the end, and getValueAt reads it at columnIndex-1. The options
 * combine freely, except that setValueAt never leaves the 20K pull up and the 20K pull down both
 * set.
 */
package com.velvefen.cmanufactureutility.gui.tables.models;

import java.util.ArrayList;

import com.velvefen.cmanufactureutility.devicedecriptor.SubresourceTypes;

public class UniversalInputResourceModel extends AbstractResourceModel{

    public UniversalInputResourceModel() {
        this.classes = new Class[]
                {String.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class};

        this.headers = new String[]
                {"Универзални улаз", "0 - 10V", "4 - 20mA", "Rin 1.9K", "Rin 20K", "20K pull up", "20K pull down"};

        this.codeTypes = new byte[]
                {SubresourceTypes.UI_NTC_0_10V, SubresourceTypes.UI_NTC_4_10MA, SubresourceTypes.UI_NTC_RIN_1_9K, SubresourceTypes.UI_NTC_RIN_10K, SubresourceTypes.UI_NTC_20K_PULL_UP, SubresourceTypes.UI_NTC_20K_PULL_DOWN};


        this.types = new ArrayList<Boolean[]>();


    }



    @Override
    public int getRowCount() {
        if(types == null) return 0;
        return this.types.size();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the label column 0 is read-only.
        return columnIndex > 0;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if(columnIndex == 0) {
            return headers[0]+" "+(rowIndex+1);
        }

        return this.types.get(rowIndex)[columnIndex-1];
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
                // New rows start with all six options cleared.
                types.add(new Boolean[] {false, false, false, false, false, false});
            }
            fireTableRowsInserted(old, num-1);
        }

    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Unboxing throws on a null value, so callers must pass a Boolean.
        boolean checked = (Boolean)aValue;
        //20K pull up и 20K pull down не можат да бидат избрани заедно
        if (columnIndex == 5) {
            // Column 5's partner, column 6, sits at array index 5, the same number as columnIndex.
            // Ticking column 5 while column 6 is set therefore clears column 6 and refreshes cell
            // 6.
            if(checked && this.types.get(rowIndex)[columnIndex]) {
                this.types.get(rowIndex)[columnIndex] = false;
                fireTableCellUpdated(rowIndex, columnIndex+1);
            }
        } else if(columnIndex == 6) {
            // Column 6 is array index 5, so its partner column 5 sits at index 4, reached as
            // columnIndex-2.
            if(checked && types.get(rowIndex)[columnIndex-2]) {
                this.types.get(rowIndex)[columnIndex-2] = false; //20K pull up
                fireTableCellUpdated(rowIndex, columnIndex-1);
            }
        }

        // Column 0 is never stored, and the other columns write index columnIndex-1, so column 3
        // writes index 2.
        if(columnIndex > 0) {
            types.get(rowIndex)[columnIndex-1] = checked;
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }
}
