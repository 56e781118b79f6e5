/*
 * Provides a dockable editor tab that shows five BACnet object tables (analog values, analog
 * inputs, binary values, binary inputs, multistate values) and a settings panel as side tabs,
 * under one shared toolbar for insert, remove, error check and row moves. The toolbar buttons, the
 * Insert/Delete key bindings and the public insertRow/deleteRow all act on whichever table is
 * selected in the tabbed pane. The tab-change handler enables or disables those controls depending
 * on whether a table or the settings panel is showing. Edits are compared against the active
 * project's BACnet objects to mark the tab title with an asterisk, validated row by row against
 * address and identifier patterns with one name set shared across all tables, and written back by
 * save. The constructor must run initComponents before init, since init fills the tabbed pane and
 * wires the buttons that initComponents creates.
 */
package sybetro.project.bacnet.view;

import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockableActionCustomizer;
import com.vlsolutions.swing.docking.TabbedContainerActions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.gui.components.SpecialTab;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.bacnet.AnalogInput;
import sybetro.project.bacnet.AnalogInputs;
import sybetro.project.bacnet.AnalogValue;
import sybetro.project.bacnet.AnalogValues;
import sybetro.project.bacnet.BACnetObjects;
import sybetro.project.bacnet.BinaryInput;
import sybetro.project.bacnet.BinaryInputs;
import sybetro.project.bacnet.BinaryValue;
import sybetro.project.bacnet.BinaryValues;
import sybetro.project.bacnet.MultistateValue;
import sybetro.project.bacnet.MultistateValues;
import sybetro.project.symbolsTable.SymbolsTable;
import sybetro.project.symbolsTable.SymbolsTableEntry;
import sybetro.system.biosparams.view.BiosParamsTab;
import sybetro.window.view.editorView.TabbedEditor;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * Custom object tab for BACnet objects.
 */
public class BACnetObjectsTab extends JPanel implements Dockable, SpecialTab {
    
    /**
     * The dock key for this tab.
     */
    private final DockKey dockKey;
    
    /**
     * The icon used on this tab.
     */
    private final ImageIcon icon;
    
    /**
     * The project.
     */
    private Project project;
    
    /**
     * Toolbar controls built in initComponents; removeDug and the four move buttons are also
     * passed to each of the five tables in init.
     */
    private JButton checkForErrors;
    private Box.Filler filler1;
    private JButton insertDug;
    private JToolBar.Separator jSeparator1;
    private JToolBar.Separator jSeparator2;
    private JToolBar.Separator jSeparator3;
    private JPanel mainPanel;
    private JButton moveBottom;
    private JButton moveDown;
    private JButton moveTop;
    private JButton moveUp;
    private JButton removeDug;
    private JScrollPane scrollPane;
    private JTabbedPane tabbedPane;
    private JToolBar toolbar;
    /**
     * One table per object kind, created in init and added as the first five tabs in this order,
     * which puts the settings panel at tab index 5.
     */
    private AnalogValuesTable analogValuesTable;
    private AnalogInputsTable analogInputsTable;
    private BinaryValuesTable binaryValuesTable;
    private BinaryInputsTable binaryInputsTable;
    private MultistateValuesTable multistateValuesTable;
    /**
     * Sixth tab; setVisibleTabs removes and re-adds it depending on the configured device, so a
     * tab count of 6 means it is showing and 5 means it is hidden.
     */
    private BACnetSettingsPanel settingsPanel;
    
    /**
     * Constructor.
     */
    public BACnetObjectsTab() {
        // initComponents must come first, because init adds tabs to tabbedPane and wires buttons
        // that only exist after it has run.
        initComponents();
        init();
        
        // The leading slash makes the lookup start at the classpath root, so the class used for
        // getResource only selects the class loader.
        icon = new ImageIcon(BiosParamsTab.class.getResource("/icons/bacnet.png"));
        // The key id identifies this dockable; title and tooltip come from the language bundle,
        // and the listeners set up in init later rewrite the title with a trailing asterisk while
        // data differs from the project.
        dockKey = new DockKey("$bacnetObjects", RootData.language.getString("tab.title.bacnetobjects"), RootData.language.getString("tab.tooltip.bacnetobjects"), icon);
        // With maximize, float and auto-hide disabled, the tab can only sit docked among the
        // editors that share TabbedEditor's dock group.
        dockKey.setMaximizeEnabled(false);
        dockKey.setFloatEnabled(false);
        dockKey.setAutoHideEnabled(false);
        dockKey.setDockGroup(TabbedEditor.dockGroup);
        // Adds a close-all-other entry to the tab selector popup, bound to this tab and the main
        // window's central desktop; the action is created inside the visitor rather than once in
        // the constructor.
        DockableActionCustomizer customizer = new DockableActionCustomizer(){
@Override
            public void visitTabSelectorPopUp(JPopupMenu popUpMenu, Dockable dockable) {
                Action closeAllOtherInTab = TabbedContainerActions.createCloseAllOtherAction(BACnetObjectsTab.this, MainWindow.getMainWindow().getCentralView().desktop);
                popUpMenu.add(new JMenuItem(closeAllOtherInTab));
            }
        };
        // The popup visitor above only takes part once this flag is set on the customizer.
        customizer.setTabSelectorPopUpCustomizer(true);
        dockKey.setActionCustomizer(customizer);
    }
    
    /**
     * Builds the static layout: a scroll pane holding a panel with the tab strip on the left, and
     * a non-floatable toolbar on top whose buttons only forward to the handler methods below.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        scrollPane = new JScrollPane();
        mainPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        toolbar = new JToolBar();
        insertDug = new JButton();
        removeDug = new JButton();
        jSeparator1 = new JToolBar.Separator();
        checkForErrors = new JButton();
        jSeparator2 = new JToolBar.Separator();
        moveTop = new JButton();
        moveUp = new JButton();
        moveDown = new JButton();
        moveBottom = new JButton();
        jSeparator3 = new JToolBar.Separator();
        // Zero minimum and preferred size with a very large maximum width lets the filler take all
        // spare toolbar width, keeping the buttons packed at the left end.
        filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        
        setLayout(new BorderLayout());
        
        mainPanel.setLayout(new BorderLayout());
        
        // Tabs run down the left edge, one per object kind plus settings.
        tabbedPane.setTabPlacement(JTabbedPane.LEFT);
        // Fires whenever the selected tab changes, including when init adds the first tab, and
        // keeps the toolbar state matched to the visible content.
        tabbedPane.addChangeListener(new ChangeListener() {
@Override
            public void stateChanged(ChangeEvent evt) {
                tabbedPaneStateChanged(evt);
            }
        });
        mainPanel.add(tabbedPane, BorderLayout.CENTER);
        
        // The tabbed pane sits inside a scroll pane, so a tall table scrolls the whole panel; init
        // sets the scroll step.
        scrollPane.setViewportView(mainPanel);
        
        add(scrollPane, BorderLayout.CENTER);
        
        toolbar.setFloatable(false);
        toolbar.setRollover(true);
        
        insertDug.setIcon(new ImageIcon(getClass().getResource("/icons/add.png")));
        insertDug.setToolTipText(RootData.language.getString("button.tooltip.insert"));
        // Non-focusable buttons leave keyboard focus and selection in the table they act on when
        // clicked.
        insertDug.setFocusable(false);
        insertDug.setHorizontalTextPosition(SwingConstants.CENTER);
        insertDug.setVerticalTextPosition(SwingConstants.BOTTOM);
        insertDug.addActionListener(new ActionListener() {
@Override
            public void actionPerformed(ActionEvent evt) {
                insertDugActionPerformed(evt);
            }
        });
        toolbar.add(insertDug);
        
        removeDug.setIcon(new ImageIcon(getClass().getResource("/icons/remove.png")));
        removeDug.setToolTipText(RootData.language.getString("button.tooltip.remove"));
        removeDug.setFocusable(false);
        removeDug.setHorizontalTextPosition(SwingConstants.CENTER);
        removeDug.setVerticalTextPosition(SwingConstants.BOTTOM);
        removeDug.addActionListener(new ActionListener() {
@Override
            public void actionPerformed(ActionEvent evt) {
                removeDugActionPerformed(evt);
            }
        });
        toolbar.add(removeDug);
        
        // Separators are 1 pixel wide and 20 high and split the toolbar into the insert/remove,
        // error check and move groups.
        jSeparator1.setSeparatorSize(new Dimension(1, 20));
        toolbar.add(jSeparator1);
        
        // This button validates only the currently shown tab; the public isOK checks every tab.
        checkForErrors.setIcon(new ImageIcon(getClass().getResource("/icons/check.gif")));
        checkForErrors.setToolTipText(RootData.language.getString("button.tooltip.check"));
        checkForErrors.setFocusable(false);
        checkForErrors.setHorizontalTextPosition(SwingConstants.CENTER);
        checkForErrors.setVerticalTextPosition(SwingConstants.BOTTOM);
        checkForErrors.addActionListener(new ActionListener() {
@Override
            public void actionPerformed(ActionEvent evt) {
                checkForErrorsActionPerformed(evt);
            }
        });
        toolbar.add(checkForErrors);
        
        jSeparator2.setSeparatorSize(new Dimension(1, 20));
        toolbar.add(jSeparator2);
        
        // The four move buttons call straight into the selected table; tabbedPaneStateChanged
        // disables them while the settings tab is shown, the one tab their handlers could not cast
        // to BACnetObjectsTable.
        moveTop.setIcon(new ImageIcon(getClass().getResource("/icons/go-top.png")));
        moveTop.setToolTipText(RootData.language.getString("button.move.top"));
        moveTop.setFocusable(false);
        moveTop.setHorizontalTextPosition(SwingConstants.CENTER);
        moveTop.setVerticalTextPosition(SwingConstants.BOTTOM);
        moveTop.addActionListener(new ActionListener() {
@Override
            public void actionPerformed(ActionEvent evt) {
                moveTopActionPerformed(evt);
            }
        });
        toolbar.add(moveTop);
        
        moveUp.setIcon(new ImageIcon(getClass().getResource("/icons/go-up.png")));
        moveUp.setToolTipText(RootData.language.getString("button.move.up"));
        moveUp.setFocusable(false);
        moveUp.setHorizontalTextPosition(SwingConstants.CENTER);
        moveUp.setVerticalTextPosition(SwingConstants.BOTTOM);
        moveUp.addActionListener(new ActionListener() {
@Override
            public void actionPerformed(ActionEvent evt) {
                moveUpActionPerformed(evt);
            }
        });
        toolbar.add(moveUp);
        
        moveDown.setIcon(new ImageIcon(getClass().getResource("/icons/go-down.png")));
        moveDown.setToolTipText(RootData.language.getString("button.move.down"));
        moveDown.setFocusable(false);
        moveDown.setHorizontalTextPosition(SwingConstants.CENTER);
        moveDown.setVerticalTextPosition(SwingConstants.BOTTOM);
        moveDown.addActionListener(new ActionListener() {
@Override
            public void actionPerformed(ActionEvent evt) {
                moveDownActionPerformed(evt);
            }
        });
        toolbar.add(moveDown);
        
        moveBottom.setIcon(new ImageIcon(getClass().getResource("/icons/go-bottom.png")));
        moveBottom.setToolTipText(RootData.language.getString("button.move.bottom"));
        moveBottom.setFocusable(false);
        moveBottom.setHorizontalTextPosition(SwingConstants.CENTER);
        moveBottom.setVerticalTextPosition(SwingConstants.BOTTOM);
        moveBottom.addActionListener(new ActionListener() {
@Override
            public void actionPerformed(ActionEvent evt) {
                moveBottomActionPerformed(evt);
            }
        });
        toolbar.add(moveBottom);
        
        jSeparator3.setSeparatorSize(new Dimension(1, 20));
        toolbar.add(jSeparator3);
        toolbar.add(filler1);
        
        add(toolbar, BorderLayout.NORTH);
    }
    
    /**
     * Forwards to insertAction so the button, the Insert key and insertRow share one code path.
     */
    private void insertDugActionPerformed(ActionEvent evt) {
        insertAction.actionPerformed(evt);
    }
    
    /**
     * Forwards to deleteAction, shared with the Delete key and deleteRow.
     */
    private void removeDugActionPerformed(ActionEvent evt) {
        deleteAction.actionPerformed(evt);
    }
    
    /**
     * Enables or disables the row actions and move buttons based on the currently selected tab.
     */
    private void tabbedPaneStateChanged(ChangeEvent evt) {
        // The settings panel is the only tab that is not a BACnetObjectsTable, so the instanceof
        // test separates the two cases.
        Component selectedComponent = tabbedPane.getSelectedComponent();
        
        if (selectedComponent instanceof BACnetObjectsTable) {
            // Currently selected tab is one of BACnet objects tables.
            // Enable insert/remove, highlight the selected tab and let the table set its buttons.
            insertAction.setEnabled(true);
            // Both actions are re-enabled here because the settings branch below turns them off.
            deleteAction.setEnabled(true);
            final BACnetObjectsTable table = (BACnetObjectsTable)selectedComponent;
            // Marks the chosen tab label blue and every other label black; any exception while
            // recoloring is dropped, so setActiveButtons below still runs.
            try {
                for (int i = 0; i < tabbedPane.getTabCount(); i++) {
                    if (i == tabbedPane.getSelectedIndex()) {
                        tabbedPane.setForegroundAt(i, Color.BLUE);
                    } else {
                        tabbedPane.setForegroundAt(i, Color.BLACK);
                    }
                }
            } catch (Exception ex) {
            }
            // Leaves the remove and move button state to the table itself, whereas the settings
            // branch below switches the move buttons off directly.
            table.setActiveButtons();
        } else {
            // Settings tab is selected
            // Disable insert/remove, object move buttons.
            insertAction.setEnabled(false);
            // Besides the two actions, the move buttons are disabled here because their handlers
            // cast the selected tab to a table.
            deleteAction.setEnabled(false);
            moveTop.setEnabled(false);
            moveUp.setEnabled(false);
            moveDown.setEnabled(false);
            moveBottom.setEnabled(false);
        }
    }
    
    /**
     * Runs one validation for the visible tab; each isOK* method selects the bad cell and shows
     * its own error dialog, so only success needs a message here.
     */
    private void checkForErrorsActionPerformed(ActionEvent evt) {
        Component selectedComponent = tabbedPane.getSelectedComponent();
        boolean ok = false;
        
        if (selectedComponent instanceof BACnetObjectsTable) {
            // Currently selected tab is one of BACnet objects tables.
            // Check the current table only.
            BACnetObjectsTable table = (BACnetObjectsTable)selectedComponent;
            // Ends any edit in progress on this table so the value in the edited cell takes part
            // in the check.
            table.stopCellEditing();
            if (table instanceof AnalogValuesTable) {
                // Passing true makes the check first load the names of the other four tables, so a
                // name already used in another table is still reported.
                ok = isOKAnalogValues(true);
            } else if (table instanceof AnalogInputsTable) {
                ok = isOKAnalogInputs(true);
            } else if (table instanceof BinaryValuesTable) {
                ok = isOKBinaryValues(true);
            } else if (table instanceof BinaryInputsTable) {
                ok = isOKBinaryInputs(true);
            } else if (table instanceof MultistateValuesTable) {
                ok = isOKMultistateValues(true);
            }
        } else {
            // Settings tab is selected
            ok = settingsPanel.isOk();
        }
        if (ok) {
            Actions.showMessageDialog(RootData.language.getString("msg.noerr"));
        }
    }
    
    private void moveTopActionPerformed(ActionEvent evt) {
        // Only reachable while a table tab is selected, since the button is disabled for the
        // settings tab.
        BACnetObjectsTable table = (BACnetObjectsTable)tabbedPane.getSelectedComponent();
        table.moveTop();
    }
    
    private void moveUpActionPerformed(ActionEvent evt) {
        BACnetObjectsTable table = (BACnetObjectsTable)tabbedPane.getSelectedComponent();
        table.moveUp();
    }
    
    private void moveDownActionPerformed(ActionEvent evt) {
        BACnetObjectsTable table = (BACnetObjectsTable)tabbedPane.getSelectedComponent();
        table.moveDown();
    }
    
    private void moveBottomActionPerformed(ActionEvent evt) {
        BACnetObjectsTable table = (BACnetObjectsTable)tabbedPane.getSelectedComponent();
        table.moveBottom();
    }
    
    /**
     * Initializes the tab.
     */
    private void init() {
        // Captures the project that is active at construction; save and setVisibleTabs use this
        // reference, while isChanged and the validations look up the active project again on each
        // call.
        project = RootData.getRootData().getProjects().getActiveProject();
        
        // Scrolls the panel 15 pixels per arrow or wheel step.
        scrollPane.getVerticalScrollBar().setUnitIncrement(15);
        
        analogValuesTable = new AnalogValuesTable();
        analogInputsTable = new AnalogInputsTable();
        binaryValuesTable = new BinaryValuesTable();
        binaryInputsTable = new BinaryInputsTable();
        multistateValuesTable = new MultistateValuesTable();
        // Both the settings panel and the table models re-run isChanged(false) on every change and
        // append an asterisk to the title while data differs from the project; false avoids
        // stopping the very cell edit that raised the event.
        settingsPanel = new BACnetSettingsPanel(new ChangeListener() {
@Override
            public void stateChanged(ChangeEvent e) {
                getDockKey().setName(RootData.language.getString("tab.title.bacnetobjects") + (isChanged(false) ? "*" : ""));
            }
        });
        // One listener instance serves all five table models.
        TableModelListener tableModelListener = new TableModelListener() {
@Override
            public void tableChanged(TableModelEvent event) {
                getDockKey().setName(RootData.language.getString("tab.title.bacnetobjects") + (isChanged(false) ? "*" : ""));
            }
        };
        analogValuesTable.getModel().addTableModelListener(tableModelListener);
        analogInputsTable.getModel().addTableModelListener(tableModelListener);
        binaryValuesTable.getModel().addTableModelListener(tableModelListener);
        binaryInputsTable.getModel().addTableModelListener(tableModelListener);
        multistateValuesTable.getModel().addTableModelListener(tableModelListener);
        
        // Tab order fixes the indices: the tables take 0 to 4 and the settings panel 5, which
        // setVisibleTabs, isChanged and isOK rely on when testing for six tabs. Adding the first
        // tab also selects it and fires tabbedPaneStateChanged.
        tabbedPane.addTab(RootData.language.getString("bacnetobjects.av"), analogValuesTable);
        tabbedPane.addTab(RootData.language.getString("bacnetobjects.ai"), analogInputsTable);
        tabbedPane.addTab(RootData.language.getString("bacnetobjects.bv"), binaryValuesTable);
        tabbedPane.addTab(RootData.language.getString("bacnetobjects.bi"), binaryInputsTable);
        tabbedPane.addTab(RootData.language.getString("bacnetobjects.mv"), multistateValuesTable);
        tabbedPane.addTab(RootData.language.getString("bacnetobjects.s"), settingsPanel);
        
        // All five tables receive the same remove and move button instances from the shared
        // toolbar.
        analogValuesTable.setRemoveButton(removeDug);
        analogInputsTable.setRemoveButton(removeDug);
        binaryValuesTable.setRemoveButton(removeDug);
        binaryInputsTable.setRemoveButton(removeDug);
        multistateValuesTable.setRemoveButton(removeDug);
        
        analogValuesTable.setMoveButtons(moveTop, moveUp, moveDown, moveBottom);
        analogInputsTable.setMoveButtons(moveTop, moveUp, moveDown, moveBottom);
        binaryValuesTable.setMoveButtons(moveTop, moveUp, moveDown, moveBottom);
        binaryInputsTable.setMoveButtons(moveTop, moveUp, moveDown, moveBottom);
        multistateValuesTable.setMoveButtons(moveTop, moveUp, moveDown, moveBottom);
        
        // Insert and Delete without modifiers run the same actions as the toolbar buttons.
        // WHEN_IN_FOCUSED_WINDOW makes them fire wherever focus is in the window, unless the
        // focused component consumes the key first, and a disabled action does not run.
        KeyStroke strokeInsert = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);
        KeyStroke strokeDelete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(strokeInsert, "INSERT_COMMAND");
        getActionMap().put("INSERT_COMMAND", insertAction);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(strokeDelete, "DELETE_COMMAND");
        getActionMap().put("DELETE_COMMAND", deleteAction);
    }
    
    /**
     * Refreshes the table contents from the project data and reinitializes the settings panel.
     */
    @Override
    public void reInit() {
        // Reloads every table from the project, then the settings panel, and finally shows or
        // hides the settings tab for the current device.
        analogValuesTable.refreshTableData();
        analogInputsTable.refreshTableData();
        binaryValuesTable.refreshTableData();
        binaryInputsTable.refreshTableData();
        multistateValuesTable.refreshTableData();
        settingsPanel.reInit();
        setVisibleTabs();
    }
    
    /**
     * Sets the tab visibility of settings tab based on the configured PLC device.
     */
    public void setVisibleTabs() {
        // Only the device strings M4 Series and PLC Sim keep the settings tab. For example, 5 tabs
        // with an M4 Series device adds the panel back as index 5, while 6 tabs with any other
        // device removes index 5.
        if (project.getConfiguration().getPLCDevice().equals("M4 Series") || project.getConfiguration().getPLCDevice().equals("PLC Sim")) {
            // Device supports the BACnet settings
            if (tabbedPane.getTabCount() != 6) {
                // If the BACnet devices settings tab is not visible then make it visible.
                tabbedPane.addTab(RootData.language.getString("bacnetobjects.s"), settingsPanel);
            }
        } else {
            // Some other device is configured
            if (tabbedPane.getTabCount() == 6) {
                // If the BACnet devices settings tab is visible then remove it.
                tabbedPane.removeTabAt(5);
            }
        }
    }
    
    /**
     * Gets a DockKey object for this tab.
     * Required by Dockable interface.
     */
    @Override
    public DockKey getDockKey() {
        return dockKey;
    }
    
    /**
     * Gets the component to put into a dockable frame.
     * Required by Dockable interface.
     */
    public Component getComponent() {
        // The panel itself is what the docking framework places in its frame.
        return this;
    }
    
    /**
     * Returns whether the tab has made any change to whichever data it handles.
     */
    @Override
    public boolean isChanged(boolean stopCellEditing) {
        // With true, pending edits in all tables are ended first so the comparison sees them; the
        // model listeners pass false.
        if (stopCellEditing) {
            stopCellEditing();
        }
        
        // Compares each table with the matching list of the active project in a fixed order and
        // returns true at the first difference found.
        BACnetObjects bACnetObjects = Projects.getProjects().getActiveProject().getBacnetObjects();
        
        AnalogValues analogValues = bACnetObjects.getAnalogValues();
        // A different row count means rows were added or removed, so the rows need not be
        // compared.
        if (analogValuesTable.getRowCount() != analogValues.size()) {
            return true;
        }
        for (int i = 0; i < analogValuesTable.getTableData().size(); i++) {
            Object[] row = analogValuesTable.getTableData().get(i);
            // Rebuilds an object from the row's cells in column order and asks the stored list
            // where it is; the row counts as unchanged only when indexOf returns its own position
            // i. Example: if rows 0 and 1 were swapped, row 0 now sits at stored index 1, so the
            // method returns true. The String casts expect every cell to hold a string or null.
            AnalogValue analogValue = new AnalogValue();
            analogValue.setName((String)row[0]);
            analogValue.setAddress((String)row[1]);
            analogValue.setWriteFunction((String)row[2]);
            analogValue.setReadFunction((String)row[3]);
            analogValue.setUnits((String)row[4]);
            analogValue.setComment((String)row[5]);
            if (i != analogValues.indexOf(analogValue)) {
                return true;
            }
        }
        // Analog inputs have no write function, so their columns shift: read function is column 2,
        // units column 3 and comment column 4.
        AnalogInputs analogInputs = bACnetObjects.getAnalogInputs();
        if (analogInputsTable.getRowCount() != analogInputs.size()) {
            return true;
        }
        for (int i = 0; i < analogInputsTable.getTableData().size(); i++) {
            Object[] row = analogInputsTable.getTableData().get(i);
            AnalogInput analogInput = new AnalogInput();
            analogInput.setName((String)row[0]);
            analogInput.setAddress((String)row[1]);
            analogInput.setReadFunction((String)row[2]);
            analogInput.setUnits((String)row[3]);
            analogInput.setComment((String)row[4]);
            if (i != analogInputs.indexOf(analogInput)) {
                return true;
            }
        }
        // Binary value rows carry only name, address and comment.
        BinaryValues binaryValues = bACnetObjects.getBinaryValues();
        if (binaryValuesTable.getRowCount() != binaryValues.size()) {
            return true;
        }
        for (int i = 0; i < binaryValuesTable.getTableData().size(); i++) {
            Object[] row = binaryValuesTable.getTableData().get(i);
            BinaryValue binaryValue = new BinaryValue();
            binaryValue.setName((String)row[0]);
            binaryValue.setAddress((String)row[1]);
            binaryValue.setComment((String)row[2]);
            if (i != binaryValues.indexOf(binaryValue)) {
                return true;
            }
        }
        BinaryInputs binaryInputs = bACnetObjects.getBinaryInputs();
        if (binaryInputsTable.getRowCount() != binaryInputs.size()) {
            return true;
        }
        for (int i = 0; i < binaryInputsTable.getTableData().size(); i++) {
            Object[] row = binaryInputsTable.getTableData().get(i);
            BinaryInput binaryInput = new BinaryInput();
            binaryInput.setName((String)row[0]);
            binaryInput.setAddress((String)row[1]);
            binaryInput.setComment((String)row[2]);
            if (i != binaryInputs.indexOf(binaryInput)) {
                return true;
            }
        }
        // Multistate rows keep the number of states as text in column 2.
        MultistateValues multistateValues = bACnetObjects.getMultistateValues();
        if (multistateValuesTable.getRowCount() != multistateValues.size()) {
            return true;
        }
        for (int i = 0; i < multistateValuesTable.getTableData().size(); i++) {
            Object[] row = multistateValuesTable.getTableData().get(i);
            MultistateValue multistateValue = new MultistateValue();
            multistateValue.setName((String)row[0]);
            multistateValue.setAddress((String)row[1]);
            multistateValue.setNumberOfStates((String)row[2]);
            multistateValue.setComment((String)row[3]);
            if (i != multistateValues.indexOf(multistateValue)) {
                return true;
            }
        }
        
        // Settings tab is maybe hidden thus don't check it when it's hidden.
        if (tabbedPane.getTabCount() == 6) {
            // Check only if the settings tab is visible
            return settingsPanel.isChanged();
        }
        return false;
    }
    
    /**
     * Saves whatever data from this tab.
     */
    @Override
    public boolean save(boolean saveProject) {
        // A project without a file is first saved as a new file; if that fails, no table data is
        // stored and false is returned.
        if (saveProject && !project.hasAssociatedFile()) {
            // Project has no associated file yet, save it as a new file first.
            if (Actions.saveProjectFileWithoutCheck(project) == false) {
                // If saving the project file failed then abort the operation.
                return false;
            }
        }
        
        // Store the table data and the settings in the project objects.
        analogValuesTable.save();
        analogInputsTable.save();
        binaryValuesTable.save();
        binaryInputsTable.save();
        multistateValuesTable.save();
        settingsPanel.save();
        
        // Only with saveProject is the project written out; with false the data stays in the
        // project objects in memory and the title still loses its asterisk.
        if (saveProject) {
            if (!project.saveWithoutCheck()) {
                return false;
            }
        }
        // Drops the asterisk that the change listeners added.
        dockKey.setName(RootData.language.getString("tab.title.bacnetobjects"));
        return true;
    }
    
    /**
     * Address format for analog and multistate objects:
     * IB/IW/ID/IL, QB/QW/QD/QL, MB/MW/MD/ML, SB or SW followed by a number.
     * A symbol from the user symbols table that maps to such an address is accepted as well.
     */
    public static final Pattern analogAddressFormat = Pattern.compile("(((I|Q|M)(B|W|D|L))|(SB|SW))\\d+");
    
    /**
     * Address format for binary objects:
     * IX, QX, MX or SX followed by a number.
     * A symbol from the user symbols table that maps to such an address is accepted as well.
     */
    public static final Pattern binaryAddressFormat = Pattern.compile("((I|Q|M|S)X)\\d+");
    
    /**
     * Valid identifier for the read/write function names.
     */
    public static final Pattern funcNameFormat = Pattern.compile("[_a-zA-Z][_a-zA-Z0-9]*");
    
    /**
     * Returns whether the data on the tab is valid.
     * Valid means that all the essential non-empty fields must be valid.
     * If not ok, the offending cell is selected and an error is shown.
     */
    public boolean isOK() {
        // Ends editing in every table so all cell values are current before any row is read.
        stopCellEditing();
        
        // One name set is shared by the five checks, run in a fixed order, so a name counts as a
        // duplicate if it appeared in any earlier table or earlier row. The && chain stops at the
        // first failing table, which has already shown its error.
        names.clear();
        if (isOKAnalogValues(false) && isOKAnalogInputs(false) && isOKBinaryValues(false) && isOKBinaryInputs(false) && isOKMultistateValues(false)) {
            // Settings tab is maybe hidden thus don't check it when it's hidden.
            if (tabbedPane.getTabCount() == 6) {
                // Check only if the settings tab is visible
                return settingsPanel.isOk();
            }
            return true;
        }
        return false;
    }
    
    /**
     * Names seen so far during a validation run; isOK and createNamesTree clear it before each
     * run, so entries from a previous run do not carry over.
     */
    private final TreeSet<String> names = new TreeSet<>();
    
    /**
     * Validates analog value rows in order and stops at the first bad cell, selecting it and
     * showing a message formatted with the zero-based row index. With singleCheck the name set is
     * first loaded from the four other tables; from isOK it receives false and continues the set
     * built so far.
     */
    private boolean isOKAnalogValues(boolean singleCheck) {
        if (singleCheck) {
            createNamesTree(analogInputsTable, binaryValuesTable, binaryInputsTable, multistateValuesTable);
        }
        String name;
        String address;
        String writeFunc;
        String readFunc;
        String units;
        // The symbol table lets an address be given as a user symbol instead of a literal address.
        SymbolsTable symbolsTable = Projects.getProjects().getActiveProject().getUserSymbolsTable();
        
        for (int i = 0; i < analogValuesTable.getRowCount(); i++) {
            name = (String)analogValuesTable.getValueAt(i, 0);
            address = (String)analogValuesTable.getValueAt(i, 1);
            writeFunc = (String)analogValuesTable.getValueAt(i, 2);
            readFunc = (String)analogValuesTable.getValueAt(i, 3);
            units = (String)analogValuesTable.getValueAt(i, 4);
            
            // The empty check comes before the duplicate check, so an empty name is reported as
            // missing even though createNamesTree stores null names from other tables as "".
            if (name == null || name.isEmpty()) {
                selectCell(analogValuesTable, i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("bacnetobjects.err01"), i));
                return false;
            }
            if (names.contains(name)) {
                selectCell(analogValuesTable, i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("bacnetobjects.err02"), i));
                return false;
            }
            // Adding the name only after the check makes a second row with the same name in this
            // table fail as well.
            names.add(name);
            
            // A literal address must match the whole pattern, e.g. MW10 or SB3 passes while MX3,
            // SD5 or IW without digits fails. Otherwise the text is looked up as a symbol, and
            // that symbol's address must match instead.
            if (address == null || !analogAddressFormat.matcher(address).matches()) {
                SymbolsTableEntry symbol = address == null ? null : symbolsTable.getEntryForSymbol(address);
                if (symbol == null || !analogAddressFormat.matcher(symbol.getAddress()).matches()) {
                    selectCell(analogValuesTable, i, 1);
                    Actions.showErrorDialog(String.format(RootData.language.getString("bacnetobjects.err03"), i));
                    return false;
                }
            }
            // Function names must be identifiers, e.g. _read1 passes while 1read or read-1 fails.
            if (writeFunc == null || !funcNameFormat.matcher(writeFunc).matches()) {
                selectCell(analogValuesTable, i, 2);
                Actions.showErrorDialog(String.format(RootData.language.getString("bacnetobjects.err04"), i));
                return false;
            }
            if (readFunc == null || !funcNameFormat.matcher(readFunc).matches()) {
                selectCell(analogValuesTable, i, 3);
                Actions.showErrorDialog(String.format(RootData.language.getString("bacnetobjects.err05"), i));
                return false;
            }
            // Units only need to be non-empty; their text is not checked further.
            if (units == null || units.isEmpty()) {
                selectCell(analogValuesTable, i, 4);
                Actions.showErrorDialog(String.format(RootData.language.getString("bacnetobjects.err06"), i));
                return false;
            }
        }
        return true;
    }
    
    /**
     * Same rules as analog values but without a write function; when run alone, the name set is
     * loaded from every table except analog inputs.
     */
    private boolean isOKAnalogInputs(boolean singleCheck) {
        if (singleCheck) {
            createNamesTree(analogValuesTable, binaryValuesTable, binaryInputsTable, multistateValuesTable);
        }
        String name;
        String address;
        String readFunc;
        String units;
        SymbolsTable symbolsTable = Projects.getProjects().getActiveProject().getUserSymbolsTable();
        
        for (int i = 0; i < analogInputsTable.getRowCount(); i++) {
            name = (String)analogInputsTable.getValueAt(i, 0);
            address = (String)analogInputsTable.getValueAt(i, 1);
            readFunc = (String)analogInputsTable.getValueAt(i, 2);
            units = (String)analogInputsTable.getValueAt(i, 3);
            
            if (name == null || name.isEmpty()) {
                selectCell(analogInputsTable, i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("bacnetobjects.err07"), i));
                return false;
            }
            if (names.contains(name)) {
                selectCell(analogInputsTable, i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("bacnetobjects.err08"), i));
                return false;
            }
            names.add(name);
            
            if (address == null || !analogAddressFormat.matcher(address).matches()) {
                SymbolsTableEntry symbol = address == null ? null : symbolsTable.getEntryForSymbol(address);
                if (symbol == null || !analogAddressFormat.matcher(symbol.getAddress()).matches()) {
                    selectCell(analogInputsTable, i, 1);
                    Actions.showErrorDialog(String.format(RootData.language.getString("bacnetobjects.err09"), i));
                    return false;
                }
            }
            if (readFunc == null || !funcNameFormat.matcher(readFunc).matches()) {
                selectCell(analogInputsTable, i, 2);
                Actions.showErrorDialog(String.format(RootData.language.getString("bacnetobjects.err10"), i));
                return false;
            }
            if (units == null || units.isEmpty()) {
                selectCell(analogInputsTable, i, 3);
                Actions.showErrorDialog(String.format(RootData.language.getString("bacnetobjects.err11"), i));
                return false;
            }
        }
        return true;
    }
    
    /**
     * Binary rows check only name and address; the address must fit binaryAddressFormat, such as
     * IX4 or SX0, directly or through a user symbol. Example: MW2 is rejected here although it is
     * accepted for analog objects.
     */
    private boolean isOKBinaryValues(boolean singleCheck) {
        if (singleCheck) {
            createNamesTree(analogValuesTable, analogInputsTable, binaryInputsTable, multistateValuesTable);
        }
        String name;
        String address;
        SymbolsTable symbolsTable = Projects.getProjects().getActiveProject().getUserSymbolsTable();
        
        for (int i = 0; i < binaryValuesTable.getRowCount(); i++) {
            name = (String)binaryValuesTable.getValueAt(i, 0);
            address = (String)binaryValuesTable.getValueAt(i, 1);
            
            if (name == null || name.isEmpty()) {
                selectCell(binaryValuesTable, i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("bacnetobjects.err12"), i));
                return false;
            }
            if (names.contains(name)) {
                selectCell(binaryValuesTable, i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("bacnetobjects.err13"), i));
                return false;
            }
            names.add(name);
            
            if (address == null || !binaryAddressFormat.matcher(address).matches()) {
                SymbolsTableEntry symbol = address == null ? null : symbolsTable.getEntryForSymbol(address);
                if (symbol == null || !binaryAddressFormat.matcher(symbol.getAddress()).matches()) {
                    selectCell(binaryValuesTable, i, 1);
                    Actions.showErrorDialog(String.format(RootData.language.getString("bacnetobjects.err14"), i));
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Same checks as binary values; when run alone, the name set comes from the four other tables.
     */
    private boolean isOKBinaryInputs(boolean singleCheck) {
        if (singleCheck) {
            createNamesTree(analogValuesTable, analogInputsTable, binaryValuesTable, multistateValuesTable);
        }
        String name;
        String address;
        SymbolsTable symbolsTable = Projects.getProjects().getActiveProject().getUserSymbolsTable();
        
        for (int i = 0; i < binaryInputsTable.getRowCount(); i++) {
            name = (String)binaryInputsTable.getValueAt(i, 0);
            address = (String)binaryInputsTable.getValueAt(i, 1);
            
            if (name == null || name.isEmpty()) {
                selectCell(binaryInputsTable, i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("bacnetobjects.err15"), i));
                return false;
            }
            if (names.contains(name)) {
                selectCell(binaryInputsTable, i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("bacnetobjects.err16"), i));
                return false;
            }
            names.add(name);
            
            if (address == null || !binaryAddressFormat.matcher(address).matches()) {
                SymbolsTableEntry symbol = address == null ? null : symbolsTable.getEntryForSymbol(address);
                if (symbol == null || !binaryAddressFormat.matcher(symbol.getAddress()).matches()) {
                    selectCell(binaryInputsTable, i, 1);
                    Actions.showErrorDialog(String.format(RootData.language.getString("bacnetobjects.err17"), i));
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Uses the analog address format for the address, then requires a positive whole number of
     * states, e.g. 3 passes while 0, -2 or 2.5 fails.
     */
    private boolean isOKMultistateValues(boolean singleCheck) {
        if (singleCheck) {
            createNamesTree(analogValuesTable, analogInputsTable, binaryValuesTable, binaryInputsTable);
        }
        String name;
        String address;
        String numberOfStates;
        SymbolsTable symbolsTable = Projects.getProjects().getActiveProject().getUserSymbolsTable();
        
        for (int i = 0; i < multistateValuesTable.getRowCount(); i++) {
            name = (String)multistateValuesTable.getValueAt(i, 0);
            address = (String)multistateValuesTable.getValueAt(i, 1);
            numberOfStates = (String)multistateValuesTable.getValueAt(i, 2);
            
            if (name == null || name.isEmpty()) {
                selectCell(multistateValuesTable, i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("bacnetobjects.err18"), i));
                return false;
            }
            if (names.contains(name)) {
                selectCell(multistateValuesTable, i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("bacnetobjects.err19"), i));
                return false;
            }
            names.add(name);
            
            if (address == null || !analogAddressFormat.matcher(address).matches()) {
                SymbolsTableEntry symbol = address == null ? null : symbolsTable.getEntryForSymbol(address);
                if (symbol == null || !analogAddressFormat.matcher(symbol.getAddress()).matches()) {
                    selectCell(multistateValuesTable, i, 1);
                    Actions.showErrorDialog(String.format(RootData.language.getString("bacnetobjects.err20"), i));
                    return false;
                }
            }
            boolean errNumberOfStates;
            try {
                // A value that does not parse as an int is an error, including null and "". Zero
                // or a negative count is an error as well.
                errNumberOfStates = Integer.parseInt(numberOfStates) <= 0;
            } catch (NumberFormatException nfe) {
                errNumberOfStates = true;
            }
            if (errNumberOfStates) {
                selectCell(multistateValuesTable, i, 2);
                Actions.showErrorDialog(String.format(RootData.language.getString("bacnetobjects.err21"), i));
                return false;
            }
        }
        return true;
    }
    
    /**
     * Selects a cell on the specified table, switching to the table's tab.
     */
    private void selectCell(BACnetObjectsTable table, int row, int column) {
        // Switching tabs fires tabbedPaneStateChanged first; then the old selection is cleared,
        // and one row and one column are selected so the offending cell is highlighted.
        tabbedPane.setSelectedComponent(table);
        table.clearSelection();
        table.addRowSelection(row);
        table.addColumnSelectionInterval(column, column);
    }
    
    /**
     * Stops cell editing on all tables.
     */
    private void stopCellEditing() {
        analogValuesTable.stopCellEditing();
        analogInputsTable.stopCellEditing();
        binaryValuesTable.stopCellEditing();
        binaryInputsTable.stopCellEditing();
        multistateValuesTable.stopCellEditing();
    }
    
    /**
     * Collects the object names of the given tables into the names set.
     */
    private void createNamesTree(BACnetObjectsTable... tables) {
        // Clears the set, then collects the names of the given tables and stores null as the empty
        // string. Callers pass every table except the one about to be checked, whose names are
        // added as its rows are checked.
        names.clear();
        for (int i = 0; i < tables.length; i++) {
            BACnetObjectsTable table = tables[i];
            for (int j = 0; j < table.getRowCount(); j++) {
                String name = (String)table.getValueAt(j, 0);
                names.add(name == null ? "" : name);
            }
        }
    }
    
    /**
     * Public entry points run the same actions as the toolbar buttons; the null event is passed on
     * and the actions do not read it.
     */
    public void insertRow() {
        insertDugActionPerformed(null);
    }
    public void deleteRow() {
        removeDugActionPerformed(null);
    }
    
    /**
     * Updates the tab name when the data in the tab have been modified somehow.
     */
    @Override
    public void updateTabName() {
        // Unlike the model listeners, this passes true, so editing stops before the comparison.
        dockKey.setName(RootData.language.getString("tab.title.bacnetobjects") + (isChanged(true) ? "*" : ""));
    }
    
    /**
     * Inserts a new row in the selected table.
     */
    private final Action insertAction = new AbstractAction() {
@Override
        public void actionPerformed(ActionEvent e) {
            // Works on whichever table is shown; a negative selected row is treated as no
            // selection.
            BACnetObjectsTable table = (BACnetObjectsTable)tabbedPane.getSelectedComponent();
            
            int row = table.getSelectedRow();
            if (row >= 0) {
                // There's at least one selected row 
                row++;
                table.insertRow(row);
            } else {
                // No selected row, add to last
                table.addRow();
                // The appended row is the last one, e.g. index 4 after appending to four rows.
                row = table.getRowCount() - 1;
            }
            // Selection moves to the new row alone.
            table.clearSelection();
            table.selectRow(row);
        }
    };
    
    /**
     * Deletes the selected row(s) of the selected table.
     */
    private final Action deleteAction = new AbstractAction() {
@Override
        public void actionPerformed(ActionEvent e) {
            BACnetObjectsTable table = (BACnetObjectsTable)tabbedPane.getSelectedComponent();
            
            int rows[] = table.getSelectedRows();
            if (rows.length > 0) {
                // One or more rows are selected, delete them.
                int row = rows[0];
                // Each removal shifts the later rows up by one, so the i-th index is reduced by i.
                // For ascending selected rows {2, 5}, the calls remove 2 and then 4, which was row
                // 5 before the first removal.
                for (int i = 0; i < rows.length; i++) {
                    table.removeRow(rows[i] - i);
                }
                // Adjust to row count after removal
                if (table.getRowCount() <= row) {
                    row = table.getRowCount() - 1;
                }
                
                // Make sure there's at least one row for select
                if (table.getRowCount() > 0) {
                    table.selectRow(row);
                }
            }
        }
    };
    
}
