/*
 * A table of BACnet analog inputs with five string columns: name, address, read function, units
 * and comment. The nested model copies the active project's analog inputs into row arrays when
 * refreshTableData is called. saveTableData writes the rows back by rebuilding the collection, so
 * edits reach the project only when it is saved. New rows start with default units and
 * read-function values, and the units and read-function columns get drop-down editors.
 */
package sybetro.project.bacnet.view;

import sybetro.RootData;
import sybetro.project.bacnet.AnalogInput;
import sybetro.project.bacnet.AnalogInputs;

public class AnalogInputsTable extends BACnetObjectsTable {

    public AnalogInputsTable() {
        this(new AnalogInputsTableModel());
    }

    public AnalogInputsTable(AbstractBACnetObjectsTableModel model) {
        super(model,"AI");
        // Columns are found by their localized header text, so these keys must give the same
        // strings as the headers in the model. TableColumnModel.getColumnIndex throws
        // IllegalArgumentException when no header matches.
        table.getColumnModel().getColumn(table.getColumnModel().getColumnIndex(RootData.language.getString("column.units"))).setCellEditor(new DropDownCellEditor());
        table.getColumnModel().getColumn(table.getColumnModel().getColumnIndex(RootData.language.getString("column.readfunc"))).setCellEditor(new ReadFunctionsCellEditor());
    }

    protected static final class AnalogInputsTableModel extends AbstractBACnetObjectsTableModel {
        public AnalogInputsTableModel() {
            // Header order fixes the array positions used by refreshTableData and saveTableData: 0
            // name, 1 address, 2 read function, 3 units, 4 comment.
            super(new String[] {RootData.language.getString("bacnetobjects.col.name"),
                    RootData.language.getString("symbolstable.col.address"),
                    RootData.language.getString("column.readfunc"),
                    RootData.language.getString("column.units"),
                    RootData.language.getString("symbolstable.col.comment")
            },
                    new Class[] {String.class, String.class, String.class, String.class, String.class}
                    );
        }

        @Override
        public void refreshTableData() {
            AnalogInputs analogInputs = RootData.getRootData().getProjects().getActiveProject().getBacnetObjects().getAnalogInputs();
            // Rows are rebuilt from scratch, and fireTableDataChanged makes the view reread them
            // all.
            values.clear();
            for (AnalogInput analogInput: analogInputs) {
                Object[] row = new Object[] {
                        analogInput.getName(),
                        analogInput.getAddress(),
                        analogInput.getReadFunction(),
                        analogInput.getUnits(),
                        analogInput.getComment()};
                values.add(row);
            }
            fireTableDataChanged();
        }

        @Override
        public void saveTableData() {
            AnalogInputs analogInputs = RootData.getRootData().getProjects().getActiveProject().getBacnetObjects().getAnalogInputs();
            // The project's list is replaced entirely by the rows, in table order. Each cell is
            // cast to String, which matches the declared column classes.
            analogInputs.clear();
            for (Object[] row: values) {
                AnalogInput analogInput = new AnalogInput();
                analogInput.setName((String)row[0]);
                analogInput.setAddress((String)row[1]);
                analogInput.setReadFunction((String)row[2]);
                analogInput.setUnits((String)row[3]);
                analogInput.setComment((String)row[4]);
                analogInputs.add(analogInput);
            }
        }

        public void addRow() {
            // Each cell is filled by checking its index against the localized column positions.
            // With five columns, index 3 gets "NO_UNITS", index 2 gets "read_simple", and 0, 1 and
            // 4 get a new empty String. A failing cell is reported and left null.
            Object[] data = new Object[headers.length];
            for (int i = 0; i < headers.length; i++){
                try {
                    if (i == getColumnIndex(RootData.language.getString("column.units"))) data[i] = "NO_UNITS";
                    else if (i == getColumnIndex(RootData.language.getString("column.readfunc"))) data[i] = "read_simple";
                    else data[i] = classes[i].newInstance();
                }
                catch(Exception ex) { System.err.println("Add row Exception: " + ex);}
            }
            values.add(data);
            fireTableRowsInserted(values.size() -1, values.size() -1);
        }

        public void insertRow(int row) {
            Object[] data = new Object[headers.length];
            for (int i = 0; i < headers.length; i++){
                try {
                    if (i == getColumnIndex(RootData.language.getString("column.units"))) data[i] = "NO_UNITS";
                    else if (i == getColumnIndex(RootData.language.getString("column.readfunc"))) data[i] = "read_simple";
                    else data[i] = classes[i].newInstance();
                }
                catch(Exception ex) { data[i] = null; }
            }
            // If inserting at row fails, for example when row is past the end, the prepared row is
            // appended through addRow(data) instead. The return skips firing an insert event for
            // an index that was never used.
            try {
                values.add(row, data);
            }
            catch(Exception e) {
                this.addRow(data);
                return;
            }
            fireTableRowsInserted(row, row);
        }
    }
}
