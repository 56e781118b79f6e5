/*
 * Backs a table of Tst rows where each row chooses at most one of two kinds, mechanical or
 * capacitive QT, matched by position to the two codes in codeTypes. Each row is a two-element
 * Boolean array in the inherited types list. setNumRows resizes that list from the end, getValueAt
 * shifts the column by one to index it, and setValueAt clears the other kind when one is ticked.
 */
package com.velvefen.cmanufactureutility.gui.tables.models;

import java.util.ArrayList;

import com.velvefen.cmanufactureutility.devicedecriptor.SubresourceTypes;

public class TstResourceModel extends AbstractResourceModel {

    public TstResourceModel() {
        this.classes = new Class[]
                {String.class, Boolean.class, Boolean.class};

        this.headers = new String[]
                {"Tst", "Механички", "Капацитивни QT"};

        this.codeTypes = new byte[]
                {SubresourceTypes.TST_MECHANICAL, SubresourceTypes.TST_CAPACITIVE_QT};


        this.types = new ArrayList<Boolean[]>();


    }


    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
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
            // Announces rows num..old-1 as removed; going from 5 rows to 3 reports 3..4.
            fireTableRowsDeleted(num, old-1);
        } else {
            //додаваме на типовите до бројот на редици num
            while(types.size() < num) {
                // Added rows start with neither kind selected.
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

        for(int i=1; i<getColumnCount(); i++) {
            if(i == columnIndex) {
                this.types.get(rowIndex)[i-1] = isChecked;
            } else {
                if(isChecked) {
                    this.types.get(rowIndex)[i-1] = false;
                }
            }
        }

        // Notifies for the whole row, because the other kind's box may have changed too.
        this.fireTableRowsUpdated(rowIndex, rowIndex);
    }
}
