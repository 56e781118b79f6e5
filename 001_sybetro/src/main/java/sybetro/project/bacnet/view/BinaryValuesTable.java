/*
 * Shows the active project's binary values in the same three-column name, address and comment
 * layout as the binary inputs table. The anonymous model reloads the rows from the project on
 * refresh and rebuilds the project's list from the rows on save, so unsaved edits are lost on the
 * next refresh.
 */
package sybetro.project.bacnet.view;

import sybetro.RootData;
import sybetro.project.bacnet.BinaryValue;
import sybetro.project.bacnet.BinaryValues;

public class BinaryValuesTable extends BACnetObjectsTable {

    public BinaryValuesTable() {
        this(new AbstractBACnetObjectsTableModel(
            new String[]{
                RootData.language.getString("bacnetobjects.col.name"),
                RootData.language.getString("symbolstable.col.address"),
                RootData.language.getString("symbolstable.col.comment")
            },
            new Class[]{String.class, String.class, String.class}
        ) {
            @Override
            public void refreshTableData() {
                // Fetched again on each call, so the active project at refresh time decides the
                // content.
                BinaryValues binaryValues = RootData.getRootData().getProjects().getActiveProject().getBacnetObjects().getBinaryValues();

                // Clearing the rows before the loop avoids duplicate rows after repeated
                // refreshes.
                values.clear();

                for (BinaryValue binaryValue : binaryValues) {
                    Object[] row = new Object[]{
                        binaryValue.getName(),
                        binaryValue.getAddress(),
                        binaryValue.getComment()
                    };

                    values.add(row);
                }

                fireTableDataChanged();
            }

            @Override
            public void saveTableData() {
                BinaryValues binaryValues = RootData.getRootData().getProjects().getActiveProject().getBacnetObjects().getBinaryValues();

                // The existing binary values are dropped and recreated from the rows in order; the
                // cells must be Strings for the casts to succeed.
                binaryValues.clear();

                for (Object[] value : values) {
                    BinaryValue binaryValue = new BinaryValue();

                    binaryValue.setName((String) value[0]);
                    binaryValue.setAddress((String) value[1]);
                    binaryValue.setComment((String) value[2]);

                    binaryValues.add(binaryValue);
                }
            }
        });
    }

    public BinaryValuesTable(AbstractBACnetObjectsTableModel bacnetObjectsTableModel) {
        // The base table receives the model and the string "BV".
        super(bacnetObjectsTableModel, "BV");
    }

}
