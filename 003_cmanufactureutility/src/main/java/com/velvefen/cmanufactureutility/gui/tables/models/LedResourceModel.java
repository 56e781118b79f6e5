/*
 * Backs a table of LED rows where each row picks at most one of two kinds, matched by position to
 * codeTypes. Each row is a two-element Boolean array in the types list: setNumRows sizes the list,
 * getValueAt shifts the column down by one to index it, and setValueAt keeps the choice exclusive.
 */
package com.velvefen.cmanufactureutility.gui.tables.models;

import java.util.ArrayList;

import com.velvefen.cmanufactureutility.devicedecriptor.SubresourceTypes;

public class LedResourceModel extends AbstractResourceModel  {

    public LedResourceModel(){
        this.classes = new Class[]
                {String.class, Boolean.class, Boolean.class};

        this.headers = new String[]
                {"LED", "Једнобојни", "Двобојни"};

        this.codeTypes = new byte[]
                {SubresourceTypes.LED_MONOCHROME, SubresourceTypes.LED_TWO_COLOR};


        this.types = new ArrayList<Boolean[]>();


    }


    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the label column 0 is locked, and both kind columns can be toggled.
        if(columnIndex != 0) return true;
        return false;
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
            // Reports rows num..old-1 as deleted; going from 3 rows to 1 removes indices 2 and
            // then 1, and reports 1..2.
            fireTableRowsDeleted(num, old-1);
        } else {
            //додаваме на типовите до бројот на редици num
            while(types.size() < num) {
                types.add(new Boolean[] {false, false});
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

        // Checking column 2 on a row holding {true,false} clears index 0 and sets index 1, giving
        // {false,true}. Unchecking touches only its own cell, so a row may end with nothing
        // selected.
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
