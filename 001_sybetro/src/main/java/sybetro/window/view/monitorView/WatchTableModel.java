/*
 * Feeds a JTable from a WatchTable by copying each entry into a three-cell row. The row holds the
 * address or the symbol, chosen by the entry's show-as-symbol flag, then its current value, then
 * an icon for its forced mode. refreshDataTable rebuilds all rows and fires a full change. setData
 * calls it when a different watch table arrives, and onStateChanged calls it on every state
 * notification. insertRow, removeRow, removeRows and setValueAt change only the copied rows, not
 * the WatchTable itself.
 */
package sybetro.window.view.monitorView;

import core.notification.StateEvent;
import core.notification.StateListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import sybetro.RootData;
import sybetro.online.OnlineStatus;
import sybetro.project.watchWindow.WatchTable;
import sybetro.project.watchWindow.WatchTableEntry;
import sybetro.project.watchWindow.WatchTableList;

public class WatchTableModel extends AbstractTableModel implements StateListener {
	private static final long serialVersionUID = -5462165119225374234L;
	
	private WatchTable watchTable;

	private String[] headings = new String[] {
			RootData.language.getString("watchtable.col.var"),
			RootData.language.getString("watchtable.col.val"),
			RootData.language.getString("watchtable.col.status") };
	private WatchTableList<Object[]> values = new WatchTableList<Object[]>();

	/**
	 * Updates the table after changing of the values.
	 */
	public void refreshDataTable() {
		// get the data out to an array
		this.values.clear();
		int rowCount = 0;
		for (rowCount = 0; rowCount < watchTable.getWatchTableListSize(); rowCount++) {
			Object data[] = new Object[3];
			WatchTableEntry watchEntry = watchTable.getEntry(rowCount);
			data[0] = (! watchEntry.isShowVariableAsSymbol()) ?        
					watchEntry.getAddress() :
					watchEntry.getSymbol();
			data[1] = watchEntry.getValue();
			Icon i;
			// An icon appears only while the watch monitor is active and the entry is forced to 0,
			// 1 or an analogue value; every other case leaves the status cell empty.
			if ( watchEntry.getForcedMode() == WatchTableEntry.FORCE_0 
					&& OnlineStatus.getOnlineStatus().isWatchMonitorActive()) {
				i = new ImageIcon(getClass().getResource("/icons/forceoff.gif"));
			} else if ( watchEntry.getForcedMode() == WatchTableEntry.FORCE_1 
					&& OnlineStatus.getOnlineStatus().isWatchMonitorActive()){
				i = new ImageIcon(getClass().getResource("/icons/forceon.gif"));
			} else if ( watchEntry.getForcedMode() == WatchTableEntry.FORCE_ANALOGUE 
					&& OnlineStatus.getOnlineStatus().isWatchMonitorActive()){
				i = new ImageIcon(getClass().getResource("/icons/forceanalogue.gif"));
			} else {
				i = null;
			}
			data[2] = i;
			this.values.add(data);
		}

		fireTableDataChanged();
	}

	/**
	 * Returns for each column the corresponding class
	 * 
	 * @see java.lang.Class
	 */
	@Override
	public Class<?> getColumnClass(int col) {
		// Declaring column 2 as Icon makes JTable draw the stored icon rather than its text.
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return Icon.class;
		default:
			return null;
		}
	}

	/**
	 * Sets the WatchTable object.
	 * @param list WatchTable object with watch table entries. It is stored in this model
	 */
	public void setData(WatchTable list) {
		// Passing the same instance again does not rebuild the rows; refreshDataTable must be
		// called for that.
		if (this.watchTable == list) {
			return;
		}
		this.watchTable = list;
		refreshDataTable();
	}

	public boolean isCellEditable(int rowIndex, int vColIndex) {
		// The value column is read-only; the variable and status cells can be edited.
		if (vColIndex == 1)
			return false;
		else
			return true;
	}

	public void insertRow(int row) {
		// The empty variable text marks the row as new for the address editor, which then adds a
		// watch entry.
		this.values.add(row, new Object[] {"", "", ""});
		fireTableRowsInserted(row, row);
	}

	public void removeRow(int row) {
		if (this.values.size() > row) {
			this.values.remove(row);
			fireTableRowsDeleted(row, row);
		}
	}

	public void removeRows(int[] selectedRows) {
		// Removing from the last index down keeps the remaining indices valid when they are
		// ascending: for {1, 3}, row 3 goes first, while going forward would remove old row 4 at
		// index 3. Out-of-range indices are skipped.
		for (int i = selectedRows.length - 1; i >= 0; i--) {
			if (this.values.size() > selectedRows[i]) {
				this.values.remove(selectedRows[i]);
			}
		}
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return this.values.size();
	}

	@Override
	public int getColumnCount() {
		return this.headings.length;
	}

	@Override
	public Object getValueAt(int row, int column) {
		Object data[];
		data = this.values.get(row);
		return data[column];
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		Object data[] = this.values.get(row);
		// No event is fired here, so the caller must notify the table itself.
		data[col] = value;
	}

	@Override
	public String getColumnName(int column) {
		return this.headings[column];
	}

	@Override
	public void onStateChanged(StateEvent event) {
		refreshDataTable();
	}

}
