/*
 * A table of BACnet analog values with six string columns: name, address, write function, read
 * function, units and comment. The nested model copies the active project's analog values into row
 * arrays when refreshTableData is called. saveTableData rebuilds the project's collection from
 * those rows, so edits apply only when it is saved. New rows are filled with default units,
 * write-function and read-function values. The constructor gives those three columns their own
 * drop-down editors, found by localized header text.
 */
package sybetro.project.bacnet.view;

import sybetro.RootData;
import sybetro.project.bacnet.AnalogValue;
import sybetro.project.bacnet.AnalogValues;

public class AnalogValuesTable extends BACnetObjectsTable {

    public AnalogValuesTable() {
        this(new AnalogValuesTableModel());
    }

    public AnalogValuesTable(final AnalogValuesTableModel model) {
        super(model,"AV");
        // Each lookup uses the same localized keys as the model headers. If a translation does not
        // match any header, getColumnIndex throws IllegalArgumentException and the table is not
        // built.
        table.getColumnModel().getColumn(table.getColumnModel().getColumnIndex(RootData.language.getString("column.units"))).setCellEditor(new DropDownCellEditor());
        table.getColumnModel().getColumn(table.getColumnModel().getColumnIndex(RootData.language.getString("column.writefunc"))).setCellEditor(new WriteFunctionsCellEditor());
        table.getColumnModel().getColumn(table.getColumnModel().getColumnIndex(RootData.language.getString("column.readfunc"))).setCellEditor(new ReadFunctionsCellEditor());
    }

    protected static final class AnalogValuesTableModel extends AbstractBACnetObjectsTableModel {
        public AnalogValuesTableModel() {
            // Array positions follow this header order: 0 name, 1 address, 2 write function, 3
            // read function, 4 units, 5 comment. refreshTableData and saveTableData rely on
            // exactly these indices.
            super(new String[] {RootData.language.getString("bacnetobjects.col.name"),
                    RootData.language.getString("symbolstable.col.address"),
                    RootData.language.getString("column.writefunc"),
                    RootData.language.getString("column.readfunc"),
                    RootData.language.getString("column.units"),
                    RootData.language.getString("symbolstable.col.comment")
            },
                    new Class[] {String.class, String.class, String.class, String.class, String.class, String.class}
                    );
        }

        @Override
        public void refreshTableData() {
            AnalogValues analogValues = RootData.getRootData().getProjects().getActiveProject().getBacnetObjects().getAnalogValues();
            // Existing rows are dropped before copying, so the table mirrors the project list
            // exactly, then fireTableDataChanged repaints everything.
            values.clear();
            for (AnalogValue analogValue: analogValues) {
                Object[] row = new Object[] {
                        analogValue.getName(),
                        analogValue.getAddress(),
                        analogValue.getWriteFunction(),
                        analogValue.getReadFunction(),
                        analogValue.getUnits(),
                        analogValue.getComment()};
                values.add(row);
            }
            fireTableDataChanged();
        }

        @Override
        public void saveTableData() {
            AnalogValues analogValues = RootData.getRootData().getProjects().getActiveProject().getBacnetObjects().getAnalogValues();
            // The project's analog values are cleared and recreated from each row in order. The
            // String casts match the declared column classes.
            analogValues.clear();
            for (Object[] row: values) {
                AnalogValue analogValue = new AnalogValue();
                analogValue.setName((String)row[0]);
                analogValue.setAddress((String)row[1]);
                analogValue.setWriteFunction((String)row[2]);
                analogValue.setReadFunction((String)row[3]);
                analogValue.setUnits((String)row[4]);
                analogValue.setComment((String)row[5]);
                analogValues.add(analogValue);
            }
        }

        public void addRow() {
            // The default for each cell is picked by comparing its index with the localized column
            // positions. Index 4 gets "NO_UNITS", index 2 "write_simple", index 3 "read_simple",
            // and 0, 1 and 5 a new empty String. A failing cell is printed to stderr and stays
            // null.
            Object[] data = new Object[headers.length];
            for (int i = 0; i < headers.length; i++){
                try {
                    if (i == getColumnIndex(RootData.language.getString("column.units"))) data[i] = "NO_UNITS";
                    else if (i == getColumnIndex(RootData.language.getString("column.writefunc"))) data[i] = "write_simple";
                    else if (i == getColumnIndex(RootData.language.getString("column.readfunc"))) data[i] = "read_simple";
                    else data[i] = classes[i].newInstance();
                }
                catch(Exception ex) { System.err.println("Add row Exception: " + ex);}
            }
            values.add(data);
            fireTableRowsInserted(values.size() -1, values.size() -1);
        }

        /**
         * This builds the same defaults as addRow but checks read before write. Here a failing
         * cell is set to null silently instead of being reported.
         */
        public void insertRow(int row) {
            Object[] data = new Object[headers.length];
            for (int i = 0; i < headers.length; i++){
                try {
                    if (i == getColumnIndex(RootData.language.getString("column.units"))) data[i] = "NO_UNITS";
                    else if (i == getColumnIndex(RootData.language.getString("column.readfunc"))) data[i] = "read_simple";
                    else if (i == getColumnIndex(RootData.language.getString("column.writefunc"))) data[i] = "write_simple";
                    else data[i] = classes[i].newInstance();
                }
                catch(Exception ex) { data[i] = null; }
            }
            // An insert position that the list rejects, such as one beyond the last row, sends the
            // row to addRow(data) to be appended. Returning early avoids announcing an insertion
            // at the rejected index.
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
