/*
 * Wraps an AbstractBACnetObjectsTable in a panel with a row number table on its left, adds Insert
 * and Delete key bindings, fixed widths and editors for the first columns, and a copy, cut and
 * paste popup shared by both tables. Row edits, moves and selection pass through this panel to the
 * wrapped table and its model. Every selection change calls setActiveButtons to enable or disable
 * the remove and move buttons that a caller may hand in through the setters. Clipboard text is
 * tagged with a prefix built from the type argument, so paste only accepts rows copied from a
 * table built with the same type.
 */
package sybetro.project.bacnet.view;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableModel;

import sybetro.RootData;
import sybetro.project.symbolsTable.view.TransferActionListener;
import sybetro.project.tableUtils.RowNumberTable;
import sybetro.project.tableUtils.TableCellEditor;

/**
 * Table of BACnet objects in the project.
 */
public class BACnetObjectsTable extends javax.swing.JPanel {

    /**
     * The wrapped table; save, refreshTableData, getTableData and the move methods reach its model
     * field directly.
     */
    protected AbstractBACnetObjectsTable table;
    /**
     * Optional buttons supplied through setRemoveButton and setMoveButtons; setActiveButtons skips
     * them while they are null.
     */
    private JButton removeButton;
    private JButton moveTop;
    private JButton moveUp;
    private JButton moveDown;
    private JButton moveBottom;
    /**
     * System clipboard, read here only to decide whether the popup's paste item is enabled.
     */
    private final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

    public BACnetObjectsTable(AbstractBACnetObjectsTableModel model, String type) {
        super();

        table = new AbstractBACnetObjectsTable(model);

        // Row number table linked to the main table; its header and the main header sit side by
        // side in one panel above both tables, so the headers line up with the columns below them.
        RowNumberTable rowTable = new RowNumberTable(table, true, RootData.language.getString("bacnet.column.instance"));
        JPanel header = new JPanel(new BorderLayout());
        header.add(rowTable.getTableHeader(), BorderLayout.WEST);
        header.add(table.getTableHeader(), BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(header, BorderLayout.NORTH);
        add(rowTable, BorderLayout.WEST);
        add(table, BorderLayout.CENTER);

        // Any selection change, whether by mouse, key or the code in this class, refreshes the
        // remove and move buttons.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent lse) {
                setActiveButtons();
            }

        });

        Action insertAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Inserts below the selected row, or appends when nothing is selected, then makes
                // the new row the only selection. Example: with row 3 selected a new row goes in
                // at 4 and row 4 is selected.
                int row = table.getSelectedRow();
                if (row >= 0) {
                    table.insertRow(++row);
                } else {
                    table.addRow();
                    row = table.getRowCount() - 1;
                }
                table.clearSelection();
                selectRow(row);
            }
        };

        KeyStroke strokeInsert = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);

        Action deleteAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Selected rows come back in ascending order, so each removal shifts the later
                // ones up by one and index i must be reduced by i. Example: selected rows 2 and 5
                // are removed as 2 and then 4.
                int[] rows = table.getSelectedRows();
                if (rows.length > 0) {
                    int row = rows[0];

                    for (int i = 0; i < rows.length; i++) {
                        table.removeRow(rows[i] - i);
                    }
                    // The row at the first removed position is selected afterwards, clamped to the
                    // last row. Example: deleting rows 3 and 4 of five leaves three rows, so row 2
                    // is selected. Nothing is selected when the table is now empty.
                    if (table.getRowCount() <= row) {
                        row = table.getRowCount() - 1;
                    }
                    if (table.getRowCount() > 0) {
                        selectRow(row);
                    }
                }
            }
        };

        KeyStroke strokeDelete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);

        // The keys are bound on both the panel and the table because these input maps only fire
        // while their own component has focus, so Insert and Delete work on either one.
        this.getInputMap().put(strokeInsert, "INSERT_COMMAND");
        this.getActionMap().put("INSERT_COMMAND", insertAction);
        this.getInputMap().put(strokeDelete, "DELETE_COMMAND");
        this.getActionMap().put("DELETE_COMMAND", deleteAction);

        table.getInputMap().put(strokeInsert, "INSERT_COMMAND");
        table.getActionMap().put("INSERT_COMMAND", insertAction);
        table.getInputMap().put(strokeDelete, "DELETE_COMMAND");
        table.getActionMap().put("DELETE_COMMAND", deleteAction);

        table.setOpaque(false);
        rowTable.setOpaque(false);

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A click below the last row clears the selection, which through the selection
                // listener also disables the remove and move buttons.
                if (table.rowAtPoint(e.getPoint()) == -1) {
                    table.clearSelection();
                }
            }

        });

        // Column identifiers are set to the column names so getColumnIndex can find the comment
        // column by its localized name below; without them that lookup throws.
        for (int i = 0; i < model.getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setIdentifier(table.getColumnName(i));
        }
        // The first two columns are fixed at 120 pixels and cannot be resized.
        table.getColumnModel().getColumn(0).setMinWidth(120);
        table.getColumnModel().getColumn(0).setMaxWidth(120);
        table.getColumnModel().getColumn(0).setResizable(false);
        table.getColumnModel().getColumn(1).setMinWidth(120);
        table.getColumnModel().getColumn(1).setMaxWidth(120);
        table.getColumnModel().getColumn(1).setResizable(false);
        // Column 0 gets a LimitedTextCellEditor with limit 10 and the comment column one with
        // limit 50. These per-column editors take precedence over the default String editor set
        // next.
        table.getColumnModel().getColumn(0).setCellEditor(new LimitedTextCellEditor(10));
        table.getColumnModel().getColumn(table.getColumnModel().getColumnIndex(RootData.language.getString("symbolstable.col.comment"))).setCellEditor(new LimitedTextCellEditor(50));
        TableCellEditor tableCellEditor = new TableCellEditor();
        table.setDefaultEditor(String.class, tableCellEditor);

        JPopupMenu tablePopUpMenu = new JPopupMenu();

        final JMenuItem copyPopUp = new JMenuItem();
        copyPopUp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
        copyPopUp.setIcon(new ImageIcon(getClass().getResource("/icons/copy.gif")));
        copyPopUp.setText(RootData.language.getString("popup.copy"));
        tablePopUpMenu.add(copyPopUp);

        final JMenuItem cutPopUp = new JMenuItem();
        cutPopUp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
        cutPopUp.setIcon(new ImageIcon(getClass().getResource("/icons/cut.gif")));
        cutPopUp.setText(RootData.language.getString("popup.cut"));
        tablePopUpMenu.add(cutPopUp);

        final JMenuItem pastePopUp = new JMenuItem();
        pastePopUp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
        pastePopUp.setIcon(new ImageIcon(getClass().getResource("/icons/page.gif")));
        pastePopUp.setText(RootData.language.getString("popup.paste"));
        tablePopUpMenu.add(pastePopUp);

        // Clipboard prefix for this table type; for example, type X gives $XtableCopyData$. It is
        // passed to both transfer handlers, and the row table's handler writes it in front of
        // copied rows and refuses text without it.
        final String ccpKeyword = "$" + type + "tableCopyData$";

        tablePopUpMenu.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

                // Recomputed each time the menu opens: copy and cut need at least one selected
                // row.
                boolean enabled = table.getSelectedRowCount() > 0;
                copyPopUp.setEnabled(enabled);
                cutPopUp.setEnabled(enabled);
                // Paste is only offered for data copied from a table of the same type
                if (clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
                    // Reading the clipboard can fail, for example when another application holds
                    // it; paste is then disabled.
                    try {
                        pastePopUp.setEnabled(((String) clipboard.getData(DataFlavor.stringFlavor)).startsWith(ccpKeyword));
                    } catch (Exception ex) {
                        pastePopUp.setEnabled(false);
                    }
                } else {
                    pastePopUp.setEnabled(false);
                }
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });

        // The same popup serves both the main table and the row number table.
        table.setComponentPopupMenu(tablePopUpMenu);
        rowTable.setComponentPopupMenu(tablePopUpMenu);

        // The cut, copy and paste actions of TransferHandler are registered in each table's action
        // map under their own names; the popup items below use those names as their action
        // commands.
        table.setTransferHandler(new BACnetTableTransferHandler(ccpKeyword));
        ActionMap map = table.getActionMap();
        map.put(TransferHandler.getCutAction().getValue(Action.NAME), TransferHandler.getCutAction());
        map.put(TransferHandler.getCopyAction().getValue(Action.NAME), TransferHandler.getCopyAction());
        map.put(TransferHandler.getPasteAction().getValue(Action.NAME), TransferHandler.getPasteAction());

        rowTable.setTransferHandler(new BACnetRowTableTransferHandler(ccpKeyword));
        map = rowTable.getActionMap();
        map.put(TransferHandler.getCutAction().getValue(Action.NAME), TransferHandler.getCutAction());
        map.put(TransferHandler.getCopyAction().getValue(Action.NAME), TransferHandler.getCopyAction());
        map.put(TransferHandler.getPasteAction().getValue(Action.NAME), TransferHandler.getPasteAction());

        // All three items share one TransferActionListener and differ only by action command, each
        // matching a name registered in the action maps above.
        TransferActionListener ccpAction = new TransferActionListener();
        copyPopUp.setActionCommand((String) TransferHandler.getCopyAction().getValue(Action.NAME));
        copyPopUp.addActionListener(ccpAction);
        cutPopUp.setActionCommand((String) TransferHandler.getCutAction().getValue(Action.NAME));
        cutPopUp.addActionListener(ccpAction);
        pastePopUp.setActionCommand((String) TransferHandler.getPasteAction().getValue(Action.NAME));
        pastePopUp.addActionListener(ccpAction);

    }

    /**
     * @see AbstractBACnetObjectsTable#addRow()
     */
    public void addRow() {
        table.addRow();
    }

    /**
     * @see AbstractBACnetObjectsTable#addRow(Object[])
     */
    public void addRow(Object[] data) {
        table.addRow(data);
    }

    /**
     * @see AbstractBACnetObjectsTable#insertRow(int)
     */
    public void insertRow(int row) {
        table.insertRow(row);
    }

    /**
     * @see AbstractBACnetObjectsTable#insertRow(int, Object[])
     */
    public void insertRow(int row, Object[] data) {
        table.insertRow(row, data);
    }

    /**
     * @see AbstractBACnetObjectsTable#removeRow(int)
     */
    public void removeRow(int row) {
        table.removeRow(row);
    }

    /**
     * @see JTable#getSelectedRows()
     */
    public int[] getSelectedRows() {
        return table.getSelectedRows();
    }

    /**
     * @see JTable#getSelectedRow()
     */
    public int getSelectedRow() {
        return table.getSelectedRow();
    }

    /**
     * @see JTable#clearSelection()
     */
    public void clearSelection() {
        table.clearSelection();
    }

    /**
     * @see JTable#addRowSelectionInterval(int, int)
     */
    public void addRowSelection(int row) {
        // Adds to the current selection rather than replacing it.
        table.addRowSelectionInterval(row, row);
    }

    /**
     * @see JTable#addColumnSelectionInterval(int, int)
     */
    public void addColumnSelectionInterval(int colFirst, int colLast) {
        table.addColumnSelectionInterval(colFirst, colLast);
    }

    /**
     * @see JTable#getRowCount()
     */
    public int getRowCount() {
        return table.getRowCount();
    }

    /**
     * @see JTable#getColumnCount()
     */
    public int getColumnCount() {
        return table.getColumnCount();
    }

    /**
     * Adds the row, across all columns, to the current selection. Callers that want it alone clear
     * the selection first, as the insert action does.
     */
    public void selectRow(int row) {
        table.addRowSelectionInterval(row, row);
        table.addColumnSelectionInterval(0, table.getColumnCount() - 1);
    }

    public void selectCell(int row, int column) {
        table.addRowSelectionInterval(row, row);
        table.addColumnSelectionInterval(column, column);
    }

    public void setRemoveButton(JButton removeButton) {
        this.removeButton = removeButton;
    }

    public Object getValueAt(int row, int column) {
        return table.getValueAt(row, column);
    }

    public void save() {
        table.model.saveTableData();
    }

    public void refreshTableData() {
        table.model.refreshTableData();
    }

    public List<Object[]> getTableData() {
        // Returns the same list object the model holds, not a copy.
        return table.model.values;
    }

    public void setMoveButtons(JButton moveTop, JButton moveUp, JButton moveDown, JButton moveBottom) {
        this.moveTop = moveTop;
        this.moveUp = moveUp;
        this.moveDown = moveDown;
        this.moveBottom = moveBottom;
    }

    /**
     * Remove needs at least one selected row, and the move buttons are handled only when all four
     * are set. A single row cannot move up from row 0 or down from the last row. Several rows can
     * always go to the top or bottom, but they move up or down only when contiguous: rows 2, 3, 4
     * allow it while rows 2, 3, 5 do not.
     */
    public void setActiveButtons() {

        if (removeButton != null) {
            removeButton.setEnabled(table.getSelectedRowCount() >= 1);
        }
        int[] rows = table.getSelectedRows();
        if (moveTop != null && moveUp != null && moveDown != null && moveBottom != null) {

            if (rows.length == 0) {
                moveTop.setEnabled(false);
                moveUp.setEnabled(false);
                moveDown.setEnabled(false);
                moveBottom.setEnabled(false);
            } else if (rows.length == 1) {
                moveTop.setEnabled(rows[0] != 0);
                moveUp.setEnabled(rows[0] != 0);
                moveDown.setEnabled(rows[0] != (getRowCount() - 1));
                moveBottom.setEnabled(rows[0] != (getRowCount() - 1));
            } else {
                moveTop.setEnabled(true);
                moveBottom.setEnabled(true);
                // Up/down moves are only possible for a contiguous selection
                int prev = rows[0];
                for (int i = 1; i < rows.length; i++) {
                    if (prev != rows[i] - 1) {
                        moveUp.setEnabled(false);
                        moveDown.setEnabled(false);
                        return;
                    } else {
                        prev = rows[i];
                    }
                }
                moveUp.setEnabled(true);
                moveDown.setEnabled(true);
            }
        }
    }

    /**
     * Each selected row, taken top to bottom, is moved to the index equal to its place in the
     * selection. Example: selected rows 3 and 7 are moved to 0 and 1. The view then scrolls to the
     * top and selects rows 0 to n-1 across all columns.
     */
    public void moveTop() {
        int[] rows = getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            int sourceRow = rows[i];
            int targetRow = i;
            table.model.moveRow(sourceRow, targetRow);
        }
        Rectangle rect = table.getCellRect(0, 1, true);
        scrollRectToVisible(rect);
        table.setRowSelectionInterval(0, rows.length - 1);
        table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
    }

    /**
     * Shifts a contiguous selection up by one by moving the row just above it to the position of
     * the last selected row. Example: with rows 4 to 6 selected, row 3 is moved to 6 and rows 3 to
     * 5 are then selected. Nothing happens when nothing is selected or the selection starts at row
     * 0.
     */
    public void moveUp() {
        final int[] rows = getSelectedRows();
        if ((getSelectedRow() != 0) && (getSelectedRow() != -1)) {
            // getSelectedRow returns the lowest selected index, the same value as rows[0].
            int sourceRow = getSelectedRow() - 1;
            int targetRow = rows[rows.length - 1];
            if (sourceRow >= 0) {
                table.model.moveRow(sourceRow, targetRow);
                Rectangle rect = table.getCellRect(rows[0] - 1, 1, true);
                scrollRectToVisible(rect);
                table.setRowSelectionInterval(rows[0] - 1, rows[rows.length - 1] - 1);
                table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
            }
        }
    }

    /**
     * Mirror of moveUp: the row just below the selection is moved to the first selected position.
     * Example: with rows 4 to 6 of ten selected, row 7 goes to 4 and rows 5 to 7 become selected.
     * Nothing happens when the selection already ends at the last row.
     */
    public void moveDown() {
        final int[] rows = getSelectedRows();
        if (getSelectedRow() != -1) {
            int sourceRow = rows[rows.length - 1] + 1;
            int targetRow = getSelectedRow();
            if (sourceRow <= getRowCount() - 1) {
                table.model.moveRow(sourceRow, targetRow);
                Rectangle rect = table.getCellRect(rows[rows.length - 1] + 1, 1, true);
                scrollRectToVisible(rect);
                table.setRowSelectionInterval(rows[0] + 1, rows[rows.length - 1] + 1);
                table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
            }
        }
    }

    /**
     * Each selected row, top to bottom, is sent to the last index. Its index is reduced by i, the
     * number of selected rows already moved out from above it. Example: with rows 2 and 5 of ten
     * selected, the calls are moveRow(2, 9) and moveRow(4, 9). The last n rows are then selected.
     */
    public void moveBottom() {
        int[] rows = getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            int sourceRow = rows[i] - i;
            table.model.moveRow(sourceRow, getRowCount() - 1);
        }
        Rectangle rect = table.getCellRect(getRowCount() - 1, 1, true);
        scrollRectToVisible(rect);
        table.setRowSelectionInterval(getRowCount() - rows.length, getRowCount() - 1);
        table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
    }

    /**
     * Commits an edit in progress, if any, to the model; with no active editor it does nothing.
     */
    public void stopCellEditing() {
        if (table.getCellEditor() != null) {
            try {
                table.getCellEditor().stopCellEditing();
            } catch (Exception ex) {
            }
        }
    }

    public TableModel getModel() {
        return table.getModel();
    }
}
