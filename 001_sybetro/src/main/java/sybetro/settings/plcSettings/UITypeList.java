/*
 * Linked list of UIType entries; elemsType records UIType as element class.
 */
package sybetro.settings.plcSettings;

import java.util.LinkedList;

public class UITypeList extends LinkedList<UIType> {

    public static Class elemsType = UIType.class;

}
