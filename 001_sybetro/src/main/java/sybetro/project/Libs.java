/*
 * List of a project's library entries; elemsType names Lib as the element class.
 */
package sybetro.project;

import java.util.ArrayList;

import sybetro.project.Lib.Lib;

public class Libs extends ArrayList<Lib> {

	
	private static final long serialVersionUID = 1924214069917032996L;
	public static Class elemsType = Lib.class;

}
