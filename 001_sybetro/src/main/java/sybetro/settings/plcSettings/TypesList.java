/*
 * Linked list of Type entries; elemsType records Type as element class.
 */
package sybetro.settings.plcSettings;

import java.util.LinkedList;

public class TypesList extends LinkedList<Type> {

    public static Class elemsType = Type.class;

}
