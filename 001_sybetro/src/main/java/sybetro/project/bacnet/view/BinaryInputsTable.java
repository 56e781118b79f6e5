/*
 * Shows the active project's binary inputs as an editable table of three string columns: name,
 * address and comment. The constructor without arguments builds an anonymous model that copies the
 * project's list into rows on refresh and writes the rows back on save. Edits reach the project
 * only after a save, and a refresh discards any rows that were not saved.
 */
package sybetro.project.bacnet.view;

import sybetro.RootData;
import sybetro.project.bacnet.BinaryInput;
import sybetro.project.bacnet.BinaryInputs;

public class BinaryInputsTable extends BACnetObjectsTable {

    public BinaryInputsTable() {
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
                // The active project is looked up on every call, so after a project switch a
                // refresh shows that project's inputs.
                BinaryInputs binaryInputs = RootData.getRootData().getProjects().getActiveProject().getBacnetObjects().getBinaryInputs();

                // Clearing first makes the rows match the list exactly instead of adding to rows
                // left from an earlier refresh.
                values.clear();

                for (BinaryInput binaryInput : binaryInputs) {
                    Object[] row = new Object[]{
                        binaryInput.getName(),
                        binaryInput.getAddress(),
                        binaryInput.getComment()
                    };

                    values.add(row);
                }

                fireTableDataChanged();
            }

            @Override
            public void saveTableData() {
                BinaryInputs binaryInputs = RootData.getRootData().getProjects().getActiveProject().getBacnetObjects().getBinaryInputs();

                // Saving replaces the whole list: one new object is built per row, in row order,
                // and any cell that is not a String makes its cast fail.
                binaryInputs.clear();

                for (Object[] value : values) {
                    BinaryInput binaryInput = new BinaryInput();

                    binaryInput.setName((String) value[0]);
                    binaryInput.setAddress((String) value[1]);
                    binaryInput.setComment((String) value[2]);

                    binaryInputs.add(binaryInput);
                }
            }
        });
    }

    public BinaryInputsTable(AbstractBACnetObjectsTableModel bACnetObjectsTableModel) {
        // The model is handed to the base table together with the string "BI".
        super(bACnetObjectsTableModel, "BI");
    }

}
