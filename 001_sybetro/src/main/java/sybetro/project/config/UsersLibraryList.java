/*
 * An ArrayList of Library objects that holds a project's user libraries. Its copy constructor lets
 * LibraryTableModel take a snapshot of an existing list, and elemsType gives the element class at
 * runtime.
 */
package sybetro.project.config;

import java.util.ArrayList;
import java.util.Collection;

import sybetro.project.libraries.Library;

public class UsersLibraryList extends ArrayList<Library> {

	private static final long serialVersionUID = -6691432313217185927L;

	public UsersLibraryList(Collection<? extends Library> collection) {
		super(collection);
	}

	public UsersLibraryList() {
	}

	/**
	 * Element type of the list.
	 */
	public static Class elemsType = Library.class;
}
