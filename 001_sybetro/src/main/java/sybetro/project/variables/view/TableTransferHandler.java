/*
 * Moves and copies rows of the variables table as plain text. createTransferable turns the
 * selected rows into semicolon-separated lines prefixed by a marker, canImport accepts only text
 * that starts with that marker, and importData parses the lines back into model rows. exportTable
 * and exportRows carry the source selection from export to exportDone. When a drop into the same
 * table lands above those rows, importData shifts their indices, so a move removes the original
 * rows and not the pasted copies.
 */
package sybetro.project.variables.view;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

class TableTransferHandler extends TransferHandler {

    private JTable exportTable;
    private int[] exportRows;

    @Override
    public boolean importData(TransferHandler.TransferSupport info) {
        if (!canImport(info)) {
            return false;
        }
        JTable table = (JTable) info.getComponent();
        VariablesTableModel model = (VariablesTableModel) table.getModel();
        String data;
        try {
            data = (String) info.getTransferable().getTransferData(DataFlavor.stringFlavor);
        } catch (UnsupportedFlavorException ufe) {
            System.out.println("importData: unsupported data flavor");
            return false;
        } catch (IOException ieo) {
            System.out.println("importData: I/O exception");
            return false;
        }
        int index = table.getSelectedRow();

        // The marker prefixes only the first line, so removing it leaves one plain row per line.
        data = data.replace("$sybeTroVarTableCopyData$", "");
        String[] rows = data.split("\n");
        int[] selRow = new int[rows.length];
        // With a row selected, the pasted rows go just below it in order; otherwise they are
        // appended at the end.
        if (index >= 0) {
            for (int i = 0; i < rows.length; i++) {
                // Every exported line carries a comment field of at least one space, so split
                // yields four fields; trim turns that placeholder back into an empty comment.
                String datas[] = rows[i].split(";");
                datas[3] = datas[3].trim();
                model.insertRow(table.getSelectedRow() + 1 + i, datas);
                selRow[i] = table.convertRowIndexToView(table.getSelectedRow() + 1 + i);
            }
            // Source rows after the insertion point move down by the number of rows pasted; for
            // example, exported rows 5 and 6 become 7 and 8 when two rows are pasted after row 2.
            if (table == exportTable) {
                for (int j = 0; j < exportRows.length; j++) {
                    if (exportRows[j] > index) {
                        exportRows[j] += rows.length;
                    }
                }
            }
        } else {
            int i = 0;
            for (String row : rows) {
                String datas[] = row.split(";");
                datas[3] = datas[3].trim();
                model.addRow(datas);
                selRow[i++] = table.convertRowIndexToView(table.getRowCount() - 1);
            }
        }
        // Reselects exactly the pasted rows across all four columns.
        table.clearSelection();
        for (int row : selRow) {
            table.addRowSelectionInterval(row, row);
            table.addColumnSelectionInterval(0, 3);
        }
        return true;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        JTable table = (JTable) c;
        int[] rows = table.getSelectedRows();
        exportTable = table;
        exportRows = rows;
        String data = null;
        if (rows.length > 0) {
            for (int index : rows) {
                String name = (String) (table.getValueAt(index, 0) == null ? "" : table.getValueAt(index, 0));
                String type = (String) (table.getValueAt(index, 1) == null ? "" : table.getValueAt(index, 1));
                String val = table.getValueAt(index, 2) == null ? "" : table.getValueAt(index, 2).toString();
                // An empty comment is written as one space because String.split drops trailing
                // empty fields: "a;b;c;;" would split into three parts and make datas[3] fail on
                // import.
                String comment = (String) (table.getValueAt(index, 3) == null || ((String) table.getValueAt(index, 3)).isEmpty() ? " " : table.getValueAt(index, 3));
                if (data == null) {
                    data = "$sybeTroVarTableCopyData$" + name + ";" + type + ";" + val + ";" + comment + ";";
                } else {
                    data = data + "\n" + name + ";" + type + ";" + val + ";" + comment + ";";
                }
            }
            return new StringSelection(data);
        }
        return null;
    }

    @Override
    public int getSourceActions(JComponent c) {
        return TransferHandler.COPY_OR_MOVE;
    }

    @Override
    protected void exportDone(JComponent c, Transferable data, int action) {
        if (action != MOVE) {
            return;
        }
        JTable table = (JTable) c;
        VariablesTableModel model = (VariablesTableModel) table.getModel();
        int[] rows = exportRows;
        for (int i = 0; i < rows.length; i++) {
            // Each removal shifts the later rows up by one, so the offset is subtracted.
            // The exported rows are ascending; for example, rows 2 and 5 remove index 2 and then
            // index 4.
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
            data = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
        } catch (Exception ex) {
            return false;
        }
        if (data.startsWith("$sybeTroVarTableCopyData$")) {
            return true;
        }
        return false;
    }
}
