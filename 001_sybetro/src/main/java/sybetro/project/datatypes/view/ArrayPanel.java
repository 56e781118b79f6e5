/*
 * Edits one array definition in a Swing panel with a name field, a type combo box and a one-column
 * table that holds one Integer dimension per row. reInit copies an Array into the widgets, save
 * copies the widgets back into that same Array, and isOK validates them before saving. Edits to
 * rows, name and type are recorded as Object[] actions in the undo manager taken from the
 * DataTypesTab. Changes also ask that tab to refresh its array snapshot and its tab name. The
 * panel's 1-based number and 0-based row both come from its position among the children of the
 * shared arraysPanel, which must hold only ArrayPanel instances.
 */
package sybetro.project.datatypes.view;

import com.jgoodies.looks.LookUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.project.Project;
import sybetro.project.datatypes.arrays.Array;
import sybetro.project.fb.utils.FBUtils;
import sybetro.project.symbolsTable.view.SymbolsTab;
import sybetro.project.tableUtils.RowNumberTable;
import sybetro.project.tableUtils.TypeCellEditor;
import sybetro.project.undoable.UndoRedoManager;

/**
 * Collapsible panel bound to a single Array; its header shows "Array N" when expanded and adds the
 * name when collapsed.
 */
public class ArrayPanel extends CollapsiblePanel {

    /**
     * Model of the dimension table: one Integer per row, in the order save writes them to the
     * array.
     */
    private final DefaultTableModel tableModel;
    private final RowNumberTable rowNumberTable;

    /**
     * Toggles between expanded and collapsed and is queued with invokeLater by the show/hide
     * button. The header uses the same format as setupPanelNumber, and the maximum height switches
     * between HEIGHT_EXPANDED (200) and HEIGHT_COLLAPSED (30).
     */
    private final Runnable showHideRunnable = new Runnable() {

        @Override
        public void run() {

            centerPanelVisible = !centerPanelVisible;

            int structNum = getPanelNumber();

            if (centerPanelVisible) {
                channelName.setText("Array " + structNum);
            } else {
                channelName.setText("Array " + structNum + " Name: " + nameTextField.getText());
            }

            centerPanel.setVisible(centerPanelVisible);

            showHideButton.setIcon(centerPanelVisible ? COLLAPSE_ICON : EXPAND_ICON);

            int height = centerPanelVisible ? HEIGHT_EXPANDED : HEIGHT_COLLAPSED;

            setMaximumSize(new Dimension(getMaximumSize().width, height));
        }

    };

    private final DataTypesTab dataTypesTab;
    /**
     * Model object that reInit loads and save overwrites in place; the constructor without an
     * Array passes in a new empty one.
     */
    private final Array array;
    /**
     * Shared container of sibling ArrayPanels; a panel's position in it gives its displayed number
     * and the row index stored with undo actions.
     */
    private final JPanel arraysPanel;
    /**
     * Assigned from dataTypesTab after reInit, so the listeners that read it are registered only
     * after that point.
     */
    private UndoRedoManager undoRedoManager;

    public ArrayPanel(Array array, JPanel arraysPanel, DataTypesTab dataTypesTab) {
        this.array = array;
        this.arraysPanel = arraysPanel;
        this.dataTypesTab = dataTypesTab;

        setMaximumSize(new Dimension(getMaximumSize().width, HEIGHT_EXPANDED));

        initComponents();

        // Temporary title; reInit below replaces it through setupPanelNumber.
        channelName.setText("Structure");

        table.setCellSelectionEnabled(true);
        // Rows are 27 pixels tall on Linux and 20 elsewhere.
        table.setRowHeight(LookUtils.IS_OS_LINUX ? 27 : 20);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Remove is enabled only while a row is selected, and removeButtonActionPerformed depends
        // on that.
        table.getSelectionModel().addListSelectionListener((ListSelectionEvent e) -> {
            removeButton.setEnabled(table.getSelectedRowCount() > 0);
        });
        table.getTableHeader().setReorderingAllowed(false);
        table.setRowSelectionAllowed(true);
        table.setSelectionBackground(new Color(224, 232, 247));
        table.setSelectionForeground(new Color(32, 32, 32));
        table.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected,
                        hasFocus, row, column);
                label.setHorizontalTextPosition(SwingConstants.LEFT);
                return label;
            }

        });

        // Shows row numbers beside the table, with their header filling the scroll pane's
        // upper-left corner.
        rowNumberTable = new RowNumberTable(table, false, "", "#");
        rowNumberTable.setOpaque(false);
        tableScrollPane.setRowHeaderView(rowNumberTable);
        tableScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, rowNumberTable.getTableHeader());
        // With wheel scrolling turned off, this scroll pane does not handle wheel events itself.
        tableScrollPane.setWheelScrollingEnabled(false);
        // The cast holds because initComponents installs a DefaultTableModel subclass.
        tableModel = (DefaultTableModel) table.getModel();

        // Runs after initComponents has created the combo box and before reInit selects
        // array.getType() in it.
        TypeCellEditor.setupComboBox(typeComboBox, array);

        // Loads the array before the undo listener below is added, so the initial rows produce no
        // undo actions.
        reInit();
        undoRedoManager = dataTypesTab.getUndoRedoManagerArrays();
        
        // Undo actions carry a trailing code: 0 value changed, 1 dimension added, 2 name changed,
        // 3 type changed, 5 array deleted, -1 dimension removed
        tableModel.addTableModelListener((TableModelEvent e) -> {
            // Calls cutActionsUpdate when an undo has been made, the event is not part of an undo
            // or redo, and both saveDone and doneInitialLoading are set.
            if (!undoRedoManager.doingUndo && !undoRedoManager.doingRedo && undoRedoManager.isUndoMade()) {
                if (undoRedoManager.saveDone && undoRedoManager.doneInitialLoading) {
                    undoRedoManager.cutActionsUpdate();
                }
            }

            // Changes that arrive while an undo is made are not recorded.
            if (!undoRedoManager.isUndoMade()) {

                switch (e.getType()) {
                    case TableModelEvent.DELETE:
                        dataTypesTab.updateArrayValues();
                        break;
                    case TableModelEvent.INSERT:
                        // addRow appends, so the new row index is rowCount - 1. For example,
                        // adding to 3 rows with the default value 1 records {1, 3, panelRow, 1}.
                        undoRedoManager.addAction(new Object[]{table.getValueAt(e.getFirstRow(), 0),
                            table.getRowCount() - 1, panelRow(), 1});

                        dataTypesTab.updateArrayValues();
                        break;
                    case TableModelEvent.UPDATE:

                        Object oldValue = new Object();

                        List<Object[]> thisPanelsRows = new ArrayList<>();

                        // Collects this panel's rows from the tab's snapshot by matching element 1
                        // against panelRow(). Their order must match the table rows; otherwise the
                        // lookup below reads the wrong entry or throws.
                        for (Object[] o : dataTypesTab.getAllArrayList()) {

                            if (panelRow() == (int) o[1]) {
                                thisPanelsRows.add(o);
                            }
                        }

                        // The old value is read from the snapshot before updateArrayValues runs
                        // below. The edited cell must be non-null for the equals call.
                        oldValue = thisPanelsRows.get(e.getFirstRow())[e.getColumn()];

                        Object newValue = getTable().getModel().getValueAt(e.getFirstRow(), 0);

                        // A commit that leaves the value unchanged, such as typing 3 over 3, adds
                        // no action.
                        if (!newValue.equals(oldValue)) {
                            undoRedoManager.addAction(new Object[]{oldValue, newValue, e.getFirstRow(), panelRow(), 0});
                        }

                        dataTypesTab.updateArrayValues();
                        break;
                    default:
                        break;
                }
            }
        });

        // Records at most one name change per focus session by comparing the text at focus gain
        // with the text at focus loss. Typing over "x" until it reads "ab" therefore yields a
        // single {"x", "ab", row, 2} action.
        nameTextField.addFocusListener(new FocusListener() {

            String value = "";

            @Override
            public void focusGained(FocusEvent e) {
                value = ArrayPanel.this.nameTextField.getText();
            }

            @Override
            public void focusLost(FocusEvent e) {
                if (!ArrayPanel.this.nameTextField.getText().equals(value)) {
                    undoRedoManager.cutActionsUpdate();
                    undoRedoManager.addAction(new Object[]{value, ArrayPanel.this.nameTextField.getText(), ArrayPanel.this.panelRow(), 2});
                }
            }
        });

        // JComboBox fires DESELECTED for the previous item before SELECTED for the new one, so
        // oldIndex is set first; switching from index 2 to 4 records {2, 4, row, 3}. If the item
        // appears more than once in the list, the last matching index is kept.
        typeComboBox.addItemListener(new ItemListener() {

            int oldIndex = 0;
            int newIndex = 0;
            
            @Override
            public void itemStateChanged(ItemEvent evt) {
                if(!undoRedoManager.isUndoMade()){
                    if (evt.getStateChange() == ItemEvent.SELECTED) {
                        undoRedoManager.cutActions();
                        newIndex = typeComboBox.getSelectedIndex();
                        undoRedoManager.addAction(new Object[]{oldIndex, newIndex, panelRow(), 3});
                    } else if (evt.getStateChange() == ItemEvent.DESELECTED) {
                        for(int i = 0; i < typeComboBox.getItemCount(); i++){
                            if(typeComboBox.getItemAt(i).equals(evt.getItem())){
                                oldIndex = i;
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Creates a panel for a new empty Array.
     */
    public ArrayPanel(JPanel arraysPanel, DataTypesTab dataTypesTab) {
        this(new Array(), arraysPanel, dataTypesTab);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        centerPanel = new JPanel();
        jLabel1 = new JLabel();
        nameTextField = new JTextField();
        tableScrollPane = new JScrollPane();
        // The Integer column gets JTable's default text-field number editor, and prepareEditor
        // left-aligns it. The cast assumes every editor used in this table is a JTextField.
        table = new JTable() {

            @Override
            public Component prepareEditor(TableCellEditor editor, int row, int column) {
                JTextField textField = (JTextField) super.prepareEditor(editor, row, column);
                textField.setHorizontalAlignment(SwingConstants.LEFT);
                return textField;
            }
        };
        jToolBar1 = new JToolBar();
        addButton = new JButton();
        removeButton = new JButton();
        jLabel2 = new JLabel();
        typeComboBox = new JComboBox<>();
        northPanel = new JPanel();
        showHideButton = new JButton();
        channelName = new JLabel();
        deleteButton = new JButton();

        setMaximumSize(new Dimension(Integer.MAX_VALUE, 250));
        setMinimumSize(new Dimension(60, 20));
        setPreferredSize(new Dimension(483, 250));
        setLayout(new BorderLayout(5, 0));

        jLabel1.setText("Name:");

        // The four null rows are only initial content; reInit clears them with setRowCount(0).
        table.setModel(new DefaultTableModel(
            new Object [][] {
                {null},
                {null},
                {null},
                {null}
            },
            new String [] {
                "Dimension"
            }
        ) {
            Class[] types = new Class [] {
                Integer.class
            };

            // Declaring Integer makes JTable parse and render the column as numbers, so save and
            // isOK can cast each value to Integer.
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

        jLabel2.setText("Type:");

        typeComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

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
                    .addComponent(jToolBar1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(centerPanelLayout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(typeComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Both labels share one width so the name field and the combo box start at the same x
        // position.
        centerPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jLabel1, jLabel2});

        centerPanelLayout.setVerticalGroup(
            centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(nameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(typeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE)
                .addContainerGap())
        );

        add(centerPanel, BorderLayout.CENTER);

        northPanel.setLayout(new BorderLayout(5, 0));

        showHideButton.setIcon(new ImageIcon(getClass().getResource("/icons/collapse.png"))); // NOI18N
        showHideButton.setBorderPainted(false);
        showHideButton.setContentAreaFilled(false);
        showHideButton.setHorizontalTextPosition(0);
        showHideButton.setMaximumSize(new Dimension(25, 25));
        showHideButton.setMinimumSize(new Dimension(25, 25));
        showHideButton.setPreferredSize(new Dimension(25, 25));
        // Border and fill are painted only while the pointer is over the button, which gives a
        // rollover look.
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

        // Bold, and one point larger than the label's default font.
        channelName.setFont(channelName.getFont().deriveFont(channelName.getFont().getStyle() | Font.BOLD, channelName.getFont().getSize() + 1));
        channelName.setText("Structure");
        northPanel.add(channelName, BorderLayout.CENTER);

        deleteButton.setIcon(new ImageIcon(getClass().getResource("/icons/delete.gif"))); // NOI18N
        deleteButton.setBorderPainted(false);
        deleteButton.setContentAreaFilled(false);
        deleteButton.setHorizontalTextPosition(0);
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
    }

    private void showHideButtonActionPerformed(ActionEvent evt) {
        // Deferred to the event queue so the toggle runs after the click has been processed.
        SwingUtilities.invokeLater(showHideRunnable);
    }

    private void showHideButtonMouseEntered(MouseEvent evt) {
        showHideButton.setBorderPainted(true);
        showHideButton.setContentAreaFilled(true);
    }

    private void showHideButtonMouseExited(MouseEvent evt) {
        showHideButton.setBorderPainted(false);
        showHideButton.setContentAreaFilled(false);
    }

    private void deleteButtonMouseEntered(MouseEvent evt) {
        deleteButton.setBorderPainted(true);
        deleteButton.setContentAreaFilled(true);
    }

    private void deleteButtonMouseExited(MouseEvent evt) {
        deleteButton.setBorderPainted(false);
        deleteButton.setContentAreaFilled(false);
    }

    private void deleteButtonActionPerformed(ActionEvent evt) {
        // Only a Yes answer deletes; any other choice leaves the panel in place.
        if (Actions.showYesNoDialog("Are you sure that you want to delete array?")
                == JOptionPane.YES_OPTION) {
            undoRedoManager.cutActions();
            // The action is recorded while this panel is still in arraysPanel. After removal,
            // panelRow would return the child count instead of this panel's position.
            undoRedoManager.addAction(new Object[]{this, panelRow(), 5});
            arraysPanel.remove(this);
            
            // The remaining panels are renumbered because numbers follow container order; the cast
            // requires every child to be an ArrayPanel.
            for (Component c : arraysPanel.getComponents()) {
                ((ArrayPanel) c).setupPanelNumber();
            }

            dataTypesTab.updateTabName();
            arraysPanel.repaint();

        }
    }

    private void addButtonActionPerformed(ActionEvent evt) {
        undoRedoManager.cutActions();
        // New dimensions start at 1, the smallest value isOK accepts; the resulting INSERT event
        // records the undo action.
        tableModel.addRow(new Object[]{1});
        // Deferred so the new row exists in the view before it is selected, edited and focused.
        // Any exception while focusing the editor is ignored, and the row stays added.
        SwingUtilities.invokeLater(() -> {
            int row = tableModel.getRowCount() - 1;
            table.requestFocusInWindow();
            selectAndScrollToRow(row, 0);
            table.editCellAt(row, 0);

            if (table.getCellEditor() != null) {
                try {
                    table.getCellEditor().getTableCellEditorComponent(table, 1, true,
                            row, 0).requestFocusInWindow();
                } catch (Exception ex) {
                }

            }
        });

    }

    private void removeButtonActionPerformed(ActionEvent evt) {
        // Committing a pending edit first makes the recorded value the one the user sees, and
        // fires that edit's UPDATE event before the row is removed.
        if (getTable().getCellEditor() != null) {
            getTable().getCellEditor().stopCellEditing();
        }
        undoRedoManager.cutActions();       
        // Needs a selected row, because getSelectedRow returns -1 without one; the button is
        // enabled only while a row is selected.
        undoRedoManager.addAction(new Object[]{table.getValueAt(table.getSelectedRow(), 0), 
            table.getSelectedRow(), panelRow(), -1});
        
        // Fires a DELETE event, which makes the tab refresh its array values.
        tableModel.removeRow(table.getSelectedRow());
    }

    /**
     * Copies the array into the widgets, replacing any rows already present. It then registers
     * listeners that refresh the tab name on any change to the name, type or rows.
     */
    public void reInit() {
        setupPanelNumber();
        tableModel.setRowCount(0);
        nameTextField.setText(array.getName());
        typeComboBox.setSelectedItem(array.getType());
        // Adds one row per dimension, in list order.
        array.getDimensions().stream().forEach(d -> tableModel.addRow(new Object[]{d}));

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
        typeComboBox.addActionListener(e -> {
            dataTypesTab.updateTabName();
        });
        tableModel.addTableModelListener(e -> {
            // Deferred so the tab name is rebuilt after the current event, including the other
            // model listeners, has finished.
            SwingUtilities.invokeLater(() -> {
                dataTypesTab.updateTabName();
            });
        });

    }

    /**
     * Stops editing first so a value still in the editor reaches the model; a failure there is
     * ignored. The same Array instance is overwritten and returned.
     */
    public Array save() {
        if (table.getCellEditor() != null) {
            try {
                table.getCellEditor().stopCellEditing();
            } catch (Exception x) {
            }
        }

        array.setName(nameTextField.getText());
        array.setType((String) typeComboBox.getSelectedItem());
        array.getDimensions().clear();
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            // Values are Integer because of the column class; an empty table gives an empty
            // dimension list.
            array.getDimensions().add((Integer) tableModel.getValueAt(i, 0));
        }
        return array;
    }

    public JTextField getTextField() {
        return nameTextField;
    }

    public JComboBox getTypeBox() {
        return typeComboBox;
    }

    public DefaultTableModel getModel() {
        return tableModel;
    }

    public String getArrayName() {
        return nameTextField.getText();
    }

    /**
     * Stops at the first failed check, shows one error dialog and returns false. Checks run in
     * this order: the name must not be in FBUtils.getAllNames for the active project, the type
     * index must be above 0, the name must match symNameFormat, at least one row must exist, and
     * each dimension must be at least 1.
     */
    boolean isOK(List<String> list) {
        Project pro = RootData.getRootData().getProjects().getActiveProject();
        if (table.getCellEditor() != null) {
            try {
                table.getCellEditor().stopCellEditing();
            } catch (Exception x) {
            }
        }
        int arrayNum = getPanelNumber();
        String arrayName = nameTextField.getText();
        if (FBUtils.getAllNames(pro, false).contains(arrayName)) {
            Actions.showErrorDialog("Duplicate name \"" + arrayName + "\" in Arrays!");
            return false;
        }

        // Index 0 and -1 (no selection) both fail with the type error.
        if (typeComboBox.getSelectedIndex() != 0 && typeComboBox.getSelectedIndex() != -1) {
            if (!SymbolsTab.symNameFormat.matcher(arrayName).matches()) {
                Actions.showErrorDialog(String.format(RootData.language.getString("array.name.err01"), arrayNum, arrayName));
                return false;
            }
            
            if (tableModel.getRowCount() == 0) {
                Actions.showErrorDialog(String.format(RootData.language.getString("array.err01"), arrayNum));
                return false;
            }

            for (int i = 0; i < tableModel.getRowCount(); i++) {
                Integer dim = ((Integer) tableModel.getValueAt(i, 0));

                // A dimension below 1 selects its row and reports it by its 1-based view number.
                // With no row sorter, model row 2 is reported as 3.
                if (dim < 1) {
                    selectAndScrollToRow(i, 0);
                    Actions.showErrorDialog(String.format(RootData.language.getString("array.err02"), arrayNum, getRowViewIndex(i)));

                    return false;
                }
            }

        } else {
            Actions.showErrorDialog(String.format(RootData.language.getString("array.type.err01"), arrayNum));
            return false;
        }
        return true;
    }

    /**
     * Clears the selection first so only the given cell stays selected, converts the model row to
     * a view row, and scrolls that cell into view.
     */
    private void selectAndScrollToRow(int row, int col) {
        table.clearSelection();
        row = table.convertRowIndexToView(row);
        table.addRowSelectionInterval(row, row);
        table.addColumnSelectionInterval(col, col);
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
    }

    private int getRowViewIndex(int i) {
        return table.convertRowIndexToView(i) + 1;
    }

    @Override
    public void setupPanelNumber() {
        // For example, panel 2 named buf reads "Array 2" when expanded and "Array 2 Name: buf"
        // when collapsed.
        int structNum = getPanelNumber();
        if (centerPanelVisible) {
            channelName.setText("Array " + structNum);
        } else {
            channelName.setText("Array " + structNum + " Name: " + nameTextField.getText());
        }
    }

    /**
     * Returns the 1-based position in arraysPanel, or -1 when this panel is not one of its
     * children.
     */
    @Override
    protected int getPanelNumber() {
        for (int i = 0; i < arraysPanel.getComponents().length; i++) {
            Component component = arraysPanel.getComponents()[i];
            if (component == this) {
                return i + 1;
            }
        }
        return -1;
    }

    private JButton addButton;
    private JPanel centerPanel;
    private JLabel channelName;
    private JButton deleteButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JToolBar jToolBar1;
    private JTextField nameTextField;
    private JPanel northPanel;
    private JButton removeButton;
    private JButton showHideButton;
    private JTable table;
    private JScrollPane tableScrollPane;
    private JComboBox<String> typeComboBox;

    public UndoRedoManager getUndoRedoManager() {
        return undoRedoManager;
    }
    
    /**
     * Returns the 0-based position in arraysPanel, which is stored in undo actions. Unlike
     * getPanelNumber, it returns the child count when this panel is not found, and it casts each
     * child to ArrayPanel.
     */
    private int panelRow() {
        int i = 0;
        for (Component c : arraysPanel.getComponents()) {
            if (((ArrayPanel) c).equals(this)) {
                break;
            }
            i++;
        }
        return i;
    }

    public JTable getTable() {
        return table;
    }

    /**
     * Returns the same text for every panel, without the number or name.
     */
    @Override
    public String toString() {
        return "ArrayPanel ";
    }
    
    

}
