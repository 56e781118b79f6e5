/*
 * Read-only model for dimmer channels with the single phase type. Like the analog output model, it
 * marks every new row with that type, so only the channel count changes.
 */
package com.velvefen.cmanufactureutility.gui.tables.models;

import java.util.ArrayList;

import com.velvefen.cmanufactureutility.devicedecriptor.SubresourceTypes;

public class DimmerResourceModel extends AbstractResourceModel{
	
	public DimmerResourceModel(){
		this.classes = new Class[] {String.class, Boolean.class};
		this.headers = new String[] {"Dimer kanal", "Fazni"};
		this.codeTypes = new byte[] {SubresourceTypes.DIMMER_PHASE};
		this.types = new ArrayList<>();
	}
	
	public boolean isCellEditable(int row, int column){
		return false;
	}
	
	public int getRowCount(){
		if(types == null){
			return 0;
		}
		
		return types.size();
	}
	
	/**
	 * Setting the same count returns early and fires no event; otherwise the reported range is
	 * rowCount to old-1 for deletion or old to rowCount-1 for insertion.
	 */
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
				types.add(new Boolean[] {true});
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
	
}
