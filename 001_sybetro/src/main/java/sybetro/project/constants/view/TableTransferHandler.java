/*
 * Copies and moves constant rows between tables as plain text. createTransferable writes the
 * selected rows as semicolon-separated lines behind a fixed marker and records their indices in
 * exportRows. canImport accepts only text that carries this marker. importData inserts the parsed
 * rows after the selected row or at the end, and on a move exportDone deletes the recorded source
 * rows. Because exportRows is shared, a drop inside the same table shifts it before the originals
 * are removed.
 */
package sybetro.project.constants.view;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

class TableTransferHandler extends TransferHandler {

    /**
     * Indices of the rows last exported; exportDone reads them and importData adjusts them on a
     * drop.
     */
    private int[] exportRows;

    TableTransferHandler() {
    }

    @Override
    public boolean importData(TransferSupport info) {
        if (!canImport(info)) {
            return false;
        }
        JTable table = (JTable) info.getComponent();

        ConstantsTableModel model = (ConstantsTableModel) table.getModel();
        Transferable t = info.getTransferable();
        String data;
        try {
            data = (String) t.getTransferData(DataFlavor.stringFlavor);
        } catch (UnsupportedFlavorException ufe) {
            System.out.println("importData: unsupported data flavor");
            return false;
        } catch (IOException ioe) {
            System.out.println("importData: I/O exception");
            return false;
        }

        int index = table.getSelectedRow();
        // The marker prefixes only the first line, so removing it leaves plain records.
        data = data.replace("$sybeTroConstTableCopyData$", "");
        String[] rows = data.split("\n");
        int[] selRow = new int[rows.length];
        if (index >= 0) {
            for (int i = 0; i < rows.length; i++) {
                String[] datas = rows[i].split(";");
                // Each record needs at least four fields. Trimming removes the placeholder space
                // written for an empty comment on export.
                datas[3] = datas[3].trim();
                // Pasted rows go one after another directly below the selected row.
                model.insertRow(table.getSelectedRow() + 1 + i, datas);
                selRow[i] = table.convertRowIndexToView(table.getSelectedRow() + 1 + i);
            }
            if (info.isDrop() && exportRows != null) {
                for (int i = 0; i < exportRows.length; i++) {
                    // Source rows below the insertion point move down by the number of rows
                    // pasted. For example, after exporting row 5 and dropping one row after row 2,
                    // the index becomes 6, so exportDone removes the original row.
                    if (exportRows[i] > index) {
                        exportRows[i] += rows.length;
                    }
                }
            }
        } else {
            // Without a selection, the rows are appended at the end.
            int i = 0;
            for (String row : rows) {
                String[] datas = row.split(";");
                datas[3] = datas[3].trim();
                model.addRow(datas);
                selRow[i++] = table.convertRowIndexToView(table.getRowCount() - 1);
            }
        }
        // Leaves exactly the pasted rows selected, across the four visible columns.
        table.clearSelection();
        for (int row : selRow) {
            table.addRowSelectionInterval(row, row);
            table.addColumnSelectionInterval(0,3);
        }
        return true;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        JTable table = (JTable) c;

        int[] rows = table.getSelectedRows();
        String data = null;
        if (rows.length > 0) {
            exportRows = rows;
            for (int index : rows) {
                String name = (String) (table.getValueAt(index, 0) == null ? "" : table.getValueAt(index, 0));
                String type = (String) (table.getValueAt(index, 1) == null ? "" : table.getValueAt(index, 1));

                String val = (table.getValueAt(index, 2) == null ? "" : table.getValueAt(index, 2)).toString();
                String comment =
                        (String) (table.getValueAt(index, 3) == null || ((String) table.getValueAt(index, 3)).isEmpty() ? " " : table.getValueAt(index, 3));

                if (data == null) {
                    // Every field ends with a semicolon, and the lib slot is not exported.
                    data = "$sybeTroConstTableCopyData$" + name + ";" + type + ";" + val + ";" + comment + ";";
                } else {
                    data +=  "\n" + name + ";" + type + ";" + val + ";" + comment + ";";
                }
            }

            return new StringSelection(data);
        }
        return null;
    }

    @Override
    public int getSourceActions(JComponent c) {
        return COPY_OR_MOVE;
    }

    @Override
    protected void exportDone(JComponent c, Transferable data, int action) {
        // A copy leaves the source rows in place.
        if (action != MOVE) {
            return;
        }

        JTable table = (JTable) c;

        ConstantsTableModel model = (ConstantsTableModel) table.getModel();

        int[] rows = exportRows;
        // Each removal shifts later rows up by one, so the i-th index is reduced by i. For
        // example, selected rows 2 and 5 remove 2, then 4. This relies on the rows recorded
        // at export being in ascending order.
        for (int i = 0; i < rows.length; i++) {
            model.removeRow(rows[i] - i);
        }
    }

    @Override
    public boolean canImport(TransferHandler.TransferSupport support) {
        if (!support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            return false;
        }
        String data;
        try {
            // The whole text is read to check for the marker, and any failure to read it rejects
            // the import.
            data = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
        } catch (Exception ex) {
            return false;
        }
        if (data.startsWith("$sybeTroConstTableCopyData$")) {
            return true;
        }
        return false;
    }
}
