/*
 * Linked list of Integer values, with the static elemsType naming that element class.
 */
package sybetro.project.universalInputs;

import java.util.LinkedList;

public class SavedInputTypes extends LinkedList<Integer> { 

	public static Class elemsType = Integer.class;

	public SavedInputTypes() {}

}
