package sybetro.plcDrivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import sybetro.RootData;
import sybetro.ToolsJobSupport;
import sybetro.actions.Actions;
import sybetro.online.communication.view.WriteToPLCDialog;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.bacnet.view.AbstractBACnetObjectsTable;
import sybetro.project.bacnet.view.BACnetObjectsTab;
import sybetro.project.bacnet.view.BACnetObjectsTable;
import sybetro.project.config.view.ConfigurationTab;
import sybetro.project.constants.ConstantsEntry;
import sybetro.project.module.Module;
import sybetro.project.variables.VariableEntry;
import sybetro.settings.Settings;
import sybetro.utils.Language;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * Build > Compile and Compile and download from the program's start, on small projects made here
 * as File > New makes them and set up in the Configuration tab (device, type, its first processor,
 * the universal inputs of the catalogue), with a main FB with an edge, a timer, a comparison and a
 * user FB, a symbol, a constant, a variable; with Debian's make, gcc, gcc-arm-none-eabi and
 * gcc-arm-linux-gnueabi.
 */
public class CompileProjectTest {

    private static File home;

    @BeforeClass
    public static void startIde() throws Exception {
        home = Files.createTempDirectory("w5-home").toFile();
        if (MainWindow.getMainWindow() == null) {
            System.setProperty("user.home", home.getPath());
            RootData.getRootData();
            Settings.getSettings();
            RootData.language = Language.getLanguage(null, true);
            com.velvefen.il2c.rootdata.RootData.language = RootData.language;
            SwingUtilities.invokeAndWait(MainWindow::new);
        }
        SwingUtilities.invokeAndWait(() -> MainWindow.getMainWindow().setVisible(true));
    }

    private static void assumeTool(String tool) {
        Assume.assumeTrue(tool + " is not installed", new File("/usr/bin", tool).canExecute());
    }

    /**
     * A saved new project, the only one open, with the main FB of MAIN_FB.jfb, whose device (and
     * type, else the device's first) is chosen in the Configuration tab, with the type's first processor;
     * with no device the tab saves what File > New starts with.
     */
    private static Project project(String device, String type, String mainFb) throws Exception {
        Projects projects = closeAll();
        Project p = projects.newProject0();
        File dir = Files.createTempDirectory(home.toPath(), "P").toFile();
        p.saveAs(new File(dir, "P1." + Settings.getSettings().getProjectsSettings().getProjectFileExtension()));
        p.addMainFB();
        ConfigurationTab configuration = p.getConfiguration().getConfigurationTab();
        SwingUtilities.invokeAndWait(() -> {
            configuration.reInit();
            if (device != null) {
                configuration.getDevices().setSelectedItem(device);
            }
            if (type != null) {
                configuration.getDeviceType().setSelectedItem(type);
            }
            assertTrue(configuration.save(false));
        });
        p.createFB("MYFB", false, Project.MAIN_FB_LIBRARY);
        Files.write(new File(dir, "MAIN_FB.jfb").toPath(), mainFb.getBytes(StandardCharsets.UTF_8));
        p.getUserSymbolsTable().addEntry("start", "IX1", "", "start button");
        p.getUserConstants().addEntry(new ConstantsEntry("LIMIT", "WORD", "1500", ""));
        p.getVariables().addEntry(new VariableEntry("pulses", "WORD", "0", ""));
        p.saveWithoutCheck();
        return p;
    }

    private static Projects closeAll() {
        Projects projects = Projects.getProjects();
        while (projects.getProjectCount() > 0) {
            projects.closeProject(projects.getProject(0));
        }
        return projects;
    }

    /** A new row of the BACnet analog values, its read function the first the SDK header lists. */
    private static void addAnalogValue(BACnetObjectsTab bacnet, String name, String address) {
        BACnetObjectsTable values = (BACnetObjectsTable) find(bacnet, JTabbedPane.class).getSelectedComponent();
        bacnet.insertRow();
        int row = values.getModel().getRowCount() - 1;
        values.getModel().setValueAt(name, row, 0);
        values.getModel().setValueAt(address, row, 1);
        JTable table = find(values, AbstractBACnetObjectsTable.class);
        JComboBox<?> read = (JComboBox<?>) table.getColumnModel().getColumn(3).getCellEditor().getTableCellEditorComponent(table, "", false, row, 3);
        assertEquals("read_simple", read.getItemAt(0));
    }

    private static String mainFb() throws Exception {
        File f = new File(System.getProperty("basedir", "."), "001_sybetro/src/test/resources/sybetro/plcDrivers/MAIN_FB.jfb");
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Runs the menu action and waits for the end of the compile in the console. */
    private static String compile(boolean download) throws Exception {
        SwingUtilities.invokeAndWait(() -> MainWindow.getMainWindow().getConsole().clear());
        SwingUtilities.invokeLater(() -> Actions.compileCurrentProject(download));
        String end = RootData.language.getString("console.endcomp");
        long until = System.currentTimeMillis() + 60_000;
        String text;
        while (!(text = MainWindow.getMainWindow().getConsole().getText()).contains(end) && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
        return text;
    }

    private static void assertArtefacts(Project p, String console, String... exts) {
        for (String ext : exts) {
            assertTrue(console, new File(p.getDirectory(), "dist/P1." + ext).isFile());
        }
        assertTrue(console, !console.contains(RootData.language.getString("console.err04")));
    }

    @Test
    public void plcSimProjectCompilesToAnEplcappThatRunsTheTimerToItsOutput() throws Exception {
        assumeTool("gcc");
        assumeTool("doxygen");
        // the timer's IN negated (on while IX0 is off) and its preset 50 ms: Q (QX1) from the 6th scan on
        String fb = mainFb().replace("<pin name=\"IN\" typeC=\"BIT\" in=\"true\" pinType=\"0\"/>",
                "<pin name=\"IN\" typeC=\"BIT\" in=\"true\" pinType=\"1\"/>").replace("2s", "50ms");
        Project p = project("PLC Sim", null, fb);
        assertTrue(!p.getUniversalInputs().getInputTypes().isEmpty());
        // a BACnet analog value added in the tab: a new row reads and writes with the functions the SDK header
        // lists; at a double word, which the runtime declares
        BACnetObjectsTab bacnet = p.getBacnetObjects().getBacnetObjectsTab();
        SwingUtilities.invokeAndWait(() -> {
            bacnet.reInit();
            addAnalogValue(bacnet, "level", "MD5");
            assertTrue(bacnet.save(false));
        });
        assertEquals("read_simple", p.getBacnetObjects().getAnalogValues().get(0).getReadFunction());
        assertArtefacts(p, compile(false), "tar.gz");

        Process eplcapp = new ProcessBuilder("./eplcapp", "10").directory(new File(p.getDirectory(), "build")).redirectErrorStream(true).start();
        String scans = new String(eplcapp.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(scans, 0, eplcapp.waitFor());
        assertEquals("scan 6: QX[1] = 1\n", scans);
    }

    @Test
    public void m4ProjectCompilesToAnEplcappArchiveWithTheUnsavedEditOfATab() throws Exception {
        assumeTool("arm-linux-gnueabi-gcc");
        assumeTool("doxygen");
        Project p = project("M4 Series", null, mainFb());
        assertTrue(!p.getUniversalInputs().getInputTypes().isEmpty());
        // the BACnet objects tab opened from the menu and edited, not saved: "Save the project before compiling" is on
        assertTrue(Settings.getSettings().getMainWindowSettings().isAutosaveBeforeCompiling());
        MainWindow.getMainWindow().getCentralView().showBACnetObjectsTab();
        SwingUtilities.invokeAndWait(() -> { }); // the tab is made on the event thread
        BACnetObjectsTab bacnet = p.getBacnetObjects().getBacnetObjectsTab();
        SwingUtilities.invokeAndWait(() -> addAnalogValue(bacnet, "level", "MW14"));
        assertArtefacts(p, compile(false), "tar.gz");
        assertEquals("MW14", p.getBacnetObjects().getAnalogValues().get(0).getAddress());
        assertTrue(new String(Files.readAllBytes(p.getProjectFile().toPath()), StandardCharsets.UTF_8).contains("MW14"));
        assertEquals(RootData.language.getString("tab.title.bacnetobjects"), bacnet.getDockKey().getName());
    }

    @Test
    public void c2ProjectMadeWithFileNewCompilesAtOnce() throws Exception {
        assumeTool("arm-none-eabi-gcc");
        closeAll();
        // as at the program's start: no project opened nor configured in this run
        RootData.ATMEL_COMPILER_PATH = null;
        com.velvefen.il2c.rootdata.RootData.ATMEL_COMPILER_PATH = null;
        File dir = Files.createTempDirectory(home.toPath(), "N").toFile();
        SwingUtilities.invokeLater(Actions::newProject);
        Window dialog = ToolsJobSupport.showing(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            JFileChooser chooser = find(dialog, JFileChooser.class);
            chooser.setSelectedFile(new File(dir, "P1"));
            chooser.approveSelection();
        });
        Project p = ToolsJobSupport.await("the new project", 10_000, () -> {
            Project active = Projects.getProjects().getActiveProject();
            return active != null && active.getFunctionalBlocksCount() > 0 ? active : null;
        });
        assertArtefacts(p, compile(false), "bin", "hex", "elf");
    }

    @Test
    public void theProjectsOwnChecksStopTheCompileWithTheirMessages() throws Exception {
        assumeTool("doxygen");
        // the timer's preset TRUE, which is no symbol, constant, variable, address or number
        Project p = project("PLC Sim", null, mainFb().replace("\"2s\"", "\"TRUE\""));
        // first a BACnet address of no PLC memory, in the tab not shown: the tab's error and no compile
        BACnetObjectsTab bacnet = p.getBacnetObjects().getBacnetObjectsTab();
        SwingUtilities.invokeAndWait(() -> {
            bacnet.reInit();
            addAnalogValue(bacnet, "level", "MZ5");
            assertTrue(bacnet.save(false));
        });
        SwingUtilities.invokeAndWait(() -> MainWindow.getMainWindow().getConsole().clear());
        SwingUtilities.invokeLater(() -> Actions.compileCurrentProject(false));
        Window error = ToolsJobSupport.showing(JOptionPane.class);
        JOptionPane pane = find(error, JOptionPane.class);
        assertEquals(String.format(RootData.language.getString("bacnetobjects.err03"), 0), pane.getMessage());
        SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
        ToolsJobSupport.await("the dialog closed", 5000, () -> !error.isShowing());
        assertTrue(!new File(p.getDirectory(), "build").exists());
        // then the FB's input: its message in the console and no compile
        SwingUtilities.invokeAndWait(() -> {
            ((BACnetObjectsTable) find(bacnet, JTabbedPane.class).getSelectedComponent()).getModel().setValueAt("MD5", 0, 1);
            assertTrue(bacnet.save(false));
        });
        String console = compile(false);
        assertTrue(console, console.contains(MessageFormat.format(RootData.language.getString("msg.err85"), "MAIN_FB", "TRUE")));
        assertTrue(console, console.contains(RootData.language.getString("console.err04")));
        assertTrue(!new File(p.getDirectory(), "dist").exists());
    }

    @Test
    public void c2ProjectOfEachTypeCompilesWithItsFirstProcessorToBinHexElf() throws Exception {
        assumeTool("arm-none-eabi-gcc");
        // a new project's own C2 Series type, then the other types chosen in the tab
        for (String type : new String[]{null, "C2.FCC.04", "C2.FCC.07X"}) {
            Project p = project(type == null ? null : "C2 Series", type, mainFb());
            assertArtefacts(p, compile(false), "bin", "hex", "elf");
            // the header the driver stamps: word count at 4, then the date
            byte[] bin = Files.readAllBytes(new File(p.getDirectory(), "dist/P1.bin").toPath());
            assertEquals(type, bin.length / 4, (bin[4] & 0xFF) | (bin[5] & 0xFF) << 8 | (bin[6] & 0xFF) << 16);
        }
    }

    @Test
    public void compileAndDownloadOpensTheWriteDialog() throws Exception {
        assumeTool("gcc");
        project("PLC Sim", null, mainFb());
        compile(true);
        WriteToPLCDialog dialog = null;
        for (long until = System.currentTimeMillis() + 10_000; dialog == null && System.currentTimeMillis() < until; Thread.sleep(100)) {
            for (Window w : Window.getWindows()) {
                if (w instanceof WriteToPLCDialog && w.isShowing()) {
                    dialog = (WriteToPLCDialog) w;
                }
            }
        }
        assertNotNull("write-to-PLC dialog", dialog);
        WriteToPLCDialog shown = dialog;
        SwingUtilities.invokeAndWait(shown::dispose);
    }

    @Test
    public void cModuleSyntaxErrorIsShownWithItsLineAndAClickOpensIt() throws Exception {
        assumeTool("gcc");
        assumeTool("arm-linux-gnueabi-gcc");
        assumeTool("arm-none-eabi-gcc");
        String[][] devices = {{"PLC Sim", null, "tar.gz"}, {"M4 Series", null, "tar.gz"}, {"C2 Series", "C2.FCC.04", "bin"}};
        for (String[] device : devices) {
            Project p = project(device[0], device[1], mainFb());
            File bad = new File(p.getDirectory(), "calc.c");
            Files.write(bad.toPath(), "int calc(int a) {\n\tint b = a * 2;\n\treturn b +;\n}\n".getBytes(StandardCharsets.UTF_8));
            SwingUtilities.invokeAndWait(() -> p.addModule(new Module(p, bad)));
            String console = compile(false);
            assertTrue(console, console.contains(RootData.language.getString("console.err04")));
            assertTrue(device[0], !new File(p.getDirectory(), "dist/P1." + device[2]).exists());
            // the compiler's line of the module itself, past the lines the export puts in front
            int line = console.indexOf("C Module: calc.c:3:12:");
            assertTrue(console, line >= 0);
            clickConsole(line);
            assertTrue(device[0], p.isModuleOpened("calc"));
        }
    }

    @Test
    public void ilModuleSyntaxErrorIsShownWithItsLineAndAClickOpensIt() throws Exception {
        Project p = project("PLC Sim", null, mainFb());
        File bad = new File(p.getDirectory(), "count.il");
        Files.write(bad.toPath(), "LD IX[0]\nST $$\n".getBytes(StandardCharsets.UTF_8));
        SwingUtilities.invokeAndWait(() -> p.addModule(new Module(p, bad)));
        String console = compile(false);
        assertTrue(console, console.contains(RootData.language.getString("console.err04")));
        int line = console.indexOf("C Module: count.il:2:1:");
        assertTrue(console, line >= 0);
        clickConsole(line);
        assertTrue(p.isModuleOpened("count"));
        assertEquals("the start of line 2", 9, p.getModule("count").getModuleViewTab().getCaretPosition());
    }

    @Test
    public void unconnectedTimerInputIsReportedAndAClickOpensTheFB() throws Exception {
        // without the input "2s" and its link, the timer's PT is open
        String fb = mainFb().replaceAll("(?s)\\s*<viewableIn[^>]*>\\s*<gridPoint x=\"1\" y=\"8\"/>.*?</viewableIn>", "")
                .replaceAll("(?s)\\s*<viewableLink groupName=\"dcb3f3ef-5b27-431f-aa2a-6c0326422025\".*?</viewableLink>", "");
        Project p = project("M4 Series", null, fb);
        String console = compile(false);
        assertTrue(console, console.contains(RootData.language.getString("console.err04")));
        int line = console.indexOf("FB Module: MAIN_FB. Check input connection");
        assertTrue(console, line >= 0);
        clickConsole(line);
        assertTrue(p.isModuleOpened("MAIN_FB.jfb"));
    }

    /** A click on the console line that starts at offset. */
    private static void clickConsole(int offset) throws Exception {
        JTextPane pane = find(MainWindow.getMainWindow().getConsole().getComponent(), JTextPane.class);
        SwingUtilities.invokeAndWait(() -> {
            try {
                Rectangle r = pane.modelToView2D(offset + 5).getBounds();
                pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x, r.y + r.height / 2, 1, false));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static <T extends Component> T find(Component c, Class<T> type) {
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
