/*
 * A list of variable entries that also exposes its element class through a public static field.
 */
package sybetro.project.variables;

import java.util.ArrayList;

public class VariableEntries extends ArrayList<VariableEntry> {
    
    private static final long serialVersionUID = 2625560648776923913L;
    public static Class elemsType = VariableEntry.class;
    
}
