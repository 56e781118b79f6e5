/*
 * Ordered list of structure fields; elemsType records the element class.
 */
package sybetro.project.datatypes.structures;

import java.util.ArrayList;

public class StructureFields extends ArrayList<StructureField> {

    public static Class elemsType = StructureField.class;
    
}
