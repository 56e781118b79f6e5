/*
 * Keeps an undo and redo history for three kinds of editor: a symbols, constants or variables
 * table, a container of structure, array or enum panels, and the project configuration tab, with
 * the constructor deciding which one a manager serves. Each change is an Object[] in actions whose
 * last element is a type code, and for panel edits whose second-to-last element is the panel
 * position. index points at the newest change still applied, so undo reads actions[index] and
 * steps back while redo reads actions[index+1] and steps forward. The table constructor records
 * entries itself from model events, using the allValues snapshot to learn old cell values; panel
 * and configuration entries are appended by callers. The static flags doneInitialLoading,
 * saveDone, doingUndo and doingRedo are shared by every manager and decide when events are
 * recorded or cut the redo tail.
 */
package sybetro.project.undoable;

import java.awt.Component;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.project.Lib.io.ImportUserLibraries;
import sybetro.project.Project;
import sybetro.project.config.view.ConfigurationTab;
import sybetro.project.constants.view.ConstantsTableModel;
import sybetro.project.datatypes.view.ArrayPanel;
import sybetro.project.datatypes.view.EnumPanel;
import sybetro.project.datatypes.view.StructurePanel;
import sybetro.project.symbolsTable.view.SymbolsTableModel;
import sybetro.project.variables.view.VariablesTableModel;

/**
 * One instance per editor; only the fields set by the chosen constructor are used, and each undo
 * and redo method expects its own kind of manager.
 */
public class UndoRedoManager {
    /**
     * Model of the watched table, cast to DefaultTableModel so rows can be read, inserted and
     * removed; left null by the panel and configuration constructors.
     */
    private DefaultTableModel model;
    private JTable table;
    /**
     * Set by undoDone once an undo has been applied and cleared by undoUndone. While set, the
     * table listener records nothing, redo is allowed, and the next user edit cuts off the redo
     * tail.
     */
    private boolean undoMade;
    /**
     * Shared by every manager: until it is true, table events are neither recorded nor allowed to
     * cut history.
     */
    public static boolean doneInitialLoading;
    /**
     * Shared and true by default; saveUndone turns off both recording and snapshot refresh in
     * every table listener until saveDone is called again.
     */
    public static boolean saveDone = true;
    /**
     * cutActions truncates only while this is true. undoConfiguration and redoConfiguration clear
     * it; decreaseIndex and confUndoDone set it again, so after a configuration redo it stays
     * false until one of those runs.
     */
    private boolean confUndoDone = true;
    /**
     * doingUndo and doingRedo are shared. While either is true the table listener does not cut
     * history, which matters because an undo or redo that writes to the model fires the same
     * listener with undoMade already set.
     */
    public static boolean doingUndo = false;
    public static boolean doingRedo = false;
    public static final int REPEAT_DELAY = 200;
    /**
     * Container of a data-types manager; the update and record methods cast every child to one
     * panel type, so it must hold only StructurePanel, only ArrayPanel or only EnumPanel children.
     */
    private JPanel panel;
    private ConfigurationTab confTab;
    /**
     * History, oldest first. Each entry is an Object[] ending in a type code; the layout of the
     * other elements depends on the editor and the type, as the undo and redo methods read them.
     */
    private List<Object[]> actions = new ArrayList<>();
    /**
     * Snapshot of every table row as it stood after the last recorded change. An UPDATE event
     * reads the old cell value from here because the model already holds the new one when the
     * event fires.
     */
    private List<Object[]> allValues= new ArrayList<>();

    /**
     * Returns the live snapshot list itself.
     */
    public List<Object[]> getAllValues() {
        return allValues;
    }

    /**
     * Children of panel in display order, rebuilt by the record methods before each undo or redo
     * so the panel position stored in an entry picks the panel now shown there.
     */
    public List<StructurePanel> structPanelList = new ArrayList<>();
    public List<ArrayPanel> arrayPanelList = new ArrayList<>();
    public List<EnumPanel> enumPanelList = new ArrayList<>();
    /**
     * Position of the newest applied entry; -1 means nothing is left to undo. Undo reads
     * actions[index] then decrements, redo reads actions[index+1] then increments.
     */
    private int index = -1;

    public int getIndex() {
        return index;
    }

    /**
     * Watches the table's model and turns each edit into a history entry. The listener first
     * handles library loading, then cuts the redo tail if an edit follows an undo, then records
     * updates and inserts; events it does not record still refresh the snapshot.
     */
    public UndoRedoManager(JTable table) {
        this.table = table;
        this.model = (DefaultTableModel) this.table.getModel();
        this.model.addTableModelListener(e -> {
            // The configuration tab manager's list; its last entry holds the library name at [0]
            // and the library File at [2], the same positions undoConfiguration and
            // redoConfiguration read.
            List<Object[]> list = RootData.getRootData().getProjects().getActiveProject().
                    getConfiguration().getConfigurationTab().getUndoRedoManager().getActions();
            if(!ImportUserLibraries.doneLoadingTables){
                boolean added = false;
                // While user library tables are still loading, the library named by the newest
                // configuration entry gets one LIBRARY_ADDED entry here, unless some entry of this
                // manager already has that name as its first element.
                String lib = String.valueOf(list.get(list.size() -1)[0]);
                for (Object[] o : actions) {
                    if (lib.equals(o[0])) {
                        added = true;
                        break;
                    }
                }
                if (!added) {
                    // A new entry after an undo first drops everything past index, so the redo
                    // tail cannot be replayed over the new change.
                    if(!doingUndo && !doingRedo && saveDone && doneInitialLoading && undoMade)
                    this.cutActionsUpdate();
                    // Entry layout {library name, library File, LIBRARY_ADDED}; undoTable and
                    // redoTable read the name at [0] and the File at [1].
                    this.addAction(new Object[] {list.get(list.size() -1)[0],list.get(list.size() -1)[2], ChangeType.LIBRARY_ADDED});
                    // addAction already moved index onto the new entry, so this second call takes
                    // the else branch of increaseIndex and only clears undoMade. Example: 3
                    // entries at index 2 become 4 entries at index 3 with undoMade false.
                    increaseIndex();
                }
            }
            // Runs before recording, and cutActionsUpdate clears undoMade, so the check just below
            // then lets the same edit be recorded as a fresh change.
            if(!doingUndo && !doingRedo && saveDone && doneInitialLoading && undoMade)
            this.cutActionsUpdate();
            // Recording needs no pending undo, finished initial loading, no save in progress and
            // loaded library tables.
            if(!undoMade && doneInitialLoading && saveDone && ImportUserLibraries.doneLoadingTables) {
                int type = e.getType();
                switch (type) {
                    case TableModelEvent.UPDATE:
                        // Two distinct placeholders: if the column is ALL_COLUMNS or the snapshot
                        // has no such row they stay unequal, so an entry is still recorded with
                        // them as old and new value.
                        Object oldValue = new Object();
                        Object newValue = new Object();

                        // The old value comes from allValues because the model already holds the
                        // new value when the event fires.
                        if (e.getColumn() != TableModelEvent.ALL_COLUMNS && this.allValues.size() > e.getFirstRow()) {
                            oldValue = this.allValues.get(e.getFirstRow())[e.getColumn()];
                            newValue = this.model.getValueAt(e.getFirstRow(), e.getColumn());
                            // A null cell counts as empty text. This way null and "" are not
                            // recorded as a change, and equals below gets a non-null receiver.
                            if (oldValue == null) {
                                oldValue = "";
                            }
                            if (newValue == null) {
                                newValue = "";
                            }
                        }
                        // Equal values add nothing; since null was turned into empty text,
                        // replacing null with "" is not a change.
                        if (!oldValue.equals(newValue)) {
                            // Entry layout {old, new, row, column, UPDATE}; undoTable reads the
                            // row at [2] and the column at [3]. Example: a cell at row 4, column 1
                            // changed from "A" to "B" records {"A", "B", 4, 1, 0}.
                            this.addAction(new Object[]{oldValue, newValue, e.getLastRow(), e.getColumn(), e.getType()});
                            // The snapshot is refreshed only after the old value was taken, so the
                            // next update compares against this new value.
                            this.refreshAllValues();
                            // Second advance after addAction, leaving index on the new entry with
                            // undoMade cleared.
                            this.increaseIndex();
                            this.undoUndone();
                        }
                        break;
                    case TableModelEvent.INSERT:
                        // Entry layout: the inserted row's cells, then its row number, then the
                        // INSERT code. Example: a 3-column model gives a 5-element entry {c0, c1,
                        // c2, row, 1}; reduceByTwo later drops the last two to get the cells back.
                        int columnCount = this.model.getColumnCount() + 2;
                        Object[] objects = new Object[columnCount];
                        for (int i = 0; i < columnCount; i++) {
                            if (i == columnCount - 1) {
                                objects[i] = e.getType();
                                break;
                            } else if (i == columnCount - 2) {
                                objects[i] = e.getFirstRow();
                            } else {
                                // Null cells are stored as empty text, matching how updates treat
                                // null.
                                if (this.model.getValueAt(e.getFirstRow(), i) == null) {
                                    objects[i] = "";
                                } else objects[i] = this.model.getValueAt(e.getFirstRow(), i);
                            }
                        }
                        // The snapshot is refreshed before the entry is added, so it already
                        // includes the new row.
                        this.refreshAllValues();
                        this.addAction(objects);
                        this.increaseIndex();
                        this.undoUndone();
                        break;
                    default:
                        break;
                }
            }
            else if(saveDone){
                this.refreshAllValues();
            }
        });
    }

    /**
     * Manager for a container of data-type panels; it records nothing itself and only replays
     * entries appended by callers.
     */
    public UndoRedoManager(JPanel panel) {
        this.panel = panel;
    }

    /**
     * Manager for the configuration tab; undoConfiguration and redoConfiguration write recorded
     * values back into its fields.
     */
    public UndoRedoManager(ConfigurationTab confTab){
        this.confTab = confTab;
    }


    /**
     * Reverts the entry at index. [0] holds the old value, [1] the new value and the last element
     * the type code; library entries also hold the library File at [2] and the Project at [3].
     * Each applied case marks undoMade and steps index back.
     */
    public void undoConfiguration(){
        if(!actions.isEmpty() && index != -1) {
            if (index == -1) index++;
            // Cleared here and set again by decreaseIndex; it stays false only when the library
            // case returns after a declined dialog, which keeps cutActions from truncating.
            confUndoDone = false;
            Object[] activeChange = actions.get(index);
            int changeType = (int) activeChange[activeChange.length-1];
            String oldValue = String.valueOf(activeChange[0]);
            // 1 version, 2 description, 3 device, 4 device type, 5 processor type, 6 library added, 7 library removed
            switch (changeType){
                case 1:
                    undoDone();
                    confTab.getVersion().setText(oldValue);
                    decreaseIndex();
                    break;
                case 2:
                    undoDone();
                    confTab.getDescription().setText(oldValue);
                    decreaseIndex();
                    break;
                case 3:
                    undoDone();
                    // The recorded selection index was turned into text above and is parsed back
                    // to an int here. Example: an old value of 2 selects the third item of the
                    // combo box.
                    confTab.getDevices().setSelectedIndex(Integer.parseInt(oldValue));
                    decreaseIndex();
                    break;
                case 4:
                    undoDone();
                    confTab.getDeviceType().setSelectedIndex(Integer.parseInt(oldValue));
                    decreaseIndex();
                    break;
                case 5:
                    undoDone();
                    confTab.getProcessorType().setSelectedIndex(Integer.parseInt(oldValue));
                    decreaseIndex();
                    break;
                case 6:
                    // Undoing a library addition removes the library only while it is still in the
                    // library table and the user answers yes to the msg.err103 question; any other
                    // answer returns with index unchanged.
                    boolean libExists = RootData.getRootData().getProjects().getActiveProject().
                            getConfiguration().getConfigurationTab().getLibraryTableModel().contains(
                                    String.valueOf(activeChange[0]));
                    if (libExists) {
                        if (Actions.showYesNoCancelDialog(MessageFormat.format(
                                RootData.language.getString("msg.err103"),
                                (String) activeChange[0])) == JOptionPane.YES_OPTION) {
                            undoDone();
                            Project pro = RootData.getRootData().getProjects().getActiveProject();
                            confTab.removelib(pro, String.valueOf(activeChange[0]), true);
                            pro.getConfiguration().getConfigurationTab().reloadLibTree();
                            decreaseIndex();
                        }
                        else{return;}
                    }
                    else{
                        // A library already gone from the table is passed over by stepping index
                        // back, without marking undoMade.
                        decreaseIndex();
                        return;
                    }
                    break;
                case 7:
                    // Undoing a library removal adds the library again from the stored File and
                    // Project, then reloads the library tree.
                    undoDone();
                    confTab.addLib((File)activeChange[2],
                            (Project) activeChange[3], true);
                    RootData.getRootData().getProjects().getActiveProject().
                            getConfiguration().getConfigurationTab().reloadLibTree();
                    decreaseIndex();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Reapplies the entry after index using the new value at [1]. It runs only after an undo. It
     * clears confUndoDone, and increaseIndex never sets it, so cutActions stays off until
     * decreaseIndex or confUndoDone runs.
     */
    public void redoConfiguration(){
        if(!actions.isEmpty() && undoMade) {
            confUndoDone = false;
            // Example: with 4 entries and index 3 nothing follows and redo ends here; with index 1
            // the entry at 2 is reapplied and index becomes 2.
            if(actions.size() <= index+1){return;}
            Object[] activeChange = actions.get(index+1);
            int changeType = (int) activeChange[activeChange.length-1];
            String newValue = String.valueOf(activeChange[1]);
            switch (changeType) {
                case 1:
                    confTab.getVersion().setText(newValue);
                    increaseIndex();
                    break;
                case 2:
                    confTab.getDescription().setText(newValue);
                    increaseIndex();
                    break;
                case 3:
                    confTab.getDevices().setSelectedIndex(Integer.parseInt(newValue));
                    increaseIndex();
                    break;
                case 4:
                    confTab.getDeviceType().setSelectedIndex(Integer.parseInt(newValue));
                    increaseIndex();
                    break;
                case 5:
                    confTab.getProcessorType().setSelectedIndex(Integer.parseInt(newValue));
                    increaseIndex();
                    break;
                case 6:
                    // Redoing a library addition adds the library again from the File and Project
                    // at [2] and [3].
                    confTab.addLib((File)activeChange[2],
                            (Project) activeChange[3], true);
                    RootData.getRootData().getProjects().getActiveProject().
                            getConfiguration().getConfigurationTab().reloadLibTree();
                    increaseIndex();
                    break;
                case 7:
                    // Redoing a removal asks the same msg.err103 question; index moves forward
                    // only on yes, so a declined redo can be tried again.
                    if (Actions.showYesNoCancelDialog(MessageFormat.format(
                            RootData.language.getString("msg.err103"),
                            (String) activeChange[0])) == JOptionPane.YES_OPTION) {
                            confTab.removelib(RootData.getRootData().getProjects().getActiveProject(),
                                    String.valueOf(activeChange[0]), true);
                            RootData.getRootData().getProjects().getActiveProject().
                                    getConfiguration().getConfigurationTab().reloadLibTree();
                            increaseIndex();
                        }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @param activePanel 0 = structures, 1 = arrays, 2 = enums
     */
    public void undoDataTypes(int activePanel) {
        // Reverts actions[index] for the panel kind given by activePanel. Entries end with the
        // panel position and then the type code; the position indexes the panel list rebuilt from
        // the container's current children.
        if (!actions.isEmpty() && index != -1) {
            if (index == -1) index++;
            Object[] activeChange = actions.get(index);
            int changeType = (int) activeChange[activeChange.length-1];
            // Library entries here have the library name at [0]. One whose library is no longer in
            // the library table is passed over: index steps back and the previous entry is undone
            // in the same call, so several such entries are passed over one after another.
            if(changeType == ChangeType.DATA_LIB_ADDED){
                if (!RootData.getRootData().getProjects().getActiveProject().
                        getConfiguration().getConfigurationTab().getLibraryTableModel().
                        contains(String.valueOf(activeChange[0]))) {
                    this.undoDone();
                    decreaseIndex();
                    undoDataTypes(activePanel);
                    return;
                }
                // A library still present is removed only on a yes answer; either way the call
                // ends without touching any panel.
                if (Actions.showYesNoCancelDialog(MessageFormat.format(
                        RootData.language.getString("msg.err103"),
                        String.valueOf(activeChange[0]))) == JOptionPane.YES_OPTION) {
                    // index steps back past this entry, so a redo reads it and adds the library
                    // again.
                    this.undoDone();
                    removeLibFromSingleEntryDeletion(String.valueOf(activeChange[0]));
                    decreaseIndex();
                }
                return;
            }
            // Second-to-last element: position of the affected panel among the container's
            // children.
            int panelRow = (int) activeChange[activeChange.length - 2];
            String oldValueNameField = "";
            switch (activePanel) {
                case ChangeType.STRUCTURES_PANEL:
                    // The list is rebuilt so positions match the panels shown now, and editing is
                    // stopped in every structure table so an open editor cannot write its value
                    // over the restored one.
                    recordAllStructurePanels();
                    try {
                        for (StructurePanel s : structPanelList) {
                            if (s.getTable().getCellEditor() != null) {
                                s.getTable().getCellEditor().stopCellEditing();
                            }
                        }
                        if (structPanelList.get(panelRow).getTable().getCellEditor() != null) {
                            structPanelList.get(panelRow).getTable().getCellEditor().stopCellEditing();
                            structPanelList.get(panelRow).getTable().getSelectionModel().clearSelection();
                        }
                    } catch (IndexOutOfBoundsException e) {
                        System.out.println("nop");
                    }
                    switch (changeType) {
                        // Structure rows have two cells. Deletion entry {cell0, cell1, tableRow,
                        // panel, -1}; the row is inserted back at tableRow.
                        case ChangeType.TABLE_ROW_DELETE:
                            this.undoDone();
                            int tableRow = (int) activeChange[2];
                            structPanelList.get(panelRow).getModel().insertRow(tableRow, new Object[]{
                                    activeChange[0], activeChange[1]});
                            decreaseIndex();
                            break;
                        // Update entry {old, new, tableRow, column, panel, 0}; the column sits
                        // third from the end, just before the panel position.
                        case ChangeType.TABLE_ROW_UPDATE:
                            this.undoDone();
                            int column = (int) activeChange[activeChange.length - 3];
                            tableRow = (int) activeChange[2];
                            String oldValue = (String) activeChange[0];
                            structPanelList.get(panelRow).getModel().setValueAt(oldValue, tableRow, column);
                            decreaseIndex();
                            break;
                        // Addition entry {cell0, cell1, tableRow, panel, 1}; the added row is
                        // removed again.
                        case ChangeType.TABLE_ROW_ADD:
                            this.undoDone();
                            tableRow = (int) activeChange[2];
                            structPanelList.get(panelRow).getModel().removeRow(tableRow);
                            decreaseIndex();
                            break;
                        case ChangeType.NAMEFIELD_UPDATE:
                            this.undoDone();
                            oldValueNameField = (String) activeChange[0];
                            structPanelList.get(panelRow).getNameField().setText(oldValueNameField);
                            decreaseIndex();
                            break;
                        // The row's position before the move is at [1] and after it at [2].
                        // DefaultTableModel.moveRow(start, end, to) moves rows start..end to
                        // position to, so the row goes from its new place back to its old one.
                        // Example: a row moved up from 3 to 1 is restored by moveRow(1, 1, 3).
                        case ChangeType.TABLE_ROW_MOVE:
                            int oldRow = (int) activeChange[1];
                            int newRow = (int) activeChange[2];
                            StructurePanel structPanel = structPanelList.get(panelRow);
                            if (oldRow > newRow) {
                                this.undoDone();
                                structPanel.setMoveUpDone(false);
                                structPanel.getModel().moveRow(newRow, newRow, oldRow);
                                structPanel.setMoveUpDone(true);
                                structPanel.getTable().clearSelection();
                                decreaseIndex();
                                break;
                            } else {
                                this.undoDone();
                                structPanel.setMoveDownDone(false);
                                structPanel.getModel().moveRow(oldRow, oldRow, newRow);
                                structPanel.setMoveDownDone(true);
                                structPanel.getTable().clearSelection();
                                decreaseIndex();
                                break;
                            }
                        // The removed StructurePanel object itself is stored at [0] and is put
                        // back at its old position; updateStructurePanel then renumbers every
                        // panel and lays out the container again.
                        case ChangeType.PANEL_REMOVE:
                            this.undoDone();
                            StructurePanel deletedStructPanel = (StructurePanel) actions.get(index)[0];
                            this.panel.add(deletedStructPanel, panelRow);
                            this.updateStructurePanel();
                            decreaseIndex();
                            break;
                        // Undoing a panel addition removes the child at the stored position.
                        case ChangeType.PANEL_ADD:
                            this.undoDone();
                            this.panel.remove(panelRow);
                            this.updateStructurePanel();
                            decreaseIndex();
                            break;
                        default:
                            break;
                    }
                    break;
                // Array panels have one table column and a type box. Their entries keep the table
                // row at [1] for deletes and adds but at [2] for updates, and updates always write
                // column 0.
                case ChangeType.ARRAY_PANEL:
                    recordAllArrayPanels();
                    try {
                        if (arrayPanelList.get(panelRow).getTable().getCellEditor() != null) {
                            arrayPanelList.get(panelRow).getTable().getCellEditor().stopCellEditing();
                            arrayPanelList.get(panelRow).getTable().getSelectionModel().clearSelection();
                        }
                    } catch (IndexOutOfBoundsException e) {
                        System.out.println("nop");
                    }
                    switch (changeType) {
                        // Deletion entry {value, tableRow, panel, -1}.
                        case ChangeType.TABLE_ROW_DELETE:
                            this.undoDone();
                            int tableRow = (int) activeChange[1];
                            arrayPanelList.get(panelRow).getModel().insertRow(tableRow, new Object[]{
                                    (activeChange[0])});
                            decreaseIndex();
                            break;
                        case ChangeType.TABLE_ROW_UPDATE:
                            this.undoDone();
                            tableRow = (int) activeChange[2];
                            // Array cell values are recorded as int, so the old value is cast to
                            // int before it goes back into column 0.
                            int oldValue = (int) activeChange[0];
                            arrayPanelList.get(panelRow).getModel().setValueAt(oldValue, tableRow, 0);
                            decreaseIndex();
                            break;
                        case ChangeType.TABLE_ROW_ADD:
                            this.undoDone();
                            tableRow = (int) activeChange[1];
                            arrayPanelList.get(panelRow).getModel().removeRow(tableRow);
                            decreaseIndex();
                            break;
                        case ChangeType.NAMEFIELD_UPDATE:
                            this.undoDone();
                            oldValueNameField = (String) activeChange[0];
                            arrayPanelList.get(panelRow).getTextField().setText(oldValueNameField);
                            decreaseIndex();
                            break;
                        // Type box entry {old index, new index, panel, 3}; the old selected index
                        // is restored.
                        case ChangeType.TYPEFIELD_UPDATE:
                            this.undoDone();
                            int oldIndex = (int) activeChange[0];
                            arrayPanelList.get(panelRow).getTypeBox().setSelectedIndex(oldIndex);
                            decreaseIndex();
                            break;
                        case ChangeType.PANEL_REMOVE:
                            this.undoDone();
                            ArrayPanel arrPanel = (ArrayPanel) actions.get(index)[0];
                            this.panel.add(arrPanel, panelRow);
                            this.updateArraysPanel();
                            decreaseIndex();
                            break;
                        case ChangeType.PANEL_ADD:
                            this.undoDone();
                            this.panel.remove(panelRow);
                            this.updateArraysPanel();
                            decreaseIndex();
                            break;
                        default:
                            break;
                    }
                    break;
                // Enum panels keep one text column; their layouts match the array case, with
                // update values cast to String.
                case ChangeType.ENUM_PANEL:
                    this.printIt();
                    recordAllEnumPanels();
                    try {
                        if (enumPanelList.get(panelRow).getTable().getCellEditor() != null) {
                            enumPanelList.get(panelRow).getTable().getCellEditor().stopCellEditing();
                            enumPanelList.get(panelRow).getTable().getSelectionModel().clearSelection();
                        }
                    } catch (IndexOutOfBoundsException e) {
                        System.out.println("nop");
                    }
                    switch (changeType) {
                        case ChangeType.TABLE_ROW_DELETE:
                            this.undoDone();
                            int tableRow = (int) activeChange[1];
                            enumPanelList.get(panelRow).getModel().insertRow(tableRow, new Object[]{
                                    activeChange[0]});
                            decreaseIndex();
                            break;
                        case ChangeType.TABLE_ROW_UPDATE:
                            this.undoDone();
                            tableRow = (int) activeChange[2];
                            String oldValue = (String) activeChange[0];
                            enumPanelList.get(panelRow).getModel().setValueAt(oldValue, tableRow, 0);
                            decreaseIndex();
                            break;
                        case ChangeType.TABLE_ROW_ADD:
                            this.undoDone();
                            tableRow = (int) activeChange[1];
                            enumPanelList.get(panelRow).getModel().removeRow(tableRow);
                            decreaseIndex();
                            break;
                        case ChangeType.NAMEFIELD_UPDATE:
                            this.undoDone();
                            oldValueNameField = (String) activeChange[0];
                            recordAllEnumPanels();
                            enumPanelList.get(panelRow).getNameField().setText(oldValueNameField);
                            decreaseIndex();
                            break;
                        case ChangeType.PANEL_REMOVE:
                            this.undoDone();
                            EnumPanel enumPanel = (EnumPanel) actions.get(index)[0];
                            this.panel.add(enumPanel, panelRow);
                            this.updateEnumsPanel();
                            decreaseIndex();
                            break;
                        case ChangeType.PANEL_ADD:
                            this.undoDone();
                            this.panel.remove(panelRow);
                            this.updateEnumsPanel();
                            decreaseIndex();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        this.printIt();
    }

    /**
     * @param activePanel 0 = structures, 1 = arrays, 2 = enums
     */
    public void redoDataTypes(int activePanel) {
        // Reapplies actions[index+1] for the panel kind given by activePanel, mirroring
        // undoDataTypes with the new value at [1] and the inverse operation for each type. It runs
        // only after an undo and returns when no entry follows index.
        if (this.undoMade && !actions.isEmpty()){
            if(actions.size() <= index+1){return;}
            Object[] activeChange = actions.get(index+1);
            int changeType = (int) activeChange[activeChange.length-1];
            // A library entry whose library is gone from the library table is redone by adding the
            // library again from the File at [1]; the configuration tab's manager is marked undone
            // and advanced too, then this manager advances and returns.
            if(changeType == ChangeType.DATA_LIB_ADDED){
                if (!RootData.getRootData().getProjects().getActiveProject().
                        getConfiguration().getConfigurationTab().getLibraryTableModel().
                        contains(String.valueOf(activeChange[0]))) {
                    RootData.getRootData().getProjects().getActiveProject().
                            getConfiguration().getConfigurationTab().getUndoRedoManager().undoDone();
                    RootData.getRootData().getProjects().getActiveProject().
                            getConfiguration().getConfigurationTab().getUndoRedoManager().increaseIndex();
                    this.addLibFromSingleEntryDeletion((File) activeChange[1]);
                    increaseIndex();
                    return;
                }
                // If the library is still present there is nothing to add, so the entry is stepped
                // over and the next one is redone by a recursive call.
                increaseIndex();
                redoDataTypes(activePanel);
            }
            int panelRow = (int) activeChange[activeChange.length-2];
            String newValueNameField = "";
            switch (activePanel){
                case ChangeType.STRUCTURES_PANEL:
                    recordAllStructurePanels();
                    try {
                        if (structPanelList.get(panelRow).getTable().getCellEditor() != null) {
                            structPanelList.get(panelRow).getTable().getCellEditor().stopCellEditing();
                            structPanelList.get(panelRow).getTable().getSelectionModel().clearSelection();
                        }
                    }
                    catch (IndexOutOfBoundsException e){
                        System.out.println("nop");
                    }
                    switch (changeType){

                        // Redo of a deletion removes the row at tableRow, kept at [2] for
                        // structure entries.
                        case ChangeType.TABLE_ROW_DELETE:
                            int tableRow = (int) activeChange[2];
                            structPanelList.get(panelRow).getModel().removeRow(tableRow);
                            this.increaseIndex();
                            break;
                        case ChangeType.TABLE_ROW_UPDATE:
                            int column = (int) activeChange[activeChange.length-3];
                            tableRow = (int) activeChange[2];
                            String newValue = (String) activeChange[1];
                            structPanelList.get(panelRow).getModel().setValueAt(newValue, tableRow, column);
                            increaseIndex();
                            break;
                        case ChangeType.TABLE_ROW_ADD:
                            tableRow = (int) activeChange[2];
                            structPanelList.get(panelRow).getModel().insertRow(tableRow, new Object[]{
                                    activeChange[0], activeChange[1]});
                            increaseIndex();
                            break;
                        case ChangeType.NAMEFIELD_UPDATE:
                            newValueNameField = (String) activeChange[1];
                            structPanelList.get(panelRow).getNameField().setText(newValueNameField);
                            increaseIndex();
                            break;
                        // Redo moves the row from its old position to its new one again. Example:
                        // oldRow 3 and newRow 1 give moveRow(3, 3, 1).
                        case ChangeType.TABLE_ROW_MOVE:
                            int oldRow = (int) activeChange[1];
                            int newRow = (int) activeChange[2];
                            StructurePanel structPanel = structPanelList.get(panelRow);
                            if(oldRow > newRow){
                                structPanel.setMoveUpDone(false);
                                structPanel.getModel().moveRow(oldRow, oldRow, newRow);
                                structPanel.setMoveUpDone(true);
                                structPanel.getTable().clearSelection();
                                increaseIndex();
                                break;
                            }
                            else{
                                structPanel.setMoveDownDone(false);
                                structPanel.getModel().moveRow(newRow, newRow, oldRow);
                                structPanel.setMoveDownDone(true);
                                structPanel.getTable().clearSelection();
                                increaseIndex();
                                break;
                            }
                        // Redo of a panel removal removes the child at the stored position again;
                        // redo of an addition below inserts the stored panel object from [0].
                        case ChangeType.PANEL_REMOVE:
                            this.panel.remove(panelRow);
                            this.updateStructurePanel();
                            increaseIndex();
                            break;
                        case ChangeType.PANEL_ADD:
                            StructurePanel deletedStructPanel = (StructurePanel) activeChange[0];
                            this.panel.add(deletedStructPanel, panelRow);
                            this.updateStructurePanel();
                            increaseIndex();
                            break;
                        default: break;
                    }
                    break;
                case ChangeType.ARRAY_PANEL:
                    recordAllArrayPanels();
                    try {
                        if (arrayPanelList.get(panelRow).getTable().getCellEditor() != null) {
                            arrayPanelList.get(panelRow).getTable().getCellEditor().stopCellEditing();
                            arrayPanelList.get(panelRow).getTable().getSelectionModel().clearSelection();
                        }
                    }
                    catch (IndexOutOfBoundsException e){
                        System.out.println("nop");
                    }
                    switch (changeType){

                        // Array entries keep the table row at [1] for deletes and adds and at [2]
                        // for updates.
                        case ChangeType.TABLE_ROW_DELETE:
                            int tableRow = (int) activeChange[1];
                            arrayPanelList.get(panelRow).getModel().removeRow(tableRow);
                            increaseIndex();
                            break;
                        case ChangeType.TABLE_ROW_UPDATE:
                            tableRow = (int) activeChange[2];
                            // Array values are ints; the new value goes into column 0.
                            int newValue = (int) activeChange[1];
                            arrayPanelList.get(panelRow).getModel().setValueAt(newValue, tableRow, 0);
                            increaseIndex();
                            break;
                        case ChangeType.TABLE_ROW_ADD:
                            tableRow = (int) activeChange[1];
                            arrayPanelList.get(panelRow).getModel().insertRow(tableRow, new Object[]{
                                    activeChange[0]});
                            increaseIndex();
                            break;
                        case ChangeType.NAMEFIELD_UPDATE:
                            newValueNameField = (String) activeChange[1];
                            arrayPanelList.get(panelRow).getTextField().setText(newValueNameField);
                            increaseIndex();
                            break;
                        case ChangeType.TYPEFIELD_UPDATE:
                            int newIndex = (int) activeChange[1];
                            arrayPanelList.get(panelRow).getTypeBox().setSelectedIndex(newIndex);
                            increaseIndex();
                            break;
                        case ChangeType.PANEL_REMOVE:
                            this.panel.remove(panelRow);
                            this.updateArraysPanel();
                            increaseIndex();
                            break;
                        case ChangeType.PANEL_ADD:
                            ArrayPanel arrPanel = (ArrayPanel) activeChange[0];
                            this.panel.add(arrPanel, panelRow);
                            this.updateArraysPanel();
                            increaseIndex();
                            break;
                        default: break;
                    }
                    break;
                case ChangeType.ENUM_PANEL:
                    recordAllEnumPanels();
                    try {
                        if (enumPanelList.get(panelRow).getTable().getCellEditor() != null) {
                            enumPanelList.get(panelRow).getTable().getCellEditor().stopCellEditing();
                            enumPanelList.get(panelRow).getTable().getSelectionModel().clearSelection();
                        }
                    }
                    catch (IndexOutOfBoundsException e){
                        System.out.println("nop");
                    }
                    switch (changeType){
                        case ChangeType.TABLE_ROW_DELETE:
                            int tableRow = (int) activeChange[1];
                            enumPanelList.get(panelRow).getModel().removeRow(tableRow);
                            increaseIndex();
                            break;
                        case ChangeType.TABLE_ROW_UPDATE:
                            tableRow = (int) activeChange[2];
                            String newValue = (String) activeChange[1];
                            enumPanelList.get(panelRow).getModel().setValueAt(newValue, tableRow, 0);
                            increaseIndex();
                            break;
                        case ChangeType.TABLE_ROW_ADD:
                            tableRow = (int) activeChange[1];
                            enumPanelList.get(panelRow).getModel().insertRow(tableRow, new Object[]{
                                    activeChange[0]});
                            increaseIndex();
                            break;
                        case ChangeType.NAMEFIELD_UPDATE:
                            newValueNameField = (String) activeChange[1];
                            recordAllEnumPanels();
                            enumPanelList.get(panelRow).getNameField().setText(newValueNameField);
                            increaseIndex();
                            break;
                        case ChangeType.PANEL_REMOVE:
                            this.panel.remove(panelRow);
                            this.updateEnumsPanel();
                            increaseIndex();
                            break;
                        case ChangeType.PANEL_ADD:
                            EnumPanel enumPanel = (EnumPanel) activeChange[0];
                            this.panel.add(enumPanel, panelRow);
                            this.updateEnumsPanel();
                            increaseIndex();
                            break;
                        default: break;
                    }
                    break;
                default: break;
            }
        }
        this.printIt();
    }

    /**
     * Undo for a symbols, constants or variables table. Focus is removed and editing is stopped
     * first, so an open editor cannot write back during the undo, and given back when it ends.
     */
    public void undoTable(){
        table.setFocusable(false);
        if(table.getCellEditor() != null){
            table.getCellEditor().stopCellEditing();
        }
        // undoMade is set before the model changes, so the events this undo fires are not recorded
        // as new changes. The caller's doingUndo flag is what keeps the listener from cutting the
        // entries after index on those same events.
        if(!actions.isEmpty()) this.undoDone();
        // Nothing to undo: focus is given back and the rest does nothing.
        if (index == -1) table.setFocusable(true);
        if(index != -1 && !actions.isEmpty()) {
            Object[] activeChange = actions.get(index);
            int type = (int) activeChange[activeChange.length - 1];
            // Library entries carry the library name at [0]. One whose library is gone from the
            // library table is stepped over, and the previous entry is undone by a recursive call.
            if(type == ChangeType.LIBRARY_ADDED) {
                if (!RootData.getRootData().getProjects().getActiveProject().
                        getConfiguration().getConfigurationTab().getLibraryTableModel().
                        contains(String.valueOf(activeChange[0]))) {
                    this.undoDone();
                    decreaseIndex();
                    undoTable();
                    return;
                }
                boolean libExists = RootData.getRootData().getProjects().getActiveProject().
                        getConfiguration().getConfigurationTab().getLibraryTableModel().contains(
                        String.valueOf(activeChange[0]));
                if (libExists) {
                    // On a yes answer the library is removed and both this manager and the
                    // configuration tab's manager are marked as undone; on any other answer index
                    // stays where it is.
                    if (Actions.showYesNoCancelDialog(MessageFormat.format(
                            RootData.language.getString("msg.err103"),
                            String.valueOf(activeChange[0]))) == JOptionPane.YES_OPTION) {
                        this.undoDone();
                        RootData.getRootData().getProjects().getActiveProject().
                                getConfiguration().getConfigurationTab().getUndoRedoManager().undoDone();
                        removeLibFromSingleEntryDeletion(String.valueOf(activeChange[0]));
                        decreaseIndex();
                    }
                }
                table.setFocusable(true);
                return;
            }
            switch (type) {
                case TableModelEvent.DELETE:
                    // Deletion entries, as removeRow builds them, end with {..., lib, row,
                    // DELETE}; reduceByTwo drops row and type, so the reinserted row still ends
                    // with lib. Example: removeRow({a, b}, 4, "L") records {a, b, "L", 4, -1} and
                    // undo inserts {a, b, "L"} at row 4.
                    int row = (int) activeChange[activeChange.length-2];
                    this.undoDone();
                    decreaseIndex();
                    // The row goes back through whichever of the three table model types this
                    // manager watches.
                    if (this.model instanceof SymbolsTableModel) {
                        ((SymbolsTableModel) this.model).insertRow(row, reduceByTwo(activeChange));
                        table.setFocusable(true);
                    }
                    else if (this.model instanceof ConstantsTableModel) {
                        ((ConstantsTableModel) this.model).insertRow(row, reduceByTwo(activeChange));
                        table.setFocusable(true);
                    }
                    else if (this.model instanceof VariablesTableModel) {
                        ((VariablesTableModel) this.model).insertRow(row, reduceByTwo(activeChange));
                        table.setFocusable(true);
                    }
                    break;
                case TableModelEvent.UPDATE:
                    this.undoDone();
                    decreaseIndex();
                    // The old value is written back only while the cell still holds the recorded
                    // new value. Example: entry {"5", "7", 2, 1, 0} restores "5" at row 2, column
                    // 1 only if that cell shows "7"; otherwise the cell is left alone though index
                    // has already stepped back.
                    String addedValue = String.valueOf(activeChange[1]);
                    String curentValue = String.valueOf(this.model.
                            getValueAt((int) activeChange[2], (int) activeChange[3]));
                    if (!curentValue.equals(addedValue)){
                        table.setFocusable(true);
                        return;
                    }
                    // The value goes back as text through String.valueOf, whatever type was
                    // recorded.
                    this.model.setValueAt(String.valueOf(activeChange[0]), (int) activeChange[2],
                            (int) activeChange[3]);
                    table.setFocusable(true);
                    break;
                // Addition entries from INSERT events keep the row number second from the end;
                // undo removes that row.
                case ChangeType.TABLE_ROW_ADD:
                    row = (int) activeChange[activeChange.length-2];
                    if (this.model instanceof ConstantsTableModel) {
                            this.undoDone();
                            ((ConstantsTableModel) this.model).removeRow(row);
                            table.setFocusable(true);
                            decreaseIndex();
                    }
                    else if (this.model instanceof SymbolsTableModel) {
                        this.undoDone();
                        ((SymbolsTableModel) this.model).removeRow(row);
                        table.setFocusable(true);
                        decreaseIndex();
                    }
                    else if (this.model instanceof VariablesTableModel) {
                        this.undoDone();
                        ((VariablesTableModel) this.model).removeRow(row);
                        table.setFocusable(true);
                        decreaseIndex();
                    }
                    break;
            }
        }
    }


    /**
     * Reapplies actions[index+1] to the table after an undo. ChangeType's row codes equal
     * TableModelEvent DELETE (-1), UPDATE (0) and INSERT (1), so they match the type codes the
     * listener recorded from events.
     */
    public void redoTable(){
        // Selection is cleared and any open editor stopped so an edit in progress cannot overwrite
        // the redone value.
        table.clearSelection();
        if(table.getCellEditor() != null){
            table.getCellEditor().stopCellEditing();
        }
        if(this.undoMade && !actions.isEmpty()) {
            if(actions.size() <= index+1){return;}
            Object[] activeChange = actions.get(index + 1);
            int type = (int) activeChange[activeChange.length - 1];
            // A library entry whose library is gone from the library table is redone by adding it
            // again from the File at [1], after marking the configuration tab's manager undone. If
            // the library is present, the entry is stepped over and the next one is redone
            // recursively.
            if(type == ChangeType.LIBRARY_ADDED) {
                if (!RootData.getRootData().getProjects().getActiveProject().
                        getConfiguration().getConfigurationTab().getLibraryTableModel().
                        contains(String.valueOf(activeChange[0]))) {
                    RootData.getRootData().getProjects().getActiveProject().
                            getConfiguration().getConfigurationTab().getUndoRedoManager().undoDone();
                    this.addLibFromSingleEntryDeletion((File) activeChange[1]);
                    increaseIndex();
                    return;
                }
                increaseIndex();
                redoTable();
            }
            switch (type) {
                case ChangeType.TABLE_ROW_DELETE:
                    int row = (int) activeChange[activeChange.length-2];
                    // The row is removed again only while the table has rows.
                    if(table.getRowCount() > 0) {
                        this.undoDone();
                        model.removeRow(row);
                        this.increaseIndex();
                    }
                    break;
                case ChangeType.TABLE_ROW_UPDATE:
                    // index advances before the model is written, so the event fired by setValueAt
                    // already sees the new position.
                    this.undoDone();
                    this.increaseIndex();
                    model.setValueAt(String.valueOf(activeChange[1]), (int) activeChange[2], (int) activeChange[3]);
                    break;
                case ChangeType.TABLE_ROW_ADD:
                    // The stored cells, without row and type, are inserted back at their row.
                    row = (int) activeChange[activeChange.length-2];
                    this.undoDone();
                    if (this.model instanceof SymbolsTableModel) {
                            ((SymbolsTableModel) this.model).insertRow(row, reduceByTwo(activeChange));
                            this.increaseIndex();
                    }
                    else if (this.model instanceof ConstantsTableModel) {
                            ((ConstantsTableModel) this.model).insertRow(row, reduceByTwo(activeChange));
                            this.increaseIndex();
                    }
                    else if (this.model instanceof VariablesTableModel) {
                        ((VariablesTableModel) this.model).insertRow(row, reduceByTwo(activeChange));
                        this.increaseIndex();
                    }
                    break;
            }
        }
        this.printIt();
    }

    /**
     * Drops every entry after index so redo cannot reapply entries that a new change has
     * overtaken. It acts only while undoMade and confUndoDone are both true. Example: 5 entries at
     * index 2 keep entries 0 to 2 and index stays 2; at index -1 the list becomes empty.
     */
    public void cutActions(){
        if(this.undoMade && confUndoDone){
            // actions becomes a subList view over the first index+1 entries of the previous list.
            actions = actions.subList(0, index + 1);
            undoUndone();
            index = actions.size() - 1;
        }
    }

    /**
     * Same truncation as cutActions without its checks; the table listener calls it when an edit
     * follows an undo.
     */
    public void cutActionsUpdate(){
        System.out.println("secem cutActionsUpdate sa indexom " + index);
        actions = actions.subList(0, index + 1);
        undoUndone();
        index = actions.size() - 1;
    }
    /**
     * Records a row deletion supplied by the caller: the row's cells, then lib, then the row
     * number, then DELETE. As in the listener, addAction plus the extra increaseIndex leave index
     * on the new entry with undoMade cleared, and the snapshot is refreshed afterwards.
     */
    public void removeRow(Object[] objects, int row, String lib){
        // Three extra slots hold lib, row and the type code by position; earlier slots copy
        // objects in order.
        Object[] obj = new Object[objects.length + 3];
        for (int i = 0; i < obj.length; i++) {
            if(i == obj.length - 3){
                obj[i] = lib;
                continue;
            }
            else if(i == obj.length -2){
                obj[i] = row;
                continue;
            }
            else if(i == obj.length - 1){
                obj[i] = TableModelEvent.DELETE;
                break;
            }
            obj[i] = objects[i];
        }
        this.addAction(obj);
        increaseIndex();
        this.refreshAllValues();
        undoUndone();
    }
    /**
     * Appends an entry and advances index by one. It reaches the new entry only if index was on
     * the last entry before. Example: 4 entries at index 1 after two undos become 5 entries at
     * index 2, which is why the listener cuts the tail first.
     */
    public void addAction(Object[] objects){
        actions.add(objects);
        this.increaseIndex();
    }
    /**
     * Returns the live list, so entries added through it do not move index; the table listener
     * reads the configuration manager's list this way.
     */
    public List<Object[]> getActions(){
        return this.actions;
    }

    public boolean isUndoMade() {
        return undoMade;
    }

    /**
     * Returns a new Object[] with two last elements cut from the given Object[]
     */
    private Object[] reduceByTwo(Object[] objects) {
        return Arrays.copyOf(objects, objects.length-2);
    }
    /**
     * Rebuilds the snapshot row by row. One buffer is filled per row and a copy of it is stored,
     * so each snapshot row is its own array; the copy is shallow.
     */
    public void refreshAllValues(){
        allValues.clear();
        Object[] objects = new Object[this.model.getColumnCount()];
        for (int i = 0; i < this.model.getRowCount(); i++) {
            for (int j = 0; j < this.model.getColumnCount(); j++) {
                objects[j] = this.model.getValueAt(i, j);
            }
            allValues.add(Arrays.copyOf(objects, objects.length));
        }
    }

    public void undoDone(){
        this.undoMade = true;
    }
    public void undoUndone(){
        this.undoMade = false;
    }
    public static void saveDone(){
        saveDone = true;
    }
    public static void saveUndone(){
        saveDone = false;
    }
    public void confUndoDone(){
        confUndoDone = true;
    }
    public void confUndoUndone(){
        confUndoDone = false;
    }
    public boolean isConfUndoDone(){
        return confUndoDone;
    }
    /**
     * Moves index forward while an entry lies after it; on the last entry it clears undoMade
     * instead. Example: 3 entries at index 1 give index 2; a second call leaves index 2 and clears
     * undoMade.
     */
    public synchronized void increaseIndex(){
        if(index < actions.size()-1) {
            index++;
            this.printIt();
        } else {
            this.undoUndone();
            this.printIt();
        }
    }
    /**
     * Steps index back while it is above -2, so -2 is the lowest value it reaches, and sets
     * confUndoDone to true so cutActions works again after a configuration undo.
     */
    public synchronized void decreaseIndex(){
        confUndoDone = true;
        if(index > -2) {
            index--;
            this.printIt();
        }
    }
    /**
     * Renumbers each child panel and lays out and repaints the container after a panel was added
     * or removed; any child that is not a StructurePanel makes the cast throw ClassCastException.
     */
    private void updateStructurePanel(){
        for(Component c : this.panel.getComponents()){
            ((StructurePanel) c).setupPanelNumber();
        }
        this.panel.revalidate();
        this.panel.repaint();
    }
    private void updateArraysPanel(){
        for(Component c : this.panel.getComponents()){
            ((ArrayPanel) c).setupPanelNumber();
        }
        this.panel.revalidate();
        this.panel.repaint();
    }
    private void updateEnumsPanel(){
        for(Component c : this.panel.getComponents()){
            ((EnumPanel) c).setupPanelNumber();
        }
        this.panel.revalidate();
        this.panel.repaint();
    }
    /**
     * Replaces structPanelList with the container's children in display order; the same cast rule
     * applies to the array and enum versions below.
     */
    public void recordAllStructurePanels(){
        structPanelList.clear();
        for(Component c : this.panel.getComponents()){
            structPanelList.add((StructurePanel) c);
        }
    }
    public void recordAllArrayPanels(){
        arrayPanelList.clear();
        for(Component c : this.panel.getComponents()){
            arrayPanelList.add((ArrayPanel) c);
        }
    }
    public void recordAllEnumPanels(){
        enumPanelList.clear();
        for(Component c : this.panel.getComponents()){
            enumPanelList.add((EnumPanel) c);
        }
    }
    public void printIt(){
    }
    /**
     * Deletes the files directly inside dir and then dir itself. It does not descend into
     * subfolders, and File.delete fails on a folder that is not empty, so dir stays if it holds
     * such a folder.
     */
    public void deleteDir(File dir){
        String[] entries = dir.list();
        // File.list returns null when dir is not a folder or cannot be read; then only dir.delete
        // runs.
        if(entries != null)
        for (String s: entries) {
            File currentFile = new File(dir.getPath(),s);
            currentFile.delete();
        }
        dir.delete();
    }
    /**
     * Removes the named library from the active project through its configuration tab, passing
     * true as the third argument of removelib.
     */
    public void removeLibFromSingleEntryDeletion(String libName){
        Project pro = RootData.getRootData().getProjects().getActiveProject();
        pro.getConfiguration().getConfigurationTab().removelib(pro, libName, true);
    }
    /**
     * Adds the library file to the active project through its configuration tab, passing true as
     * the third argument of addLib.
     */
    public void addLibFromSingleEntryDeletion(File f){
        Project pro = RootData.getRootData().getProjects().getActiveProject();
        pro.getConfiguration().getConfigurationTab().addLib(f, pro, true);
    }

    /**
     * Type codes stored last in entries, plus the panel kinds passed as activePanel. LIBRARY_ADDED
     * shares 2 with NAMEFIELD_UPDATE and ENUM_PANEL; it is tested only by table managers, whose
     * other entries end with -1, 0 or 1, and panel kinds are compared with activePanel rather than
     * with entries.
     */
    private class ChangeType{
        public static final int TABLE_ROW_DELETE = -1;
        public static final int TABLE_ROW_UPDATE = 0;
        public static final int TABLE_ROW_ADD = 1;
        public static final int NAMEFIELD_UPDATE = 2;
        public static final int TYPEFIELD_UPDATE = 3;
        public static final int TABLE_ROW_MOVE = 4;
        public static final int PANEL_REMOVE = 5;
        public static final int PANEL_ADD = 6;
        public static final int STRUCTURES_PANEL = 0;
        public static final int ARRAY_PANEL = 1;
        public static final int ENUM_PANEL = 2;
        public static final int LIBRARY_ADDED = 2;
        public static final int DATA_LIB_ADDED = 8;
    }
}
