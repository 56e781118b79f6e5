/*
 * Linked list of UniversalInput entries, with the static elemsType naming that element class.
 */
package sybetro.project.universalInputs;

import java.util.LinkedList;

public class UniversalInputList extends LinkedList<UniversalInput> { 

	public static Class elemsType = UniversalInput.class;

	public UniversalInputList() {}

}
