/*
 * Stands in for com.vlsolutions.swing.table.sorts.StringSort of the VLSolutions table add-on
 * (vldocking 2.x), which no served vldocking version contains. Written from its callers only.
 */
package com.vlsolutions.swing.table.sorts;

import java.util.Comparator;

/** Column sort of a VLJTable: compares the cells' text, ignoring case first; null sorts first. */
public class StringSort implements Comparator<Object> {

    @Override
    public int compare(Object a, Object b) {
        String s1 = a == null ? "" : a.toString();
        String s2 = b == null ? "" : b.toString();
        int c = s1.compareToIgnoreCase(s2);
        return c != 0 ? c : s1.compareTo(s2);
    }
}
