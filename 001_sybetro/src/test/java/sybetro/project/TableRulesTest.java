/*
 * Checks the validation, editing, clipboard, undo and export behaviour of the symbols, constants
 * and variables tabs, plus the configuration and parameters tabs, against a fresh project in each
 * test. The program is started once for the class. newProject makes a project before each test,
 * named Rules1, Rules2 and so on, in a folder shared by the class, and closeProject discards it
 * afterwards. Tests change a tab's table model on the event thread, then call check, which runs
 * the tab's isOK and returns the message it showed. Expected texts are built by text from the same
 * language keys and row numbers.
 */
package sybetro.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sybetro.project.ProjectJobSupport.onEdt;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.project.constants.ConstantsEntry;
import sybetro.project.config.view.ConfigurationTab;
import sybetro.project.constants.view.ConstantsTab;
import sybetro.project.parameters.view.ParametersTab;
import sybetro.project.symbolsTable.view.SymbolsTab;
import sybetro.project.variables.view.VariablesTab;

/**
 * The checks of the symbols, constants and variables tables (their "check" button and save), each
 * failing row answered with the tab's own message, and the order in which constants are written.
 */
public class TableRulesTest {

    /**
     * One folder for the whole class, so every project created in it needs a distinct name; the
     * counter below provides that.
     */
    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();
    /**
     * Replaced before each test; a test that reopens its project assigns the reopened one here.
     */
    private static Project project;

    @BeforeClass
    public static void startProgram() throws Exception {
        ProjectJobSupport.start();
    }

    /**
     * Pre-incremented in newProject, so the first test's project is Rules1 and no two tests share
     * a project folder.
     */
    private static int projects;

    @Before
    public void newProject() throws Exception {
        project = ProjectJobSupport.newProject(dir.getRoot(), "Rules" + ++projects);
    }

    @After
    public void closeProject() throws Exception {
        ProjectJobSupport.closeWithoutSaving();
    }

    @AfterClass
    public static void stop() {
        ProjectJobSupport.stop();
    }

    /** Runs the tab's check on the event thread; the message it showed, or null when all is well. */
    private static String check(java.util.function.BooleanSupplier isOK) throws Exception {
        // Counting the messages first means only a message shown by this isOK call is returned,
        // not the last one left by an earlier step.
        int before = ProjectJobSupport.messages.size();
        AtomicBoolean ok = new AtomicBoolean();
        onEdt(() -> ok.set(isOK.getAsBoolean()));
        ProjectJobSupport.flush();
        // When isOK passes, null is returned at once; otherwise the test waits up to 5000 ms for a
        // new message and returns the latest. flush first lets queued event-thread work run.
        return ok.get() ? null : ProjectJobSupport.await("the message", 5000,
                () -> ProjectJobSupport.messages.size() > before ? ProjectJobSupport.lastMessage() : null);
    }

    /**
     * Row arguments are 1-based, as the tabs report them: rows at model indexes 0 and 1 are passed
     * as 1 and 2.
     */
    private static String text(String key, Object... args) {
        return String.format(RootData.language.getString(key), args);
    }

    @Test
    public void symbolNamesAndAddressesAreChecked() throws Exception {
        SymbolsTab tab = project.getUserSymbolsTable().getSymbolsTab();
        onEdt(() -> {
            tab.getSymbolsTableModel().addRow(new String[]{"START", "IX1", "", ""});
            tab.getSymbolsTableModel().addRow(new String[]{"START", "IX2", "", ""});
        });
        // Two rows named START give the duplicate-name error for rows 1 and 2.
        assertEquals(text("symbols.err06", 1, 2), check(tab::isOK));
        onEdt(() -> tab.getSymbolsTableModel().setValueAt("STOP", 1, 0));
        onEdt(() -> tab.getSymbolsTableModel().setValueAt("IX1", 1, 1));
        // With the names now different but both on IX1, the duplicate-address error names row 2
        // first, then row 1.
        assertEquals(text("symbols.err07", 2, 1), check(tab::isOK));
        // Each of these addresses must be rejected with the invalid-address error for row 2; the
        // bad value is the assert message, so a failure shows which one got through.
        for (String bad : new String[]{"IX02", "QQ5", "MW"}) {
            onEdt(() -> tab.getSymbolsTableModel().setValueAt(bad, 1, 1));
            assertEquals(bad, text("symbols.err04", 2), check(tab::isOK));
        }
        onEdt(() -> tab.getSymbolsTableModel().setValueAt("QX2", 1, 1));
        assertEquals(null, check(tab::isOK));
        // Saving copies the table rows into the project's symbol table, so the lookup works both
        // from symbol to address and from address to symbol.
        onEdt(() -> assertTrue(tab.save(true)));
        assertEquals("QX2", project.getUserSymbolsTable().getAddressFromSymbol("STOP"));
        assertEquals("STOP", Actions.getInOutSymbol("QX2"));
    }

    @Test
    public void aSymbolAddedFromTheEditorGoesToItsOwnRowOfTheSortedTable() throws Exception {
        SymbolsTab tab = project.getUserSymbolsTable().getSymbolsTab();
        javax.swing.JTable table = ProjectJobSupport.find(tab, javax.swing.JTable.class);
        onEdt(() -> {
            tab.getSymbolsTableModel().addRow(new String[]{"B", "IX1", "", ""});
            tab.getSymbolsTableModel().addRow(new String[]{"A", "IX2", "", ""});
            table.getRowSorter().toggleSortOrder(0);
        });
        // Called from the test thread; flush lets its queued event-thread work finish. Any edit
        // left open is then cancelled, so a pending editor value cannot change the row being
        // checked.
        tab.addSymbol("ZED");
        ProjectJobSupport.flush();
        onEdt(() -> {
            if (table.isEditing()) {
                table.getCellEditor().cancelCellEditing();
            }
        });
        assertEquals("B", tab.getSymbolsTableModel().getValueAt(0, 0));
        assertEquals("ZED", tab.getSymbolsTableModel().getValueAt(2, 0));
    }

    @Test
    public void constantAndVariableNamesAreChecked() throws Exception {
        ConstantsTab constants = project.getUserConstants().getConstantsTab();
        onEdt(() -> {
            constants.addLibEntry(entry("SPEED", "WORD", "5", null));
            constants.addLibEntry(entry("SPEED", "BYTE", "6", "other"));
        });
        // An entry tagged with library "other" still clashes by name with the project's own SPEED,
        // giving the duplicate error for rows 1 and 2.
        assertEquals(text("const.err05", 1, 2), check(constants::isOK));
        // removeLibraries drops every row tagged "other", so the next invalid entry again lands in
        // row 2.
        onEdt(() -> constants.removeLibraries("other"));
        onEdt(() -> constants.addLibEntry(entry("1ST", "WORD", "5", "other")));
        // "1ST" fails the name check, and the error is reported for row 2.
        assertEquals(text("const.err02", 2), check(constants::isOK));
        onEdt(() -> constants.removeLibraries("other"));
        assertEquals(null, check(constants::isOK));
        onEdt(() -> assertTrue(constants.save(true)));
        // After saving, SPEED resolves as a constant to its value "5".
        assertEquals("5", Actions.isSymbolConstant("SPEED"));

        VariablesTab variables = project.getVariables().getVariablesTab();
        onEdt(() -> {
            variables.addLibEntry(new sybetro.project.variables.VariableEntry("level", "WORD", "0", ""));
            variables.addLibEntry(new sybetro.project.variables.VariableEntry("level", "WORD", "1", ""));
        });
        // Duplicate variable names give var.err05 for rows 1 and 2, and since nothing was saved,
        // the project's variable list stays empty.
        assertEquals(text("var.err05", 1, 2), check(variables::isOK));
        assertFalse(project.getVariables().getEntries().size() > 0);
    }

    @Test
    public void aRowIsInsertedBelowTheSelectedSortedRowAndANegativeFloatIsAccepted() throws Exception {
        ConstantsTab constants = project.getUserConstants().getConstantsTab();
        javax.swing.JTable table = ProjectJobSupport.find(constants, javax.swing.JTable.class);
        onEdt(() -> {
            constants.addLibEntry(entry("SPEED", "WORD", "5", null));
            constants.addLibEntry(entry("OFFSET", "FLOAT", "-1.5", null));
            table.getRowSorter().toggleSortOrder(0);
            table.setRowSelectionInterval(0, 0);
            constants.insertRow();
        });
        assertEquals("OFFSET", table.getModel().getValueAt(1, 0));
        assertEquals("", table.getModel().getValueAt(2, 0));
        onEdt(() -> table.getModel().setValueAt("LIMIT", 2, 0));
        onEdt(() -> table.getModel().setValueAt("WORD", 2, 1));
        onEdt(() -> table.getModel().setValueAt("7", 2, 2));
        assertEquals(null, check(constants::isOK));
    }

    @Test
    public void aCopyWithNoConstantSelectedLeavesTheLastCopyToPaste() throws Exception {
        ConstantsTab constants = project.getUserConstants().getConstantsTab();
        javax.swing.JTable table = ProjectJobSupport.find(constants, javax.swing.JTable.class);
        java.awt.datatransfer.Clipboard clipboard = new java.awt.datatransfer.Clipboard("constants");
        onEdt(() -> {
            constants.addLibEntry(entry("SPEED", "WORD", "5", null));
            table.setRowSelectionInterval(0, 0);
            table.getTransferHandler().exportToClipboard(table, clipboard, javax.swing.TransferHandler.COPY);
            table.clearSelection();
            table.getTransferHandler().exportToClipboard(table, clipboard, javax.swing.TransferHandler.COPY);
            table.getTransferHandler().importData(new javax.swing.TransferHandler.TransferSupport(table, clipboard.getContents(null)));
        });
        assertEquals(2, table.getRowCount());
        assertEquals("SPEED", table.getModel().getValueAt(1, 0));
    }

    @Test
    public void variablesSortedByNameLoseTheRowShownSelected() throws Exception {
        VariablesTab variables = project.getVariables().getVariablesTab();
        javax.swing.JTable table = ProjectJobSupport.find(variables, javax.swing.JTable.class);
        onEdt(() -> {
            for (String name : new String[]{"b", "a", "c"}) {
                variables.addLibEntry(new sybetro.project.variables.VariableEntry(name, "WORD", "0", ""));
            }
            table.getRowSorter().setSortKeys(java.util.List.of(new javax.swing.RowSorter.SortKey(0, javax.swing.SortOrder.ASCENDING)));
            table.setRowSelectionInterval(0, 0); // "a", shown first
            variables.deleteRow();
        });
        java.util.List<Object> left = new java.util.ArrayList<>();
        onEdt(() -> {
            for (int i = 0; i < table.getModel().getRowCount(); i++) {
                left.add(table.getModel().getValueAt(i, 0));
            }
        });
        assertEquals(java.util.List.of("b", "c"), left);
    }

    @Test
    public void hexInitValuesSortByTheirNumber() throws Exception {
        VariablesTab variables = project.getVariables().getVariablesTab();
        javax.swing.JTable table = ProjectJobSupport.find(variables, javax.swing.JTable.class);
        java.util.List<Object> shown = new java.util.ArrayList<>();
        onEdt(() -> {
            variables.addLibEntry(new sybetro.project.variables.VariableEntry("big", "WORD", "0x10", ""));
            variables.addLibEntry(new sybetro.project.variables.VariableEntry("small", "WORD", "0x9", ""));
            table.getRowSorter().setSortKeys(java.util.List.of(new javax.swing.RowSorter.SortKey(2, javax.swing.SortOrder.ASCENDING)));
            for (int i = 0; i < table.getRowCount(); i++) {
                shown.add(table.getValueAt(i, 0));
            }
        });
        assertEquals(java.util.List.of("small", "big"), shown);
    }

    /**
     * Builds a constant tagged with library lib; null stands for the project's own entries, as
     * used with addLibEntry in the tests above.
     */
    private static ConstantsEntry entry(String name, String type, String value, String lib) {
        ConstantsEntry entry = new ConstantsEntry(name, type, value, "");
        entry.setLib(lib);
        return entry;
    }

    @Test
    public void basicTypedConstantsAreWrittenFirst() throws Exception {
        Project p = project;
        onEdt(() -> {
            p.getUserConstants().addEntry(new ConstantsEntry("ORIGIN", "Point", "{0}", ""));
            p.getUserConstants().addEntry(new ConstantsEntry("ZMAX", "WORD", "9", ""));
            p.getUserConstants().addEntry(new ConstantsEntry("AMIN", "BYTE", "1", ""));
        });
        File h = dir.newFile("constants.h");
        File c = dir.newFile("constants.c");
        p.getUserConstants().export(h, c, true, p);
        String header = new String(Files.readAllBytes(h.toPath()));
        assertTrue(header, header.indexOf("ZMAX") < header.indexOf("ORIGIN"));
        assertTrue(header, header.indexOf("AMIN") < header.indexOf("ORIGIN"));
    }

    @Test
    public void eachSpecialTabOpensFromTheTreeAndConfigurationAndParametersAreKept() throws Exception {
        Runnable[] opens = {Actions::openUserSymbolsTab, Actions::openSystemSymbolsTab, Actions::openUserConstantsTab,
            Actions::openSystemConstantsTab, Actions::openVariablesTab, Actions::openFunctionsTab, Actions::openParametersTab,
            Actions::openUsersTab, Actions::openDataTypesTab, Actions::openUniversalInputsTab, Actions::openConfigurationTab,
            Actions::openBACnetObjectsTab};
        for (Runnable open : opens) {
            onEdt(open);
            ProjectJobSupport.flush();
        }
        Project p = project;
        assertTrue(p.getUserSymbolsTable().isTabVisible() && p.getSystemSymbolsTable().isTabVisible());
        assertTrue(p.getUserConstants().isTabVisible() && p.getSystemConstants().isTabVisible() && p.getVariables().isTabVisible());
        assertTrue(p.getFunctions().isTabVisible() && p.getParameters().isTabVisible() && p.getUsers().isTabVisible());
        assertTrue(p.getDataTypes().isTabVisible() && p.getUniversalInputs().isTabVisible());
        assertTrue(p.getConfiguration().isTabVisible() && p.getBacnetObjects().isTabVisible());

        // configuration: the device's types and processors come from the catalogue; undo, redo, save
        ConfigurationTab configuration = p.getConfiguration().getConfigurationTab();
        onEdt(() -> {
            // Switching to M4 and back to C2 before picking C2.FCC.07X leaves the processor list
            // headed by AT91SAM7X256. Undo then steps back to C2.FCC.02, and redo brings back
            // C2.FCC.07X.
            configuration.getDevices().setSelectedItem("M4 Series");
            configuration.getDevices().setSelectedItem("C2 Series");
            configuration.getDeviceType().setSelectedItem("C2.FCC.07X");
        });
        assertEquals("AT91SAM7X256", configuration.getProcessorType().getItemAt(0));
        onEdt(configuration::undo);
        assertEquals("C2.FCC.02", configuration.getDeviceType().getSelectedItem());
        onEdt(configuration::redo);
        assertEquals("C2.FCC.07X", configuration.getDeviceType().getSelectedItem());
        assertTrue(configuration.isChanged());

        // parameters: a new group
        ParametersTab parameters = p.getParameters().getParametersTab();
        onEdt(parameters::addGroup);
        assertTrue(parameters.isChanged(true));

        // Saving takes the choices from the tabs into the project: the device type, the first
        // processor listed for it, and a second parameter group.
        onEdt(() -> assertTrue(Actions.save(p)));
        assertEquals("C2.FCC.07X", p.getConfiguration().getDeviceType());
        assertEquals("AT91SAM7X256", p.getConfiguration().getProcessorType());
        assertEquals(2, p.getParameters().getGroups().size());
        File file = p.getProjectFile();
        onEdt(() -> assertTrue(Actions.closeProject(p)));
        // Assigned to project so that the reopened project is what the check below and
        // closeProject after the test see.
        project = ProjectJobSupport.openProject(file);
        assertEquals("C2.FCC.07X", project.getConfiguration().getDeviceType());
        assertEquals("Group 1", project.getParameters().getGroups().get(1).getName());
    }

    @Test
    public void rowEditsAreUndoneAndRedone() throws Exception {
        onEdt(() -> sybetro.window.view.mainWindow.MainWindow.getMainWindow().setVisible(true));
        onEdt(Actions::openUserSymbolsTab);
        ProjectJobSupport.flush();
        SymbolsTab tab = project.getUserSymbolsTable().getSymbolsTab();
        javax.swing.JTable table = ProjectJobSupport.find(tab, javax.swing.JTable.class);
        onEdt(table::requestFocus); // also activates the window after an earlier test's message
        // The undo and redo actions act on the active tab, so the test waits until it is
        // $userSymbols.
        ProjectJobSupport.await("the symbols tab selected", 5000, () -> "$userSymbols".equals(project.getActiveTab()));
        int rows = tab.getSymbolsTableModel().getRowCount();
        onEdt(() -> tab.getSymbolsTableModel().addRow(new String[]{"LAMP", "QX7", "", ""}));
        onEdt(() -> tab.getSymbolsTableModel().setValueAt("LIGHT", rows, 0));
        onEdt(() -> new sybetro.actions.SwingActions.undoActionClass("undo", null).actionPerformed(null));
        assertEquals("LAMP", tab.getSymbolsTableModel().getValueAt(rows, 0));
        Thread.sleep(250);
        onEdt(() -> new sybetro.actions.SwingActions.redoActionClass("redo", null).actionPerformed(null));
        assertEquals("LIGHT", tab.getSymbolsTableModel().getValueAt(rows, 0));
    }

    @Test
    public void rowsAreCopiedCutAndPastedThroughThePopupItems() throws Exception {
        onEdt(() -> sybetro.window.view.mainWindow.MainWindow.getMainWindow().setVisible(true));
        onEdt(Actions::openUserSymbolsTab);
        ProjectJobSupport.flush();
        SymbolsTab tab = project.getUserSymbolsTable().getSymbolsTab();
        javax.swing.JTable table = ProjectJobSupport.find(tab, javax.swing.JTable.class);
        onEdt(() -> tab.getSymbolsTableModel().addRow(new String[]{"LAMP", "QX7", "", "hall; east"}));
        // requestFocus also activates the window, which no window manager does under Xvfb
        java.util.concurrent.Callable<Boolean> focused = () -> {
            onEdt(table::requestFocus);
            return java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == table;
        };
        ProjectJobSupport.await("the table focused", 5000, focused);
        // the popup's items go through TransferActionListener to the table's TransferHandler
        java.util.function.Consumer<String> click = key -> {
            for (java.awt.Component c : table.getComponentPopupMenu().getComponents()) {
                if (c instanceof javax.swing.JMenuItem && RootData.language.getString(key).equals(((javax.swing.JMenuItem) c).getText())) {
                    ((javax.swing.JMenuItem) c).doClick();
                }
            }
        };
        onEdt(() -> table.setRowSelectionInterval(0, 0));
        onEdt(() -> click.accept("popup.copy"));
        onEdt(() -> click.accept("popup.paste"));
        assertEquals(2, tab.getSymbolsTableModel().getRowCount());
        assertEquals("hall; east", tab.getSymbolsTableModel().getValueAt(1, 3));
        onEdt(() -> table.setRowSelectionInterval(1, 1));
        onEdt(() -> click.accept("popup.cut"));
        assertEquals(1, tab.getSymbolsTableModel().getRowCount());
        onEdt(() -> click.accept("popup.paste"));
        assertEquals("LAMP", tab.getSymbolsTableModel().getValueAt(1, 0));
        assertEquals(text("symbols.err06", 1, 2), check(tab::isOK));
    }
}
