/*
 * Runs the function-block editor end to end inside the real main window. Each diagram is built
 * from synthetic mouse presses on the canvas, clicks through its popup menus and controls in the
 * properties view. The program starts once per class with a temporary user home. Before each test
 * every open project is closed and a fresh one with an opened main FB is made, and afterwards
 * dirty flags are cleared before closing. Work that touches Swing goes through onEdt, whose
 * returned value the assertions read. Modal name dialogs are answered from a background thread
 * started before the action that opens them.
 */
package sybetro.project.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static sybetro.ToolsJobSupport.onEdt;

import app.components.editor.cfcEditor.GridPoint;
import app.components.editor.cfcEditor.Viewable;
import app.components.editor.cfcEditor.ViewableLinkGroup;
import app.components.properties.BlockObjectPropertiesView;
import app.moduls.iedpro.blockEditor.viewables.ViewableBlockObject;
import app.moduls.iedpro.blockEditor.viewables.ViewableBlockPin;
import app.moduls.iedpro.blockEditor.viewables.ViewableComment;
import app.moduls.iedpro.blockEditor.viewables.ViewableIn;
import app.moduls.iedpro.blockEditor.viewables.ViewableInOut;
import app.moduls.iedpro.blockEditor.viewables.ViewableOut;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.fb.blockEditor.BlockEditorContext;
import sybetro.project.fb.def.BlockDefinition2;
import sybetro.project.fb.utils.FBUtils;
import sybetro.project.fb.view.FBModuleView;
import sybetro.settings.Settings;
import sybetro.utils.Language;
import sybetro.window.dialogs.NewModuleDialog;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * The diagram jobs of the FB editor, driven as a user does it: mouse presses on the canvas, the
 * canvas popup, the properties view and the Actions routes of the tree.
 */
public class FBDiagramJobTest {

    /**
     * The fresh project of the current test, set before each test and closed after it.
     */
    private Project project;
    /**
     * The canvas component found inside the opened FB view; it is replaced whenever the FB is
     * reopened, because helpers address cells through it.
     */
    private BlockEditorContext ctx;

    @BeforeClass
    public static void startProgram() throws Exception {
        // Points user.home at a new temporary folder unless it already lies under the temp
        // directory, so anything the program resolves from the home directory stays out of the
        // real one.
        if (!System.getProperty("user.home").startsWith(System.getProperty("java.io.tmpdir"))) {
            System.setProperty("user.home", Files.createTempDirectory("fbhome").toString());
        }
        RootData.getRootData();
        Settings.getSettings();
        // A language is loaded only if none is set yet, and the same object is handed to the il2c
        // RootData so both parts use one set of strings.
        if (RootData.language == null) {
            RootData.language = Language.getLanguage(null, true);
            com.velvefen.il2c.rootdata.RootData.language = RootData.language;
        }
        // The main window is built at most once per JVM, on the event thread, and then shown,
        // because popup lookup and dialog answering check visibility.
        if (MainWindow.getMainWindow() == null) {
            SwingUtilities.invokeAndWait(MainWindow::new);
        }
        SwingUtilities.invokeAndWait(() -> MainWindow.getMainWindow().setVisible(true));
    }

    @Before
    public void newProjectWithMainFB() throws Exception {
        project = onEdt(() -> {
            Projects projects = Projects.getProjects();
            // Closing index 0 until the count is zero empties the list without skipping projects
            // as indices shift.
            while (projects.getProjectCount() > 0) {
                projects.closeProject(projects.getProject(0));
            }
            Project p = projects.newProject0();
            p.getConfiguration().setPLCDevice("C2 Series");
            File dir = Files.createTempDirectory("fbproject").toFile();
            // The project is saved into a new temporary folder under the configured extension
            // before the main FB is added, so FB files later have a place on disk.
            p.saveAs(new File(dir, "P1." + Settings.getSettings().getProjectsSettings().getProjectFileExtension()));
            p.addMainFB();
            return p;
        });
        ctx = open("MAIN_FB.jfb");
    }

    @After
    public void closeProjectUnsaved() throws Exception {
        onEdt(() -> {
            // Every FB and the project are marked clean so closing finds no unsaved changes.
            for (int i = 0; i < project.getFunctionalBlocksCount(); i++) {
                project.getFunctionalBlock(i).setDirty(false);
            }
            project.setDirty(false);
            Projects.getProjects().closeProject(project);
            return null;
        });
    }

    @Test
    public void diagramBuiltInTheEditorIsTheSameAfterSaveAndReopen() throws Exception {
        // Builds a timer fed by IX0 and a 2s constant and driving QX0, with one bent link, a
        // negated PT pin, enable pins and a comment. It then checks that save, close and reopen
        // give the same description.
        ViewableBlockObject ton = place(14, 2, "Timers", "TON");
        ViewableIn in = input(2, 2, "IX0");
        ViewableIn time = input(2, 5, "2s");
        ViewableInOut out = output(30, 3, "QX0");
        link(in.getViewablePin().getGridPoint(), pin(ton, true, 0));
        // The middle cell (11, 7) becomes a bend point of the link from the 2s input to the
        // timer's second input, PT.
        link(time.getViewablePin().getGridPoint(), new GridPoint(11, 7), pin(ton, true, 1));
        link(pin(ton, false, 0), out.getPins().get(0).getGridPoint());
        popup(pin(ton, true, 1), "Negate PT");
        // A left press on a cell inside the block body selects the block so the properties view
        // shows its controls.
        press(new GridPoint(15, 3), MouseEvent.BUTTON1);
        onEdt(() -> null);
        onEdt(() -> {
            // The first check box in the properties view, clicked while the timer is selected; the
            // expected pin list shows it adds an En input and an En0 output around the timer's own
            // pins.
            find(BlockObjectPropertiesView.getInstance(), JCheckBox.class).doClick();
            return null;
        });
        // En, IN, the negated PT, En0, Q and ET in pin order, the "!" coming from the earlier
        // negate menu item.
        assertEquals("En IN !PT En0 Q ET", onEdt(() -> pinNames(ton)));
        onEdt(() -> {
            // A comment at the origin is added so the round trip also covers comments and their
            // width.
            ctx.getBlock().addComment(new app.moduls.iedpro.model.blockEditor.Comment(ctx.getBlock()), 0, 0);
            return null;
        });
        // The description is taken after all edits and before saving, so reopening must reproduce
        // exactly this text.
        String before = describe();
        onEdt(() -> {
            // a parameter: name, type, init value, min, max, increment
            view("MAIN_FB.jfb").getParametarsModel().addRow(new Object[]{"gain", "WORD", "5", "0", "10", "2"});
            Actions.saveFBWithOutAsk(project, view("MAIN_FB.jfb"));
            Actions.closeFB(project, project.getFunctionalBlock("MAIN_FB.jfb"));
            return null;
        });
        assertFalse(project.getFunctionalBlock("MAIN_FB.jfb").isIsTabVisible());
        ctx = open("MAIN_FB.jfb");
        assertEquals(before, describe());
        // Three groups remain after reopening: IX0 to IN, 2s to PT, and Q to QX0.
        assertEquals(3, onEdt(() -> ctx.getLinkGroups().size()).intValue());
        // saved again, the parameter keeps its increment
        onEdt(() -> {
            Actions.saveFBWithOutAsk(project, view("MAIN_FB.jfb"));
            return null;
        });
        File saved = project.getFunctionalBlock("MAIN_FB.jfb").getFile();
        // Reading the re-saved file shows the first parameter still carries the increment "2" from
        // the row added before the first save.
        assertEquals("2", sybetro.project.fb.utils.MarshallUtils.xmlUnmarshallFromFile(saved).getFunctionIO().getFunctionParams().get(0).getInc());
    }

    @Test
    public void cIsGeneratedForADiagramWithATimerAnEdgeAndAComparison() throws Exception {
        ViewableBlockObject edge = place(12, 2, "Edge detection", "EDRE");
        ViewableBlockObject ton = place(24, 2, "Timers", "TON");
        ViewableBlockObject greater = place(38, 2, "Logical", "GREATER");
        link(input(1, 3, "IX0").getViewablePin().getGridPoint(), pin(edge, true, 0));
        link(pin(edge, false, 0), pin(ton, true, 0));
        link(input(1, 8, "2s").getViewablePin().getGridPoint(), pin(ton, true, 1));
        link(pin(ton, false, 1), pin(greater, true, 0));
        link(input(24, 9, "1500").getViewablePin().getGridPoint(), pin(greater, true, 1));
        link(pin(greater, false, 0), output(52, 3, "QX0").getPins().get(0).getGridPoint());
        link(pin(ton, false, 0), output(52, 12, "QX1").getPins().get(0).getGridPoint());
        SwingUtilities.invokeAndWait(() -> Actions.saveFBWithOutAsk(project, view("MAIN_FB.jfb")));
        File dir = Files.createTempDirectory("fbc").toFile();
        project.getVariables().sortByTypes(); // as the project's export does before the FB C
        // compileFBToC writes main_fb.c into the folder; all whitespace runs are then squeezed to
        // single spaces so the checks ignore layout.
        assertTrue(onEdt(() -> FBUtils.compileFBToC(project, dir.getPath())));
        String c = new String(Files.readAllBytes(new File(dir, "main_fb.c").toPath()), StandardCharsets.UTF_8).replaceAll("\\s+", " ");
        assertTrue(c, c.contains("_EDRE[0]._CLK = IX[0]"));
        assertTrue(c, c.contains("_TON[0]._IN = _EDRE[0]._Q"));
        // The 2s constant appears as 2000 in the timer's PT assignment.
        assertTrue(c, c.contains("_TON[0]._PT = 2000"));
        assertTrue(c, c.contains("f_EDRE(&_EDRE[0])") && c.contains("f_TON(&_TON[0])"));
        // The group captures the generated out_N temporary set from the comparison, and the
        // backreference requires QX[0] to be assigned from that same variable.
        assertTrue(c, c.matches(".* (out_\\d+) = \\(_TON\\[0\\]\\._ET>1500\\); QX\\[0\\] = \\1;.*"));
        assertTrue(c, c.contains("QX[1] = _TON[0]._Q"));
    }

    @Test
    public void aNegatedOutputIsWrittenOnlyWhileItsEnableIsOn() throws Exception {
        ViewableInOut out = output(30, 3, "QX0");
        onEdt(() -> {
            ((ViewableOut) out).getOut().setHaveEnable(true);
            return null;
        });
        link(input(2, 3, "IX0").getViewablePin().getGridPoint(), out.getPins().get(0).getGridPoint());
        link(input(2, 4, "IX1").getViewablePin().getGridPoint(), onEdt(() -> out.getPins().get(1).getGridPoint()));
        popup(out.getPins().get(0).getGridPoint(), "Negate " + onEdt(() -> out.getPins().get(0).getName()));
        SwingUtilities.invokeAndWait(() -> Actions.saveFBWithOutAsk(project, view("MAIN_FB.jfb")));
        File dir = Files.createTempDirectory("fbc").toFile();
        project.getVariables().sortByTypes();
        assertTrue(onEdt(() -> FBUtils.compileFBToC(project, dir.getPath())));
        String c = new String(Files.readAllBytes(new File(dir, "main_fb.c").toPath()), StandardCharsets.UTF_8).replaceAll("\\s+", " ");
        // The write is wrapped in a test of the enable input and carries the negation: QX[0] =
        // !IX[0] only inside if(IX[1]).
        assertTrue(c, c.contains("if(IX[1]) { QX[0] = !IX[0]; }"));
    }

    @Test
    public void muxAndAverageWithAnEnableLeaveTheEnableOutOfTheirOperands() {
        // as compileBlock passes them: the enable first, then the block's own inputs
        assertEquals("(k == 0 ? a : (k == 1 ? b : 0 ))", BlockDefinition2.getFunction("MUX", Arrays.asList("en", "k", "a", "b"), true));
        assertEquals("((a+b)/2)", BlockDefinition2.getFunction("AVERAGE", Arrays.asList("en", "a", "b"), true));
        // MAXIMUM puts the operand count first, here 2 for a and b.
        assertEquals("max(2, a, b)", BlockDefinition2.getFunction("MAXIMUM", Arrays.asList("en", "a", "b"), true));
    }

    @Test
    public void illegalLinksAreRefusedAndALegalOneIsDrawn() throws Exception {
        ViewableBlockObject ton = place(14, 2, "Timers", "TON");
        ViewableBlockObject edge = place(30, 2, "Edge detection", "EDRE");
        ViewableIn in = input(2, 3, "IX0");
        GridPoint[][] illegal = {
            {pin(ton, false, 0), pin(edge, false, 0)},
            {pin(ton, true, 0), pin(edge, true, 0)},
            {pin(ton, false, 0), pin(ton, true, 1)},
        };
        for (GridPoint[] pair : illegal) {
            link(pair[0], pair[1]);
            assertEquals(0, onEdt(() -> ctx.getLinkGroups().size()).intValue());
            // A right press on the first cell follows each refused attempt, before the next pair
            // is tried.
            press(pair[0], MouseEvent.BUTTON3);
        }
        link(in.getViewablePin().getGridPoint(), pin(ton, true, 0));
        assertEquals(1, onEdt(() -> ctx.getLinkGroups().size()).intValue());
        link(pin(edge, false, 0), pin(ton, true, 0));
        // A second source aimed at the timer's IN, which already has a link, is refused, so the
        // count stays at 1.
        assertEquals("an input takes one link only", 1, onEdt(() -> ctx.getLinkGroups().size()).intValue());
        press(pin(edge, false, 0), MouseEvent.BUTTON3);
        ViewableLinkGroup group = onEdt(() -> ctx.getLinkGroups().iterator().next());
        assertEquals("IX0", ((ViewableIn) group.getStartPin().getParent()).getIn().getName());
        // The one group runs from the IX0 input box to the timer pin, and that pin lists exactly
        // one connection on its other side.
        assertEquals(1, ((ViewableBlockPin) group.getEndPin()).getPin().getOtherSide().size());
    }

    @Test
    public void renamingAnFBRenamesItsBlocksInTheOtherFBs() throws Exception {
        onEdt(() -> project.createFB("SUB", false, null));
        onEdt(() -> {
            // Custom blocks are redefined so SUB appears under the custom-blocks menu used by
            // place below.
            sybetro.project.fb.def.BlockDefinition.getInstance().reDefineAllCustomBlocks(project, null, false);
            return null;
        });
        ctx = open("MAIN_FB.jfb");
        place(10, 4, RootData.language.getString("funcblock.custom"), "SUB");
        SwingUtilities.invokeAndWait(() -> Actions.saveFBWithOutAsk(project, view("MAIN_FB.jfb")));
        File oldFile = project.getFunctionalBlock("SUB.jfb").getFile();
        // The answering thread starts before the rename so it is already polling when the name
        // dialog shows.
        Thread answer = answerInput("SUB2");
        // Queued with invokeLater so the test thread can go on to join the answering thread while
        // the rename's dialog is open.
        SwingUtilities.invokeLater(() -> Actions.renameFB(project, "SUB.jfb"));
        answer.join(10000);
        onEdt(() -> null);
        assertNotNull(project.getFunctionalBlock("SUB2.jfb"));
        assertFalse(oldFile.exists());
        assertTrue(new File(oldFile.getParentFile(), "SUB2.jfb").exists());
        ViewableBlockObject sub = onEdt(() -> blocks().get(0));
        // The placed instance follows the rename: its block name becomes SUB2 and its instance
        // name SUB2_1.
        assertEquals("SUB2", sub.getBlockObject().getBlockName());
        assertEquals("SUB2_1", sub.getBlockObject().getName());
        assertTrue(sub.getBlockObject().getBlock().isCorrect());
        String saved = new String(Files.readAllBytes(new File(oldFile.getParentFile(), "MAIN_FB.jfb").toPath()), StandardCharsets.UTF_8);
        // The saved MAIN_FB text holds SUB2_1 and no quoted "SUB", so the old name is gone from
        // the file as well as from memory.
        assertTrue(saved, saved.contains("SUB2_1") && !saved.contains("\"SUB\""));
    }

    @Test
    public void aFunctionBlockCreatedFromABlockUnderANewNameHasTheBlocksPins() throws Exception {
        place(14, 2, "Timers", "TON");
        Thread answer = answerInput("CMPFB");
        popup(new GridPoint(15, 3), "Create function block");
        answer.join(10000);
        String made = new String(Files.readAllBytes(project.getFunctionalBlock("CMPFB.jfb").getFile().toPath()), StandardCharsets.UTF_8);
        // The quoted pin names PT and ET in the new file show that the timer's interface was
        // copied.
        assertTrue(made, made.contains("\"PT\"") && made.contains("\"ET\""));
        // placed at once from the canvas menu, it has those pins
        ViewableBlockObject placed = place(14, 10, RootData.language.getString("funcblock.custom"), "CMPFB");
        assertEquals("IN PT Q ET", onEdt(() -> pinNames(placed)));
    }

    // helpers

    private BlockEditorContext open(String fb) throws Exception {
        // Opening must return a view; the canvas is then searched for inside that view by type.
        return onEdt(() -> {
            assertNotNull(Actions.openFB(project, fb, false));
            return find(view(fb), BlockEditorContext.class);
        });
    }

    private FBModuleView view(String fb) {
        // The FB view is looked up by its file name in the main window's central view.
        return MainWindow.getMainWindow().getCentralView().getFBView(fb);
    }

    /** Right click on the cell, then the popup menu path. */
    private ViewableBlockObject place(int x, int y, String... path) throws Exception {
        // The block lists before and after the menu click are compared by removal, so exactly one
        // new block must appear whatever order the canvas keeps.
        List<ViewableBlockObject> before = onEdt(this::blocks);
        popup(new GridPoint(x, y), path);
        List<ViewableBlockObject> after = onEdt(this::blocks);
        after.removeAll(before);
        assertEquals(1, after.size());
        return after.get(0);
    }

    private ViewableIn input(int x, int y, String name) throws Exception {
        popup(new GridPoint(x, y), "Input");
        // The new box is taken as the last viewable, since the menu click adds it at the end of
        // the list.
        ViewableIn in = (ViewableIn) onEdt(() -> ctx.getViewables().get(ctx.getViewables().size() - 1));
        name(new GridPoint(x, y), name);
        return in;
    }

    private ViewableInOut output(int x, int y, String name) throws Exception {
        popup(new GridPoint(x, y), "Output");
        ViewableInOut out = (ViewableInOut) onEdt(() -> ctx.getViewables().get(ctx.getViewables().size() - 1));
        name(new GridPoint(x, y), name);
        return out;
    }

    /** Selects the box and picks the name in the properties view. */
    private void name(GridPoint cell, String name) throws Exception {
        // Selects the box with a left press, then sets its name through the combo box in the
        // properties view.
        press(cell, MouseEvent.BUTTON1);
        onEdt(() -> null);
        onEdt(() -> {
            @SuppressWarnings("unchecked")
            JComboBox<Object> names = find(BlockObjectPropertiesView.getInstance(), JComboBox.class);
            names.setSelectedItem(name);
            return null;
        });
    }

    private void link(GridPoint... cells) throws Exception {
        // The first cell starts a link, any middle cells become bend points, and the last cell
        // ends it.
        for (GridPoint cell : cells) {
            press(cell, MouseEvent.BUTTON1);
        }
    }

    private GridPoint pin(ViewableBlockObject vbo, boolean input, int index) throws Exception {
        // Pins are filtered by direction, and index counts within that direction only; on a plain
        // timer, input 1 is PT and output 1 is ET.
        return onEdt(() -> {
            List<ViewableBlockPin> pins = new ArrayList<>();
            for (ViewableBlockPin p : vbo.getViewablePins()) {
                if (p.isInput() == input) {
                    pins.add(p);
                }
            }
            return pins.get(index).getGridPoint();
        });
    }

    /** The pin names, a negated one with a leading "!". */
    private static String pinNames(ViewableBlockObject vbo) {
        // Names are joined by single spaces in the block's own pin order, each negated pin
        // prefixed with "!".
        List<String> names = new ArrayList<>();
        for (ViewableBlockPin p : vbo.getViewablePins()) {
            names.add((p.isNegated() ? "!" : "") + p.getName());
        }
        return String.join(" ", names);
    }

    private List<ViewableBlockObject> blocks() {
        List<ViewableBlockObject> list = new ArrayList<>();
        // Only block viewables are kept; input and output boxes and comments are skipped.
        for (Viewable v : ctx.getViewables()) {
            if (v instanceof ViewableBlockObject) {
                list.add((ViewableBlockObject) v);
            }
        }
        return list;
    }

    private void press(GridPoint cell, int button) throws Exception {
        onEdt(() -> {
            // Cell to pixel: (cell - scroll offset + 0.5) * cell size hits the middle of the cell;
            // cell 14 with no scroll and 10-pixel cells gives x = 145.
            int x = (int) ((cell.getX() - ctx.getHorizScrollbarModel().getValue() + 0.5) * ctx.getCellWidth());
            int y = (int) ((cell.getY() - ctx.getVertScrollbarModel().getValue() + 0.5) * ctx.getCellHeight());
            int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
            long now = System.currentTimeMillis();
            // Only the right-button press is flagged as a popup trigger, which is what opens the
            // canvas menu.
            boolean popup = button == MouseEvent.BUTTON3;
            // Press, release and click are dispatched straight to the canvas with one timestamp,
            // so no real pointer or timing is involved.
            ctx.dispatchEvent(new MouseEvent(ctx, MouseEvent.MOUSE_PRESSED, now, mask, x, y, 1, popup, button));
            ctx.dispatchEvent(new MouseEvent(ctx, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, button));
            ctx.dispatchEvent(new MouseEvent(ctx, MouseEvent.MOUSE_CLICKED, now, 0, x, y, 1, false, button));
            return null;
        });
    }

    private void popup(GridPoint cell, String... path) throws Exception {
        press(cell, MouseEvent.BUTTON3);
        onEdt(() -> {
            JPopupMenu menu = null;
            // Every window is searched, and the last visible popup menu found is kept.
            for (Window w : Window.getWindows()) {
                JPopupMenu m = find(w, JPopupMenu.class);
                if (m != null && m.isVisible()) {
                    menu = m;
                }
            }
            assertNotNull("popup", menu);
            MenuElement element = menu;
            for (String name : path) {
                MenuElement next = null;
                // Each path name picks the menu item with that exact text; for a submenu, the
                // search descends into its popup menu.
                for (MenuElement e : element.getSubElements()) {
                    if (e instanceof JMenuItem && name.equals(((JMenuItem) e).getText())) {
                        next = e;
                    }
                }
                assertNotNull(name, next);
                element = next instanceof JMenu ? ((JMenu) next).getPopupMenu() : next;
            }
            // The menu is hidden before the final item is clicked.
            menu.setVisible(false);
            ((JMenuItem) element).doClick();
            return null;
        });
    }

    /** Every element with its place, names and pins, and every link with its points, sorted. */
    private String describe() throws Exception {
        // Blocks with place, priority and pins, input and output boxes with names, comments with
        // width, and links with end pins and points are listed. The lines are sorted so the order
        // of the viewables and link groups cannot change the result.
        return onEdt(() -> {
            List<String> lines = new ArrayList<>();
            for (Viewable v : ctx.getViewables()) {
                if (v instanceof ViewableBlockObject) {
                    ViewableBlockObject b = (ViewableBlockObject) v;
                    lines.add("block " + b.getBlockObject().getName() + " " + b.getGridPoint() + " " + b.getBlockObject().getBlockPriority() + " " + pinNames(b));
                } else if (v instanceof ViewableInOut) {
                    lines.add("io " + ((ViewableInOut) v).getDisplayName() + " " + ((ViewableInOut) v).getGridPoint());
                } else if (v instanceof ViewableComment) {
                    lines.add("comment " + ((ViewableComment) v).getGridPoint() + " " + ((ViewableComment) v).getGridWidth());
                }
            }
            for (ViewableLinkGroup g : ctx.getLinkGroups()) {
                lines.add("link " + g.getStartPin().getObjectPin() + " " + g.getEndPin().getObjectPin() + " " + g.getPoints());
            }
            Collections.sort(lines);
            return String.join("\n", lines);
        });
    }

    /** Types the text into the next input dialog, or new-module dialog, and confirms it. */
    private static Thread answerInput(String text) {
        // Polls every 50 ms for up to 10 seconds. A showing option pane that wants input gets the
        // text and OK; a showing new-module dialog gets the text in its first text field and its
        // default button clicked. The thread stops after the first answer or on any exception,
        // leaving the failure to the test's later assertions.
        Thread t = new Thread(() -> {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                try {
                    boolean[] done = new boolean[1];
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows()) {
                            JOptionPane pane = w instanceof JDialog && w.isShowing() ? find(w, JOptionPane.class) : null;
                            if (pane != null && pane.getWantsInput()) {
                                pane.setInputValue(text);
                                pane.setValue(JOptionPane.OK_OPTION);
                                done[0] = true;
                            } else if (w instanceof NewModuleDialog && w.isShowing()) {
                                find(w, JTextField.class).setText(text);
                                ((JDialog) w).getRootPane().getDefaultButton().doClick();
                                done[0] = true;
                            }
                        }
                    });
                    if (done[0]) {
                        return;
                    }
                    Thread.sleep(50);
                } catch (Exception e) {
                    return;
                }
            }
        });
        t.start();
        return t;
    }

    /**
     * Depth-first search that returns the component itself if it matches, else the first match
     * among its descendants in child order, or null if none.
     */
    static <T extends Component> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
