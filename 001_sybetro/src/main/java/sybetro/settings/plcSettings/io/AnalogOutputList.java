/*
 * Linked list of Integer values; static elemsType names its element class.
 */
package sybetro.settings.plcSettings.io;

import java.util.LinkedList;

public class AnalogOutputList extends LinkedList<Integer> {

    public static Class elemsType = Integer.class;

}
