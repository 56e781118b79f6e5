/*
 * Shows the RFID readers as table rows, each a numbered label plus one Mifare 1K column bound to
 * the single code in codeTypes. The inherited types list holds a one-element Boolean array per
 * row. setNumRows adds or drops trailing entries and reports the changed range, and getValueAt
 * serves column 0 from headers and the other columns from that array.
 */
package com.velvefen.cmanufactureutility.gui.tables.models;

import java.util.ArrayList;

import com.velvefen.cmanufactureutility.devicedecriptor.SubresourceTypes;

public class RFIDResourceModel extends AbstractResourceModel  {


    public RFIDResourceModel(){
        this.classes = new Class[]
                {String.class, Boolean.class};

        this.headers = new String[]
                {"RFID", "Mifare 1K"};

        this.codeTypes = new byte[]
                {SubresourceTypes.RFID_MIFARE_1K};

        this.types = new ArrayList<Boolean[]>();


    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false; // не може се едитуваат сеќелите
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
                // Added rows start checked and stay so, since isCellEditable refuses every cell.
                types.add(new Boolean[] {true});
            }
            fireTableRowsInserted(old, num-1);
        }

    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if(columnIndex == 0) {
            // Row 2 reads "RFID 3".
            return headers[0]+" "+(rowIndex+1);
        }

        return this.types.get(rowIndex)[columnIndex-1];
    }
}
