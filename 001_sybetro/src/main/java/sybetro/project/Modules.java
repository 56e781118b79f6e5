/*
 * List of a project's modules; the public static elemsType records Module as the element class.
 */
package sybetro.project;

import java.util.ArrayList;

import sybetro.project.module.Module;

public class Modules extends ArrayList<Module> {

	private static final long serialVersionUID = -6636369445685391310L;
	public static Class elemsType = Module.class;

}
