/*
 * List of array type definitions; elemsType exposes the element class at runtime.
 */
package sybetro.project.datatypes.arrays;

import java.util.ArrayList;

public class Arrays extends ArrayList<Array> {

    public static Class elemsType = Array.class;
    
}
