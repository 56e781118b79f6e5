/*
 * List of structure definitions; elemsType exposes the element class at runtime.
 */
package sybetro.project.datatypes.structures;

import java.util.ArrayList;

public class Structures extends ArrayList<Structure> {
    
    public static Class elemsType = Structure.class;
    
}
