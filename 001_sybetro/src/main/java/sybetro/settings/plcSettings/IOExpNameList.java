/*
 * Linked list of name Strings; elemsType records String as element class.
 */
package sybetro.settings.plcSettings;

import java.util.LinkedList;

public class IOExpNameList extends LinkedList<String> {

    public static Class elemsType = String.class;
}
