/*
 * Builds a fixed catalogue of twelve built-in function names at construction. Each name is wrapped
 * in an entry with only its name set, and the entries are exposed by position and count.
 */
package sybetro.settings;

import sybetro.project.functions.FunctionsEntries;
import sybetro.project.functions.FunctionsEntry;

public class SystemFunctions {
    private FunctionsEntries entries;
    
    public SystemFunctions() {
        entries = new FunctionsEntries();
        initSystemFunctions();
    }
    
    private void addEntry(String functionName){
        FunctionsEntry entry = new FunctionsEntry();
        entry.setFunctionName(functionName);
        entries.add(entry);
    }
    
    /**
     * This order fixes the indexes seen by getEntry, so "BOpseg" is at index 0 and "LCDServ" at
     * index 11.
     */
    private void initSystemFunctions(){
        
        addEntry("BOpseg");
        addEntry("BXMove");
        addEntry("Clip");
        addEntry("MOVE");
        addEntry("WOpseg");
        addEntry("E2Read");
        addEntry("E2Write");
        addEntry("Prn02");
        addEntry("Prn11");
        addEntry("Prn12");
        addEntry("Prn21");
        addEntry("LCDServ");
    }
    
    public FunctionsEntry getEntry(int index){
        return entries.get(index);
    }
    
    public int size(){
        return entries.size();
    }
}
