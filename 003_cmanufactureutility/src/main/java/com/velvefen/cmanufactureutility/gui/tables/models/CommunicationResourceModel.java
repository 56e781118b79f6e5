/*
 * Model for a device's communication channels, in which each row picks one of USB, RS485,
 * Espressif WiFi or DALI. The codes line up with header columns 1 to 4, so the inherited
 * getCodeTypeAt and setCodeTypeAt translate between stored codes and these columns.
 */
package com.velvefen.cmanufactureutility.gui.tables.models;

import java.util.ArrayList;

import com.velvefen.cmanufactureutility.devicedecriptor.SubresourceTypes;

public final class CommunicationResourceModel extends AbstractResourceModel {
    
    public CommunicationResourceModel(){
        this.classes = new Class[] {String.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class};
        this.headers = new String[] {"Комуникација", "USB", "RS485", "Espressif WiFi", "DALI"};
        this.codeTypes = new byte[] {SubresourceTypes.COM_VIA_USB, SubresourceTypes.COM_VIA_RS485, SubresourceTypes.COM_VIA_ESPRESSIF_WIFI, SubresourceTypes.COM_VIA_DALI};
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
    
    /**
     * Replaces DefaultTableModel's own row handling: rows live in types rather than in the
     * inherited data vector.
     */
    @Override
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
                types.add(new Boolean[] {false, false, false, false});
            }
            fireTableRowsInserted(old, rowCount - 1);
        }
    }
    
    @Override
    public Object getValueAt(int row, int column){
        if(column == 0){
            // Labels are built on every read from the first header and the 1-based row number and
            // are never stored.
            return this.headers[0] + " " + (row + 1);
        }
        return this.types.get(row)[column - 1];
    }
    
    @Override
    public void setValueAt(Object value, int row, int column){
        // The cast and unboxing need a non-null Boolean. Selecting true clears the other three
        // flags, while setting false clears only this one.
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

        fireTableRowsUpdated(row, row);
    }
    
}
