/*
 * A table model for editing variables that keeps its rows in its own values list instead of the
 * DefaultTableModel data vector. Each row is an Object array holding name, type, Value, comment
 * and a lib slot at index 4. refreshDataTable fills the rows from the active project's Variables.
 * addEntryData writes them back by clearing that store and re-adding every row as a new
 * VariableEntry, so table edits reach Variables only through it.
 */
package sybetro.project.variables.view;

import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;

import sybetro.RootData;
import sybetro.project.symbolsTable.view.Value;
import sybetro.project.variables.VariableEntry;
import sybetro.project.variables.Variables;

public class VariablesTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 3530816490591503489L;
    /**
     * Bound once, at construction, to the project active at that moment; a later change of active
     * project is not followed.
     */
    private final Variables variables = RootData.getRootData().getProjects().getActiveProject().getVariables();
    private final String[] headers = {RootData.language.getString("consttable.col.name"),
        RootData.language.getString("consttable.col.type"),
        RootData.language.getString("symbolstable.col.init"),
        RootData.language.getString("const.table.col.comment")
    };
    private final Class[] columnClasses = new Class[]{String.class, String.class, Value.class, String.class};
    public final ArrayList<Object[]> values;

    public VariablesTableModel() {
        values = new ArrayList<>();
        refreshDataTable();
    }

    public void addEntryData() {
        // Clearing and re-adding mark the project dirty on each call. A missing name or type
        // becomes an empty string, and a missing value becomes 0.
        variables.clearTable();
        for (int i = 0; i < values.size(); i++) {
            Object[] data = values.get(i);
            VariableEntry varEntry = new VariableEntry();
            varEntry.setName((String) (data[0] != null ? data[0] : ""));
            varEntry.setType((String) (data[1] != null ? data[1] : ""));
            varEntry.setValue(data[2] != null ? data[2].toString() : "0");
            varEntry.setComment((String) data[3]);
            // The lib comes from slot 4 when that slot holds a String, else from slot 5. A row
            // from addRow() holds Boolean.TRUE at 4 and an empty string at 5, so its lib is empty.
            // A row from insertRow(int) has null at 4 and only five slots, so setLib is never
            // called for it.
            Object data4 = data[4];
            if (data4 instanceof String) {
                varEntry.setLib((String) data[4]);
            } else if (data.length > 5) {
                varEntry.setLib((String) data[5]);
            }
            variables.addEntry(varEntry);
        }
    }

    public final void refreshDataTable() {
        values.clear();
        for (int i = 0; i < variables.size(); i++) {
            // headers.length + 1 gives five slots, the extra one holding the lib.
            Object[] data = new Object[headers.length + 1];
            data[0] = variables.getEntry(i).getName();
            data[1] = variables.getEntry(i).getType();
            data[2] = new Value(variables.getEntry(i).getValue());
            data[3] = variables.getEntry(i).getComment();
            data[4] = variables.getEntry(i).getLib();
            values.add(data);
        }
        fireTableDataChanged();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int vColIndex) {
        return true;
    }

    public void insertRow(int row) {
        // An index at or past the end appends, so a large row number never throws here.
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
        // An out-of-range row leaves values unchanged.
        if (values.size() > row) {
            values.remove(row);
        }
        fireTableRowsDeleted(row, row);
    }

    @Override
    public int getRowCount() {
        // values is assigned only after the superclass constructor returns, so a call made during
        // that constructor sees null and reports no rows.
        return (values != null) ? values.size() : 0;
    }

    @Override
    public int getColumnCount() {
        return headers.length;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Object[] data = values.get(row);
        // Columns beyond a row's length read as an empty string.
        if (data.length > column) {
            return data[column];
        }
        return "";
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // Writes straight into the row array, so col must be below the row's length; this holds
        // for the four visible columns.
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

    public void insertRow(int index, String[] data) {
        // rows need the lib slot read by addEntryData
        Object[] datas = new Object[5];
        datas[0] = data[0];
        datas[1] = data[1];
        datas[2] = new Value(data[2]);
        datas[3] = data[3];
        if (data.length > 4) {
            datas[4] = data[4];
        }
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
        // String.valueOf turns a null value into the text "null" before wrapping it in Value.
        datas[2] = new Value(String.valueOf(data[2]));
        datas[3] = data[3];
        if (data.length > 4) {
            datas[4] = data[4];
        }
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
        if (data.length > 4) {
            datas[4] = data[4];
        }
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
        // Any lib in data is dropped, and the new row's lib is empty.
        datas[4] = "";
        values.add(datas);
        fireTableRowsInserted(values.size() - 1, values.size() - 1);
    }

    public void addRow() {
        // A blank six-slot row whose lib, read from slot 5 by addEntryData, is the empty string.
        values.add(new Object[]{"", "", new Value(), "", Boolean.TRUE, ""});
        fireTableRowsInserted(values.size() - 1, values.size() - 1);
    }
}
