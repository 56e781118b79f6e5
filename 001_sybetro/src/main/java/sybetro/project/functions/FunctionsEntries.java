/*
 * Ordered list of function entries; the static elemsType holds the element class.
 */
package sybetro.project.functions;

import java.util.ArrayList;

public class FunctionsEntries extends ArrayList<FunctionsEntry> {

  private static final long serialVersionUID = 3353212668199992978L;

  public static Class elemsType = FunctionsEntry.class;
}
