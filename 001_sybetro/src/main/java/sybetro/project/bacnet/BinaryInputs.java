/*
 * Typed list of BinaryInput rows; elemsType gives the element class at runtime.
 */
package sybetro.project.bacnet;

import java.util.ArrayList;

public class BinaryInputs extends ArrayList<BinaryInput> {

    public static Class elemsType = BinaryInput.class;
}
