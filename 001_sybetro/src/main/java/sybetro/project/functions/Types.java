/*
 * Ordered list of type names for one function, with the return type first; elemsType holds the
 * element class.
 */
package sybetro.project.functions;

import java.util.ArrayList;

public class Types extends ArrayList<String> {

  private static final long serialVersionUID = -4712662319386686862L;

  public static Class elemsType = String.class;
}
