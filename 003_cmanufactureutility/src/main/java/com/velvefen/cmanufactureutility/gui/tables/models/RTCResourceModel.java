/*
 * Holds a single RTC row that chooses between two battery variants, each column mapped by position
 * to codeTypes. The types list is seeded with that one row in the constructor. getValueAt returns
 * the bare header as the label, and setValueAt keeps the two options mutually exclusive.
 */
package com.velvefen.cmanufactureutility.gui.tables.models;

import java.util.ArrayList;

import com.velvefen.cmanufactureutility.devicedecriptor.SubresourceTypes;

public final class RTCResourceModel extends AbstractResourceModel {

    public RTCResourceModel() {
        this.classes = new Class[]
                {String.class, Boolean.class, Boolean.class};

        this.headers = new String[]
                {"RTC", "Без батерије", "Са батеријом"};

        this.codeTypes = new byte[]
                {SubresourceTypes.RTC_NO_BATTERY, SubresourceTypes.RTC_WITH_BATTERY};


        this.types = new ArrayList<Boolean[]>();
        // The row starts with the first option checked, so getRowCount reports 1 from construction
        // on.
        this.types.add(new Boolean[] {true, false});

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
    public Object getValueAt(int rowIndex, int columnIndex) {
        if(columnIndex == 0) {
            // The label has no row number because there is only the one seeded row.
            return headers[0];
        }

        return this.types.get(rowIndex)[columnIndex-1];
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        Boolean isChecked = (Boolean)aValue;

        // Checking column 2 turns {true,false} into {false,true}; unchecking a box leaves the
        // other box untouched.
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
