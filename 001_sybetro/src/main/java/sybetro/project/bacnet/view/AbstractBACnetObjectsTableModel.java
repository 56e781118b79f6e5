package sybetro.project.bacnet.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Rows of one BACnet object table, each an Object[] in header order. refreshTableData loads the
 * rows from the active project and saveTableData writes them back.
 */
public abstract class AbstractBACnetObjectsTableModel extends AbstractTableModel {

    protected String[] headers;
    protected Class[] classes;
    protected List<Object[]> values = new ArrayList<>();

    public AbstractBACnetObjectsTableModel(String[] headers, Class[] classes) {
        this.headers = headers;
        this.classes = classes;
    }

    public abstract void refreshTableData();

    public abstract void saveTableData();

    @Override
    public int getRowCount() {
        return values.size();
    }

    @Override
    public int getColumnCount() {
        return headers.length;
    }

    @Override
    public String getColumnName(int column) {
        return headers[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return classes[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        return values.get(row)[column];
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        values.get(row)[column] = value;
        fireTableCellUpdated(row, column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return true;
    }

    /**
     * Index of the column with this header, or -1.
     */
    public int getColumnIndex(String header) {
        return Arrays.asList(headers).indexOf(header);
    }

    /**
     * Appends a row of new, empty column values.
     */
    public void addRow() {
        addRow(newRow());
    }

    public void addRow(Object[] data) {
        values.add(Arrays.copyOf(data, headers.length, Object[].class));
        fireTableRowsInserted(values.size() - 1, values.size() - 1);
    }

    public void insertRow(int row) {
        insertRow(row, newRow());
    }

    public void insertRow(int row, Object[] data) {
        values.add(row, Arrays.copyOf(data, headers.length, Object[].class));
        fireTableRowsInserted(row, row);
    }

    public void removeRow(int row) {
        values.remove(row);
        fireTableRowsDeleted(row, row);
    }

    /**
     * Takes the row out at from and puts it back at to, counted after the removal.
     */
    public void moveRow(int from, int to) {
        values.add(to, values.remove(from));
        fireTableRowsUpdated(Math.min(from, to), Math.max(from, to));
    }

    private Object[] newRow() {
        Object[] data = new Object[headers.length];
        for (int i = 0; i < headers.length; i++) {
            try {
                data[i] = classes[i].getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ex) {
                data[i] = null;
            }
        }
        return data;
    }
}
