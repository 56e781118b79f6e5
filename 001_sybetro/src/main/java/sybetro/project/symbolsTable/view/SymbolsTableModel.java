package sybetro.project.symbolsTable.view;

import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;

import sybetro.RootData;
import sybetro.project.symbolsTable.SymbolsTable;

/**
 * Each row is an Object[6]: symbol, SymbolAddress, Value, comment, visible flag, lib. Row indexes
 * passed to this model count only rows whose flag at index 4 is true.
 */
public class SymbolsTableModel extends DefaultTableModel {

    private static final long serialVersionUID = -8628729381866247908L;
    private final SymbolsTable symbolsTable;
    /**
     * Four columns are shown. Rows use headings.length + 2 slots so that the filter flag and lib
     * ride along unseen.
     */
    private final String[] headings = {RootData.language.getString("symbolstable.col.name"), RootData.language.getString("symbolstable.col.address"), RootData.language.getString("symbolstable.col.init"), RootData.language.getString("symbolstable.col.comment")};
    private final Class[] columnClasses = {String.class, SymbolAddress.class, Value.class, String.class};
    /**
     * Holds every row, including those the filter hides.
     */
    public ArrayList<Object[]> values;

    /**
     * Creates the Symbols table model. If <b>isSystem</b> is true, then the
     * <b>System Symbols Table</b> is created, otherwise the
     * <b>User Symbols Table</b> will be used.
     *
     * @param isSystem
     */
    public SymbolsTableModel(boolean isSystem) {
        // The model stays bound to the symbols table of the project that is active at
        // construction, because symbolsTable is final.
        if (isSystem) {
            symbolsTable = RootData.getRootData().getProjects().getActiveProject().getSystemSymbolsTable();
        } else {
            symbolsTable = RootData.getRootData().getProjects().getActiveProject().getUserSymbolsTable();
        }
        values = new ArrayList<Object[]>();
        refreshDataTable();
    }

    /**
     * Writes the data in the table into the underlying
     * {@link SymbolsTable}, replacing the existing entries.
     */
    public void addEntryData() {
        // The table is cleared and then every row is added, hidden ones included, so a filter
        // never drops entries when writing back. A null symbol, address or value becomes "", while
        // comment and lib are passed through as they are.
        symbolsTable.clearTable();
        for (int i = 0; i < values.size(); i++) {
            Object[] data = values.get(i);
            String symbol = (String) (data[0] != null ? data[0] : "");
            String address = data[1] != null ? data[1].toString() : "";
            String value = data[2] != null ? data[2].toString() : "";
            String comment = (String) data[3];
            String lib = (String) data[5];

            symbolsTable.addEntry(symbol, address, value, comment, lib);
        }
    }

    /**
     * Writes the data from the underlying {@link SymbolsTable}to the table.
     */
    public final void refreshDataTable() {
        // Rebuilding makes every row visible again and replaces whatever values held.
        values.clear();
        for (int i = 0; i < symbolsTable.size(); i++) {
            Object[] data = new Object[headings.length + 2];
            // symbol
            data[0] = symbolsTable.getEntry(i).getSymbol();
            // address
            data[1] = new SymbolAddress(symbolsTable.getEntry(i).getAddress());
            // value
            data[2] = new Value(symbolsTable.getEntry(i).getInitValue());
            // comment
            data[3] = symbolsTable.getEntry(i).getComment();
            // flag that's it not filtered
            data[4] = true;
            // lib
            data[5] = symbolsTable.getEntry(i).getLib();
            values.add(data);
        }
        // inform the listeners of this model that there was a change of many fields:
        fireTableDataChanged();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int vColIndex) {
        return false;
    }

    /**
     * Inserts an empty row at the specified <b>row</b>.
     *
     * @param row
     */
    public void insertRow(int row) {
        if (row < getRowCount()) {
            // search for the index in the values array.
            // since we have the filter flag we need to check it
            // if the corisponding row is not filtered:
            int j = 0;
            for (int i = 0; i < values.size(); i++) {
                if ((Boolean) values.get(i)[4]) {
                    if (j == row) {
                        values.add(i, new Object[]{"", new SymbolAddress(), new Value(), "", true, null});
                        break;
                    } else {
                        j++;
                    }
                }
            }
        } else {
            values.add(new Object[]{"", new SymbolAddress(), new Value(), "", true, null});
        }
        fireTableRowsInserted(Math.min(row, getRowCount() - 1), Math.min(row, getRowCount() - 1));
    }

    public void removeRow(int row) {
        if (values.size() > row) {
            // search for the index in the values array.
            // since we have the filter flag we need to check it
            // if the corisponding row is not filtered:
            int j = 0;
            for (int i = 0; i < values.size(); i++) {
                if ((Boolean) values.get(i)[4]) {
                    if (j == row) {
                        values.remove(i);
                        break;
                    } else {
                        j++;
                    }
                }
            }
        }
        fireTableRowsDeleted(row, row);
    }

    @Override
    public int getRowCount() {
        // values is null while the DefaultTableModel constructor runs, because that constructor
        // calls getRowCount before this class's fields are assigned.
        int cnt = 0;
        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                if ((Boolean) values.get(i)[4]) {
                    cnt++;
                }
            }
        }
        return cnt;
    }

    @Override
    public int getColumnCount() {
        return headings.length;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Object[] data = null;
        // search for the index in the values array.
        // since we have the filter flag we need to check it
        // if the corisponding row is not filtered:
        int j = 0;
        for (int i = 0; i < values.size(); i++) {
            if ((Boolean) values.get(i)[4]) {
                if (j == row) {
                    data = values.get(i);
                    break;
                } else {
                    j++;
                }
            }
        }
        if (data != null && data.length > column) {
            return data[column];
        }
        return "";
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        Object[] data = null;
        // search for the index in the values array.
        // since we have the filter flag we need to check it
        // if the corisponding row is not filtered:
        int j = 0;
        for (int i = 0; i < values.size(); i++) {
            if ((Boolean) values.get(i)[4]) {
                if (j == row) {
                    data = values.get(i);
                    break;
                } else {
                    j++;
                }
            }
        }
        if (data != null) {
            switch (col) {
                case 1:
                    // The address and value columns always hold SymbolAddress and Value, matching
                    // columnClasses, and a String coming from an editor is wrapped. Any other type
                    // fails the String cast.
                    data[col] = value instanceof SymbolAddress ? value : new SymbolAddress((String) value);
                    break;
                case 2:
                    data[col] = value instanceof Value ? value : new Value((String) value);
                    break;
                default:
                    data[col] = value;
                    break;
            }
            // No event is fired if the view row was not found.
            fireTableCellUpdated(row, col);
        }
    }

    @Override
    public String getColumnName(int column) {
        return headings[column];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // The declared classes let a sorter order the address column through
        // SymbolAddress.compareTo.
        return columnClasses[columnIndex];
    }

    /**
     * Allows you to insert a row at the given <b>index</b> by passing a string
     * array containing the fields of the row.
     *
     * @param index row number where to insert the new row
     * @param data string array containing the values
     */
    public void insertRow(int index, String[] data) {
        // data needs at least four entries: symbol, address, value, comment. lib is always null
        // here.
        Object[] datas = new Object[headings.length + 2];
        datas[0] = data[0];
        datas[1] = new SymbolAddress(data[1]);
        datas[2] = new Value(data[2]);
        datas[3] = data[3];
        datas[4] = true;
        datas[5] = null;
        // An index at or past the visible row count appends to the end instead.
        if (index < getRowCount()) {
            // search for the index in the values array.
            // since we have the filter flag we need to check it
            // if the corisponding row is not filtered:
            int j = 0;
            for (int i = 0; i < values.size(); i++) {
                if ((Boolean) values.get(i)[4]) {
                    if (j == index) {
                        values.add(i, datas);
                        fireTableRowsInserted(index, index);
                        break;
                    } else {
                        j++;
                    }
                }
            }
        } else {
            values.add(datas);
            fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
        }
    }

    /**
     * Allows you to insert a row at the given <b>index</b> by passing an object
     * array containing the fields of the row.
     *
     * @param index row number where to insert the new row
     * @param data object array containing the values
     */
    @Override
    public void insertRow(int index, Object[] data) {
        Object[] datas = new Object[headings.length + 2];
        datas[0] = data[0];
        datas[1] = new SymbolAddress(String.valueOf(data[1]));
        datas[2] = new Value(String.valueOf(data[2]));
        datas[3] = data[3];
        datas[4] = true;
        // In the argument, index 4 is the lib, not a filter flag; new rows are always visible.
        if (data.length > 4) {
            datas[5] = data[4];
        }
        if (index < getRowCount()) {
            // search for the index in the values array.
            // since we have the filter flag we need to check it
            // if the corisponding row is not filtered:
            int j = 0;
            for (int i = 0; i < values.size(); i++) {
                if ((Boolean) values.get(i)[4]) {
                    if (j == index) {
                        values.add(i, datas);
                        fireTableRowsInserted(index, index);
                        break;
                    } else {
                        j++;
                    }
                }
            }
        } else {
            values.add(datas);
            fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
        }
    }

    /**
     * Allows you to add a row to the model by passing a string array containing
     * the fields of the row.
     *
     * @param data string array containing the values
     */
    public void addRow(String[] data) {
        // When a fifth entry is present it is stored as the lib.
        Object[] datas = new Object[6];
        datas[0] = data[0];
        datas[1] = new SymbolAddress(data[1]);
        datas[2] = new Value(data[2]);
        datas[3] = data[3];
        datas[4] = true;
        if (data.length > 4) {
            datas[5] = data[4];
        } else {
            datas[5] = null;
        }
        values.add(datas);
        fireTableRowsInserted(getRowCount() - 1, getRowCount()
                - 1);
    }

    /**
     * Allows you to add a row to the model by passing an object array
     * containing the fields of the row.
     *
     * @param data object array containing the values
     * @see DefaultTableModel#addRow(java.lang.Object[]);
     */
    @Override
    public void addRow(Object[] data) {
        Object[] datas = new Object[6];
        datas[0] = data[0];
        datas[1] = new SymbolAddress(String.valueOf(data[1]));
        datas[2] = new Value(String.valueOf(data[2]));
        datas[3] = data[3];
        datas[4] = true;
        if (data.length > 4) {
            datas[5] = data[4];
        } else {
            datas[5] = null;
        }
        values.add(datas);
        fireTableRowsInserted(getRowCount() - 1, getRowCount()
                - 1);
    }

    /**
     * Shows only the rows whose address starts with the given <b>regex</b>;
     * null shows all rows.
     *
     * @param regex
     */
    public void filterBy(String regex) {
        if (regex == null) {
            for (Object[] data : values) {
                data[4] = true;
            }
        } else {
            for (Object[] data : values) {
                // This is a literal prefix test; the argument is not compiled as a pattern. "M"
                // keeps "MW4" and "MX0" and hides "IX0".
                data[4] = ((SymbolAddress) data[1]).getAddress().startsWith(regex);
            }
        }
        // Any row's visibility may have changed, so the whole table is refreshed.
        fireTableDataChanged();
    }

    /**
     * Appends a blank, visible row with no lib.
     */
    public void addRow() {
        values.add(new Object[]{"", new SymbolAddress(), new Value(), "", true, null});
        fireTableRowsInserted(getRowCount() - 1, getRowCount()
                - 1);
    }

    public ArrayList<Object[]> getValues() {
        // Returns the live list including hidden rows. Changing it directly fires no table events.
        return values;
    }
}
