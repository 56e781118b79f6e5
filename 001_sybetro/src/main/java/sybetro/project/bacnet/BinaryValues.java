/*
 * Typed list of BinaryValue rows; elemsType gives the element class at runtime.
 */
package sybetro.project.bacnet;

import java.util.ArrayList;

public class BinaryValues extends ArrayList<BinaryValue> {

    public static Class elemsType = BinaryValue.class;
}
