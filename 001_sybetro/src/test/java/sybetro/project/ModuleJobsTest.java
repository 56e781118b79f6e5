/*
 * Runs the text-module jobs against one program started in the class setup, with one project made
 * in a temporary folder and shared by every test. Each step drives the program on the event
 * thread: onEdt waits for the step, and later queues a step that shows a modal dialog. The answer
 * thread in ProjectJobSupport answers those dialogs from the answers queue. That queue is cleared
 * before each test. The module and open helpers reuse modules by name, so the tests depend on the
 * project state that earlier tests leave behind.
 */
package sybetro.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sybetro.project.ProjectJobSupport.answers;
import static sybetro.project.ProjectJobSupport.await;
import static sybetro.project.ProjectJobSupport.find;
import static sybetro.project.ProjectJobSupport.findButton;
import static sybetro.project.ProjectJobSupport.later;
import static sybetro.project.ProjectJobSupport.onEdt;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sybetro.actions.Actions;
import sybetro.project.editors.view.ModuleView;
import sybetro.project.module.Module;
import sybetro.window.view.consoleView.Console;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * Text modules from the program's start: made, opened, edited (typing, cut/copy/paste, undo/redo,
 * find and replace), saved, closed with the save prompt, opened and closed all, deleted, read back
 * with the project, and opened at the line of a compile error clicked in the console; and the
 * kinds of module the new-module dialog offers.
 */
public class ModuleJobsTest {

    /**
     * As a class rule the folder is made once for all the tests and removed after the last one.
     */
    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();
    /**
     * The open-all test replaces this with the reopened project, so any test that runs after it
     * uses the reloaded instance.
     */
    private static Project project;

    @BeforeClass
    public static void startProgramWithAProject() throws Exception {
        ProjectJobSupport.start();
        // The helper queues the folder as a file-chooser answer and polls until the active project
        // holds at least one functional block.
        project = ProjectJobSupport.newProject(dir.getRoot(), "Mods");
    }

    @AfterClass
    public static void stop() {
        ProjectJobSupport.stop();
    }

    @Before
    public void noAnswersLeft() {
        // An answer left over from an earlier test would be taken by the next unrelated dialog and
        // change its outcome.
        answers.clear();
    }

    /**
     * Returns the project's module of that name if it has one, ignoring type in that case;
     * otherwise it builds the module and adds it. The one-element array carries the result out of
     * the event-thread lambda.
     */
    private static Module module(String name, int type) throws Exception {
        Module[] made = new Module[1];
        onEdt(() -> {
            made[0] = project.getModule(name) != null ? project.getModule(name) : new Module(project, name, type);
            if (!project.containsModule(made[0])) {
                project.addModule(made[0]);
            }
        });
        return made[0];
    }

    private static ModuleView open(Module module) throws Exception {
        onEdt(() -> Actions.openModule(project, module.getModuleName()));
        // Lets the events queued by the open run before the central view is asked for the module's
        // view.
        ProjectJobSupport.flush();
        return MainWindow.getMainWindow().getCentralView().getModuleView(module.getModuleName());
    }

    private static RSyntaxTextArea area(ModuleView view) {
        // Depth-first, so this is the first syntax area inside the view.
        return find(view, RSyntaxTextArea.class);
    }

    private static String onDisk(Module module) throws Exception {
        // Decoded as US-ASCII; every text these tests write is ASCII.
        return new String(Files.readAllBytes(module.getFile().toPath()), StandardCharsets.US_ASCII);
    }

    @Test
    public void theDialogMakesEachKindOfBlock() throws Exception {
        // Each pass queues a String array: the name for the dialog's first text field, the kind
        // for its combo box, and the button to press.
        for (String kind : new String[]{"FB", "FB-C"}) {
            String name = kind.equals("FB") ? "PUMP" : "CALC";
            answers.add(new String[]{name, kind, "OK"});
            // Queued with later because the dialog is modal and invokeAndWait would block until it
            // closes.
            later(() -> Actions.showNewModuleDialog(null));
            // Polls until the block exists under the name plus ".jfb", for example "PUMP.jfb".
            await(name, 10000, () -> project.getFunctionalBlock(name + ".jfb"));
            assertTrue(new File(project.getDirectory(), name + ".jfb").isFile());
        }
        assertTrue(project.getFunctionalBlock("CALC.jfb").isFb_C());
        assertFalse(project.getFunctionalBlock("PUMP.jfb").isFb_C());
    }

    @Test
    public void editFindReplaceSaveAndClose() throws Exception {
        Module main = module("main", Module.ModuleTypeC);
        assertTrue(new File(project.getDirectory(), "main.c").isFile());
        ModuleView view = open(main);
        assertEquals(main, project.getActiveModule());
        RSyntaxTextArea area = area(view);

        onEdt(() -> area.setText("int a = 1;\nint b = a;\n"));
        // The dock title ends in "*" while the module holds unsaved text.
        assertTrue(view.getDockKey().getName().endsWith("*"));
        // Selects offsets 0 to 4, which is "int ". The cut leaves "a = 1;\nint b = a;\n", and
        // pasting at the end appends "int ".
        onEdt(() -> area.select(0, 4));
        onEdt(() -> Actions.cutModuleString(main));
        assertEquals("a = 1;\nint b = a;\n", area.getText());
        onEdt(() -> area.setCaretPosition(area.getText().length()));
        onEdt(() -> Actions.pasteModuleString(main));
        assertTrue(area.getText().endsWith("int "));
        onEdt(() -> Actions.undo(main));
        assertEquals("a = 1;\nint b = a;\n", area.getText());
        onEdt(() -> Actions.redo(main));
        assertTrue(area.getText().endsWith("int "));
        // Restores the two-line text so that the find and replace counts below are known.
        onEdt(() -> area.setText("int a = 1;\nint b = a;\n"));

        // find (found, not found) and replace all, through the editor's find bar
        onEdt(view::find);
        JTextField findField = find(view, JTextField.class);
        onEdt(() -> findField.setText("b ="));
        onEdt(() -> findButton(view, "Find Next").doClick());
        assertEquals("b =", area.getSelectedText());
        onEdt(() -> findField.setText("missing"));
        // The not-found message box is modal. The answer thread records its text and, with no
        // Integer queued, answers YES.
        later(() -> findButton(view, "Find Next").doClick());
        await("not found", 5000, () -> "Text not found.".equals(ProjectJobSupport.lastMessage()));
        onEdt(() -> area.setCaretPosition(0));
        onEdt(() -> findField.setText("int"));
        onEdt(() -> Actions.openModule(project, "main"));
        JTextField[] fields = new JTextField[2];
        onEdt(() -> {
            view.getComponent();
            java.util.List<JTextField> all = new java.util.ArrayList<>();
            collect(view, all);
            // The text fields in depth-first order; the second one gets the replacement text.
            fields[0] = all.get(0);
            fields[1] = all.get(1);
            fields[1].setText("long");
        });
        // Find text "int", replace text "long", caret at 0. There are two matches, one per line,
        // which gives the expected message and text.
        later(() -> findButton(view, "Replace All").doClick());
        await("replaced", 5000, () -> "2 occurrences has been replaced.".equals(ProjectJobSupport.lastMessage()));
        assertEquals("long a = 1;\nlong b = a;\n", area.getText());

        // Ctrl+S saves the project with the module; the file holds the text
        onEdt(() -> MainWindow.getMainWindow().saveProjectAction.actionPerformed(new ActionEvent(view, 0, "save")));
        assertEquals("long a = 1;\nlong b = a;\n", onDisk(main));
        // Saving clears the unsaved mark from the title.
        assertFalse(view.getDockKey().getName().endsWith("*"));

        // the tab popup's save
        onEdt(() -> area.append("// end\n"));
        // The save action is called with a null event; the assertion shows it saves anyway.
        onEdt(() -> MainWindow.getMainWindow().saveModuleAction.actionPerformed(null));
        assertTrue(onDisk(main).endsWith("// end\n"));

        // close with unsaved changes: Cancel keeps it, No drops the change, Yes saves it
        onEdt(() -> area.append("x;\n"));
        // The answer thread takes these answers in order, one per save prompt. Cancel leaves the
        // tab open.
        answers.add(JOptionPane.CANCEL_OPTION);
        onEdt(() -> Actions.closeActiveFile(project));
        assertTrue(main.isIsTabVisible());
        answers.add(JOptionPane.NO_OPTION);
        onEdt(() -> Actions.closeActiveFile(project));
        assertFalse(main.isIsTabVisible());
        // The last save was the one at the popup step, so the discarded "x;" never reached the
        // file.
        assertFalse(onDisk(main).contains("x;"));
        ModuleView again = open(main);
        onEdt(() -> area(again).append("y;\n"));
        answers.add(JOptionPane.YES_OPTION);
        onEdt(() -> Actions.closeActiveFile(project));
        assertFalse(main.isIsTabVisible());
        assertTrue(onDisk(main).endsWith("y;\n"));
    }

    /**
     * Unlike find, this collects every text field in depth-first order instead of stopping at the
     * first.
     */
    private static void collect(java.awt.Component c, java.util.List<JTextField> into) {
        if (c instanceof JTextField) {
            into.add((JTextField) c);
        }
        if (c instanceof java.awt.Container) {
            for (java.awt.Component child : ((java.awt.Container) c).getComponents()) {
                collect(child, into);
            }
        }
    }

    @Test
    public void openAllCloseAllDeleteAndReopen() throws Exception {
        Module asm = module("boot", Module.ModuleTypeAsm);
        Module text = module("notes", Module.ModuleTypeText);
        Module c = module("io", Module.ModuleTypeC);
        onEdt(() -> MainWindow.getMainWindow().openAllAction.actionPerformed(null));
        ProjectJobSupport.flush();
        assertTrue(asm.isIsTabVisible() && text.isIsTabVisible() && c.isIsTabVisible());
        onEdt(() -> area(asm.getModuleViewTab()).setText("; start\n"));
        onEdt(() -> area(c.getModuleViewTab()).setText("void io(void);\n"));
        // Two YES answers are queued for the prompts of the two edited modules. A prompt that
        // finds no Integer queued is answered YES as well.
        answers.add(JOptionPane.YES_OPTION);
        answers.add(JOptionPane.YES_OPTION);
        onEdt(() -> Actions.closeAllModules(project));
        assertFalse(asm.isIsTabVisible() || text.isIsTabVisible() || c.isIsTabVisible());
        assertEquals("; start\n", onDisk(asm));

        // Confirms the delete prompt.
        answers.add(JOptionPane.YES_OPTION);
        File notes = text.getFile();
        onEdt(() -> Actions.deleteModule(project, "notes"));
        assertFalse(notes.exists());
        assertNull(project.getModule("notes"));

        // Saves the project file so the reopened project lists the modules as they are now.
        onEdt(() -> assertTrue(Actions.save(project)));
        File file = project.getProjectFile();
        onEdt(() -> assertTrue(Actions.closeProject(project)));
        // Reloads the project from its file; the contents below are what was read back from disk.
        project = ProjectJobSupport.openProject(file);
        assertEquals("; start\n", project.getModule("boot").getContent());
        assertEquals("void io(void);\n", project.getModule("io").getContent());
        assertNull(project.getModule("notes"));
    }

    @Test
    public void aCompileErrorLineOpensTheModuleThere() throws Exception {
        Module calc = module("calc", Module.ModuleTypeC);
        onEdt(() -> calc.save("int f(void)\n{\n  return x;\n}\n"));
        onEdt(() -> Console.getConsole().append("Compiling project Mods\n", Console.STD_OUT));
        onEdt(() -> Console.getConsole().append("C Module: calc.c:3:10: error: 'x' undeclared\n", Console.STD_ERR));
        JTextPane pane = find(Console.getConsole().getComponent(), JTextPane.class);
        onEdt(() -> MainWindow.getMainWindow().setVisible(true));
        // the window is laid out to its full size after it is shown: a narrow pane wraps the lines
        await("the console on screen", 5000, () -> pane.isShowing() && pane.getWidth() > 400);
        onEdt(() -> {
            try {
                // Adds 3 to land inside the "C Module" text rather than on its first edge. The
                // click is sent at one pixel inside that character's box.
                int offset = pane.getText().indexOf("C Module: calc.c") + 3;
                Rectangle at = pane.modelToView(offset);
                pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, at.x + 1, at.y + 1, 1, false));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        ProjectJobSupport.flush();
        // Polls because the view can appear only after further queued events.
        ModuleView view = await("the module", 5000, () -> MainWindow.getMainWindow().getCentralView().getModuleView("calc"));
        assertNotNull(view);
        assertEquals(calc, project.getActiveModule());
        assertEquals(2, area(view).getCaretLineNumber());
        assertEquals(9, area(view).getCaretOffsetFromLineStart());
    }
}
