/*
 * Array list of FATTableEntry objects; static elemsType names the entry class.
 */
package sybetro.system.biosparams;

import java.util.ArrayList;

public class FATTable extends ArrayList<FATTableEntry>{
    
    public static Class elemsType = FATTableEntry.class;

}
