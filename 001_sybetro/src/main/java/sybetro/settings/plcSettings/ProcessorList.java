/*
 * Linked list of processor type codes; elemsType records Byte as element class.
 */
package sybetro.settings.plcSettings;

import java.util.LinkedList;

public class ProcessorList extends LinkedList<Byte> {

    public static Class elemsType = Byte.class;

}
