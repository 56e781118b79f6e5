/*
 * Array list of Integer values, with the static elemsType naming that element class.
 */
package sybetro.project.universalInputs;

import java.util.ArrayList;

public class UniversalInput extends ArrayList<Integer> { 

	public static Class elemsType = Integer.class;

	public UniversalInput() {}

}
