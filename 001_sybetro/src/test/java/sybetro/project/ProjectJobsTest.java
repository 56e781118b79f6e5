/*
 * Runs the program's project actions end to end through the same entry points the window uses, and
 * checks the files on disk and the in-memory project they leave behind. The program is started
 * once for the class, and each test works in its own temporary folder. Before triggering an
 * action, a test queues the replies its dialogs will take in the shared answers list of
 * ProjectJobSupport. An action that waits on a dialog is started with later, and the test then
 * polls with await. Every test ends with closeProjects, and all Swing access goes through onEdt.
 */
package sybetro.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sybetro.project.ProjectJobSupport.answers;
import static sybetro.project.ProjectJobSupport.await;
import static sybetro.project.ProjectJobSupport.newProject;
import static sybetro.project.ProjectJobSupport.openProject;
import static sybetro.project.ProjectJobSupport.later;
import static sybetro.project.ProjectJobSupport.onEdt;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import sybetro.project.bacnet.AnalogInput;
import sybetro.project.bacnet.MultistateValue;
import sybetro.project.datatypes.arrays.Array;
import sybetro.project.datatypes.enums.Enum;
import sybetro.project.datatypes.structures.Structure;
import sybetro.project.datatypes.structures.StructureField;
import sybetro.project.functions.FunctionsEntry;
import sybetro.project.functions.Types;
import sybetro.project.libraries.Library;
import sybetro.project.Lib.io.ExportUserLibrary;
import sybetro.project.module.Module;
import sybetro.project.parameters.Group;
import sybetro.project.parameters.Parameter;
import sybetro.project.symbolsTable.view.Value;
import sybetro.project.universalInputs.SavedInputTypes;
import sybetro.project.users.User;
import sybetro.project.users.UserGroup;
import sybetro.project.variables.VariableEntry;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sybetro.actions.Actions;
import sybetro.actions.SwingActions;
import sybetro.project.constants.ConstantsEntry;
import sybetro.settings.Settings;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * The project life cycle from the program's start: new, save, close with and without the save
 * prompt, reopen from File > Open and from Recent, save as, and a damaged project file.
 */
public class ProjectJobsTest {

    /**
     * A fresh folder is made for each test, so project names such as "Alpha" or "Source" never
     * meet a folder left over from an earlier test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @BeforeClass
    public static void startProgram() throws Exception {
        ProjectJobSupport.start();
    }

    @AfterClass
    public static void stopAnswering() {
        ProjectJobSupport.stop();
    }

    /**
     * Runs after every test, including failed ones, so a project left open or dirty by one test
     * does not raise a save prompt in the next.
     */
    @After
    public void closeProjects() throws Exception {
        ProjectJobSupport.closeWithoutSaving();
    }

    /**
     * Collects the toString of each direct child of the projects tree's root, one per line, so a
     * project's name can be looked up as text. Deeper nodes are not included. The model is read on
     * the event thread, and the builder is filled inside the lambda because a lambda cannot assign
     * a local variable.
     */
    private static String treeText() throws Exception {
        StringBuilder text = new StringBuilder();
        onEdt(() -> {
            JTree tree = ProjectJobSupport.find(MainWindow.getMainWindow().getProjectsTree().getComponent(), JTree.class);
            TreeModel model = tree.getModel();
            for (int i = 0; i < model.getChildCount(model.getRoot()); i++) {
                text.append(model.getChild(model.getRoot(), i)).append('\n');
            }
        });
        return text.toString();
    }

    @Test
    public void newSaveCloseReopenAndSaveAs() throws Exception {
        // newProject puts the project in a subfolder named after it, holding the .sybetroProject
        // file and the main FB file MAIN_FB.jfb, as the next asserts check.
        Project project = newProject(dir.getRoot(), "Alpha");
        File file = new File(dir.getRoot(), "Alpha/Alpha.sybetroProject");
        assertEquals(file.getAbsoluteFile(), project.getProjectFile());
        assertTrue(file.isFile());
        assertTrue(new File(dir.getRoot(), "Alpha/MAIN_FB.jfb").isFile());
        // The tree text is passed as the failure message, so a failing run shows what the tree
        // actually listed.
        assertTrue(treeText(), treeText().contains("Alpha"));

        // unsaved changes: Cancel keeps the project open, Yes saves and closes it
        onEdt(() -> project.getUserConstants().addEntry(new ConstantsEntry("LIMIT", "WORD", "100", "")));
        // Adding a constant must mark the project dirty; otherwise closing raises no save prompt,
        // and the queued CANCEL would be left for some later dialog.
        assertTrue(project.isDirty());
        answers.add(JOptionPane.CANCEL_OPTION);
        // With the prompt answered Cancel, closeProject returns false and the project stays open;
        // the prompt's text names the project.
        onEdt(() -> assertFalse(Actions.closeProject(project)));
        assertTrue(ProjectJobSupport.lastMessage().contains("Alpha"));
        answers.add(JOptionPane.YES_OPTION);
        onEdt(() -> assertTrue(Actions.closeProject(project)));
        // The Yes answer saves and closes, so afterwards no project is active.
        assertNull(Projects.getProjects().getActiveProject());

        // File > Open
        answers.add(file);
        // The queued File is the reply to the open dialog; whenOpened runs the action and hands
        // back the project it opened.
        Project reopened = ProjectJobSupport.whenOpened(Actions::showOpenProjectDialog);
        // Finding LIMIT = 100 in the reopened project shows that the Yes answer really saved
        // before closing; a count of 1 means only MAIN_FB exists.
        assertEquals("100", reopened.getUserConstants().getEntryForName("LIMIT").getValue());
        assertEquals(1, reopened.getFunctionalBlocksCount());

        // Recent: closes the open project and opens the file again
        assertEquals(file.getPath(), Settings.getSettings().getProjectsSettings().getRecentProjects().getItem(0));
        // The recent action is fired with a null event; it must close the open project and load a
        // new Project object, so the identity check below tells it apart from the one opened
        // before.
        Project recent = ProjectJobSupport.whenOpened(() -> new SwingActions.recentMenuActionClass(file.getPath()).actionPerformed(null));
        assertTrue(recent != reopened);

        // Save as: a new folder with the project file and its FB files, the project goes on there
        answers.add(new File(dir.getRoot(), "Beta"));
        // Started with later rather than onEdt, because the save-as dialog takes the queued folder
        // "Beta" as its reply while the test waits on disk for the result.
        later(() -> Actions.showSaveAsDialog(recent, true));
        // Waiting on both conditions makes sure the copy is written and the project is marked
        // clean; the project then carries the new name, and the original file stays in place.
        await("the saved copy", 10000, () -> new File(dir.getRoot(), "Beta/Beta.sybetroProject").isFile() && !recent.isDirty());
        assertEquals("Beta", recent.getProjectName());
        assertTrue(new File(dir.getRoot(), "Beta/MAIN_FB.jfb").isFile());
        assertTrue(file.isFile());
    }

    @Test
    public void everyTableComesBackFromTheProjectFile() throws Exception {
        Project project = newProject(dir.getRoot(), "Gamma");
        onEdt(() -> {
            project.getUserSymbolsTable().addEntry("START", "IX1", "", "", null);
            project.getUserSymbolsTable().addEntry("SPEED", "MW3", "12", "motor speed", null);
            project.getUserConstants().addEntry(new ConstantsEntry("LIMIT", "WORD", "100", ""));
            project.getVariables().addEntry(new VariableEntry("counter", "WORD", "0", ""));
            Types types = new Types();
            types.add("WORD");
            types.add("BYTE");
            project.getFunctions().addEntry(new FunctionsEntry("scale", types));
            Group group = new Group("Service");
            group.getGroupParameters().add(new Parameter("PARAMETER", "MAIN_FB/T1", "PT", "Time", "WORD", true, false, new Value("15"), 1, 99, 1, 3));
            project.getParameters().getGroups().add(group);
            User user = new User("operator", "");
            user.getGroups().set(1, Boolean.TRUE);
            project.getUsers().getUsers().add(user);
            project.getUsers().getGroups().add(new UserGroup("Service"));
            Structure structure = new Structure("Point", null);
            structure.getStructureFields().add(new StructureField("x", "WORD"));
            project.getDataTypes().getStructures().add(structure);
            Array array = new Array();
            array.setName("Row");
            array.setType("BYTE");
            array.getDimensions().add(4);
            project.getDataTypes().getArrays().add(array);
            Enum colour = new Enum("Colour", null);
            colour.getFields().add("RED");
            project.getDataTypes().getEnums().add(colour);
            SavedInputTypes inputTypes = new SavedInputTypes();
            inputTypes.add(2);
            project.getUniversalInputs().setInputTypes(inputTypes);
            // The processor type set here is what makes the reopened project report isSAM4SDevice
            // as true.
            project.getConfiguration().setDeviceType("C2.FCC.04");
            project.getConfiguration().setProcessorType("AT91SAM4S8");
            project.getConfiguration().setDescription("");
            project.getConfiguration().getSystemLibraryList().add(new Library("basic_lib", "syslibs", true));
            AnalogInput input = new AnalogInput();
            input.setName("T1");
            input.setAddress("MW12");
            input.setComment("");
            project.getBacnetObjects().getAnalogInputs().add(input);
            MultistateValue states = new MultistateValue();
            states.setName("Mode");
            states.setNumberOfStates("3");
            project.getBacnetObjects().getMultistateValues().add(states);
            project.getBacnetObjects().setDeviceId(4194303);
            project.getWatchTable().addEntry("MW3");
            // A C-type module named "main" must come back as main.c in the project directory, with
            // the file existing.
            project.addModule(new Module(project, "main", Module.ModuleTypeC));
            // The address/symbol display toggle is saved as well; after reopening,
            // isDisplaySymbols is expected to be false.
            Actions.toggleAddressSymbol();
        });
        // Save and close run in separate event-thread calls, so the save has finished before the
        // close checks for unsaved changes.
        onEdt(() -> assertTrue(Actions.save(project)));
        onEdt(() -> assertTrue(Actions.closeProject(project)));

        // openProject builds a new Project from the file, so every equality below compares data
        // that went through the file rather than the same objects.
        Project read = openProject(project.getProjectFile());
        assertEquals(project.getUserSymbolsTable().getEntries(), read.getUserSymbolsTable().getEntries());
        assertEquals(project.getUserConstants().getEntries(), read.getUserConstants().getEntries());
        assertEquals(project.getVariables().getEntries(), read.getVariables().getEntries());
        // Compared as a list, so the parameter types must keep their order: WORD, then BYTE.
        assertEquals(Arrays.asList("WORD", "BYTE"), read.getFunctions().getEntryForName("scale").getTypes());
        assertEquals(project.getParameters().getGroups(), read.getParameters().getGroups());
        assertEquals(project.getUsers().getUsers(), read.getUsers().getUsers());
        assertEquals(project.getUsers().getGroups(), read.getUsers().getGroups());
        assertEquals(project.getDataTypes().getStructures(), read.getDataTypes().getStructures());
        assertEquals(project.getDataTypes().getArrays(), read.getDataTypes().getArrays());
        assertEquals(project.getDataTypes().getEnums(), read.getDataTypes().getEnums());
        assertEquals(Arrays.asList(2), read.getUniversalInputs().getInputTypes());
        assertEquals("C2.FCC.04", read.getConfiguration().getDeviceType());
        assertTrue(read.isSAM4SDevice());
        assertEquals("basic_lib", read.getSystemLib(0).getName());
        assertEquals(project.getBacnetObjects().getAnalogInputs(), read.getBacnetObjects().getAnalogInputs());
        assertEquals(project.getBacnetObjects().getMultistateValues(), read.getBacnetObjects().getMultistateValues());
        assertEquals(4194303, read.getBacnetObjects().getDeviceId());
        assertEquals("MW3", read.getWatchTable().getEntry(0).getAddress());
        assertEquals(new File(read.getDirectory(), "main.c"), read.getModule("main").getFile());
        assertTrue(read.getModule("main").isFileExist());
        assertEquals("MAIN_FB.jfb", read.getFunctionalBlock(0).getName());
        assertFalse(read.isDisplaySymbols());
        // A project just read from its file must not count as having unsaved changes.
        assertFalse(read.isDirty());
    }

    @Test
    public void aUserLibraryGoesFromOneProjectToAnother() throws Exception {
        Project source = newProject(dir.getRoot(), "Source");
        onEdt(() -> {
            source.createFB("F1", false, Project.MAIN_FB_LIBRARY);
            source.getUserSymbolsTable().addEntry("LAMP", "QX1", "", "", null);
            source.getUserConstants().addEntry(new ConstantsEntry("MAXV", "WORD", "7", ""));
            source.getVariables().addEntry(new VariableEntry("level", "WORD", "0", ""));
            Structure structure = new Structure("Pair", null);
            structure.getStructureFields().add(new StructureField("a", "WORD"));
            source.getDataTypes().getStructures().add(structure);
            assertTrue(Actions.save(source));
        });
        File zip = new File(dir.getRoot(), "mylib.jplclib");
        // The three replies are taken in order by the export dialog: select everything, press
        // Export, then choose the target zip file.
        answers.add("Select All");
        answers.add("Export");
        answers.add(zip);
        onEdt(ExportUserLibrary::getInstance);
        // Waiting until answers is empty as well shows that the dialog consumed every queued
        // reply, not just that the file appeared.
        await("the library file", 10000, () -> zip.isFile() && answers.isEmpty());
        await("the export message", 10000, () -> "Export successful!".equals(ProjectJobSupport.lastMessage()));
        onEdt(() -> Actions.closeProject(source));

        Project target = newProject(dir.getRoot(), "Target");
        // The import unpacks the library under libs/mylib, named from the zip file mylib.jplclib,
        // and tags each FB, symbol, constant, variable and structure with "mylib".
        onEdt(() -> target.getConfiguration().getConfigurationTab().addLib(zip, target, false));
        assertTrue(new File(target.getDirectory(), "libs/mylib/F1.jfb").isFile());
        assertEquals("mylib", target.getUserLib(0).getName());
        assertEquals("mylib", target.getFunctionalBlock("F1.jfb").getLibrary());
        assertEquals("mylib", target.getUserSymbolsTable().getEntries().get(0).getLib());
        assertEquals("7", target.getUserConstants().getEntryForName("MAXV").getValue());
        assertEquals("level", target.getVariables().getEntries().get(0).getName());
        assertEquals("Pair", target.getDataTypes().getStructures().get(0).getName());
        // The window has to be visible and the symbols table focused, and the test waits until the
        // active tab is $userSymbols, so that the undo action below applies to the symbols tab.
        onEdt(() -> MainWindow.getMainWindow().setVisible(true));
        onEdt(Actions::openUserSymbolsTab);
        ProjectJobSupport.flush();
        javax.swing.JTable symbols = ProjectJobSupport.find(target.getUserSymbolsTable().getSymbolsTab(), javax.swing.JTable.class);
        onEdt(symbols::requestFocus);
        await("the symbols tab selected", 5000, () -> "$userSymbols".equals(target.getActiveTab()));
        // undo there offers to take the library out again; declined, the table takes the focus again
        answers.add(JOptionPane.NO_OPTION);
        onEdt(() -> new sybetro.actions.SwingActions.undoActionClass("undo", null).actionPerformed(null));
        assertTrue(symbols.isFocusable());
        onEdt(() -> assertTrue(Actions.save(target)));
        onEdt(() -> Actions.closeProject(target));

        Project reopened = openProject(target.getProjectFile());
        assertEquals("mylib", reopened.getUserSymbolsTable().getEntries().get(0).getLib());
        assertEquals("mylib", reopened.getFunctionalBlock("F1.jfb").getLibrary());
        // YES is the reply to the confirmation the remove-library item asks for.
        answers.add(JOptionPane.YES_OPTION);
        // removed from the library's popup in the project tree
        onEdt(() -> {
            MainWindow.getMainWindow().setVisible(true);
            JTree tree = ProjectJobSupport.find(MainWindow.getMainWindow().getProjectsTree().getComponent(), JTree.class);
            javax.swing.tree.TreePath path = null;
            for (java.util.Enumeration<?> e = ((javax.swing.tree.DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration(); e.hasMoreElements();) {
                javax.swing.tree.DefaultMutableTreeNode node = (javax.swing.tree.DefaultMutableTreeNode) e.nextElement();
                if (node.getUserObject() instanceof Library) {
                    path = new javax.swing.tree.TreePath(node.getPath());
                }
            }
            tree.makeVisible(path);
            java.awt.Rectangle r = tree.getPathBounds(path);
            tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                    r.x + 2, r.y + 2, 1, true, java.awt.event.MouseEvent.BUTTON3));
        });
        // The first element of the menu selection path is the popup just shown; the item is found
        // by its localized label and clicked via later, so the confirmation can take its queued
        // reply.
        later(() -> ProjectJobSupport.findButton(javax.swing.MenuSelectionManager.defaultManager().getSelectedPath()[0].getComponent(),
                sybetro.RootData.language.getString("popup.removelib")).doClick());
        // Removal must also drop the library's symbols, its structures and its folder under libs.
        await("the library removed", 10000, () -> reopened.getUserFBCount() == 0);
        assertEquals(0, reopened.getUserFBCount());
        assertTrue(reopened.getUserSymbolsTable().getEntries().isEmpty());
        assertTrue(reopened.getDataTypes().getStructures().isEmpty());
        assertFalse(new File(reopened.getDirectory(), "libs/mylib").exists());
    }

    @Test
    public void aRenamedOpenFBIsOpenAgainAfterReopen() throws Exception {
        Project project = newProject(dir.getRoot(), "Delta");
        onEdt(() -> {
            project.createFB("SUB", false, Project.MAIN_FB_LIBRARY);
            Actions.openFB(project, "SUB.jfb", false);
        });
        // "SUB2" is the reply to the rename dialog; await polls until the lookup under the new
        // name returns a block.
        answers.add("SUB2");
        later(() -> Actions.renameFB(project, "SUB.jfb"));
        await("the renamed FB", 10000, () -> project.getFunctionalBlock("SUB2.jfb"));
        onEdt(() -> assertTrue(Actions.save(project)));
        onEdt(() -> assertTrue(Actions.closeProject(project)));
        assertTrue(openProject(project.getProjectFile()).getFunctionalBlock("SUB2.jfb").isIsTabVisible());
    }

    @Test
    public void aDamagedProjectFileIsRejected() throws Exception {
        File file = dir.newFile("Broken.sybetroProject");
        Files.write(file.toPath(), "<Project><userConstants><entries><ConstantsEntry><name>A".getBytes());
        try {
            // openProject0 must throw InvalidProjectFileException with the file's path in its
            // message, not return a project.
            Projects.getProjects().openProject0(file);
            org.junit.Assert.fail("a damaged file was read");
        } catch (InvalidProjectFileException expected) {
            assertTrue(expected.getMessage().contains(file.getPath()));
        }
        // Well-formed XML whose root is Settings instead of Project.
        Files.write(file.toPath(), "<?xml version=\"1.0\"?>\n<Settings><x>1</x></Settings>\n".getBytes());
        later(() -> Actions.openProject(file));
        // Only a message that names "Broken" is accepted, so a message left over from an earlier
        // step is not taken for this error.
        String message = await("the error", 10000, () -> {
            String m = ProjectJobSupport.lastMessage();
            return m != null && m.contains("Broken") ? m : null;
        });
        assertTrue(message, message.contains(file.getPath()));
        // The failed open must leave no active project.
        assertNull(Projects.getProjects().getActiveProject());
    }
}
