package sybetro.online;

import com.velvefen.modbus.ModbusObjectData;
import com.velvefen.modbus.ModbusObjectDataUnit;

public class HistoryMonitoring {
	
	/**
	 * Stores last monitored list
	 */  
    private ModbusObjectData lastList;
    
    /**
     * Static, so it is shared by every instance. Monitor.reset sets it to make the next compare
     * take the given list as the new baseline.
     */
    public static boolean needNew = false;
    
    public HistoryMonitoring() {
        // no list to compare with yet
    	this.lastList = null;
    }
    
    public HistoryMonitoring(ModbusObjectData lastList) {
        // starts with given list
    	this.lastList = lastList;
    }

    public boolean compare(ModbusObjectData actualList) {
      
		// Registers are compared by their position in the list, not by address.
              
        if(lastList == null || needNew) {
        	// sets last list and returns false because this call has no list to compare with
            this.lastList = actualList;
            needNew = false;
            return false;
        }
        
        // Lists of different lengths cannot be compared unit by unit. The new list becomes the
        // baseline and the call reports no match.
        if(lastList.getData().size()!=actualList.getData().size()) {
            // if size is different, we can't use optimal method
            this.lastList = actualList;
            needNew = false;
            return false;
        }
         
        // compares with for cycle
        int i = 0;
        int size = lastList.getData().size();
        // Units match only if their toString texts are equal at the same index.
        while( (i < size) && lastList.getData().get(i).toString().equals(actualList.getData().get(i).toString())) {
            i++;
        }
        
        if(i == size) {
            // equals
            return true;
        }else {
            // not equal
            this.lastList = actualList;
            // The differing list becomes the baseline, so an identical next call returns true.
            return false;
        }
    }
}
