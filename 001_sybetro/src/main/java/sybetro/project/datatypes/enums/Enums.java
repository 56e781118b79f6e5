/*
 * List of enum definitions; elemsType exposes the element class at runtime.
 */
package sybetro.project.datatypes.enums;

import java.util.ArrayList;

public class Enums extends ArrayList<Enum> {

    public static Class elemsType = Enum.class;

}
