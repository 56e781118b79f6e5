/*
 * Shows the active project's multistate values in a table of four string columns: name, address,
 * number of states and comment. The nested model copies the project list into rows on refresh and
 * rebuilds the list from the rows on save. It also overrides row creation so that new rows start
 * with "1" in the states column instead of an empty string.
 */
package sybetro.project.bacnet.view;

import sybetro.RootData;
import sybetro.project.bacnet.MultistateValue;
import sybetro.project.bacnet.MultistateValues;

public class MultistateValuesTable extends BACnetObjectsTable {

    public MultistateValuesTable() {
        this(new MultistateValuesTableModel());
    }

    public MultistateValuesTable(MultistateValuesTableModel multistateObjectsTableModel) {
        super(multistateObjectsTableModel, "MV");

        // Column 2 holds the number of states; equal minimum and maximum widths of 130, with
        // resizing turned off, keep that width fixed.
        this.table.getColumnModel().getColumn(2).setMinWidth(130);
        this.table.getColumnModel().getColumn(2).setMaxWidth(130);
        this.table.getColumnModel().getColumn(2).setResizable(false);
    }

    protected static final class MultistateValuesTableModel extends AbstractBACnetObjectsTableModel {

        public MultistateValuesTableModel() {
            super(
                new String[]{
                RootData.language.getString("bacnetobjects.col.name"),
                RootData.language.getString("symbolstable.col.address"),
                RootData.language.getString("column.numberOfStates"),
                RootData.language.getString("symbolstable.col.comment")
                },
                new Class[]{String.class, String.class, String.class, String.class}
            );
        }

        @Override
        public void refreshTableData() {
            // The list comes from whichever project is active when refresh is called.
            MultistateValues multistateObjects = RootData.getRootData().getProjects().getActiveProject().getBacnetObjects().getMultistateValues();

            // Emptying the rows first keeps repeated refreshes from duplicating entries.
            values.clear();

            for (MultistateValue multistateObject : multistateObjects) {
                Object[] row = new Object[]{
                    multistateObject.getName(),
                    multistateObject.getAddress(),
                    multistateObject.getNumberOfStates(),
                    multistateObject.getComment()
                };

                values.add(row);
            }

            fireTableDataChanged();
        }

        @Override
        public void saveTableData() {
            MultistateValues multistateObjects = RootData.getRootData().getProjects().getActiveProject().getBacnetObjects().getMultistateValues();

            // Existing objects are discarded and one is recreated per row in row order; all four
            // cells must be Strings, the states column included.
            multistateObjects.clear();

            for (Object[] value : values) {
                MultistateValue multistateObject = new MultistateValue();

                multistateObject.setName((String) value[0]);
                multistateObject.setAddress((String) value[1]);
                multistateObject.setNumberOfStates((String) value[2]);
                multistateObject.setComment((String) value[3]);

                multistateObjects.add(multistateObject);
            }
        }

        @Override
        public void addRow() {
            Object[] data = new Object[this.headers.length];

            for (int i = 0; i < this.headers.length; i++) {
                try {
                    // The states column is found by its localized header text; the "1" default
                    // applies only if that text matches one of the model's headers.
                    if (i == this.getColumnIndex(RootData.language.getString("column.numberOfStates"))) {
                        data[i] = "1";
                    } else {
                        // For String.class this gives an empty string; on any failure the error is
                        // printed and that cell stays null.
                        data[i] = classes[i].newInstance();
                    }
                } catch (Exception ex) {
                    System.err.println("Add row Exception: " + ex);
                }
            }

            this.values.add(data);

            // Only the appended last row is reported; with 3 rows before the call, index 3 is
            // announced.
            this.fireTableRowsInserted(this.values.size() - 1, this.values.size() - 1);
        }

        @Override
        public void insertRow(int row) {
            Object[] data = new Object[this.headers.length];

            for (int i = 0; i < this.headers.length; i++) {
                try {
                    if (i == this.getColumnIndex(RootData.language.getString("column.numberOfStates"))) {
                        data[i] = "1";
                    } else {
                        data[i] = classes[i].newInstance();
                    }

                } catch (Exception ex) {
                    // A cell that could not be created is left null and the row is still inserted.
                    data[i] = null;
                }
            }

            // If inserting at the given position fails, the row goes to addRow(data) instead, and
            // this method returns without firing its own insert event.
            try {
                this.values.add(row, data);
            } catch (Exception ex) {
                this.addRow(data);
                return;
            }

            this.fireTableRowsInserted(row, row);
        }

    }
}
