/*
 * Linked list of IoExpander entries; elemsType records IoExpander as element class.
 */
package sybetro.settings.plcSettings;

import java.util.LinkedList;

public class IOExpanderList extends LinkedList<IoExpander> {

    public static Class elemsType = IoExpander.class;
}
