/*
 * Holds a symbols table's entries as an ordered, resizable list of SymbolsTableEntry objects.
 */
package sybetro.project.symbolsTable;

import java.util.ArrayList;

public class SymbolsTableList extends ArrayList<SymbolsTableEntry> {

	private static final long serialVersionUID = 1118898475516733285L;

	/**
	 * Exposes the element class at runtime, where ArrayList's generic type argument is erased.
	 */
	public static Class elemsType = SymbolsTableEntry.class;

}
