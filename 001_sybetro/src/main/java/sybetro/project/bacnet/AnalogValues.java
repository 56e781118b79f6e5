/*
 * Typed list of AnalogValue rows; elemsType gives the element class at runtime.
 */
package sybetro.project.bacnet;

import java.util.ArrayList;

public class AnalogValues extends ArrayList<AnalogValue> {

    public static Class elemsType = AnalogValue.class;
}
