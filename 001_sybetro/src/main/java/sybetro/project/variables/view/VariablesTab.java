/*
 * Shows a project's variables as an editable, sortable table inside a dockable editor tab, with a
 * toolbar, a context menu and key bindings for inserting, deleting, copying and pasting rows. init
 * builds a JTable over a VariablesTableModel and hooks up row sorting, cell editors, the undo
 * manager and a listener that adds "*" to the tab title whenever isChanged sees the table differ
 * from the Variables object. Row edits go through insertDugActionPerformed and
 * removeDugActionPerformed, which first call cutActions on the UndoRedoManager; removals also
 * record each deleted row with it. isOK checks every row's name, type and initial value against
 * naming rules, numeric ranges and the project's constants and symbols, and stops at the first
 * error. save and isChanged compare and push the table contents back to the Variables object and
 * the project.
 */
package sybetro.project.variables.view;

import com.jgoodies.looks.LookUtils;
import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockableActionCustomizer;
import com.vlsolutions.swing.docking.TabbedContainerActions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableRowSorter;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.gui.components.SpecialTab;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.fb.utils.FBUtils;
import sybetro.project.symbolsTable.view.SymbolsTab;
import sybetro.project.symbolsTable.view.TransferActionListener;
import sybetro.project.symbolsTable.view.Value;
import sybetro.project.tableUtils.InitValueCellEditor;
import sybetro.project.tableUtils.RowNumberTable;
import sybetro.project.tableUtils.TableCellEditor;
import sybetro.project.tableUtils.TypeCellEditor;
import sybetro.project.undoable.UndoRedoManager;
import sybetro.project.undoable.Undoable;
import sybetro.project.variables.VariableEntry;
import sybetro.project.variables.Variables;
import sybetro.window.view.editorView.TabbedEditor;
import sybetro.window.view.mainWindow.MainWindow;
import sybetro.window.view.treeView.projectView.ProjectsTree;

/**
 * Plays three roles: the dockable component in the editor desktop, a SpecialTab that can be saved
 * and re-initialised, and an Undoable whose undo and redo calls go to its own UndoRedoManager.
 */
public class VariablesTab extends JPanel implements Dockable, SpecialTab, Undoable {

    /**
     * Holds the tab's docking identity and title; the title gets a trailing "*" while isChanged
     * reports unsaved edits.
     */
    private final DockKey dockKey;
    private final Variables variables;
    
    /**
     * The system clipboard, read only by the context menu to decide whether Paste is enabled.
     */
    private final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    
    /**
     * Created in init and bound to this table; every insert and delete calls cutActions on it
     * before changing the model.
     */
    private UndoRedoManager undoRedoManager;
    
    /**
     * Time of the last undo or redo that was carried out, with 0 meaning none yet. It is static,
     * so undo and redo share it, and so do all open variable tabs.
     */
    static long timeBenchmarkVariables = 0;
    
    /**
     * initComponents and init must run in this order because init places the table into the scroll
     * pane and toolbar buttons that initComponents creates.
     */
    public VariablesTab(Variables variables) {
        initComponents();
        init();
        // variables is assigned only after init has run, so init may only register listeners that
        // read it later, never read it at once.
        this.variables = variables;
        ImageIcon icon = new ImageIcon(ProjectsTree.class.getResource("/icons/variables.gif"));
        dockKey = new DockKey("$variables", RootData.language.getString("tab.title.variables"), RootData.language.getString("tab.tooltip.variables"), icon);
        dockKey.setMaximizeEnabled(false);
        dockKey.setFloatEnabled(false);
        dockKey.setAutoHideEnabled(false);
        // Maximising, floating and auto-hide are all turned off, and the tab joins the editor's
        // dock group, so it can only sit as a tab in the central desktop.
        dockKey.setDockGroup(TabbedEditor.dockGroup);
        //add "close all other" to the tab selector popup
        DockableActionCustomizer customizer = new DockableActionCustomizer() {

            @Override
            public void visitTabSelectorPopUp(JPopupMenu popUpMenu, Dockable dockable) {
                // The close-all-other action is built each time the tab selector popup is shown,
                // targeting this tab within the main window's central desktop.
                Action closeAllOtherInTab = TabbedContainerActions.createCloseAllOtherAction(VariablesTab.this, MainWindow.getMainWindow().getCentralView().desktop);
                popUpMenu.add(new JMenuItem(closeAllOtherInTab));
            }
        };
        customizer.setTabSelectorPopUpCustomizer(true);
        dockKey.setActionCustomizer(customizer);
    }

    /**
     * Builds the toolbar, the Copy/Cut/Paste popup and the scroll pane. The table itself is
     * created later in init and placed into this scroll pane.
     */
    @SuppressWarnings("unchecked")
    private void initComponents()
    {//GEN-BEGIN:initComponents
        tablePopUpMenu = new JPopupMenu();
        copyPopUp = new JMenuItem();
        cutPopUp = new JMenuItem();
        pastePopUp = new JMenuItem();
        scrollPane = new JScrollPane();
        toolbar = new JToolBar();
        insertDug = new JButton();
        removeDug = new JButton();
        jSeparator1 = new JToolBar.Separator();
        checkForErrorsDug = new JButton();
        // The filler's maximum width of 32767 lets it take up the toolbar's spare width after the
        // buttons.
        filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));

        tablePopUpMenu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuCanceled(PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
                tablePopUpMenuPopupMenuWillBecomeVisible(evt);
            }
        });

        copyPopUp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
        copyPopUp.setIcon(new ImageIcon(getClass().getResource("/icons/copy.gif")));
        copyPopUp.setText(RootData.language.getString("popup.copy"));
        tablePopUpMenu.add(copyPopUp);

        cutPopUp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
        cutPopUp.setIcon(new ImageIcon(getClass().getResource("/icons/cut.gif")));
        cutPopUp.setText(RootData.language.getString("popup.cut"));
        tablePopUpMenu.add(cutPopUp);

        pastePopUp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
        pastePopUp.setIcon(new ImageIcon(getClass().getResource("/icons/page.gif")));
        pastePopUp.setText(RootData.language.getString("popup.paste"));
        tablePopUpMenu.add(pastePopUp);

        setLayout(new BorderLayout());

        // The popup is attached to the scroll pane as well, so it also opens from the empty area
        // below the last row; init attaches it to the table too.
        scrollPane.setComponentPopupMenu(tablePopUpMenu);
        scrollPane.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                scrollPaneMouseClicked(evt);
            }
        });
        add(scrollPane, BorderLayout.CENTER);

        toolbar.setFloatable(false);
        toolbar.setRollover(true);

        insertDug.setIcon(new ImageIcon(getClass().getResource("/icons/add.png")));
        insertDug.setToolTipText(RootData.language.getString("button.tooltip.insert"));
        insertDug.setFocusable(false);
        insertDug.setHorizontalTextPosition(SwingConstants.CENTER);
        insertDug.setVerticalTextPosition(SwingConstants.BOTTOM);
        insertDug.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                insertDugActionPerformed(evt);
            }
        });
        toolbar.add(insertDug);

        removeDug.setIcon(new ImageIcon(getClass().getResource("/icons/remove.png")));
        removeDug.setToolTipText(RootData.language.getString("button.tooltip.remove"));
        // Stays disabled until the selection listener in init sees at least one selected row.
        removeDug.setEnabled(false);
        removeDug.setFocusable(false);
        removeDug.setHorizontalTextPosition(SwingConstants.CENTER);
        removeDug.setVerticalTextPosition(SwingConstants.BOTTOM);
        removeDug.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeDugActionPerformed(evt);
            }
        });
        toolbar.add(removeDug);

        jSeparator1.setSeparatorSize(new Dimension(1, 20));
        toolbar.add(jSeparator1);

        checkForErrorsDug.setIcon(new ImageIcon(getClass().getResource("/icons/check.gif")));
        checkForErrorsDug.setToolTipText(RootData.language.getString("button.tooltip.check"));
        checkForErrorsDug.setFocusable(false);
        checkForErrorsDug.setHorizontalTextPosition(SwingConstants.CENTER);
        checkForErrorsDug.setVerticalTextPosition(SwingConstants.BOTTOM);
        checkForErrorsDug.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkForErrorsDugActionPerformed(evt);
            }
        });
        toolbar.add(checkForErrorsDug);
        toolbar.add(filler1);

        add(toolbar, BorderLayout.NORTH);
    }//GEN-END:initComponents

    /**
     * Inserts a blank row just below the selected row, or at the end when nothing is selected,
     * then selects the new row's first four columns and scrolls to it.
     */
    private void insertDugActionPerformed(ActionEvent evt)//GEN-FIRST:event_insertDugActionPerformed
    {//GEN-HEADEREND:event_insertDugActionPerformed
        undoRedoManager.cutActions();
        int row;
        if (table.getSelectedRow() > -1) {
            // The new row goes in right after the selected row's model position. For example, if
            // view row 0 is model row 3, the new row becomes model row 4.
            row = table.convertRowIndexToModel(table.getSelectedRow()) + 1;
            tableModel.insertRow(row);
            // The index is converted back to the view, because with a sort order set the new model
            // row may appear at a different view position.
            row = table.convertRowIndexToView(row);
        } else {
            tableModel.addRow();
            row = table.convertRowIndexToView(tableModel.getRowCount() - 1);
        }
        table.clearSelection();
        table.addRowSelectionInterval(row, row);
        table.addColumnSelectionInterval(0, 3);
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
    }//GEN-LAST:event_insertDugActionPerformed

    /**
     * Deletes every selected row. Each row's values are recorded with the undo manager before
     * anything is removed, and afterwards the row at the first selected view position is selected
     * again.
     */
    private void removeDugActionPerformed(ActionEvent evt)//GEN-FIRST:event_removeDugActionPerformed
    {//GEN-HEADEREND:event_removeDugActionPerformed
        undoRedoManager.cutActions();
        int[] rows = table.getSelectedRows();
        if (rows.length>0) {
        // Remembers the first selected view index, so a row at that position can be selected again
        // after the deletion.
        int row = rows[0];
        for (int a = 0; a < rows.length; a++) rows[a] = table.convertRowIndexToModel(rows[a]);
        Arrays.sort(rows);
        if (rows.length==0)return;
        Object[] objects = new Object[table.getColumnCount()];
        
            // Rows are recorded from the highest model index down to the lowest. Each record holds
            // the row's column values, its model index and the text of model column 4.
            for (int a = rows.length - 1; a > -1; a--) {
                for (int j = 0; j < table.getColumnCount(); j++) {
                    // A null cell is recorded as an empty string, so the stored copy never holds
                    // null.
                    if (tableModel.getValueAt(rows[a], j) == null) objects[j] = "";
                    else objects[j] = tableModel.getValueAt(rows[a], j);
                }
                // The array is copied because the same objects buffer is refilled for the next
                // row.
                undoRedoManager.removeRow(Arrays.copyOf(objects, objects.length), rows[a], String.valueOf(tableModel.getValueAt(rows[a], 4)));
            }
        

        // The model rows are sorted ascending, and each removal shifts later rows up by one, hence the
        // "- a". Selecting rows {2, 5} removes row 2, then row 4, which was originally row 5.
        for (int a = 0; a < rows.length; a++) {
            tableModel.removeRow(rows[a] - a);
            // If the remembered position now lies past the last row, the selection moves to the
            // last remaining row. When the table becomes empty, nothing is selected.
            if (table.getRowCount() <= row) row = table.getRowCount() - 1;
            if (table.getRowCount() > 0) {
                table.addRowSelectionInterval(row, row);
                table.addColumnSelectionInterval(0, 3);
            }

        }
    }//GEN-LAST:event_removeDugActionPerformed
    }

    /**
     * Runs the full isOK check. isOK shows its own error dialog, so a dialog appears here only
     * when no error is found.
     */
    private void checkForErrorsDugActionPerformed(ActionEvent evt) {//GEN-FIRST:event_checkForErrorsDugActionPerformed
        if (isOK())
            Actions.showMessageDialog(RootData.language.getString("msg.noerr"));
    }     //GEN-LAST:event_checkForErrorsDugActionPerformed

    /**
     * Clicking the scroll pane outside the table's rows clears the table selection.
     */
    private void scrollPaneMouseClicked(MouseEvent evt) {//GEN-FIRST:event_scrollPaneMouseClicked
        table.clearSelection();
}//GEN-LAST:event_scrollPaneMouseClicked

    /**
     * Copy and Cut are enabled only when rows are selected. Paste is enabled only when the
     * clipboard holds text.
     */
    private void tablePopUpMenuPopupMenuWillBecomeVisible(PopupMenuEvent evt) {//GEN-FIRST:event_tablePopUpMenuPopupMenuWillBecomeVisible
        boolean enabled = table.getSelectedRowCount() > 0;
        copyPopUp.setEnabled(enabled);
        cutPopUp.setEnabled(enabled);
        if (clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
            try {
                // Only text that starts with the variable-table marker prefix counts as pasteable,
                // and any failure while reading the clipboard disables Paste.
                pastePopUp.setEnabled(((String) clipboard.getData(DataFlavor.stringFlavor)).startsWith("$sybeTroVarTableCopyData$"));
            } catch (Exception ex) {
                pastePopUp.setEnabled(false);
            }
        } else {
            pastePopUp.setEnabled(false);
        }
    }//GEN-LAST:event_tablePopUpMenuPopupMenuWillBecomeVisible


    @Override
    public DockKey getDockKey() {
        return dockKey;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    /**
     * Reloads the table and re-reads the column names and tab title from RootData.language, so
     * they follow a change of language.
     */
    @Override
    public void reInit() {
        // UndoRedoManager.doneInitialLoading is false while the data is refreshed and true again
        // afterwards. It is a static flag, so it applies to every manager.
        UndoRedoManager.doneInitialLoading = false;
        tableModel.refreshDataTable();
        // Because autoCreateColumnsFromModel is off, the column model is not rebuilt from the
        // table model, so each header's text must be copied over by hand.
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setHeaderValue(tableModel.getColumnName(i));
        }
        table.getTableHeader().repaint();
        UndoRedoManager.doneInitialLoading = true;
        dockKey.setName(RootData.language.getString("tab.title.variables"));
    }

    /**
     * Creates the table and its model and wires up sorting, editors, undo, the title listener, key
     * bindings, the row-number header and clipboard transfer. The constructor runs it once.
     */
    private void init() {
        tableModel = new VariablesTableModel();
        table = new JTable(tableModel);
        // Keeps the remove button in step with the selection: it is enabled whenever at least one
        // row is selected.
        table.getSelectionModel().addListSelectionListener(lse -> removeDug.setEnabled(table.getSelectedRowCount()>=1));
        // With auto-creation off, model events do not rebuild the columns, so the editors set
        // below on columns 1 and 2 stay in place.
        table.setAutoCreateColumnsFromModel(false);
        table.setCellSelectionEnabled(true);
        table.setRowHeight(LookUtils.IS_OS_LINUX?27:20);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getColumnModel().getColumn(1).setCellEditor(new TypeCellEditor());
        table.getColumnModel().getColumn(2).setCellEditor(new InitValueCellEditor(0, 1, Value.class));
        table.getTableHeader().setReorderingAllowed(false);
        table.setRowSelectionAllowed(true);
        // Sorting means view and model row indices can differ. That is why the methods here
        // convert between them before inserting, deleting or selecting rows.
        table.setRowSorter(new TableRowSorter<VariablesTableModel>(tableModel));
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int col = table.getColumnModel().getColumnIndexAtX(e.getX());
                // This listener toggles the sort order only for clicks other than the left button
                // on a valid column; left clicks are left to the header's own handling.
                if (col > -1 && !SwingUtilities.isLeftMouseButton(e)) table.getRowSorter().toggleSortOrder(col);
            }
        });
        undoRedoManager = new UndoRedoManager(table);
        // After every model change the title is rebuilt from isChanged(false), which compares the
        // data without ending any edit in progress.
        tableModel.addTableModelListener((TableModelEvent e) -> {
            getDockKey().setName(RootData.language.getString("tab.title.variables") + (isChanged(false) ? "*" : ""));
        });

        Action insertAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                insertDugActionPerformed(e);
            }
        };
        KeyStroke strokeInsert = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);
        Action deleteAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                removeDugActionPerformed(e);
            }
        };
        KeyStroke strokeDelete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        // Insert and Delete are bound on the panel for the whole focused window and also in the
        // table's own focused map, so the keys reach the same actions whether or not the table has
        // focus.
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(strokeInsert, "INSERT_COMMAND");
        getActionMap().put("INSERT_COMMAND", insertAction);
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(strokeDelete, "DELETE_COMMAND");
        getActionMap().put("DELETE_COMMAND", deleteAction);
        table.getInputMap().put(strokeInsert, "INSERT_COMMAND");
        table.getActionMap().put("INSERT_COMMAND", insertAction);
        table.getInputMap().put(strokeDelete, "DELETE_COMMAND");
        table.getActionMap().put("DELETE_COMMAND", deleteAction);
        
                table.setSelectionBackground(
        new Color(0xE0E8F7));
        table.setSelectionForeground(
        new Color(0x202020));
        
        final TableCellEditor tableCellEditor = new TableCellEditor();

        table.setDefaultEditor(String.class, tableCellEditor);

        table.setDefaultEditor(Value.class, tableCellEditor);
        // The row-number table is the scroll pane's row header, and its header fills the
        // upper-left corner so the numbers line up with the table rows.
        JTable rowTable = new RowNumberTable(table);
        scrollPane.setRowHeaderView(rowTable);
        scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER,
                rowTable.getTableHeader());
        scrollPane.setViewportView(table);
        table.setComponentPopupMenu(tablePopUpMenu);
        // Copy, cut and paste go through TableTransferHandler. The standard TransferHandler
        // actions are registered under their own names in the table's ActionMap.
        table.setTransferHandler(new TableTransferHandler());
        ActionMap map =
                table.getActionMap();
        map.put(TransferHandler.getCutAction().getValue(Action.NAME), TransferHandler.getCutAction());
        map.put(TransferHandler.getCopyAction().getValue(Action.NAME), TransferHandler.getCopyAction());
        map.put(TransferHandler.getPasteAction().getValue(Action.NAME), TransferHandler.getPasteAction());
        TransferActionListener ccpAction =
                new TransferActionListener();
        // Each menu item carries the name of the matching TransferHandler action as its action
        // command, and all three share one TransferActionListener.
        copyPopUp.setActionCommand((String) TransferHandler.getCopyAction().getValue(Action.NAME));
        copyPopUp.addActionListener(ccpAction);
        cutPopUp.setActionCommand((String) TransferHandler.getCutAction().getValue(Action.NAME));
        cutPopUp.addActionListener(ccpAction);
        pastePopUp.setActionCommand((String) TransferHandler.getPasteAction().getValue(Action.NAME));
        pastePopUp.addActionListener(ccpAction);
    }

    /**
     * When saving the project and it has no file yet, a save-as runs first, and cancelling or
     * failing it returns false. Only after a successful save is the "*" removed from the title.
     */
    @Override
    public boolean save(boolean saveProject) {
        if (saveProject && !variables.project.hasAssociatedFile()) {
            //save as
            if (!Actions.saveProjectFileWithoutCheck(variables.project)) {
                return false;
            }
        }
        // addEntryData runs before the project is written. fireTableDataChanged then makes model
        // listeners, including the title listener from init, run again.
        tableModel.addEntryData();
        tableModel.fireTableDataChanged();
        if (saveProject && !variables.project.saveWithoutCheck()) {
            return false;
        }
        dockKey.setName(RootData.language.getString("tab.title.variables"));
        return true;
    }

    /**
     * Reports whether the table differs from the Variables object. Row counts are compared first;
     * then each model row, built from columns 0 to 3, must be found by containsEntry.
     */
    @Override
    public boolean isChanged(boolean stopCellEditing) {
        // When asked, an edit in progress is committed first so that its value is counted. Any
        // exception from stopCellEditing is ignored.
        if (stopCellEditing && table.getCellEditor() != null) {
            try {
                table.getCellEditor().stopCellEditing();
            } catch (Exception ex) {
            }
        }
        // A different row count alone marks the tab changed, so the per-row check below only runs
        // when the counts match.
        if (variables.getEntryCount() != tableModel.getRowCount()) {
            return true;
        }
        for (int i = 0; i < variables.getEntryCount(); i++) {
            // Column 2 is turned into text with toString rather than cast, because its values are
            // not assumed to be Strings.
            VariableEntry otherEntry = new VariableEntry((String) tableModel.getValueAt(i, 0), (String) tableModel.getValueAt(i, 1), tableModel.getValueAt(i, 2).toString(), (String) tableModel.getValueAt(i, 3));
            if (!variables.containsEntry(otherEntry)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Checks the rows in model order and stops at the first problem: it selects the offending
     * cell, shows a dialog naming the 1-based view row, and returns false. It returns true only
     * when every row passes.
     */
    public boolean isOK() {
        if (table.getCellEditor() != null) {
            table.getCellEditor().stopCellEditing();
        }
        List<String> names = new LinkedList<>();
        Project project = Projects.getProjects().getActiveProject();
        // Names from FBUtils.getVarCheck are compared with the lowercased variable name. This
        // error is shown without selecting the row.
        List<String> varCheck = FBUtils.getVarCheck(project);
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            String name = (String) tableModel.getValueAt(i, 0);
            String type = (String) tableModel.getValueAt(i, 1);
            String value = tableModel.getValueAt(i, 2).toString();
            if(varCheck.contains(name.toLowerCase())) {
                Actions.showErrorDialog(String.format(RootData.language.getString("msg.err102"), name));
                return false;
            }
            // A name of 33 or more characters is rejected before any other name rule is applied.
            if (name.length() > 32) {
                selectAndScrollToRow(i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("var.err01"), getRowViewIndex(i)));
                return false;
            }
            // A valid name is non-empty, does not match the address format, does match the
            // symbol-name format, and is neither a number (decimal, "7FH" hex, "0x1F" hex,
            // fractional) nor a time literal such as "2m30s". Anything else falls through to
            // var.err02.
            if (name.length() != 0 && 
                    !SymbolsTab.addressFormat.matcher(name).matches() 
                    && SymbolsTab.symNameFormat.matcher(name).matches() 
                    && !name.matches("((-?[0-9]+)|([0-9A-Fa-f]+H)|(0x[0-9A-Fa-f]+)|([+-]?((\\d+(\\.\\d*))|(\\.\\d+))$))")
                    && !name.matches("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?")
                    ) {
                // A type is required for every valid name. It is checked before the value.
                if (type == null || type.isEmpty()) {
                    selectAndScrollToRow(i, 1);
                    Actions.showErrorDialog(String.format(RootData.language.getString("var.err03"), getRowViewIndex(i)));
                    return false;
                }
                if (value != null && !value.isEmpty()) {
                    // For built-in types other than STRING, a non-empty value must be a number or
                    // a time literal. Types outside DEFAULT_TYPES skip all value checks.
                    if (!type.equals("STRING") && TypeCellEditor.DEFAULT_TYPES.contains(type) && !value.matches("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?") && !value.matches("((-?[0-9]+)|([0-9A-Fa-f]+H)|(0x[0-9A-Fa-f]+)|([+-]?((\\d+(\\.\\d*))|(\\.\\d+))$))")) {
                        selectAndScrollToRow(i, 2);
                        Actions.showErrorDialog(String.format(RootData.language.getString("var.err04"), getRowViewIndex(i)));
                        return false;
                    }
                    // A value with the right shape is then range-checked. Any
                    // NumberFormatException in this block is reported as var.err04; for example,
                    // "1.5" for WORD passes the shape check, but new BigInteger("1.5") throws.
                    if (TypeCellEditor.DEFAULT_TYPES.contains(type) && !type.equals("STRING")){
                        try {
                            boolean error = false;
                            String errMsg = null;
                            if (!type.equals("FLOAT")) {
                                BigInteger val;
                                // Hex values are parsed without the prefix or suffix: "0x1F" gives
                                // 31 and "7FH" gives 127.
                                if (value.matches("0x[0-9A-Fa-f]+")) {
                                    val = new BigInteger(value.substring(2, value.length()), 16);
                                } else if (value.matches("[0-9A-Fa-f]+H")) {
                                    val = new BigInteger(value.substring(0, value.length() - 1), 16);
                                } else if (value.matches("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?")) {
                                    // time literal, converted to milliseconds
                                    val = new BigInteger("0");
                                    // Time literals are summed in milliseconds: "1h2m3s4ms" gives
                                    // 3600000 + 120000 + 3000 + 4 = 3723004. A literal such as
                                    // "4ms" fills only the milliseconds group.
                                    Pattern p = Pattern.compile("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?");
                                    Matcher matcher = p.matcher(value);
                                    if (matcher.matches()) {
                                        String h = matcher.group("hours"),
                                          m = matcher.group("minutes"),
                                          s = matcher.group("seconds"),
                                          ms = matcher.group("milliseconds");
                                          if (h != null) val = val.add(new BigInteger(h.substring(0, h.length() - 1)).multiply(new BigInteger("3600000")));
                                          if (m != null) val = val.add(new BigInteger(m.substring(0, m.length() - 1)).multiply(new BigInteger("60000")));
                                          if (s != null) val = val.add(new BigInteger(s.substring(0, s.length() - 1)).multiply(new BigInteger("1000")));
                                          if (ms != null) val = val.add(new BigInteger(ms.substring(0, ms.length() - 2)));
                                    }
                                } else {
                                    // Anything else is parsed as a decimal integer. A fractional
                                    // value throws here and is reported through the catch below.
                                    val = new BigInteger(value);
                                }
                                // The allowed ranges are inclusive: BIT 0 or 1, BYTE -128..127,
                                // WORD -32768..32767, DWORD the int range, and LWORD the long
                                // range. For example, "80H" (128) fails for BYTE.
                                if (type.equals("BIT") && (val.compareTo(BigInteger.valueOf(0)) != 0 && val.compareTo(BigInteger.valueOf(1)) != 0)) {
                                    error = true;
                                    errMsg = RootData.language.getString("correctVal.bit");
                                } else if (type.equals("BYTE") && (val.compareTo(BigInteger.valueOf(-128)) == -1 || val.compareTo(BigInteger.valueOf(127)) == 1)) {
                                    error = true;
                                    errMsg = RootData.language.getString("correctVal.byte");
                                } else if (type.equals("WORD") && (val.compareTo(BigInteger.valueOf(-32768)) == -1 || val.compareTo(BigInteger.valueOf(32767)) == 1)) {
                                    error = true;
                                    errMsg = RootData.language.getString("correctVal.word");
                                } else if (type.equals("DWORD") && (val.compareTo(BigInteger.valueOf(-2147483648)) == -1 || val.compareTo(BigInteger.valueOf(2147483647)) == 1)) {
                                    error = true;
                                    errMsg = RootData.language.getString("correctVal.dword");
                                } else if (type.equals("LWORD") && (val.compareTo(BigInteger.valueOf(Long.MIN_VALUE)) == -1 || val.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) == 1)) {
                                    error = true;
                                    errMsg = RootData.language.getString("correctVal.lword");
                                }
                            } else {
                                // A FLOAT value must contain a decimal point or start with one, so
                                // "5" is rejected here while "5." and "5.0" pass.
                                if (!value.matches("[+-]?((\\d+(\\.\\d*))|(\\.\\d+))$")) {
                                    error = true;
                                    errMsg = RootData.language.getString("correctVal.float");

                                } else {
                                    try {
                                        double val = Double.parseDouble(value);
                                        // A non-zero value whose magnitude is below
                                        // Float.MIN_VALUE, or any magnitude above Float.MAX_VALUE,
                                        // cannot be stored as a float and is rejected.
                                        if ((val != 0. && Math.abs(val) < Float.MIN_VALUE) || Math.abs(val) > Float.MAX_VALUE) {
                                            error = true;
                                            errMsg = RootData.language.getString("correctVal.float");
                                        }
                                    } catch (NumberFormatException nfe) {
                                        error = true;
                                        errMsg = RootData.language.getString("correctVal.float");
                                    }

                                }
                            }
                            if (error) {
                                selectAndScrollToRow(i, 2);
                                Actions.showErrorDialog("<html>" +String.format(RootData.language.getString("msg.err63"), getRowViewIndex(i)) + "<br/>" + errMsg);
                                return false;
                            }
                        } catch (NumberFormatException nfe) {
                            selectAndScrollToRow(i, 2);
                            Actions.showErrorDialog(String.format(RootData.language.getString("var.err04"), getRowViewIndex(i)));
                            return false;
                        }
                    }
                }
                // Every earlier row has either added its name or returned, so names holds one
                // entry per model row and indexOf gives the first row's model index. The
                // comparison is case-sensitive.
                if (names.contains(name)) {
                    int row = names.indexOf(name);
                    selectAndScrollToRow(row, i, 0);
                    Actions.showErrorDialog(String.format(RootData.language.getString("var.err05"), getRowViewIndex(row), getRowViewIndex(i)));
                    return false;
                }
                names.add(name);
                if (SymbolsTab.isReservedWord(name)) {
                    selectAndScrollToRow(i, 0);
                    Actions.showErrorDialog(String.format(RootData.language.getString("var.err06"), getRowViewIndex(i)));
                    return false;
                }
                // Names already used by the active project's user constants or symbols table are
                // rejected, with constants checked first.
                if (Projects.getProjects().getActiveProject().getUserConstants().containsConstant(name)) {
                    selectAndScrollToRow(i, 0);
                    Actions.showErrorDialog(String.format(RootData.language.getString("var.err07"), getRowViewIndex(i)));
                    return false;
                }
                if (Projects.getProjects().getActiveProject().getUserSymbolsTable().containsSymbol(name)) {
                    selectAndScrollToRow(i, 0);
                    Actions.showErrorDialog(String.format(RootData.language.getString("var.err08"), getRowViewIndex(i)));
                    return false;
                }
            } else {
                selectAndScrollToRow(i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("var.err02"), getRowViewIndex(i)));
                return false;
            }
        }
        return true;
    }

    /**
     * Takes a model row index, converts it to the view, selects that one cell and scrolls its row
     * into view. It is used to point at the cell that failed a check.
     */
    private void selectAndScrollToRow(int row, int col) {
        table.clearSelection();
        row = table.convertRowIndexToView(row);
        table.addRowSelectionInterval(row, row);
        table.addColumnSelectionInterval(col, col);
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
    }
    /**
     * Selects the same column in two model rows, as for a duplicate-name pair, and scrolls only to
     * the first row.
     */
    private void selectAndScrollToRow(int row1, int row2, int col) {
        table.clearSelection();
        row1 = table.convertRowIndexToView(row1);
        row2 = table.convertRowIndexToView(row2);
        table.addRowSelectionInterval(row1, row1);
        table.addRowSelectionInterval(row2, row2);
        table.addColumnSelectionInterval(col, col);
        table.scrollRectToVisible(table.getCellRect(row1, 0, true));
    }

    /**
     * Converts a model index into the 1-based view row number that the error messages show.
     */
    private int getRowViewIndex(int i) {
        return table.convertRowIndexToView(i) + 1;
    }

    /**
     * Public entry point for inserting a row. The event argument is passed as null because the
     * handler never reads it.
     */
    public void insertRow() {
        insertDugActionPerformed(null);
    }

    public void deleteRow() {
        removeDugActionPerformed(null);
    }

    @Override
    public void updateTabName() {
        dockKey.setName(RootData.language.getString("tab.title.variables") + (isChanged(true) ? "*" : ""));
    }
    
    /**
     * Runs later on the event thread and appends a row. Text that looks like a number or time
     * literal goes into the value column and editing starts on the name; any other text becomes
     * the name and editing starts on the type.
     */
    public void addVariable(String text) {
        SwingUtilities.invokeLater(() -> {
            table.requestFocusInWindow();
            tableModel.addRow();
            int row = table.getRowCount() - 1;
            int col;
            // The time-literal pattern also matches an empty string, so empty text is placed in
            // the value column. For example, "42" lands in the value column, while "counter"
            // becomes the name.
            if (text.matches("((-?[0-9]+)|([0-9A-Fa-f]+H)|(0x[0-9A-Fa-f]+)|([+-]?((\\d+(\\.\\d*))|(\\.\\d+))$))")
                   || text.matches("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?")) {
                table.setValueAt(text, row, 2);
                col = 0;
            } else {
                table.setValueAt(text, row, 0);
                col = 1;
            }
            
            selectAndScrollToRow(row, col);
            table.editCellAt(row, col);
        });
    }
    
    /**
     * Runs later on the event thread and selects the first view row whose name equals variable
     * exactly. If no row matches, the selection stays as it was.
     */
    public void selectVariable(String variable) {
        SwingUtilities.invokeLater(() -> {
            table.requestFocusInWindow();
            for (int i = 0; i < table.getRowCount(); i++) {
                // The match is found by view index, then converted to a model index because
                // selectAndScrollToRow expects one.
                if (table.getValueAt(i, 0).equals(variable)) {
                    selectAndScrollToRow(table.convertRowIndexToModel(i), 0);
                    break;
                }
            }
        });
    }
    
    /**
     * Appends a row whose fifth value is the library name. removeEntries later finds rows by that
     * value, and removeDugActionPerformed records column 4 with the undo manager.
     */
    public void addLibEntry(VariableEntry entry) {
        tableModel.addRow(new String[] {entry.getName(), entry.getType(), entry.getValue(), entry.getComment(), entry.getLib()});
    }
    
    /**
     * Removes every row whose value at model column index getColumnCount() equals libName,
     * ignoring case; rows where that value is null are kept. Unlike the delete button, nothing is
     * recorded with the undo manager.
     */
    public void removeEntries(String libName) {
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        ListSelectionModel selectionModel = table.getSelectionModel();
        table.clearSelection();
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            // Matching rows are gathered by adding them to the table selection, which replaces any
            // selection the user had.
            String libFromTable = (String) tableModel.getValueAt(i, tableModel.getColumnCount());
            if (libFromTable != null && libFromTable.equalsIgnoreCase(libName)) {
                selectionModel.addSelectionInterval(table.convertRowIndexToView(i), table.convertRowIndexToView(i));
            }
        }
        
        int[] rows = table.getSelectedRows();
        if (rows.length==0)return;
        for (int a = 0; a < rows.length; a++) rows[a] = table.convertRowIndexToModel(rows[a]);
        Arrays.sort(rows);
        // The indices are sorted ascending and offset by the number already removed, the same
        // shifting as in removeDugActionPerformed.
        for (int a = 0; a < rows.length; a++) {
            tableModel.removeRow(rows[a] - a);
        }
    }

    // repeated undo/redo requests within 200 ms are ignored
    @Override
    public void undo() {
        // The first call ever runs at once. Later calls run only after more than
        // UndoRedoManager.REPEAT_DELAY milliseconds since the last one that ran, and the timestamp
        // is updated only when the action runs.
        if (timeBenchmarkVariables == 0) {
            timeBenchmarkVariables = System.currentTimeMillis();
            undoRedoManager.undoTable();
        } else if (System.currentTimeMillis() - timeBenchmarkVariables > UndoRedoManager.REPEAT_DELAY) {
            undoRedoManager.undoTable();
            timeBenchmarkVariables = System.currentTimeMillis();
        }
    }

    @Override
    public void redo() {
        // Uses the same shared timestamp as undo, so a redo right after an undo is ignored until
        // the delay has passed.
        if (timeBenchmarkVariables == 0) {
            timeBenchmarkVariables = System.currentTimeMillis();
            undoRedoManager.redoTable();
        } else if (System.currentTimeMillis() - timeBenchmarkVariables > UndoRedoManager.REPEAT_DELAY) {
            undoRedoManager.redoTable();
            timeBenchmarkVariables = System.currentTimeMillis();
        }
    }

    /**
     * Returns the manager that init created for this table. It is null only before init has run.
     */
    public UndoRedoManager getUndoRedoManager() {
        return undoRedoManager;
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton checkForErrorsDug;
    private JMenuItem copyPopUp;
    private JMenuItem cutPopUp;
    private Box.Filler filler1;
    private JButton insertDug;
    private JToolBar.Separator jSeparator1;
    private JMenuItem pastePopUp;
    private JButton removeDug;
    private JScrollPane scrollPane;
    private JPopupMenu tablePopUpMenu;
    private JToolBar toolbar;
    /**
     * Created in init rather than initComponents. Its row indices are view indices and need
     * converting before they are used on tableModel.
     */
    private JTable table;
    /**
     * Model-side row indices are used by the undo records, by isChanged and by isOK.
     */
    private VariablesTableModel tableModel;
    // End of variables declaration//GEN-END:variables

}
