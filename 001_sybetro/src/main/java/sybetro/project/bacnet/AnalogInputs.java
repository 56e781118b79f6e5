/*
 * Typed list of AnalogInput rows; elemsType gives the element class at runtime.
 */
package sybetro.project.bacnet;

import java.util.ArrayList;

public class AnalogInputs extends ArrayList<AnalogInput> {

    public static Class elemsType = AnalogInput.class;
}
