/*
 * Compares strings as integers when both match SymbolsTab.hexDecNumFormat, reading a "0x" prefix
 * as hex, and otherwise by string order.
 */
package sybetro.project.tableUtils;

import java.util.Comparator;

import sybetro.project.symbolsTable.view.SymbolsTab;

public class ValueComparator implements Comparator<String> {

	@Override
	public int compare(final String s1, final String s2) {
		
		try {
			if(!SymbolsTab.hexDecNumFormat.matcher(s1).matches() || !SymbolsTab.hexDecNumFormat.matcher(s2).matches()){
				// Thrown so the catch falls back to string order, as an overflowing parse also
				// does.
				throw new NumberFormatException();
			}
			
			final int i1 ;
			if(s1.startsWith("0x")){
				i1 = Integer.parseInt(s1.substring(2), 16);
			}else{
				i1 = Integer.parseInt(s1);
			}
			
			final int i2;
			if(s2.startsWith("0x")){
				i2 = Integer.parseInt(s2.substring(2), 16);
			}else{
				i2 = Integer.parseInt(s2);
			}
			
			// Example: "0x10" parses to 16, so it sorts after "9".
			return Integer.compare(i1, i2);
		} catch (final NumberFormatException numberFormatException) {
			return s1.compareTo(s2);
		}
	}
}
