/*
 * Typed list of MultistateValue rows; elemsType gives the element class at runtime.
 */
package sybetro.project.bacnet;

import java.util.ArrayList;

public class MultistateValues extends ArrayList<MultistateValue> {

    public static Class elemsType = MultistateValue.class;
}
