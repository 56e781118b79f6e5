/*
 * Swing table model that edits the active project's system or user constants as a list of row
 * arrays, held apart from the Constants list itself. refreshDataTable copies the entries into
 * rows. Edits and row operations change only those rows. addEntryData writes every row back by
 * clearing the constants and re-adding them, which marks the project dirty. Each row holds name,
 * type, a Value, comment and a lib slot at index 4; rows from addRow() hold a Boolean there and
 * the lib at index 5.
 */
package sybetro.project.constants.view;

import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;

import sybetro.RootData;
import sybetro.project.constants.Constants;
import sybetro.project.constants.ConstantsEntry;
import sybetro.project.symbolsTable.view.Value;

public class ConstantsTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 3530816490591503489L;
    private final Constants constants;
    /**
     * The column count comes from this array, so only four columns are visible while each row
     * carries a fifth or sixth slot.
     */
    private final String[] headers = {RootData.language.getString("consttable.col.name"),
                                      RootData.language.getString("consttable.col.type"),
            RootData.language.getString("consttable.col.value"),
                                      RootData.language.getString("const.table.col.comment")};
    private final Class[] columnClasses = {String.class, String.class, Value.class, String.class};

    /**
     * Row storage used by all the overrides in place of DefaultTableModel's own data vector; being
     * public, it can also be read directly.
     */
    public final ArrayList<Object[]> values;

    /**
     * The constants are resolved from whichever project is active at construction, and the model
     * stays bound to them afterwards.
     */
    public ConstantsTableModel(boolean isSystem) {
        if (isSystem) {
            constants = RootData.getRootData().getProjects().getActiveProject().getSystemConstants();
        } else {
            constants = RootData.getRootData().getProjects().getActiveProject().getUserConstants();
        }
        values = new ArrayList<>();
        refreshDataTable();
    }

    /**
     * Rebuilds the constants from the rows in table order. A null name or type becomes an empty
     * string, and a null value becomes "0". The lib is taken from index 4 when that slot holds a
     * String, otherwise from index 5 if the row has one, so rows made by addRow() keep their lib.
     */
    public void addEntryData() {
        constants.clearTable();
        for (int i = 0; i < values.size(); i++) {
            Object[] data = values.get(i);
            ConstantsEntry constantsEntry = new ConstantsEntry();
            constantsEntry.setName((String) (data[0] != null ? data[0] : ""));
            constantsEntry.setType((String) (data[1] != null ? data[1] : ""));
            constantsEntry.setValue(data[2] != null ? data[2].toString() : "0");
            constantsEntry.setComment((String) data[3]);
            Object libValue = data[4];
            if (libValue instanceof String) {
                constantsEntry.setLib((String) data[4]);
            } else if (data.length > 5) {
                constantsEntry.setLib((String) data[5]);
            }
            constants.addEntry(constantsEntry);
        }
    }

    public final void refreshDataTable() {
        values.clear();
        for (int i = 0; i < constants.size(); i++) {
            // One slot more than the four headers, to hold the lib.
            Object[] data = new Object[headers.length + 1];
            data[0] = constants.getEntry(i).getName();
            data[1] = constants.getEntry(i).getType();
            data[2] = new Value(constants.getEntry(i).getValue());
            data[3] = constants.getEntry(i).getComment();
            data[4] = constants.getEntry(i).getLib();
            values.add(data);
        }
        fireTableDataChanged();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int vColIndex) {
        return true;
    }


    /**
     * Inserts a blank row with a null lib at the given index, or appends it when the index is at
     * or past the end.
     */
    public void insertRow(int row) {
        if (values.size() > row) {
            values.add(row, new Object[]{"", "", new Value(), "", null});
            fireTableRowsInserted(row, row);
        } else {
            values.add(new Object[]{"", "", new Value(), "", null});
            fireTableRowsInserted(values.size() - 1, values.size() - 1);
        }
    }

    @Override
    public void removeRow(int row) {
        if (values.size() > row) {
            String.valueOf(values.get(row)[4]);
            values.remove(row);
        }
        fireTableRowsDeleted(row, row);
    }

    @Override
    public int getRowCount() {
        // Covers any call made before the constructor has assigned values.
        return values != null ? values.size() : 0;
    }

    @Override
    public int getColumnCount() {
        return headers.length;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Object[] data = values.get(row);
        // Returns an empty string for columns past the row's length.
        if (data.length > column) return data[column];
        return "";
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // Writes into the row array in place; nothing reaches the constants until addEntryData
        // runs.
        values.get(row)[col] = value;
        fireTableCellUpdated(row, col);
    }

    @Override
    public String getColumnName(int column) {
        return headers[column];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }


    /**
     * Expects a String array of at least four fields, as produced by paste; the lib stays null.
     */
    public void insertRow(int index, String[] data) {
        Object[] datas = new Object[5];
        datas[0] = data[0];
        datas[1] = data[1];
        datas[2] = new Value(data[2]);
        datas[3] = data[3];

        if (index < values.size()) {
            values.add(index, datas);
            fireTableRowsInserted(index, index);
        } else {
            values.add(datas);
            fireTableRowsInserted(values.size() - 1, values.size() - 1);
        }
    }

    @Override
    public void insertRow(int index, Object[] data) {
        Object[] datas = new Object[5];
        datas[0] = data[0];
        datas[1] = data[1];
        datas[2] = new Value(String.valueOf(data[2]));
        datas[3] = data[3];
        // The lib is copied only when the source row has one.
        if (data.length > 4) datas[4] = data[4];

        if (index < values.size()) {
            values.add(index, datas);
            fireTableRowsInserted(index, index);
        } else {
            values.add(datas);
            fireTableRowsInserted(values.size() - 1, values.size() - 1);
        }
    }

    public void addRow(String[] data) {
        Object[] datas = new Object[5];
        datas[0] = data[0];
        datas[1] = data[1];
        datas[2] = new Value(data[2]);
        datas[3] = data[3];
        if (data.length > 4) datas[4] = data[4];
        values.add(datas);

        fireTableRowsInserted(values.size() - 1, values.size() - 1);
    }

    @Override
    public void addRow(Object[] data) {
        Object[] datas = new Object[5];
        datas[0] = data[0];
        datas[1] = data[1];
        datas[2] = new Value(String.valueOf(data[2]));
        datas[3] = data[3];
        // Rows added from object arrays always get an empty lib.
        datas[4] = "";
        values.add(datas);

        fireTableRowsInserted(values.size() - 1, values.size() - 1);
    }

    public void addRow() {
        // The Boolean true takes the lib slot and pushes the lib to index 5, which addEntryData
        // handles.
        values.add(new Object[]{"", "", new Value(), "", true, ""});
        fireTableRowsInserted(values.size() - 1, values.size() - 1);
    }
}
