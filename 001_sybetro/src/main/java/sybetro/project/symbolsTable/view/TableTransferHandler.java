/*
 * Moves and copies symbol-table rows between JTables whose model is a SymbolsTableModel, as text.
 * createTransferable writes the selected rows as "name;address;init;comment;" lines, with a marker
 * at the front, and canImport accepts only text that starts with that marker. importData parses
 * the lines and inserts them after the selected row, or appends them, then selects them. On a
 * MOVE, exportDone removes the source rows. It uses the fields that createTransferable and
 * importData set, so rows pasted above the source rows in the same table shift the indices it
 * removes.
 */
package sybetro.project.symbolsTable.view;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

class TableTransferHandler extends TransferHandler
{

    /**
     * Row indices selected when the export started; exportDone removes these rows after a move.
     */
    private int[] exportRows;
    /**
     * Together with addIndex and addCount, records where importData inserted rows, so exportDone
     * can correct its indices in a same-table drag.
     */
    private JComponent importTarget;
    private int addIndex;
    private int addCount;

    @Override
    public boolean importData(TransferSupport info)
    {
        if (!canImport(info))
        {
            return false;
        }
        JTable table = (JTable) info.getComponent();
        SymbolsTableModel model = (SymbolsTableModel) table.getModel();
        String data;
        try
        {
            data = (String) info.getTransferable().getTransferData(DataFlavor.stringFlavor);
        }
        catch (UnsupportedFlavorException ufe)
        {
            System.out.println("importData: unsupported data flavor");
            return false;
        }
        catch (IOException ioe)
        {
            System.out.println("importData: I/O exception");
            return false;
        }
        int index = table.getSelectedRow();
        // Strips the marker before the text is split into one line per row.
        data = data.replace("$sybeTroSymTableCopyData$", "");
        String[] rows = data.split("\n");
        int[] selRow = new int[rows.length];
        if (index >= 0)
        {
            importTarget = table;
            // Example: selected row 2 and three pasted lines give addIndex 3 and addCount 3, with
            // the new rows inserted at 3, 4 and 5.
            addIndex = index + 1;
            addCount = rows.length;
            for (int i = 0; i < rows.length; i++)
            {
                // Splitting into at most four fields keeps any ";" inside the comment; only the
                // final ";" is removed from it, and lib stays null.
                String[] datas = rows[i].split(";", 4);
                datas[3] = datas[3].replaceFirst(";$", "").trim();
                model.insertRow(table.getSelectedRow() + 1 + i, datas);
                selRow[i] = table.convertRowIndexToView(table.getSelectedRow() + 1 + i);
            }
        }
        else
        {
            int i = 0;
            for (String row : rows)
            {
                String[] datas = row.split(";", 4);
                datas[3] = datas[3].replaceFirst(";$", "").trim();
                // Only four fields are passed, so the model stores null as lib.
                model.addRow(datas);
                selRow[i++] = table.convertRowIndexToView(table.getRowCount() - 1);
            }
        }
        // Replaces the old selection with exactly the inserted rows across all four columns.
        table.clearSelection();
        for (int row : selRow)
        {
            table.addRowSelectionInterval(row, row);
            table.addColumnSelectionInterval(0, 3);
        }
        return true;
    }
    //Bundle up the selected rows of the table
    //as a single string, for export.

    @Override
    protected Transferable createTransferable(JComponent c)
    {
        JTable table = (JTable) c;
        int[] rows = table.getSelectedRows();
        exportRows = rows;
        addCount = 0;
        String data = null;
        if (rows.length > 0)
        {
            for (int index : rows)
            {
                String name = (String) (table.getValueAt(index, 0) == null ? "" : table.getValueAt(index, 0));
                String address = table.getValueAt(index, 1) == null ? "" : table.getValueAt(index, 1).toString();
                String initValue = table.getValueAt(index, 2) == null ? "" : table.getValueAt(index, 2).toString();
                // An empty comment is written as a single space; the trim on import turns it back
                // into an empty comment.
                String comment = (table.getValueAt(index, 3) == null) || (((String) table.getValueAt(index, 3)).isEmpty()) ? " " : (String) table.getValueAt(index, 3);

                if (data == null)
                {
                    data = "$sybeTroSymTableCopyData$" + name + ";" + address + ";" + initValue + ";" + comment + ";";
                }
                else
                {
                    data += "\n" + name + ";" + address + ";" + initValue + ";" + comment + ";";
                }
            }
            return new StringSelection(data);
        }
        // With no selected rows there is nothing to transfer.
        return null;
    }

    @Override
    public int getSourceActions(JComponent c)
    {
        return COPY_OR_MOVE;
    }

    @Override
    protected void exportDone(JComponent c, Transferable data, int action)
    {
        if (action != MOVE)
        {
            return;
        }
        //Remove the moved rows; each removal shifts the
        //following row indices down by one.
        JTable table = (JTable) c;
        SymbolsTableModel model = (SymbolsTableModel) table.getModel();
        int[] rows = exportRows;
        for (int i = 0; i < rows.length; i++)
        {
            // Example: rows 4 and 5 are dragged in the same table and two rows are pasted after
            // row 1, so addIndex is 2 and addCount is 2. The rows become 6 and 7, and the two
            // removals both hit index 6.
            if (c == importTarget && addCount > 0 && rows[i] >= addIndex)
            {
                rows[i] += addCount;
            }
            model.removeRow(rows[i] - i);
        }
        // Resets the count so a later transfer does not reuse this shift.
        addCount = 0;
    }

    @Override
    public boolean canImport(TransferSupport support)
    {
        //Check for String flavor
        if (!support.isDataFlavorSupported(DataFlavor.stringFlavor))
        {
            return false;
        }

        String data;

        try
        {
            // Any failure reading the text rejects the import.
            data = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
        }
        catch (Exception ex)
        {
            return false;
        }
        // Only text from createTransferable starts with the marker, so plain text from other
        // sources is refused.
        if (data.startsWith("$sybeTroSymTableCopyData$"))
        {
            return true;
        }
        return false;
    }

}
