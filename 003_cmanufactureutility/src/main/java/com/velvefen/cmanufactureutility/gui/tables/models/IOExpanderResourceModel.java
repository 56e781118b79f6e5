/*
 * Presents the IO expanders as table rows, each a numbered label plus one option column tied to
 * the single code in codeTypes. Row state lives in the inherited types list as one-element Boolean
 * arrays: setNumRows grows or trims that list and reports the changed rows, and getValueAt reads
 * it, building column 0 from headers rather than storing it.
 */
package com.velvefen.cmanufactureutility.gui.tables.models;

import java.util.ArrayList;

import com.velvefen.cmanufactureutility.devicedecriptor.SubresourceTypes;

public class IOExpanderResourceModel extends AbstractResourceModel  {


    public IOExpanderResourceModel(){
        this.classes = new Class[]
                {String.class, Boolean.class};

        this.headers = new String[]
                {"IO Expander", "STM32"};

        this.codeTypes = new byte[]
                {SubresourceTypes.IO_EXP_STM32};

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
                // New rows start checked, and they stay checked because no cell is editable.
                types.add(new Boolean[] {true});
            }
            fireTableRowsInserted(old, num-1);
        }

    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if(columnIndex == 0) {
            // Row 0 shows as "IO Expander 1".
            return headers[0]+" "+(rowIndex+1);
        }

        return this.types.get(rowIndex)[columnIndex-1];
    }
}
