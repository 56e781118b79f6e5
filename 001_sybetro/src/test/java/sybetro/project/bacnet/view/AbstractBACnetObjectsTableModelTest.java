/*
 * Tests the BACnet objects table model through an anonymous subclass whose refresh and save do
 * nothing, so only the in-memory rows are exercised. The first test checks row moves, cell edits,
 * blank rows and column lookup. The second test copies whole rows, first from the row-number table
 * and then from the table body with a second handler. It pastes both onto the row numbers and
 * checks where the rows land and that empty cells stay empty.
 */
package sybetro.project.bacnet.view;

import static org.junit.Assert.assertEquals;

import java.awt.datatransfer.Clipboard;

import javax.swing.JTable;
import javax.swing.TransferHandler;

import org.junit.Test;

import sybetro.project.tableUtils.RowNumberTable;

public class AbstractBACnetObjectsTableModelTest {

    /**
     * Two String columns, Name (index 0) and Address (index 1), cover both the named and the
     * unnamed rows the tests need.
     */
    private static AbstractBACnetObjectsTableModel model() {
        return new AbstractBACnetObjectsTableModel(new String[]{"Name", "Address"}, new Class[]{String.class, String.class}) {
            @Override
            public void refreshTableData() {
            }

            @Override
            public void saveTableData() {
            }
        };
    }

    @Test
    public void moveRowPutsTheRowAtTheTargetAfterTakingItOut() {
        AbstractBACnetObjectsTableModel model = model();
        for (String name : new String[]{"a", "b", "c", "d"}) {
            model.addRow(new String[]{name, "MW1"});
        }
        // move up of the block b..c: the row above it goes below it
        model.moveRow(0, 2);
        // moveRow(0, 2) takes "a" out of a, b, c, d, leaving b, c, d, and inserts it at index 2,
        // giving b, c, a, d.
        assertEquals("b", model.getValueAt(0, 0));
        assertEquals("a", model.getValueAt(2, 0));
        model.setValueAt("x", 2, 1);
        assertEquals("x", model.getValueAt(2, 1));
        // addRow() with no values appends a fifth row at index 4 whose cells read as empty
        // strings.
        model.addRow();
        assertEquals("", model.getValueAt(4, 0));
        // A name that is not among the columns gives -1 rather than an exception.
        assertEquals(-1, model.getColumnIndex("Units"));
    }

    @Test
    public void aRowCopiedAndPastedOnTheRowNumbersKeepsItsEmptyCellsEmpty() {
        AbstractBACnetObjectsTableModel model = model();
        model.addRow(new String[]{"a", "MW1"});
        // a new row with only its address filled in
        model.addRow();
        // Row 1 now has an empty name and only the address MW2, the case the paste must carry over
        // unchanged.
        model.setValueAt("MW2", 1, 1);
        JTable table = new JTable(model);
        RowNumberTable rowTable = new RowNumberTable(table);
        // The same key string is given to the table-body handler below, and the second paste is
        // accepted across the two handlers.
        BACnetRowTableTransferHandler handler = new BACnetRowTableTransferHandler("$AVtableCopyData$");
        rowTable.setTransferHandler(handler);
        table.setRowSelectionInterval(0, 1);
        Clipboard clipboard = new Clipboard("test");
        handler.exportToClipboard(rowTable, clipboard, TransferHandler.COPY);
        // The two copied rows go in below the first selected row, giving a, a, (""/MW2), (""/MW2),
        // so the count goes from 2 to 4.
        assertEquals(true, handler.importData(new TransferHandler.TransferSupport(rowTable, clipboard.getContents(null))));
        assertEquals(4, model.getRowCount());
        assertEquals("a", model.getValueAt(1, 0));
        assertEquals("", model.getValueAt(2, 0));
        assertEquals("MW2", model.getValueAt(2, 1));
        // the two rows without a name copied in the table itself and pasted on the row numbers:
        // below the first of them
        table.setRowSelectionInterval(2, 3);
        new BACnetTableTransferHandler("$AVtableCopyData$").exportToClipboard(table, clipboard, TransferHandler.COPY);
        assertEquals(true, handler.importData(new TransferHandler.TransferSupport(rowTable, clipboard.getContents(null))));
        assertEquals(6, model.getRowCount());
        assertEquals("", model.getValueAt(4, 0));
        assertEquals("MW2", model.getValueAt(4, 1));
    }
}
