/*
 * A collapsible editor panel for one enum: a name field plus a one-column table of field names,
 * with a toolbar to add and remove rows and header buttons to collapse the panel or delete it. The
 * constructor loads the enum into the widgets via reInit, then installs listeners that turn table
 * edits, row inserts, renames and panel deletion into action arrays for the shared enum undo
 * manager taken from DataTypesTab. Each panel's position among the children of enumsPanel is its
 * identity: it gives the title number and the panel index stored in every undo record. isOK
 * validates the edited content against project names, and save copies it back into the Enum.
 */
package sybetro.project.datatypes.view;

import com.jgoodies.looks.LookUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.datatypes.enums.Enum;
import sybetro.project.fb.utils.FBUtils;
import sybetro.project.symbolsTable.view.SymbolsTab;
import sybetro.project.tableUtils.RowNumberTable;
import sybetro.project.undoable.UndoRedoManager;

public class EnumPanel extends CollapsiblePanel {

    private final DefaultTableModel tableModel;
    private final RowNumberTable rowNumberTable;
    /**
     * Toggles the inherited centerPanelVisible flag and updates the header to match. A collapsed
     * panel also shows the enum's name in its title, so it can still be told apart: for example,
     * the third panel named Color reads "Enum 3 Name: Color", and when expanded it reads "Enum 3".
     * The maximum height switches between the base class's expanded and collapsed heights so the
     * surrounding layout actually shrinks the panel.
     */
    private final Runnable showHideRunnable = new Runnable() {
        @Override
        public void run() {
            centerPanelVisible = !centerPanelVisible;
            int structNum = getPanelNumber();
            if (centerPanelVisible) {
                channelName.setText("Enum " + structNum);
            } else {
                channelName.setText("Enum " + structNum + " Name: " + nameTextField.getText());
            }
            centerPanel.setVisible(centerPanelVisible);
            showHideButton.setIcon(centerPanelVisible ? COLLAPSE_ICON : EXPAND_ICON);
            int height = centerPanelVisible ? HEIGHT_EXPANDED : HEIGHT_COLLAPSED;
            setMaximumSize(new Dimension(getMaximumSize().width, height));
        }
    };
    /**
     * Owner tab; supplies the undo manager and the flat list of all enum rows, and is told to
     * refresh enum values and the tab name after edits.
     */
    private final DataTypesTab dataTypesTab;
    /**
     * The enum being edited; its name and field list are overwritten only by save.
     */
    private final Enum en;
    /**
     * Container holding every EnumPanel; a panel's index in it serves as its number and as the
     * panel key in undo records.
     */
    private final JPanel enumsPanel;
    private UndoRedoManager undoRedoManager;


    /**
     * The cast of table.getModel() is valid because initComponents installs a DefaultTableModel.
     * reInit runs before the undo listener is attached, so loading the enum's existing fields
     * records no insert actions.
     */
    public EnumPanel(Enum en, JPanel enumsPanel, DataTypesTab dataTypesTab) {
        this.en = en;
        this.enumsPanel = enumsPanel;
        this.dataTypesTab = dataTypesTab;
        setMaximumSize(new Dimension(getMaximumSize().width, 200));

        initComponents();

        channelName.setText("Structure");

        table.setCellSelectionEnabled(true);
        // Rows are 27 pixels high on Linux and 20 elsewhere.
        table.setRowHeight(LookUtils.IS_OS_LINUX ? 27 : 20);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Remove is enabled only while a row is selected, so removeButtonActionPerformed never
        // sees a selected row of -1 from a click.
        table.getSelectionModel().addListSelectionListener(e -> removeButton.setEnabled(table.getSelectedRowCount() > 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.setRowSelectionAllowed(true);


        // Adds a row-number column as the scroll pane's row header, with its header placed in the
        // upper-left corner so the numbers line up with the table rows.
        rowNumberTable = new RowNumberTable(table, false, "", "#");
        rowNumberTable.setOpaque(false);
        tableScrollPane.setRowHeaderView(rowNumberTable);
        tableScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, rowNumberTable.getTableHeader());
        tableScrollPane.setWheelScrollingEnabled(false);

        tableModel = (DefaultTableModel) table.getModel();


        reInit();

        undoRedoManager = dataTypesTab.getUndoRedoManagerEnums();

        //adding undoable actions
        tableModel.addTableModelListener(e -> {
            // A user edit made after an undo, outside an undo or redo replay, discards the redo
            // history. This happens only once both static flags show that a save and the initial
            // load are complete.
            if (!UndoRedoManager.doingUndo && !UndoRedoManager.doingRedo) {
                if (undoRedoManager.isUndoMade() && UndoRedoManager.saveDone && UndoRedoManager.doneInitialLoading) {
                    undoRedoManager.cutActionsUpdate();
                }
            }
            // Edits are recorded only while the manager reports no pending undo. Each record's
            // last element marks its kind: 0 for a cell change, 1 for an insert, 2 for a rename,
            // -1 for a row removal and 5 for a panel deletion.
            if (!undoRedoManager.isUndoMade()) {
                switch (e.getType()) {
                    case TableModelEvent.UPDATE: {
                        Object oldValue = new Object();

                        // The previous value is not in the model any more, so it is read from the
                        // tab's flat enum list. The entries whose second element equals this
                        // panel's index are collected in order, and the changed row's position in
                        // that sublist picks the old value.
                        List<Object[]> thisPanelsRows = new ArrayList<>();
                        for (Object[] o : dataTypesTab.getAllEnumList()) {
                            if (panelRow() == (int) o[1]) {
                                thisPanelsRows.add(o);
                            }
                        }
                        oldValue = thisPanelsRows.get(e.getFirstRow())[e.getColumn()];
                        Object newValue = getTable().getModel().getValueAt(e.getFirstRow(), 0);
                        if (!newValue.equals(oldValue)) {
                            // Stores old value, new value, row, panel index and kind 0. A change
                            // that leaves the value equal to the old one records nothing.
                            undoRedoManager.addAction(new Object[]{oldValue, newValue, e.getFirstRow(), panelRow(), 0});
                        }
                        //update for enums
                        dataTypesTab.updateEnumValues();
                        break;
                    }
                    case TableModelEvent.INSERT: {
                        //action for insertion
                        undoRedoManager.addAction(new Object[]{table.getValueAt(e.getFirstRow(), 0), table.getRowCount() - 1, panelRow(), 1});
                        //update for enums
                        dataTypesTab.updateEnumValues();
                        break;
                    }
                    case TableModelEvent.DELETE:
                        // Deletions are recorded in removeButtonActionPerformed before the row
                        // goes, so here only the enum values are refreshed.
                        dataTypesTab.updateEnumValues();
                        break;
                    default:
                        break;
                }
            }
        });

        // Remembers the text when focus arrives and records a rename (old name, new name, panel
        // index, kind 2) only if the text differs when focus leaves. Typing followed by restoring
        // the original name therefore adds nothing.
        nameTextField.addFocusListener(new FocusListener() {
            String value = "";

            @Override
            public void focusGained(FocusEvent e) {
                value = nameTextField.getText();
            }

            @Override
            public void focusLost(FocusEvent e) {
                if (!nameTextField.getText().equals(value)) {
                    undoRedoManager.cutActionsUpdate();
                    undoRedoManager.addAction(new Object[]{value, nameTextField.getText(), panelRow(), 2});
                }
            }
        });
    }

    /**
     * Creates a panel for a new, empty Enum.
     */
    public EnumPanel(JPanel enumsPanel, DataTypesTab dataTypesTab) {
        this(new Enum(), enumsPanel, dataTypesTab);
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        centerPanel = new JPanel();
        jLabel1 = new JLabel();
        nameTextField = new JTextField();
        tableScrollPane = new JScrollPane();
        table = new JTable();
        jToolBar1 = new JToolBar();
        addButton = new JButton();
        removeButton = new JButton();
        northPanel = new JPanel();
        showHideButton = new JButton();
        channelName = new JLabel();
        deleteButton = new JButton();

        setMaximumSize(new Dimension(Integer.MAX_VALUE, 250));
        setMinimumSize(new Dimension(60, 20));
        setPreferredSize(new Dimension(483, 250));
        setLayout(new BorderLayout(5, 0));

        jLabel1.setText("Name:");

        // One String column named "Field"; the four placeholder rows are cleared by reInit before
        // any data is shown.
        table.setModel(new DefaultTableModel(
                new Object[][]{
                        {null},
                        {null},
                        {null},
                        {null}
                },
                new String[]{
                        "Field"
                }
        ) {
            Class[] types = new Class[]{
                    String.class
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }
        });
        tableScrollPane.setViewportView(table);

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        addButton.setIcon(new ImageIcon(getClass().getResource("/icons/add.png"))); // NOI18N
        addButton.setToolTipText("Add");
        addButton.setFocusable(false);
        addButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(addButton);

        removeButton.setIcon(new ImageIcon(getClass().getResource("/icons/remove.png"))); // NOI18N
        removeButton.setToolTipText("Remove");
        removeButton.setFocusable(false);
        removeButton.setHorizontalTextPosition(SwingConstants.CENTER);
        removeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(removeButton);

        // Stacks the name row, the toolbar and the table vertically; the name field and the table
        // stretch to the available width, and the table takes extra height.
        GroupLayout centerPanelLayout = new GroupLayout(centerPanel);
        centerPanel.setLayout(centerPanelLayout);
        centerPanelLayout.setHorizontalGroup(
                centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(centerPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(tableScrollPane)
                                        .addGroup(centerPanelLayout.createSequentialGroup()
                                                .addComponent(jLabel1)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(nameTextField, GroupLayout.DEFAULT_SIZE, 426, Short.MAX_VALUE))
                                        .addComponent(jToolBar1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        centerPanelLayout.setVerticalGroup(
                centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(centerPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel1)
                                        .addComponent(nameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, 0)
                                .addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 88, Short.MAX_VALUE)
                                .addContainerGap())
        );

        add(centerPanel, BorderLayout.CENTER);

        northPanel.setLayout(new BorderLayout(5, 0));

        showHideButton.setIcon(new ImageIcon(getClass().getResource("/icons/collapse.png"))); // NOI18N
        showHideButton.setBorderPainted(false);
        showHideButton.setContentAreaFilled(false);
        showHideButton.setHorizontalTextPosition(SwingConstants.CENTER);
        showHideButton.setMaximumSize(new Dimension(25, 25));
        showHideButton.setMinimumSize(new Dimension(25, 25));
        showHideButton.setPreferredSize(new Dimension(25, 25));
        showHideButton.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                showHideButtonMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                showHideButtonMouseExited(evt);
            }
        });
        showHideButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showHideButtonActionPerformed(evt);
            }
        });
        northPanel.add(showHideButton, BorderLayout.WEST);

        // Header title is bold and one point larger than the default label font.
        channelName.setFont(channelName.getFont().deriveFont(channelName.getFont().getStyle() | Font.BOLD, channelName.getFont().getSize() + 1));
        channelName.setText("Structure");
        northPanel.add(channelName, BorderLayout.CENTER);

        deleteButton.setIcon(new ImageIcon(getClass().getResource("/icons/delete.gif"))); // NOI18N
        deleteButton.setBorderPainted(false);
        deleteButton.setContentAreaFilled(false);
        deleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
        deleteButton.setMaximumSize(new Dimension(25, 25));
        deleteButton.setMinimumSize(new Dimension(25, 25));
        deleteButton.setPreferredSize(new Dimension(25, 25));
        deleteButton.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                deleteButtonMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                deleteButtonMouseExited(evt);
            }
        });
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });
        northPanel.add(deleteButton, BorderLayout.EAST);

        add(northPanel, BorderLayout.NORTH);
    }//GEN-END:initComponents

    private void showHideButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_showHideButtonActionPerformed
        // The toggle is deferred to the event queue rather than run inside the click handler.
        SwingUtilities.invokeLater(showHideRunnable);
    }//GEN-LAST:event_showHideButtonActionPerformed

    /**
     * The header buttons are drawn flat and show their border and background only while hovered.
     */
    private void showHideButtonMouseEntered(MouseEvent evt) {//GEN-FIRST:event_showHideButtonMouseEntered
        showHideButton.setBorderPainted(true);
        showHideButton.setContentAreaFilled(true);
    }//GEN-LAST:event_showHideButtonMouseEntered

    private void showHideButtonMouseExited(MouseEvent evt) {//GEN-FIRST:event_showHideButtonMouseExited
        showHideButton.setBorderPainted(false);
        showHideButton.setContentAreaFilled(false);
    }//GEN-LAST:event_showHideButtonMouseExited

    private void deleteButtonMouseEntered(MouseEvent evt) {//GEN-FIRST:event_deleteButtonMouseEntered
        deleteButton.setBorderPainted(true);
        deleteButton.setContentAreaFilled(true);
    }//GEN-LAST:event_deleteButtonMouseEntered

    private void deleteButtonMouseExited(MouseEvent evt) {//GEN-FIRST:event_deleteButtonMouseExited
        deleteButton.setBorderPainted(false);
        deleteButton.setContentAreaFilled(false);
    }//GEN-LAST:event_deleteButtonMouseExited

    private void deleteButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deleteButtonActionPerformed
        // Asks for confirmation; anything other than Yes leaves the panel in place.
        int n = Actions.showYesNoDialog("Are you sure that you want to delete array?");
        if (n == JOptionPane.YES_OPTION) {
            //cutting information for deleting array
            undoRedoManager.cutActions();
            // The panel index is taken while the panel is still in enumsPanel, because panelRow
            // depends on its position there. The panel itself is kept in the record so it can be
            // reinserted.
            undoRedoManager.addAction(new Object[]{this, panelRow(), 5});
            //deleting panel from panel
            enumsPanel.remove(this);
            // Removal shifts the later panels up, so every remaining one recomputes its title
            // number. The cast assumes enumsPanel holds only EnumPanels.
            for (Component c : enumsPanel.getComponents()) {
                ((EnumPanel) c).setupPanelNumber();
            }
            dataTypesTab.updateTabName();
            enumsPanel.repaint();
        }
    }//GEN-LAST:event_deleteButtonActionPerformed

    private void addButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addButtonActionPerformed
        undoRedoManager.cutActions();
        // Appending fires an INSERT event, which the model listener records as the undo action
        // after the history has been cut.
        tableModel.addRow(new Object[]{""});
        // Focus, selection and editing of the new last row are deferred so they run after the
        // insert's events are processed. Failures while focusing the editor component are ignored,
        // because the row is already added.
        SwingUtilities.invokeLater(() -> {//force focus
            int row = tableModel.getRowCount() - 1;
            table.requestFocusInWindow();
            selectAndScrollToRow(row, 0);
            table.editCellAt(row, 0);
            if (table.getCellEditor() != null) {
                try {
                    table.getCellEditor()
                            .getTableCellEditorComponent(table, "", true, row, 0)
                            .requestFocusInWindow();
                } catch (Exception ignored) {
                }
            }
        });
    }//GEN-LAST:event_addButtonActionPerformed

    private void removeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeButtonActionPerformed
        // Ends any active edit first, so the value stored in the undo record is the committed cell
        // value.
        if (getTable().getCellEditor() != null) {
            getTable().getCellEditor().stopCellEditing();
        }
        undoRedoManager.cutActions();
        // Stores the removed value, its row, the panel index and kind -1, which lets undo put the
        // value back at the same place.
        undoRedoManager.addAction(new Object[]{table.getValueAt(table.getSelectedRow(), 0), table.getSelectedRow(), panelRow(), -1});
        tableModel.removeRow(table.getSelectedRow());
    }//GEN-LAST:event_removeButtonActionPerformed
    public JTextField getNameField() {
        return nameTextField;
    }

    public JTable getTable() {
        return table;
    }

    public DefaultTableModel getModel() {
        return tableModel;
    }

    /**
     * Rebuilds the widgets from the Enum: renumbers the title, replaces all rows with the enum's
     * fields and sets Remove to match the selection. It then adds listeners so that any change to
     * the name text or the table refreshes the tab name, the table case on a later event-queue
     * pass.
     */
    public void reInit() {
        setupPanelNumber();
        tableModel.setRowCount(0);
        nameTextField.setText(en.getName());
        en.getFields().stream().forEach((f) -> tableModel.addRow(new Object[]{f}));
        removeButton.setEnabled(table.getSelectedRowCount() > 0);
        nameTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                dataTypesTab.updateTabName();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                dataTypesTab.updateTabName();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                dataTypesTab.updateTabName();
            }
        });
        tableModel.addTableModelListener(e -> SwingUtilities.invokeLater(dataTypesTab::updateTabName));
    }

    /**
     * Commits any in-progress cell edit, then replaces the Enum's name and its whole field list
     * with the current contents in table row order. It returns the same Enum instance that the
     * panel was built with. Every cell is cast to String.
     */
    public Enum save() {
        if (table.getCellEditor() != null) {
            try {
                table.getCellEditor().stopCellEditing();
            } catch (Exception ignored) {
            }
        }
        en.setName(nameTextField.getText());
        en.getFields().clear();
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            en.getFields().add((String) tableModel.getValueAt(i, 0));
        }

        return en;

    }

    public String getEnumName() {
        return nameTextField.getText();
    }

    /**
     * Checks the enum's name and then each row in model order, and stops at the first problem. It
     * selects the offending row or rows, shows a localized error using the panel number and the
     * 1-based view row, and returns false. It returns true only if every check passes.
     */
    boolean isOK(List<String> list) {
        Project pro = RootData.getRootData().getProjects().getActiveProject();
        if (table.getCellEditor() != null) {
            try {
                table.getCellEditor().stopCellEditing();
            } catch (Exception ignored) {
            }
        }

        int enumNum = getPanelNumber();
        String enumName = nameTextField.getText();

        //duplicates
        if (FBUtils.getAllNames(pro, false).contains(enumName)) {
            Actions.showErrorDialog("Duplicate name \"" + enumName + "\" in Enums!");
            return false;
        }

        if (!SymbolsTab.symNameFormat.matcher(enumName).matches()) {
            Actions.showErrorDialog(String.format(RootData.language.getString("enum.name.err01"), enumNum, enumName));
            return false;
        }

        // An enum needs at least one field.
        if (tableModel.getRowCount() == 0) {
            Actions.showErrorDialog(String.format(RootData.language.getString("enum.err11"), enumNum));
            return false;
        }

        List<String> names = new LinkedList<>();
        for (int i = 0; i < tableModel.getRowCount(); i++) {

            String name = (String) tableModel.getValueAt(i, 0);

            // Up to 32 characters are accepted; a 33-character name is rejected.
            if (name.length() > 32) {
                selectAndScrollToRow(i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("enum.err01"), enumNum, getRowViewIndex(i)));
                return false;
            }

            // Rejects names that are empty, match the address pattern, fail the symbol-name
            // pattern, match the hex/decimal number pattern, or look like a duration. The last
            // pattern catches values such as 1h30m, 5s or 250ms.
            if ((name.length() == 0)
                    || SymbolsTab.addressFormat.matcher(name).matches()
                    || !SymbolsTab.symNameFormat.matcher(name).matches()
                    || SymbolsTab.hexDecNumFormat.matcher(name).matches()
                    || name.matches("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?")) {
                selectAndScrollToRow(i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("enum.err02"), enumNum, getRowViewIndex(i)));
                return false;
            }

            // names holds the earlier rows in model order, so indexOf gives the first occurrence.
            // For rows A, B, A, the check at index 2 finds row 0, selects both rows and reports
            // rows 1 and 3.
            if (names.contains(name)) {
                int row = names.indexOf(name);
                selectAndScrollToRow(row, i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("enum.err05"), getRowViewIndex(row), enumNum, getRowViewIndex(i)));
                return false;
            } else {
                names.add(name);
            }

            // After the in-enum duplicate check, a field name must not clash with a reserved word,
            // a project function, a user symbol or a user constant.
            if (SymbolsTab.isReservedWord(name)) {
                selectAndScrollToRow(i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("enum.err06"), enumNum, getRowViewIndex(i)));
                return false;
            }

            if (Projects.getProjects().getActiveProject().getFunctions().containsFunction(name)) {
                selectAndScrollToRow(i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("enum.err07"), enumNum, getRowViewIndex(i)));
                return false;
            }

            if (Projects.getProjects().getActiveProject().getUserSymbolsTable().containsSymbol(name)) {
                selectAndScrollToRow(i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("enum.err08"), enumNum, getRowViewIndex(i)));
                return false;
            }

            if (Projects.getProjects().getActiveProject().getUserConstants().containsConstant(name)) {
                selectAndScrollToRow(i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("enum.err09"), enumNum, getRowViewIndex(i)));
                return false;
            }

        }
        return true;
    }

    /**
     * Takes a model row index and converts it to the view index before selecting that cell and
     * scrolling it into view.
     */
    private void selectAndScrollToRow(int row, int col) {
        table.clearSelection();
        row = table.convertRowIndexToView(row);
        table.addRowSelectionInterval(row, row);
        table.addColumnSelectionInterval(col, col);

        table.scrollRectToVisible(table.getCellRect(row, 0, true));
    }

    /**
     * Selects two rows in the same column, given as model indexes, and scrolls to the first. isOK
     * uses it to show both entries of a duplicate pair.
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
     * Converts a model row to the 1-based view row number used in error messages: model row 0 is
     * reported as 1.
     */
    private int getRowViewIndex(int i) {
        return table.convertRowIndexToView(i) + 1;
    }

    @Override
    public void setupPanelNumber() {
        // Uses the same title rule as showHideRunnable, so renumbering keeps the name visible
        // while the panel is collapsed.
        int structNum = getPanelNumber();
        if (centerPanelVisible) {
            channelName.setText("Enum " + structNum);
        } else {
            channelName.setText("Enum " + structNum + " Name: " + nameTextField.getText());
        }
    }

    @Override
    protected int getPanelNumber() {
        for (int i = 0; i < enumsPanel.getComponents().length; i++) {
            Component component = enumsPanel.getComponents()[i];
            if (component == this) {
                return i + 1;
            }
        }
        return -1;
    }

    public UndoRedoManager getUndoRedoManager() {
        return undoRedoManager;
    }

    /**
     * Returns the 0-based position used as the panel key in undo records and in the tab's enum
     * list. If the panel is not found, the loop runs out and the result equals the number of
     * children.
     */
    private int panelRow() {
        int i = 0;
        for (Component c : enumsPanel.getComponents()) {
            if (((EnumPanel) c).equals(this)) break;
            i++;
        }
        return i;
    }

    /**
     * Gives the same fixed label for every panel, whatever the enum holds.
     */
    public String toString() {
        return "EnumsPanel ";
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton addButton;
    private JPanel centerPanel;
    private JLabel channelName;
    private JButton deleteButton;
    private JLabel jLabel1;
    private JToolBar jToolBar1;
    private JTextField nameTextField;
    private JPanel northPanel;
    private JButton removeButton;
    private JButton showHideButton;
    /**
     * Single-column field table; its model is the DefaultTableModel held in tableModel.
     */
    private JTable table;
    private JScrollPane tableScrollPane;
    // End of variables declaration//GEN-END:variables
}
