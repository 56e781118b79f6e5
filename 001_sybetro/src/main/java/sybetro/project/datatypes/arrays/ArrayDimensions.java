/*
 * Ordered list of integer array dimensions; elemsType records the element class.
 */
package sybetro.project.datatypes.arrays;

import java.util.ArrayList;

public class ArrayDimensions extends ArrayList<Integer> {

    public static Class elemsType = Integer.class;
    
}
