/*
 * Swing table model that mirrors the active project's Functions list as rows of twelve strings:
 * column 0 is the function name and columns 1 to 11 hold its types. The Functions object is
 * captured when the model is built, and refreshDataTable copies its entries into the row list.
 * Edits, inserts, removals and sorts change only that list, and addEntryData writes the whole list
 * back, replacing the stored entries. Sorting uses a shared comparator and a per-column direction
 * flag that flips on each sort call.
 */
package sybetro.project.functions.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import sybetro.RootData;
import sybetro.project.functions.Functions;
import sybetro.project.functions.FunctionsEntry;
import sybetro.project.functions.Types;

/**
 * Functions model
 */
public final class FunctionsTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = -2480834219320276305L;

	/**
	 * Resolved when the model is constructed, so an active project must exist by then; a later
	 * change of active project is not seen through this field.
	 */
	private Functions functions = RootData.getRootData().getProjects()
		.getActiveProject().getFunctions();

	/**
	 * Twelve headers; their count fixes getColumnCount, the type columns read by addEntryData, and
	 * the length of rows built by row().
	 */
	private String[] headers = new String[] {
			RootData.language.getString("functable.col.name"),
			RootData.language.getString("functable.col.returns"),
			RootData.language.getString("functable.col.type"),
			RootData.language.getString("functable.col.type"),
			RootData.language.getString("functable.col.type"),
			RootData.language.getString("functable.col.type"),
			RootData.language.getString("functable.col.type"),
			RootData.language.getString("functable.col.type"),
			RootData.language.getString("functable.col.type"),
			RootData.language.getString("functable.col.type"),
			RootData.language.getString("functable.col.type"),
			RootData.language.getString("functable.col.type") };

	/**
	 * Working copy of the table rows; each element holds one row's cells indexed by column.
	 */
	private ArrayList<String[]> values = new ArrayList<String[]>();

	public FunctionsTableModel()
	{
		refreshDataTable();
	}

	public void addEntryData()
	{
		// The stored entries are cleared first, so rows deleted in the table vanish from the
		// project and the entries are rebuilt in current row order.
		functions.clearTable();
		for(int i = 0; i < values.size(); i++)
		{
			String[] data = values.get(i);
			FunctionsEntry functionsEntry = new FunctionsEntry();
			functionsEntry.setFunctionName(data[0] != null ? data[0].toString()
				: "");
			Types types = new Types();
			// Only non-null, non-empty cells become types, and blanks are dropped rather than
			// kept: cells {"f","WORD","","BYTE"} give types [WORD, BYTE], shifting later types
			// left.
			for(int j = 1; j < headers.length; j++)
			{
				if((data[j] != null) && !data[j].toString().equals(""))
					types.add(data[j].toString());
			}
			functionsEntry.setTypes(types);
			functions.addEntry(functionsEntry);
		}
	}

	public void refreshDataTable()
	{
		// Discards any unsaved edits, reloads every entry from the Functions object, then tells
		// listeners the whole table changed.
		values.clear();
		for(int i = 0; i < functions.size(); i++)
		{
			values.add(row(functions.getEntry(i)));
		}
		fireTableDataChanged();
	}

	/**
	 * The table row of the entry: its name, then its types from column 1 onward in order, so an
	 * entry holds at most 11 types.
	 */
	String[] row(FunctionsEntry entry)
	{
		String[] data = new String[headers.length];
		data[0] = entry.getFunctionName();
		Types types = entry.getTypes();
		for(int j = 1; j <= types.size(); j++)
		{
			data[j] = types.get(j - 1);
		}
		return data;
	}

	public boolean isCellEditable(int rowIndex, int vColIndex)
	{
		return true;
	}

	public void insertRow(int row)
	{
		// A blank twelve-cell row; an index at or past the end appends instead, so insertRow(99)
		// on a 3-row table adds row 3.
		String[] data = new String[] { "", "", "", "", "", "", "", "", "", "",
				"", "" };
		if(values.size() > row)
		{
			values.add(row, data);
			fireTableRowsInserted(row, row);
		}
		else
		{
			values.add(data);
			fireTableRowsInserted(values.size() - 1, values.size() - 1);
		}
	}

	public void removeRow(int row)
	{
		// An index at or past the end removes nothing and just fires a full data-changed event.
		if(values.size() > row)
		{
			values.remove(row);
			fireTableRowsDeleted(row, row);
		}
		else
		{
			fireTableDataChanged();
		}
	}

	public int getRowCount()
	{
		return values.size();
	}

	public int getColumnCount()
	{
		return headers.length;
	}

	public Object getValueAt(int row, int column)
	{
		String[] data = values.get(row);
		return data[column];
	}

	/**
	 * Rows are String[] arrays, so the stored value must be a String or null or the array store
	 * fails; getColumnClass reporting String keeps table editors within that rule.
	 */
	@Override
	public void setValueAt(Object value, int row, int col)
	{
		((Object[]) values.get(row))[col] = value;
		fireTableCellUpdated(row, col);
	}

	public String getColumnName(int column)
	{
		return headers[column];
	}

	public Class<?> getColumnClass(int columnIndex)
	{
		return String.class;
	}

	public void addRow(String[] data)
	{
		values.add(data);
		fireTableRowsInserted(values.size() - 1, values.size() - 1);
	}

	/**
	 * Adds a new empty row to the existing data.
	 */
	public void addRow()
	{
		values.add(new String[] { "", "", "", "", "", "", "", "", "", "", "",
			"" });
		fireTableRowsInserted(values.size() - 1, values.size() - 1);
	}

	private FunctionsComparator comparator = new FunctionsComparator();

	/**
	 * Sort direction per column, true meaning the next sort of that column is ascending; sort()
	 * flips the flag after using it, so repeated sorts on one column alternate.
	 */
	private Boolean[] asc = new Boolean[] { true, true, true, true, true, true,
			true, true, true, true, true, true };

	/*
	 * Use a Comparator class to sort a column for a two-dimensional String
	 * array.
	 */
	private class FunctionsComparator implements
		Comparator<String[]>
	{
		private int column;

		public void setColumn(int column)
		{
			this.column = column;
		}

		@Override
		public int compare(String[] o1, String[] o2)
		{
			// Rows too short to have the sort column order before rows that have it; two such rows
			// compare equal.
			if((column >= o1.length) && (column >= o2.length))
				return 0;
			else
				if(column >= o1.length)
				{
					return -1;
				}
				else
					if(column >= o2.length)
					{
						return 1;
					}
			// treat null elements as empty strings
			String s1 = (o1[column] == null) ? "" : o1[column];
			String s2 = (o2[column] == null) ? "" : o2[column];
			// Plain String.compareTo, so ordering is case-sensitive and lexical: "B" sorts before
			// "a" and "10" before "9".
			return (asc[column]) ? s1.compareTo(s2) : s2.compareTo(s1);
		}
	}

	public void sort(int column, javax.swing.JTable table)
	{
		comparator.setColumn(column);
		// Collections.sort is stable, so rows with equal keys keep their previous relative order.
		Collections.sort(values, comparator);
		for(int i = 0; i < headers.length; i++)
		{
			if(i == column)
			{
				// The sorted column gets an up arrow when this sort ran ascending and a down arrow
				// otherwise; every other header is reset to its plain text.
				table.getColumnModel().getColumn(column).setHeaderValue(
					headers[column]
							+ ((asc[column] == true) ? " \u25B2" : " \u25BC"));
			}
			else
			{
				table.getColumnModel().getColumn(i).setHeaderValue(headers[i]);
			}
		}
		// Flipped only after the header is set, so the arrow shows the direction just used, not
		// the next one.
		asc[column] = !asc[column];
		table.getTableHeader().repaint();
		fireTableDataChanged();
	}
}
