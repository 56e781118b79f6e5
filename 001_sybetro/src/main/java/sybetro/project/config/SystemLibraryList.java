/*
 * An ArrayList of Library objects that holds a project's system libraries. elemsType exposes the
 * element class at runtime, which generics erase.
 */
package sybetro.project.config;

import java.util.ArrayList;

import sybetro.project.libraries.Library;

public class SystemLibraryList extends ArrayList<Library> {
	
	private static final long serialVersionUID = -3804829724602608024L;
	
	/**
	 * Element type of the list.
	 */
	public static Class elemsType = Library.class;
}
