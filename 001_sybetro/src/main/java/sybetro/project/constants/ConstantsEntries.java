/*
 * A plain ArrayList of ConstantsEntry, kept as a named type with a fixed serialVersionUID and its
 * element class exposed.
 */
package sybetro.project.constants;

import java.util.ArrayList;

public class ConstantsEntries extends ArrayList<ConstantsEntry> {
    private static final long serialVersionUID = 2625560648776923913L;
    public static Class elemsType = ConstantsEntry.class;
}
