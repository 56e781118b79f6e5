/*
 * Copies, cuts and pastes whole rows through the row number table as plain text: a header prefix
 * followed by one line per row, with each cell ended by a semicolon. Import accepts only string
 * data that starts with the header. It inserts the parsed rows below the selected row, or appends
 * them, and then selects them. A cut removes the selected rows after the export has finished.
 */
package sybetro.project.bacnet.view;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import sybetro.project.tableUtils.RowNumberTable;

class BACnetRowTableTransferHandler extends TransferHandler {

    /**
     * Prefix that tags clipboard text with its table type; canImport refuses text without it.
     */
    private String header;

    public BACnetRowTableTransferHandler(String header) {
        this.header = header;
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport info) {
        if (!this.canImport(info)) {
            return false;
        }

        // The handler is installed on a RowNumberTable, so the rows go into the table it numbers.
        JTable table = ((RowNumberTable) info.getComponent()).getTable();
        AbstractBACnetObjectsTableModel model = (AbstractBACnetObjectsTableModel) table.getModel();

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

        // The leading header is removed and surrounding whitespace trimmed before the
        // text is split into rows.
        data = data.substring(header.length());
        data = data.trim();
        // Example: the header, a newline, "A;B;", a newline and "C;D;" become the two rows "A;B;"
        // and "C;D;" once the header is cut off and the leading newline trimmed.
        String[] rows = data.split("\n");
        int[] selRow = new int[rows.length];
        // With a selection, pasted rows go one after another below the first selected row.
        // Example: with row 4 selected, two pasted rows land at 5 and 6; the selected index does
        // not move because every insert is below it. Without a selection the rows are appended.
        if (index >= 0) {
            for (int i = 0; i < rows.length; i++) {
                String[] datas = padRow(rows[i].split(";"), table.getColumnCount());
                model.insertRow(table.getSelectedRow() + 1 + i, datas);
                // Model indices are converted to view indices for the selection set below.
                selRow[i] = table.convertRowIndexToView(table.getSelectedRow() + 1 + i);
            }
        } else {
            int i = 0;
            for (String row : rows) {
                String[] datas = padRow(row.split(";"), table.getColumnCount());
                model.addRow(datas);
                selRow[i++] = table.convertRowIndexToView(table.getRowCount() - 1);
            }
        }
        // The pasted rows replace the selection, each across all columns.
        table.clearSelection();
        for (int row : selRow) {
            table.addRowSelectionInterval(row, row);
            table.addColumnSelectionInterval(0, table.getColumnCount() - 1);
        }

        return true;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        JTable table = ((RowNumberTable) c).getTable();
        int[] rows = table.getSelectedRows();
        if (rows.length > 0) {
            StringBuilder data = new StringBuilder();
            data.append(header);
            for (int index : rows) {
                data.append("\n");
                // Example: a row holding A, an empty string and null is written as "A; ; ;" and
                // reads back as A, empty, empty.
                for (int i = 0; i < table.getColumnCount(); i++) {
                    Object cellValue = table.getValueAt(index, i);
                    // Empty cells are written as a space so the last column survives split(";")
                    if (cellValue == null) {
                        data.append(i == table.getColumnCount() - 1 ? " ;" : ";");
                    } else if (cellValue instanceof String) {
                        data.append(((String) cellValue).isEmpty() ? " " : (String) cellValue);
                        data.append(";");
                    } else {
                        data.append(cellValue.toString());
                        data.append(";");
                    }

                }
            }
            return new StringSelection(data.toString());
        }
        // With no selected rows nothing is exported.
        return null;
    }

    /**
     * Each cell is trimmed to drop the space placeholder written for an empty value, along with
     * any surrounding whitespace; a short row is filled up with "".
     */
    private static String[] padRow(String[] datas, int columnCount) {
        for (int i = 0; i < datas.length; i++) {
            datas[i] = datas[i].trim();
        }
        // Rows at least as long as the column count are returned as they are. Example: with four
        // columns, A and B become A, B, empty, empty.
        if (datas.length >= columnCount) {
            return datas;
        }
        String[] padded = Arrays.copyOf(datas, columnCount);
        Arrays.fill(padded, datas.length, columnCount, "");
        return padded;
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Allowing MOVE lets a cut reach exportDone, which deletes the rows.
        return TransferHandler.COPY_OR_MOVE;
    }

    @Override
    protected void exportDone(JComponent c, Transferable data, int action) {
        // Only a cut (MOVE) removes rows; a copy leaves the table as it is.
        if (action != TransferHandler.MOVE) {
            return;
        }

        JTable table = ((RowNumberTable) c).getTable();
        AbstractBACnetObjectsTableModel model = (AbstractBACnetObjectsTableModel) table.getModel();
        int[] rows = table.getSelectedRows();

        // Ascending indices are reduced by the number of rows already removed. Example: rows 2 and
        // 5 are removed as 2, then 4.
        for (int i = 0; i < rows.length; i++) {
            model.removeRow(rows[i] - i);
        }
    }

    @Override
    public boolean canImport(TransferHandler.TransferSupport support) {
        // Both a string flavor and the header prefix are required, so text copied from a table of
        // another type cannot be pasted here; any failure reading the data also refuses it.
        if (!support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            return false;
        }

        String data;
        try {
            data = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
        } catch (Exception ex) {
            return false;
        }
        if (data.startsWith(header)) {
            return true;
        }
        return false;
    }
}
