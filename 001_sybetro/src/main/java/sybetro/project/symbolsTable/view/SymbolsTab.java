/*
 * Provides the dockable Swing tab that shows one symbols table, either the read-only system table
 * or the editable user table, chosen by the constructor's flag. The constructor builds the
 * widgets, then init creates a fresh model, table, undo manager, key bindings and editors around
 * them; reinitModel repeats init later to rebuild the table. Toolbar buttons, keys and popup items
 * all route into the same row handlers. Those handlers record their edits in the undo manager,
 * keep view and model row indices apart, and fire model events that mark the tab title with "*".
 * isOK checks every row before save commits the model into the project.
 */
package sybetro.project.symbolsTable.view;

import com.jgoodies.looks.LookUtils;
import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockableActionCustomizer;
import com.vlsolutions.swing.docking.TabbedContainerActions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.gui.components.SpecialTab;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.constants.ConstantsEntry;
import sybetro.project.fb.utils.FBUtils;
import sybetro.project.symbolsTable.SymbolsTable;
import sybetro.project.symbolsTable.SymbolsTableEntry;
import sybetro.project.tableUtils.RowNumberTable;
import sybetro.project.tableUtils.TableCellEditor;
import sybetro.project.undoable.UndoRedoManager;
import sybetro.project.undoable.Undoable;
import sybetro.window.view.editorView.TabbedEditor;
import sybetro.window.view.mainWindow.MainWindow;
import sybetro.window.view.treeView.projectView.ProjectsTree;

/**
 * Acts as the dock's view, a tab that the tabbed editor can ask for its state, and an undo/redo
 * target; undo and redo both go through the per-table UndoRedoManager.
 */
public class SymbolsTab extends JPanel implements Dockable, SpecialTab, Undoable {

    /**
     * Its id, title and tooltip depend on the system flag; the name is rewritten with or without
     * "*" whenever the change state is rechecked.
     */
    private final DockKey dockKey;
    private final SymbolsTable symbolsTable;
    /**
     * The desktop clipboard, shared with other applications; the popup reads it to decide whether
     * Paste is enabled, and the find bar's copy button writes to it.
     */
    private final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    /**
     * Final copy of the constructor flag; it gates editing, row insertion and removal, and Ctrl+F,
     * while tab titles consult symbolsTable.isSystem() instead.
     */
    private final boolean isSystem;
    /**
     * Sorter whose row filter the find field sets; only assigned for system tables, so the search
     * listener depends on it being set.
     */
    private TableRowSorter<TableModel> rowSorter;
    /**
     * Static, so one throttle timestamp is shared by every SymbolsTab instance for both undo and
     * redo.
     */
    static long timeBenchmarkSymbols = 0;

    /**
     * Creates new sybeTro Symbols Table Tab
     * @param symbolsTable
     * @param system
     */
    public SymbolsTab(SymbolsTable symbolsTable, boolean system) {
        // Must run first because init attaches listeners, a close button and the table to widgets
        // created here.
        initComponents();

        // Builds the model, table and undo manager; the anonymous table reads isSystem only when a
        // cell is asked about, by which time the next line has set it.
        init(system);
        this.isSystem = system;
        // The find bar starts hidden and only appears through Ctrl+F in a system tab.
        findBar.setVisible(false);
        this.symbolsTable = symbolsTable;
        ImageIcon icon = new ImageIcon(ProjectsTree.class.getResource("/icons/symbolstable.gif"));

        // The "$systemSymbols" and "$userSymbols" keys let the dock tell the two kinds of tab
        // apart, and the titles come from the language bundle.
        if (system) {
            dockKey = new DockKey("$systemSymbols", RootData.language.getString("tab.title.syssymbols"), RootData.language.getString("tab.tooltip.syssymbols"), icon);
        } else {
            dockKey = new DockKey("$userSymbols", RootData.language.getString("tab.title.usersymbols"), RootData.language.getString("tab.tooltip.usersymbols"), icon);
        }
        // Keeps the tab fixed inside the editor's dock group: no maximizing, floating or
        // auto-hide.
        dockKey.setMaximizeEnabled(false);
        dockKey.setFloatEnabled(false);
        dockKey.setAutoHideEnabled(false);
        dockKey.setDockGroup(TabbedEditor.dockGroup);

        // Adds a "close all other" entry to the tab selector popup, acting on the main window's
        // central desktop.
        DockableActionCustomizer customizer = new DockableActionCustomizer() {
            @Override
            public void visitTabSelectorPopUp(JPopupMenu popUpMenu, Dockable dockable) {
                Action closeAllOtherInTab = TabbedContainerActions.createCloseAllOtherAction(SymbolsTab.this, MainWindow.getMainWindow().getCentralView().desktop);

                popUpMenu.add(new JMenuItem(closeAllOtherInTab));
            }
        };
        customizer.setTabSelectorPopUpCustomizer(true);
        dockKey.setActionCustomizer(customizer);

        // A system table hides the edit toolbar, wires the find field to the row filter, and
        // installs its own sorter in place of the one init set.
        if (symbolsTable.isSystem()) {
            toolbar.setVisible(false);
            table.setEnabled(true);
            searchField.getDocument().addDocumentListener(new MyDocumentListener());

            // The sorter is kept in a field so MyDocumentListener can later change its row filter.
            rowSorter = new TableRowSorter<>(table.getModel());
            table.setRowSorter(rowSorter);
        }

        table.setSelectionBackground(new Color(224, 232, 247));
        table.setSelectionForeground(new Color(32, 32, 32));
    }

    /**
     * Creates and lays out the toolbar (insert, remove, check, address filter, auto-address), the
     * scrolling table area with its cut/copy/paste popup, and the find bar; the table itself is
     * added later by init.
     */
    private void initComponents() {

        tablePopUpMenu = new JPopupMenu();
        copyPopUp = new JMenuItem();
        cutPopUp = new JMenuItem();
        pastePopUp = new JMenuItem();
        toolbar = new JToolBar();
        insertDug = new JButton();
        removeDug = new JButton();
        jSeparator1 = new JToolBar.Separator();
        checkForErrorsDug = new JButton();
        jSeparator2 = new JToolBar.Separator();
        filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(5, 7), new Dimension(5, 7));
        jLabel1 = new JLabel();
        filter = new JComboBox<>();
        filler2 = new Box.Filler(new Dimension(0, 0), new Dimension(3, 7), new Dimension(3, 7));
        autoAddressDug = new JButton();
        filler4 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 5));
        scrollPane = new JScrollPane();
        findBar = new JToolBar();
        jLabel2 = new JLabel();
        searchField = new JTextField();
        copyButton = new JButton();
        
        
        // Only the "will become visible" event matters: it refreshes which popup items are enabled
        // each time the menu opens.
        tablePopUpMenu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuCanceled(PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
                tablePopUpMenuPopupMenuWillBecomeVisible(evt);
            }
        });

        // Accelerators here only display the shortcut; the actual Ctrl+C/X/V handling comes from
        // the table's TransferHandler actions registered in init.
        copyPopUp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
        copyPopUp.setIcon(new ImageIcon(getClass().getResource("/icons/copy.gif"))); // NOI18N
        copyPopUp.setText(RootData.language.getString("popup.copy")); // NOI18N
        tablePopUpMenu.add(copyPopUp);

        cutPopUp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
        cutPopUp.setIcon(new ImageIcon(getClass().getResource("/icons/cut.gif"))); // NOI18N
        cutPopUp.setText(RootData.language.getString("popup.cut")); // NOI18N
        tablePopUpMenu.add(cutPopUp);

        pastePopUp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
        pastePopUp.setIcon(new ImageIcon(getClass().getResource("/icons/page.gif"))); // NOI18N
        pastePopUp.setText(RootData.language.getString("popup.paste")); // NOI18N
        tablePopUpMenu.add(pastePopUp);

        setName("");
        setLayout(new BorderLayout());

        toolbar.setFloatable(false);
        toolbar.setRollover(true);

        insertDug.setIcon(new ImageIcon(getClass().getResource("/icons/add.png"))); // NOI18N
        insertDug.setToolTipText(RootData.language.getString("button.tooltip.insertsym")); // NOI18N
        insertDug.setFocusable(false);
        insertDug.setHorizontalTextPosition(SwingConstants.CENTER);
        insertDug.setVerticalTextPosition(SwingConstants.BOTTOM);
        insertDug.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                insertDugActionPerformed(evt);
            }
        });
        toolbar.add(insertDug);

        removeDug.setIcon(new ImageIcon(getClass().getResource("/icons/remove.png"))); // NOI18N
        removeDug.setToolTipText(RootData.language.getString("button.tooltip.removesym")); // NOI18N
        // Starts disabled; the selection listener in init enables it while at least one row is
        // selected.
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

        checkForErrorsDug.setIcon(new ImageIcon(getClass().getResource("/icons/check.gif"))); // NOI18N
        checkForErrorsDug.setToolTipText(RootData.language.getString("button.tooltip.check")); // NOI18N
        checkForErrorsDug.setFocusable(false);
        checkForErrorsDug.setHorizontalTextPosition(SwingConstants.CENTER);
        checkForErrorsDug.setVerticalTextPosition(SwingConstants.BOTTOM);
        checkForErrorsDug.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkForErrorsDugActionPerformed(evt);
            }
        });
        toolbar.add(checkForErrorsDug);

        jSeparator2.setSeparatorSize(new Dimension(1, 20));
        toolbar.add(jSeparator2);
        toolbar.add(filler1);

        jLabel1.setText(RootData.language.getString("label.filter")); // NOI18N
        toolbar.add(jLabel1);

        // Entry 0 means no filter; the other entries are address prefixes that
        // filterActionPerformed passes to the model and insertDugActionPerformed writes into new
        // rows.
        filter.setModel(new DefaultComboBoxModel<>(new String[]{RootData.language.getString("filter.item.all"), "IX", "IB", "IW", "QX", "QB", "QW", "MX", "MB", "MW",
            "DB", "DW", "SX", "SB"}));
        filter.setFocusable(false);
        filter.setMaximumSize(new Dimension(100, 25));
        filter.setMinimumSize(new Dimension(100, 25));
        filter.setPreferredSize(new Dimension(100, 25));
        filter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                filterActionPerformed(evt);
            }
        });
        toolbar.add(filter);
        toolbar.add(filler2);

        autoAddressDug.setIcon(new ImageIcon(getClass().getResource("/icons/address.png"))); // NOI18N
        autoAddressDug.setToolTipText(RootData.language.getString("button.tooltip.autoaddress")); // NOI18N
        autoAddressDug.setFocusable(false);
        autoAddressDug.setVerticalTextPosition(SwingConstants.BOTTOM);
        autoAddressDug.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                autoAddressDugActionPerformed(evt);
            }
        });
        toolbar.add(autoAddressDug);
        toolbar.add(filler4);

        add(toolbar, BorderLayout.NORTH);
        // The popup is set on the scroll pane too, so right-clicking the empty area below the rows
        // also opens it.
        scrollPane.setComponentPopupMenu(tablePopUpMenu);
        // Only clicks that land on the scroll pane itself, not on the table, arrive here.
        scrollPane.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                scrollPaneMouseClicked(evt);
            }
        });
        add(scrollPane, BorderLayout.CENTER);
        findBar.setFloatable(false);
        findBar.setRollover(true);
        findBar.setMinimumSize(new Dimension(250, 24));
        findBar.setPreferredSize(new Dimension(250, 27));

        // The find bar holds the label, the search field, a copy button, and, from init's first
        // call, a close button.
        jLabel2.setText("  Find: ");
        findBar.add(jLabel2);

        searchField.setMaximumSize(new Dimension(150, 22));
        searchField.setMinimumSize(new Dimension(150, 22));
        searchField.setPreferredSize(new Dimension(20, 22));
        findBar.add(searchField);

        copyButton.setIcon(new ImageIcon(getClass().getResource("/icons/copy.gif"))); // NOI18N
        copyButton.setToolTipText("Copy Selected");
        copyButton.setFocusable(false);
        copyButton.setHorizontalTextPosition(SwingConstants.CENTER);
        copyButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        copyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                copyButtonActionPerformed(evt);
            }
        });
        findBar.add(copyButton);

        add(findBar, BorderLayout.SOUTH);
    }

    /**
     * Does nothing for a system tab. With no filter, a blank row goes below the selected view row,
     * or at the end when nothing is selected; under a filter, the new row is pre-filled with the
     * filter's address prefix and init value "0". Either way the new row is then selected across
     * columns 0 to 3 and scrolled into view.
     */
    private void insertDugActionPerformed(ActionEvent evt) {
        if (!isSystem) {
            // Called before every edit this handler makes, so the insertion goes through the undo
            // manager's own handling.
            undoRedoManager.cutActions();
            int row;
            if (filter.getSelectedIndex() == 0) {
                if (table.getSelectedRow() > -1) {
                    row = table.getSelectedRow() + 1;
                    tableModel.insertRow(row);
                } else {
                    tableModel.addRow();
                    row = table.getRowCount() - 1;
                }
            } else {
                // For example with filter "MW" selected, the new row is {"", "MW", "0", ""}, ready
                // for the user to complete the address number.
                String address = (String) filter.getSelectedItem();
                if (table.getSelectedRow() > -1) {
                    tableModel.insertRow(table.getSelectedRow() + 1, new String[]{"", address, "0", ""});
                    row = table.getSelectedRow() + 1;
                } else {
                    tableModel.addRow(new String[]{"", address, "0", ""});
                    row = table.getRowCount() - 1;
                }
            }

            // Clearing first means only the new row ends up selected, not the previous selection
            // as well.
            table.clearSelection();
            table.addRowSelectionInterval(row, row);
            table.addColumnSelectionInterval(0, 3);
            table.scrollRectToVisible(table.getCellRect(row, 0, true));
        }
    }

    /**
     * Does nothing for a system tab. The selected view rows are converted to model rows and each
     * one is recorded for undo. The rows are then removed, and one row near the first removed
     * position is selected again.
     */
    private void removeDugActionPerformed(ActionEvent evt) {
        if (!isSystem) {
            undoRedoManager.cutActions();
            int[] selectedRows = table.getSelectedRows();
            int[] modelRows = new int[selectedRows.length];
            int rNum = 0;
            // Selection indices are view positions; sorting or filtering can make them differ from
            // model rows, so every index is converted before the model is touched.
            for (int selectedRow : selectedRows) {
                modelRows[rNum] = table.convertRowIndexToModel(selectedRow);
                rNum++;
            }
            if (modelRows.length > 0) {
                int row = modelRows[0];
                Object[] objects = new Object[table.getColumnCount()];

                // Records rows last to first; null cells become "" and the model's column 5 value
                // is passed separately, as text, to the undo record.
                for (int i = modelRows.length - 1; i > -1; i--) {
                    for (int j = 0; j < table.getColumnCount(); j++) {
                        if (tableModel.getValueAt(modelRows[i], j) == null) {
                            objects[j] = "";
                        } else {
                            objects[j] = tableModel.getValueAt(modelRows[i], j);
                        }
                    }
                    // The objects buffer is reused for each row, so each undo record gets its own
                    // copy; without copyOf every record would hold the last row's values.
                    undoRedoManager.removeRow(Arrays.copyOf(objects, objects.length), modelRows[i], String.valueOf(tableModel.getValueAt(modelRows[i], 5)));
                }
                // Remove from the highest model index down so earlier removals don't shift later ones
                int[] sortedRows = Arrays.copyOf(modelRows, modelRows.length);
                Arrays.sort(sortedRows);
                for (int i = sortedRows.length - 1; i > -1; i--) {
                    tableModel.removeRow(sortedRows[i]);
                }

                // If the first removed index is now past the end, for example removing the last
                // two of five rows from index 3, the selection falls back to the new last row,
                // index 2.
                if (table.getRowCount() <= row) {
                    row = table.getRowCount() - 1;
                }
                if (table.getRowCount() > 0) {
                    table.addRowSelectionInterval(row, row);
                    table.addColumnSelectionInterval(0, 3);
                }
            }
        }
    }

    /**
     * isOK shows its own error dialog and selects the offending cells, so only success needs a
     * message here.
     */
    private void checkForErrorsDugActionPerformed(ActionEvent evt) {
        if (isOK()) {
            Actions.showMessageDialog(RootData.language.getString("msg.noerr"));
        }
    }

    /**
     * Runs on each opening of the popup, so the item states always match the current selection and
     * clipboard.
     */
    private void tablePopUpMenuPopupMenuWillBecomeVisible(PopupMenuEvent evt) {
        // Enable or disable copy/cut
        boolean enabled = table.getSelectedRowCount() > 0;
        copyPopUp.setEnabled(enabled);
        cutPopUp.setEnabled(enabled);

        // Decide whether we can paste from the clipboard
        if (clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
            try {
                pastePopUp.setEnabled(((String) clipboard.getData(DataFlavor.stringFlavor)).startsWith("$sybeTroSymTableCopyData$"));
            } catch (UnsupportedFlavorException | IOException ex) {
                pastePopUp.setEnabled(false);
            }
        } else {
            pastePopUp.setEnabled(false);
        }
    }

    /**
     * Clicking outside the rows deselects everything, which also disables the remove button
     * through the selection listener.
     */
    private void scrollPaneMouseClicked(MouseEvent evt) {
        table.clearSelection();
    }

    /**
     * Index 0 clears the model filter with null and re-enables insertion; any other index filters
     * the model by that entry's prefix text, such as "QW".
     */
    private void filterActionPerformed(ActionEvent evt) {
        if (filter.getSelectedIndex() == 0) {
            tableModel.filterBy(null);
            insertDug.setEnabled(true);
        } else {
            tableModel.filterBy((String) filter.getSelectedItem());
        }
    }

    /**
     * Renumbers the address column of every selected row. The dialog returns the memory type, the
     * start number and the step; a null result means it was cancelled and nothing changes. With no
     * selection, an error dialog is shown instead.
     */
    private void autoAddressDugActionPerformed(ActionEvent evt) {
        if (table.getSelectedRowCount() > 0) {
            Object[] result = new AddressDialog().showDialog();
            if (result != null) {
                // Converted to model indices because the writes below go to the model directly.
                int[] rows = table.getSelectedRows();
                for (int k = 0; k < rows.length; k++) {
                    rows[k] = table.convertRowIndexToModel(rows[k]);
                }
                // 0 - mem type
                // 1 - Start No
                // 2 - step
                int i = (Integer) result[1];
                int step = (Integer) result[2];
                // Rows are numbered in ascending view order: type "MW", start 10, step 2 on three
                // selected rows gives MW10, MW12 and MW14.
                for (int row : rows) {
                    tableModel.setValueAt(result[0].toString() + i, row, 1);
                    i += step;
                }
                // A full data-change event makes the JTable drop its selection, so the loop below
                // restores it.
                tableModel.fireTableDataChanged();

                // Model indices are converted back to view positions, since the sorter may have
                // moved rows after the new values.
                for (int r : rows) {
                    table.addRowSelectionInterval(table.convertRowIndexToView(r), table.convertRowIndexToView(r));
                }

            }
        } else {
            Actions.showErrorDialog(RootData.language.getString("symbols.err01"));
        }
    }

    /**
     * Copies only the column 0 text (the symbol name) of the first selected view row, as plain
     * text.
     */
    private void copyButtonActionPerformed(ActionEvent evt) {
        if (table.getSelectedRow() != -1) {
            String myString = (String) table.getValueAt(table.getSelectedRow(), 0);
            StringSelection stringSelection = new StringSelection(myString);
            clipboard.setContents(stringSelection, null);
        }
    }

    /**
     * Returns the table model
     * @return the table model
     */
    public SymbolsTableModel getTableModel() {
        return tableModel;
    }

    @Override
    public DockKey getDockKey() {
        return dockKey;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public void reInit() {
        // The static loading flag stays false while the model is refreshed and the filter reset,
        // and is set true again once both are done.
        UndoRedoManager.doneInitialLoading = false;
        tableModel.refreshDataTable(); // it refreshes the User Data to match the current symbols

        // Set the column header names from the model
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            if (!isSystem) {
                // simple for user defined symbols tables
                table.getColumnModel().getColumn(i).setHeaderValue(tableModel.getColumnName(i));
            } else {
                // A system table has model column 2 removed from its view, so view and model
                // column indices only match for columns 0 and 1.
                switch (i) {
                    case 0:
                    case 1:
                        table.getColumnModel().getColumn(i).setHeaderValue(tableModel.getColumnName(i));
                        break;
                    case 2:
                        //do nothing for init value
                        break;
                    // Example: model column 3's name goes to view column 2, and model column 4's
                    // name to view column 3.
                    default:
                        // the init value column is removed from the view, so later columns shift left by one
                        table.getColumnModel().getColumn(i - 1).setHeaderValue(tableModel.getColumnName(i));
                        break;
                }
            }
        }
        table.getTableHeader().repaint();
        // Resets to the "all" entry and calls the handler directly so the model filter is cleared
        // too.
        filter.setSelectedIndex(0);
        filterActionPerformed(null);
        UndoRedoManager.doneInitialLoading = true;

        // Drops any "*" from the title, since the freshly refreshed table is treated as unchanged.
        if (symbolsTable.isSystem()) {
            dockKey.setName(RootData.language.getString("tab.title.syssymbols"));
        } else {
            dockKey.setName(RootData.language.getString("tab.title.usersymbols"));
        }
    }

    /**
     * Replaced on every init call, so each new table gets its own undo history.
     */
    UndoRedoManager undoRedoManager;

    public UndoRedoManager getUndoRedoManager() {
        return undoRedoManager;
    }

    /**
     * Runs from the constructor and again from reinitModel. Each run builds a new model, table,
     * undo manager, key bindings, editors and listeners around the widgets from initComponents.
     * Widgets that outlive the table get their extra listeners and buttons only on the first run,
     * which avoids duplicates.
     */
    private void init(final boolean system) {
        // The table field is still null only on the constructor's call, which tells the first run
        // apart from later ones.
        boolean firstInit = table == null;
        if (system) {
            tableModel = new SymbolsTableModel(true);
        } else {
            tableModel = new SymbolsTableModel(false);
        }

        // A system table is read-only cell by cell; a user table allows editing in every cell.
        table = new JTable(tableModel) {
            @Override
            public boolean isCellEditable(int rowIndex, int vColIndex) {
                if (isSystem) {
                    return false;
                }
                return true;
            }
        };

        // Must be created after the table it tracks and before any edit handler can run.
        undoRedoManager = new UndoRedoManager(table);

        if (system) {
            // Only removes the column from the view; the model still holds column 2, which is why
            // reInit shifts header indices.
            table.removeColumn(table.getColumnModel().getColumn(2));
        }

        // Keeps the remove button in step with the selection: enabled at one or more selected
        // rows, disabled at zero.
        table.getSelectionModel().addListSelectionListener((event) -> {
            if (table.getSelectedRowCount() >= 1) {
                removeDug.setEnabled(true);
            } else {
                removeDug.setEnabled(false);
            }
        });

        table.setAutoCreateColumnsFromModel(true);

        // Linux gets 27-pixel rows, other systems 20.
        table.setRowHeight(LookUtils.IS_OS_LINUX ? 27 : 20); // different size for Linux

        // Cell, row and column selection are all on with multiple intervals, so users can select
        // blocks of cells and several separate rows.
        table.setCellSelectionEnabled(true);
        table.setColumnSelectionAllowed(true);
        table.setRowSelectionAllowed(true);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        table.getTableHeader()
                .setReorderingAllowed(false);
        // Clicking a column header toggles the sort order of that column
        table.setRowSorter(new TableRowSorter<>(tableModel));
        table.getTableHeader()
                .addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        // The header's own handling already toggles sort on odd-count left clicks,
                        // so this listener toggles only for even-count left clicks and other
                        // buttons; a double left click therefore toggles twice, once per click
                        // event.
                        int col = table.convertColumnIndexToModel(table.getColumnModel().getColumnIndexAtX(e.getX()));
                        // A single left click is already sorted by the header itself.
                        if (col >= 0 && !(e.getClickCount() % 2 == 1 && SwingUtilities.isLeftMouseButton(e))) {
                            table.getRowSorter().toggleSortOrder(col);
                        }
                    }
                });
        // Closing the find bar also clears the search text, which removes the row filter through
        // the document listener, and moves focus back to the table.
        AbstractAction hideToolbarAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                searchField.setText("");
                table.requestFocus();
                findBar.setVisible(false);
            }
        };
        JButton closeButton = new JButton(hideToolbarAction);
        URL urlIcon = SymbolsTab.class.getResource("/icons/close-icon.png");
        closeButton.setIcon(new ImageIcon(urlIcon));
        closeButton.setToolTipText("Hide find  bar");
        // The find bar outlives the table, so the close button is added once; later init calls
        // build a button that is never shown.
        if (firstInit) {
            findBar.add(closeButton);
        }

        // Ctrl+F opens the find bar only for system tabs; Escape hides it and clears the search
        // text on either kind.
        table.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {

            }

            @Override
            public void keyPressed(KeyEvent e) {

                // Uses the older getModifiers mask, so Ctrl with other modifiers held also counts.
                if (e.getKeyCode() == KeyEvent.VK_F && (e.getModifiers() & Event.CTRL_MASK) != 0 && isSystem) {
                    findBar.setVisible(true);
                    searchField.requestFocus();
                }
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    findBar.setVisible(false);
                    searchField.setText("");
                }

            }

            @Override
            public void keyReleased(KeyEvent e) {

            }
        });
        // Escape closes the bar as the close button does; Enter jumps to the top-left cell of the
        // current results.
        searchField.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {

            }

            @Override
            public void keyPressed(KeyEvent e) {
                // When a  keyPressed event occurs -  text in searchField may be searched next time, so set text to black
                searchField.setForeground(Color.BLACK);
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    searchField.setText("");
                    table.requestFocus();
                    findBar.setVisible(false);
                }
                // Guarded by row count because setRowSelectionInterval(0, 0) on an empty filtered
                // view would be out of range.
                if (e.getKeyCode() == KeyEvent.VK_ENTER && table.getRowCount() > 0) {

                    table.requestFocus();
                    table.setColumnSelectionInterval(0, 0);
                    table.setRowSelectionInterval(0, 0);
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {

            }
        });
        // Ins inserts a row
        Action insertAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                insertDugActionPerformed(e);
            }
        };
        // Insert and Delete go to the same handlers as the toolbar buttons, so they keep their
        // isSystem guards.
        final KeyStroke strokeInsert = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);
        // Del deletes rows on delete
        Action deleteAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                removeDugActionPerformed(e);
            }
        };
        final KeyStroke strokeDelete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);

        // cursor up moves to previous row
        Action moveCursorUp = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only moves when a row above exists; with nothing selected, getSelectedRow is -1
                // and Up does nothing.
                int sel = table.getSelectedRow();
                if (sel > 0) {
                    table.setRowSelectionInterval(sel - 1, sel - 1);
                }
            }
        };
        final KeyStroke strokeCursorUp = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);

        // cursor down moves to row below
        Action moveCursorDown = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // With nothing selected, sel is -1 and Down selects row 0 as long as the table has
                // rows; at the last row it stays put.
                int sel = table.getSelectedRow();
                if (sel < table.getRowCount() - 1) {
                    table.setRowSelectionInterval(sel + 1, sel + 1);
                }
            }
        };
        final KeyStroke strokeCursorDown = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
        // add mapping for table panel
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(strokeInsert, "INSERT_COMMAND");
        getActionMap().put("INSERT_COMMAND", insertAction);

        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(strokeDelete, "DELETE_COMMAND");
        getActionMap().put("DELETE_COMMAND", deleteAction);

        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(strokeCursorUp, "CURSOR_UP_COMMAND");
        getActionMap().put("CURSOR_UP_COMMAND", moveCursorUp);

        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(strokeCursorDown, "CURSOR_DOWN_COMMAND");
        getActionMap().put("CURSOR_DOWN_COMMAND", moveCursorDown);
        // Add mapping for the table itself
        table.getInputMap().put(strokeInsert, "INSERT_COMMAND");
        table.getActionMap().put("INSERT_COMMAND", insertAction);

        table.getInputMap().put(strokeDelete, "DELETE_COMMAND");
        table.getActionMap().put("DELETE_COMMAND", deleteAction);

        table.getInputMap().put(strokeCursorUp, "CURSOR_UP_COMMAND");
        table.getActionMap().put("CURSOR_UP_COMMAND", moveCursorUp);

        table.getInputMap().put(strokeCursorDown, "CURSOR_DOWN_COMMAND");
        table.getActionMap().put("CURSOR_DOWN_COMMAND", moveCursorDown);

        // set custom editor for the table cells
        TableCellEditor tableCellEditor = new TableCellEditor();
        // The same editor instance serves plain text, address and value columns.
        table.setDefaultEditor(String.class, tableCellEditor);
        table.setDefaultEditor(SymbolAddress.class, tableCellEditor);
        table.setDefaultEditor(Value.class, tableCellEditor);

        if (!system) {
            // Use row headers with row numbers
            JTable rowTable = new RowNumberTable(table);
            // Only user tables get numbered row headers, with the numbering table's header placed
            // in the top-left corner.
            scrollPane.setRowHeaderView(rowTable);
            scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, rowTable.getTableHeader());
        }
        scrollPane.setViewportView(table);

        // Every model change rechecks the change state to add or remove "*" on the title; false
        // keeps an active cell editor open while doing so.
        tableModel.addTableModelListener(e -> {
            if (symbolsTable.isSystem()) {
                getDockKey().setName(RootData.language.getString("tab.title.syssymbols") + (isChanged(false) ? "*" : ""));
            } else {
                getDockKey().setName(RootData.language.getString("tab.title.usersymbols") + (isChanged(false) ? "*" : ""));
            }
        });
        table.setComponentPopupMenu(tablePopUpMenu);
        // Cut, copy and paste go through TableTransferHandler; the matching data format is what
        // the popup's Paste check looks for.
        table.setTransferHandler(new TableTransferHandler());

        // Cut, copy and paste actions for the table
        ActionMap map = table.getActionMap();
        // Binds the standard TransferHandler actions under their own names, so the popup items'
        // action commands find them in the table's action map.
        map.put(TransferHandler.getCutAction().getValue(Action.NAME), TransferHandler.getCutAction());
        map.put(TransferHandler.getCopyAction().getValue(Action.NAME), TransferHandler.getCopyAction());
        map.put(TransferHandler.getPasteAction().getValue(Action.NAME), TransferHandler.getPasteAction());
        TransferActionListener ccpAction = new TransferActionListener();
        // The menu items outlive the table, so the forwarding listener is added only once;
        // otherwise each rebuild would make one click act several times.
        if (firstInit) {
            copyPopUp.setActionCommand((String) TransferHandler.getCopyAction().getValue(Action.NAME));
            copyPopUp.addActionListener(ccpAction);
            cutPopUp.setActionCommand((String) TransferHandler.getCutAction().getValue(Action.NAME));
            cutPopUp.addActionListener(ccpAction);
            pastePopUp.setActionCommand((String) TransferHandler.getPasteAction().getValue(Action.NAME));
            pastePopUp.addActionListener(ccpAction);
        }
    }
    /**
     * Addresses are an I/Q/M area with X/B/W/D/L size, or SX/SB/SD/SL/SW, followed by digits, as
     * in "IX3" or "SW12". Numbers are 0x-hex or optionally negative decimal, such as "0x1F" or
     * "-7". Names start with a letter and continue with letters, digits or underscores, as in
     * "Motor_1".
     */
    public static final Pattern
            addressFormat = Pattern.compile("(((I|Q|M)(X|B|W|D|L))|SX|SB|SD|SL|SW)\\d+"),
            hexDecNumFormat = Pattern.compile("(0x[a-fA-F0-9]+)|-?\\d+"),
            symNameFormat = Pattern.compile("[a-zA-Z][_a-zA-Z0-9]*");

    /**
     * Order matters: a project without a file is first saved to a file, and a failure there
     * returns false before the table data is committed. The model data is then committed and, when
     * requested, the project written. The title loses its "*" only when every step succeeds.
     */
    @Override
    public boolean save(boolean saveProject) {
        if (saveProject && !symbolsTable.project.hasAssociatedFile()) {
            if (!Actions.saveProjectFileWithoutCheck(symbolsTable.project)) {
                return false;
            }
        }

        // Pushes the rows into the entry data, then fires a full refresh so views redraw.
        tableModel.addEntryData();
        tableModel.fireTableDataChanged();

        if (saveProject && !symbolsTable.project.saveWithoutCheck()) {
            return false;
        }

        if (symbolsTable.isSystem()) {
            dockKey.setName(RootData.language.getString("tab.title.syssymbols"));
        } else {
            dockKey.setName(RootData.language.getString("tab.title.usersymbols"));
        }

        return true;
    }

    public SymbolsTableModel getSymbolsTableModel() {
        return tableModel;
    }

    /**
     * Reports whether the model rows differ from the stored table entries. Passing true first ends
     * any active cell edit so a half-typed value is included; an editor error is ignored.
     */
    @Override
    public boolean isChanged(boolean stopCellEditing) {
        if (stopCellEditing && table.getCellEditor() != null) {
            try {
                table.getCellEditor().stopCellEditing();
            } catch (Exception e) {
                // nothing to do here
            }
        }

        // A differing count means a change at once, without comparing entries.
        ArrayList<Object[]> values = tableModel.getValues();
        if (symbolsTable.getEntryCount() != values.size()) {
            return true;
        }

        for (int i = 0; i < symbolsTable.getEntryCount(); i++) {
            SymbolsTableEntry otherEntry;
            // Rows with more than five values also carry the value at index 5 into the rebuilt
            // entry; shorter rows use the four-argument constructor.
            if (values.get(i).length > 5) {
                otherEntry = new SymbolsTableEntry((String) values.get(i)[0], values.get(i)[1].toString(), values.get(i)[2].toString(), (String) values.get(i)[3], (String) values.get(i)[5]);
            } else {
                otherEntry = new SymbolsTableEntry((String) values.get(i)[0], values.get(i)[1].toString(), values.get(i)[2].toString(), (String) values.get(i)[3]);
            }
            // Each row is checked with containsEntry rather than compared by position, so the
            // first row with no match reports a change.
            if (!symbolsTable.containsEntry(otherEntry)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Validates every row in model order and stops at the first failure, selecting the offending
     * cells and showing an error dialog before returning false. Later checks assume the earlier
     * ones passed. Row numbers in messages are 1-based view positions.
     */
    public boolean isOK() {
        // Finish editing
        if (table.getCellEditor() != null) {
            table.getCellEditor().stopCellEditing();
        }

        // Reset the filter for the check
        int filterIndex = filter.getSelectedIndex();
        // Checking must cover all rows, so any address filter is cleared first and the chosen
        // index is remembered.
        if (filterIndex != 0) {
            filter.setSelectedIndex(0);
            filterActionPerformed(null);
        }

        List<String> syms = new LinkedList<>();
        List<String> addresses = new LinkedList<>();
        Project project = Projects.getProjects().getActiveProject();
        List<String> fbNames = FBUtils.getFBNames(project);
        List<String> dataTypes = FBUtils.getDataTypes(project);

        // Duplicates are found by keeping earlier names and addresses in lists and comparing each
        // row against them.
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            // Get value as String no matter, how it is stored
            String name = (String) tableModel.getValueAt(i, 0);
            // Address and init value may be stored as other types, so toString gives their text
            // form.
            String address = tableModel.getValueAt(i, 1).toString();
            String initValue = tableModel.getValueAt(i, 2).toString();

            // Symbol name CANNOT be an existing FB Name
            if (fbNames.contains(name.toLowerCase()) || dataTypes.contains(name.toLowerCase())) {
                // Reached when the lowercased name is among the project's FB names or data types;
                // unlike the later checks, no cell is selected.
                Actions.showErrorDialog(String.format(RootData.language.getString("msg.err102"), name));
                return false;
            }

            // Check symbol names
            if (name.length() > 32) {
                selectAndScrollToRow(i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("symbols.err02"), getRowViewIndex(i)));
                return false;
            } else if (name.length() == 0 || addressFormat.matcher(name).matches() || !symNameFormat.matcher(name).matches() || hexDecNumFormat.matcher(name).matches()) {
                selectAndScrollToRow(i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("symbols.err03"), getRowViewIndex(i)));
                return false;
            }

            // Check address format
            if (!addressFormat.matcher(address).matches()) {
                selectAndScrollToRow(i, 1);
                Actions.showErrorDialog(String.format(RootData.language.getString("symbols.err04"), getRowViewIndex(i)));
                return false;
            }
            // Address numbers with a leading '0' are not allowed
            String num = address.substring(2);
            // The number starts after the two-letter prefix: "MW05" gives "05" and is rejected,
            // while "MW0" and "MW50" pass.
            if (num.startsWith("0") && num.length() > 1) {
                selectAndScrollToRow(i, 1);
                Actions.showErrorDialog(String.format(RootData.language.getString("symbols.err04"), getRowViewIndex(i)));
                return false;
            }

            // Check init value
            if (initValue != null && initValue.length() != 0
                    && (!hexDecNumFormat.matcher(initValue).matches() && !initValue.matches("((-?[0-9]+)|([0-9A-Fa-f]+H)|(0x[0-9A-Fa-f]+)|([+-]?((\\d+(\\.\\d*))|(\\.\\d+))$))")
                    && !initValue.matches("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?"))) {
                // Reached when a non-empty init value is neither a plain or 0x number nor an
                // H-suffixed hex or decimal such as "1FH" or "3.5", and not a duration such as
                // "1h30m" or "250ms".
                selectAndScrollToRow(i, 2);
                Actions.showErrorDialog(String.format(RootData.language.getString("symbols.err05"), getRowViewIndex(i)));
                return false;
            }

            // Check symbol name for duplicates
            if (syms.contains(name)) {
                // The earlier row's model index is found from the list position, and both rows are
                // highlighted in the name column.
                int row = syms.indexOf(name);
                selectAndScrollToRow(row, i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("symbols.err06"), getRowViewIndex(row), getRowViewIndex(i)));
                return false;
            }
            // Added only after the check so the current row is never compared against itself.
            syms.add(name);

            // Check address duplicates
            if (addresses.contains(address)) {
                // Address comparison is exact text; note the message arguments list the current
                // row before the earlier one.
                int row = addresses.indexOf(address);
                selectAndScrollToRow(row, i, 1);
                Actions.showErrorDialog(String.format(RootData.language.getString("symbols.err07"), getRowViewIndex(i), getRowViewIndex(row)));
                return false;
            }
            addresses.add(address);

            // Check for reserved words
            if (isReservedWord(name)) {
                selectAndScrollToRow(i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("symbols.err08"), getRowViewIndex(i)));
                return false;
            }

            // Names already used by user functions
            if (Projects.getProjects().getActiveProject().getFunctions().containsFunction(name)) {
                selectAndScrollToRow(i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("symbols.err09"), getRowViewIndex(i)));
                return false;
            }

            // Names already used by user constants
            if (Projects.getProjects().getActiveProject().getUserConstants().containsOrIsSystemConstant(name)) {
                selectAndScrollToRow(i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("symbols.err10"), getRowViewIndex(i)));
                return false;
            }

            // Names already used by system constants or symbols
            if(nameExistsInSystem(name)) {
                selectAndScrollToRow(i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("symbols.err11"), getRowViewIndex(i)));
                return false;
            }

            // Addresses used also in system symbols
            if(addressExistsInSystem(address)) {
                selectAndScrollToRow(i, 1);
                Actions.showErrorDialog(String.format(RootData.language.getString("symbols.err12"), getRowViewIndex(i)));
                return false;
            }

            // All OK if here
        }
        // Restored only when every row passes; an early return leaves the filter on the first
        // entry.
        filter.setSelectedIndex(filterIndex);
        filterActionPerformed(null);
        return true;
    }

    /**
     * Exact, case-sensitive match of the name against the project's system constants, then its
     * system symbols.
     */
    boolean nameExistsInSystem(String name) {
        for(ConstantsEntry ce : symbolsTable.project.getSystemConstants().getEntries()) {
            if(ce.getName().equals(name)) {
                return true;
            }
        }

        for(SymbolsTableEntry ste : symbolsTable.project.getSystemSymbolsTable().getEntries()) {
            if(ste.getSymbol().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact text match against system symbol addresses only.
     */
    boolean addressExistsInSystem(String address) {
        for(SymbolsTableEntry ste : symbolsTable.project.getSystemSymbolsTable().getEntries()) {
            if(ste.getAddress().equals(address)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes a model row and a view column, converts the row to its view position, selects that one
     * cell and scrolls the row's first cell into view.
     */
    private void selectAndScrollToRow(int row, int col) {
        table.clearSelection();
        row = table.convertRowIndexToView(row);
        table.addRowSelectionInterval(row, row);
        table.addColumnSelectionInterval(col, col);
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
    }

    /**
     * Highlights two model rows in the same column, as for a duplicate pair, and scrolls to the
     * first.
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
     * Example: a model row shown first in the sorted view gives 1.
     */
    private int getRowViewIndex(int i) {
        return table.convertRowIndexToView(i) + 1;
    }

    /**
     * Library entries are the only rows added here with a fifth value, the library name.
     */
    public void addLibEntry(SymbolsTableEntry s) {
        tableModel.addRow(new String[]{s.getSymbol(), s.getAddress(), s.getInitValue(), s.getComment(), s.getLib()});
    }

    /**
     * The index is a model row index.
     */
    public void removeLibEntry(int index) {
        tableModel.removeRow(index);

    }
    private JButton autoAddressDug;
    private JButton checkForErrorsDug;
    private JButton copyButton;
    private JMenuItem copyPopUp;
    private JMenuItem cutPopUp;
    private Box.Filler filler1;
    private Box.Filler filler2;
    private Box.Filler filler4;
    private JComboBox filter;
    private JToolBar findBar;
    private JButton insertDug;
    private JButton removeDug;
    private JScrollPane scrollPane;
    private JTextField searchField;
    private JMenuItem pastePopUp;
    private JPopupMenu tablePopUpMenu;
    private JToolBar toolbar;
    private JTable table;
    private SymbolsTableModel tableModel;
    private JLabel jLabel2;
    private JLabel jLabel1;
    private JToolBar.Separator jSeparator1;
    private JToolBar.Separator jSeparator2;

    /**
     * Deferred to the event thread. Appends a blank row, places the given text by its shape, then
     * starts editing the other key cell: an address such as "IX3" goes to column 1, a number or
     * duration such as "100ms" to column 2, anything else to column 0. The duration pattern also
     * matches empty text, so "" goes to the init-value column.
     */
    public void addSymbol(String text) {
        SwingUtilities.invokeLater(() -> {
            table.requestFocusInWindow();
            tableModel.addRow();
            int row = tableModel.getRowCount() - 1;
            int col;
            if (addressFormat.matcher(text).matches()) {
                tableModel.setValueAt(text, row, 1);
                col = 0;
            } else if (text.matches("((-?[0-9]+)|([0-9A-Fa-f]+H)|(0x[0-9A-Fa-f]+)|([+-]?((\\d+(\\.\\d*))|(\\.\\d+))$))")
                    || text.matches("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?")) {
                // Column 0 then gets the editor so the user can name the new value.
                tableModel.setValueAt(text, row, 2);
                col = 0;
            } else {
                // The text is taken as the symbol name, so editing starts on the address column.
                tableModel.setValueAt(text, row, 0);
                col = 1;
            }
            selectAndScrollToRow(row, col);
            // Editing needs the view row, while selectAndScrollToRow was given the model row.
            table.editCellAt(table.convertRowIndexToView(row), col);
        });
    }

    /**
     * Searches visible rows top to bottom for an exact column 0 match and selects only the first;
     * hidden rows are not searched.
     */
    public void selectSymbol(String symbol) {
        SwingUtilities.invokeLater(() -> {
            table.requestFocusInWindow();
            for (int i = 0; i < table.getRowCount(); i++) {
                // Converted to a model index because selectAndScrollToRow expects one and converts
                // back itself.
                if (table.getValueAt(i, 0).equals(symbol)) {
                    selectAndScrollToRow(table.convertRowIndexToModel(i), 0);
                    break;
                }
            }
        });
    }
    /**
     * The C keywords plus "main", compared with exact case, so "If" is not reserved.
     */
    private static final List<String> reservedWords;

    static {
        reservedWords = new ArrayList<>();
        reservedWords.add("main");
        reservedWords.add("auto");
        reservedWords.add("do");
        reservedWords.add("if");
        reservedWords.add("static");
        reservedWords.add("while");
        reservedWords.add("sizeof");
        reservedWords.add("volatile");
        reservedWords.add("goto");
        reservedWords.add("default");
        reservedWords.add("continue");
        reservedWords.add("for");
        reservedWords.add("signed");
        reservedWords.add("void");
        reservedWords.add("const");
        reservedWords.add("float");
        reservedWords.add("short");
        reservedWords.add("unsigned");
        reservedWords.add("char");
        reservedWords.add("extern");
        reservedWords.add("return");
        reservedWords.add("union");
        reservedWords.add("case");
        reservedWords.add("enum");
        reservedWords.add("register");
        reservedWords.add("typedef");
        reservedWords.add("break");
        reservedWords.add("else");
        reservedWords.add("long");
        reservedWords.add("switch");
        reservedWords.add("struct");
        reservedWords.add("int");
        reservedWords.add("double");
    }

    public static boolean isReservedWord(String name) {
        return reservedWords.contains(name);
    }

    /**
     * Public entry for other components; behaves like the toolbar button, including doing nothing
     * on a system tab.
     */
    public void insertRow() {
        insertDugActionPerformed(null);

    }

    public void deleteRow() {
        removeDugActionPerformed(null);

    }

    /**
     * Passes true so an edit in progress is committed before deciding whether the title needs "*".
     */
    @Override
    public void updateTabName() {
        if (symbolsTable.isSystem()) {
            dockKey.setName(RootData.language.getString("tab.title.syssymbols") + (isChanged(true) ? "*" : ""));
        } else {
            dockKey.setName(RootData.language.getString("tab.title.usersymbols") + (isChanged(true) ? "*" : ""));
        }
    }

    public boolean isSystemSymbolsTab() {
        return symbolsTable.isSystem();
    }

    /**
     * Rebuilds the table through init; a system tab then gets a new sorter, because the search
     * listener filters through the rowSorter field and must act on the new table.
     */
    public void reinitModel() {
        init(isSystem);
        if (isSystem) {
            rowSorter = new TableRowSorter<>(table.getModel());
            table.setRowSorter(rowSorter);
        }
    }

    /**
     * Selects rows whose library column equals libName ignoring case, then removes them.
     */
    public void removeLibraries(String libName) {

        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.clearSelection();
        ListSelectionModel selectionModel = table.getSelectionModel();
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            // The library column index is computed from getColumnCount() and used as the model
            // column.
            String libFromTable = (String) tableModel.getValueAt(i, tableModel.getColumnCount() + 1);

            if (libFromTable != null && libFromTable.equalsIgnoreCase(libName)) {
                selectionModel.addSelectionInterval(i, i);
            }
        }
        // getSelectedRows returns indices in ascending order, which the removal loop below relies
        // on.
        int[] rows = table.getSelectedRows();
        if (rows.length == 0) {
            return;
        }
        for (int index = 0; index < rows.length; index++) {
            // Each earlier removal shifts later rows up by one: selected rows 2 and 5 are removed
            // as 2, then 5 - 1 = 4.
            tableModel.removeRow(rows[index] - index);
        }
    }

    /**
     * Throttled: the first call ever runs at once and starts the timer; after that, a call
     * arriving within REPEAT_DELAY milliseconds of the last executed undo or redo is dropped.
     */
    @Override
    public void undo() {
        if (timeBenchmarkSymbols == 0) {// first undo/redo call
            timeBenchmarkSymbols = System.currentTimeMillis();
            undoRedoManager.undoTable();
        } else if ((System.currentTimeMillis() - timeBenchmarkSymbols) > UndoRedoManager.REPEAT_DELAY) {
            undoRedoManager.undoTable();
            timeBenchmarkSymbols = System.currentTimeMillis();
        }
    }

    /**
     * Shares the same static timestamp as undo, so a redo right after an undo may be dropped.
     */
    @Override
    public void redo() {
        if (timeBenchmarkSymbols == 0) {// first undo/redo call
            timeBenchmarkSymbols = System.currentTimeMillis();
            undoRedoManager.redoTable();
        } else if ((System.currentTimeMillis() - timeBenchmarkSymbols) > UndoRedoManager.REPEAT_DELAY) {
            undoRedoManager.redoTable();
            timeBenchmarkSymbols = System.currentTimeMillis();
        }
    }

    /**
     * Filters the system table while the user types: blank text clears the filter, other text
     * becomes a case-insensitive regex found anywhere in any column, so "mw1" matches "MW10".
     */
    class MyDocumentListener implements DocumentListener {

        @Override
        public void insertUpdate(DocumentEvent e) {
            // Insert and remove run the same logic so every keystroke, including deletions,
            // refilters.
            String text = searchField.getText();
            if (text.trim().length() == 0) {
                rowSorter.setRowFilter(null);
            } else {
                try {
                    // An incomplete regex such as "[" throws; it is ignored and the previous
                    // filter stays until the text becomes valid.
                    rowSorter.setRowFilter(RowFilter.regexFilter("(?i)" + text));
                } catch (PatternSyntaxException e1) {
                }
            }
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            String text = searchField.getText();
            if (text.trim().length() == 0) {
                rowSorter.setRowFilter(null);
            } else {
                try {
                    rowSorter.setRowFilter(RowFilter.regexFilter("(?i)" + text));
                } catch (PatternSyntaxException e1) {
                }
            }
        }

        /**
         * Attribute changes do not alter plain text, so no filtering is needed here.
         */
        @Override
        public void changedUpdate(DocumentEvent e) {

        }
    }

}
