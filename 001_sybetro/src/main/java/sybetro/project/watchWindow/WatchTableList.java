/*
 * An ArrayList subtype whose static elemsType field names WatchTableEntry as its element class.
 */
package sybetro.project.watchWindow;

import java.util.ArrayList;

public class WatchTableList<T> extends ArrayList<T> {
    private static final long serialVersionUID = -6530702208424119908L;
    public static Class elemsType = WatchTableEntry.class;
}
