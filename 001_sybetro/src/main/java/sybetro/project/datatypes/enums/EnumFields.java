/*
 * Ordered list of enum constant names; elemsType records the element class.
 */
package sybetro.project.datatypes.enums;

import java.util.ArrayList;

public class EnumFields extends ArrayList<String> {

    public static Class elemsType = String.class;
    
}
