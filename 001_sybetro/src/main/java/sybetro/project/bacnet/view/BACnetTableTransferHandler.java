/*
 * Moves whole table rows as text through the clipboard and drag and drop. createTransferable
 * writes the header, then the selected rows. importData parses those lines back into rows inserted
 * into the AbstractBACnetObjectsTableModel, and exportDone removes the originals after a move. The
 * header also serves as a format tag that canImport checks. exportRows carries the exported row
 * indices from export to exportDone, and importData shifts them for a drop into the same table.
 */
package sybetro.project.bacnet.view;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Copy, cut and paste of whole rows in a BACnet object table, in the text form of
 * BACnetRowTableTransferHandler: the header, then one line a row, each cell followed by ";" and
 * an empty cell written as a space.
 */
class BACnetTableTransferHandler extends TransferHandler {

    private final String header;
    /**
     * View indices of the rows last exported; null until the first export.
     */
    private int[] exportRows;

    public BACnetTableTransferHandler(String header) {
        this.header = header;
    }

    @Override
    public int getSourceActions(JComponent c) {
        return TransferHandler.COPY_OR_MOVE;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        JTable table = (JTable) c;
        int[] rows = table.getSelectedRows();
        if (rows.length == 0) {
            return null;
        }
        exportRows = rows;
        StringBuilder data = new StringBuilder(header);
        for (int row : rows) {
            data.append("\n");
            for (int i = 0; i < table.getColumnCount(); i++) {
                Object cell = table.getValueAt(row, i);
                String text = cell == null ? "" : cell.toString();
                // The space keeps a trailing empty cell from being lost by split on import, where
                // trim turns it back into an empty string.
                data.append(text.isEmpty() ? " " : text).append(";");
            }
        }
        return new StringSelection(data.toString());
    }

    /**
     * After a cut the exported rows are removed, last first.
     */
    @Override
    protected void exportDone(JComponent c, Transferable data, int action) {
        // A copy leaves the source table unchanged.
        if (action != TransferHandler.MOVE) {
            return;
        }
        JTable table = (JTable) c;
        int[] rows = exportRows;
        // getSelectedRows is ascending, so removing from the highest index down keeps the lower
        // indices valid.
        for (int i = rows.length - 1; i >= 0; i--) {
            ((AbstractBACnetObjectsTableModel) table.getModel()).removeRow(table.convertRowIndexToModel(rows[i]));
        }
    }

    @Override
    public boolean canImport(TransferHandler.TransferSupport support) {
        if (!support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            return false;
        }
        try {
            // Text that does not start with this table's header, such as rows from a table with
            // other columns, is refused.
            return ((String) support.getTransferable().getTransferData(DataFlavor.stringFlavor)).startsWith(header);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * The rows go below the selected row, in their copied order, or at the end when nothing is
     * selected; they are selected afterwards.
     */
    @Override
    public boolean importData(TransferHandler.TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        JTable table = (JTable) support.getComponent();
        AbstractBACnetObjectsTableModel model = (AbstractBACnetObjectsTableModel) table.getModel();
        String data;
        try {
            data = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
        } catch (Exception ex) {
            return false;
        }
        // Drop the header; trim removes the newline after it. For example, "H\na;b;\nc;d;" gives
        // rows "a;b;" and "c;d;".
        String[] rows = data.substring(header.length()).trim().split("\n");
        // With view row 2 selected and no sorting, first is 3.
        int first = table.getSelectedRow() >= 0 ? table.convertRowIndexToModel(table.getSelectedRow()) + 1 : model.getRowCount();
        for (int i = 0; i < rows.length; i++) {
            String[] cells = rows[i].split(";");
            for (int j = 0; j < cells.length; j++) {
                cells[j] = cells[j].trim();
            }
            model.insertRow(first + i, cells);
        }
        // A drop at or above an exported row pushes that row down. For example, exported rows 1
        // and 2, with two rows inserted at 0, become 3 and 4, so exportDone removes the originals
        // and not the copies.
        if (support.isDrop() && exportRows != null) {
            for (int i = 0; i < exportRows.length; i++) {
                if (exportRows[i] >= first) {
                    exportRows[i] += rows.length;
                }
            }
        }
        table.clearSelection();
        // The inserted rows are in model indices, so they are converted back to view indices for
        // selection.
        table.addRowSelectionInterval(table.convertRowIndexToView(first), table.convertRowIndexToView(first + rows.length - 1));
        table.addColumnSelectionInterval(0, table.getColumnCount() - 1);
        return true;
    }
}
