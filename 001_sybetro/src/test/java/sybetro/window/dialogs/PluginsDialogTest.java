/*
 * Exercises Tools > Plugins against a local plugin server started once per class from
 * stubs/plugins/serve.sh, and skipped when python3 is not on the path. Every test builds a new
 * application folder whose plugin.properties names the server's port, runs Child in its own JVM
 * with a mode, and asserts on the lines Child prints and on the files left in the folder. The
 * modes are online, offline with a plugin file, failed against a port where nothing listens, and
 * compile with a project folder.
 */
package sybetro.window.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sybetro.ToolsJobSupport.await;
import static sybetro.ToolsJobSupport.click;
import static sybetro.ToolsJobSupport.find;
import static sybetro.ToolsJobSupport.onEdt;
import static sybetro.ToolsJobSupport.showing;

import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.EnumSet;
import java.util.stream.Stream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import sybetro.RootData;
import sybetro.ToolsJobSupport;
import sybetro.actions.Actions;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.settings.Settings;
import sybetro.settings.plcSettings.Device;
import sybetro.settings.plcSettings.Type;
import sybetro.tools.plugins.PluginChecker;

/**
 * Tools > Plugins against the stand-in plugin server (stubs/plugins/serve.sh): online install over the toolchain
 * folder stubs/appdir ships, with the PLC settings catalogue update, install from a .jplcproplugin file, downloads
 * from a stopped server, and the compile's offer to install a missing toolchain.
 */
public class PluginsDialogTest {

    private static File served;
    private static int port;
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // A failed assumption skips the class instead of failing it, and server is then still null
        // when stopServer runs.
        Assume.assumeTrue(ToolsJobSupport.onPath("python3"));
        served = Files.createTempDirectory("plugins").toFile();
        // The port is free when chosen, but nothing holds it until the server binds it.
        port = freePort();
        // The server works on the temporary folder served, and installFromFile reads
        // c_series.jplcproplugin from that same folder.
        server = ToolsJobSupport.start(served, "sh", new File(ToolsJobSupport.REPO, "stubs/plugins/serve.sh").getPath(), served.getPath(), "" + port);
        // Polls until a TCP connection to the port succeeds, so no test runs before the server
        // listens; each probe socket is closed at once.
        await("plugin server", 15000, () -> {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // JUnit still runs AfterClass methods when the assumption stopped startup, so server may
        // be null here.
        if (server == null) {
            return;
        }
        // Waiting after destroy lets the server process end before the class is done.
        server.destroy();
        server.waitFor();
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed on return and nothing
        // binds the port, which downloadFromStoppedServerReportsTheError relies on.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A new application folder whose plugin.properties points at the server on that port. */
    private static File appDir(int serverPort) throws Exception {
        File appDir = Files.createTempDirectory("appdir").toFile();
        new File(appDir, "settings").mkdirs();
        String props = new String(Files.readAllBytes(new File(ToolsJobSupport.REPO, "stubs/appdir/settings/plugin.properties").toPath()));
        // Only the text ":8765/" in the shipped file is replaced by the port; where that text is
        // absent the copy keeps the shipped address.
        Files.write(new File(appDir, "settings/plugin.properties").toPath(), props.replace(":8765/", ":" + serverPort + "/").getBytes());
        return appDir;
    }

    private static String run(File appDir, String... args) throws Exception {
        // Every run gets a new temporary home, so no user settings pass from one run or test to
        // the next.
        return ToolsJobSupport.runJvm(appDir, Files.createTempDirectory("home").toFile(), 40, Child.class, args);
    }

    @Test(timeout = 60000)
    public void installOnlineThenUpdateCatalogue() throws Exception {
        File appDir = appDir(port);
        Path shipped = new File(ToolsJobSupport.REPO, "stubs/appdir/bin/arm-gnu-toolchain_5_3_1").toPath();
        // The shipped toolchain must be a real directory, since an install into a copied link
        // would write into the repository's folder.
        assertFalse("an install must write into the application folder, not through a link", Files.isSymbolicLink(shipped));
        // Files.walk visits each directory before its contents, so every parent exists when a file
        // is copied; copying a directory makes an empty one.
        try (Stream<Path> files = Files.walk(shipped)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                // Relativizing against the parent of shipped keeps the folder name, so
                // shipped/bin/x lands at appDir/bin/arm-gnu-toolchain_5_3_1/bin/x.
                Files.copy(f, Files.createDirectories(appDir.toPath().resolve("bin")).resolve(shipped.getParent().relativize(f)));
            }
        }
        String out = run(appDir, "online");
        // before=0 means no devices were known before the catalogue install, and the type line
        // comes from the catalogue just installed.
        assertTrue(out, out.contains("installed=true") && out.contains("before=0") && out.contains("type C2.FCC.02"));
        assertTrue(new File(appDir, "bin/arm-gnu-toolchain_5_3_1/bin/arm-none-eabi-gcc").canExecute());
        assertTrue(new File(appDir, "files/PLCSettings/plcSettings.xml").isFile());
    }

    @Test(timeout = 60000)
    public void installFromFile() throws Exception {
        File appDir = appDir(port);
        // offline installs C - Series from a plugin file taken from the server's folder rather
        // than downloaded.
        String out = run(appDir, "offline", new File(served, "c_series.jplcproplugin").getPath());
        assertTrue(out, out.contains("installed=true"));
        assertTrue(new File(appDir, "bin/arm-gnu-toolchain_4_9_3/bin/arm-none-eabi-gcc").canExecute());
    }

    @Test(timeout = 60000)
    public void downloadFromStoppedServerReportsTheError() throws Exception {
        // A port just freed has nothing listening, so both the catalogue download and the plugin
        // download fail.
        String out = run(appDir(freePort()), "failed");
        assertTrue(out, out.contains("error=Check your internet connection") && out.contains("installed=false"));
        // further message=false means no other message dialog followed the dismissed plugin error.
        assertTrue(out, out.contains("catalogue error=Check your internet connection") && out.contains("further message=false"));
    }

    @Test(timeout = 90000)
    public void compileAsksForTheMissingToolchainInstallsItAndCompiles() throws Exception {
        File appDir = appDir(port);
        Path shipped = new File(ToolsJobSupport.REPO, "stubs/appdir").toPath();
        // Copies stubs/appdir, following links to depth 20, but skips bin and settings: without
        // bin the toolchain is missing, so the compile must ask for it, and without settings the
        // plugin.properties written by appDir stays, since Files.copy here does not replace an
        // existing file.
        Files.walkFileTree(shipped, EnumSet.of(FileVisitOption.FOLLOW_LINKS), 20, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path d, BasicFileAttributes a) throws IOException {
                if (d.equals(shipped.resolve("bin")) || d.equals(shipped.resolve("settings"))) {
                    return FileVisitResult.SKIP_SUBTREE;
                }
                Files.createDirectories(appDir.toPath().resolve(shipped.relativize(d).toString()));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path f, BasicFileAttributes a) throws IOException {
                Files.copy(f, appDir.toPath().resolve(shipped.relativize(f).toString()));
                return FileVisitResult.CONTINUE;
            }
        });
        File projectDir = Files.createTempDirectory("project").toFile();
        String out = run(appDir, "compile", projectDir.getPath());
        assertTrue(out, out.contains("installed=true"));
        assertTrue(out, new File(projectDir, "dist/P1.bin").isFile());
    }

    /** The program in its own JVM, working in the application folder as the plugins expect. */
    public static class Child {
        public static void main(String[] args) {
            ToolsJobSupport.runProgram(() -> {
                if (args[0].equals("compile")) {
                    // Creates project P1 for the C2.FCC.02 type, saved in the given folder under
                    // the settings' project file extension, adds its main function block and saves
                    // again.
                    Project p = Projects.getProjects().newProject0();
                    p.getConfiguration().save("C2 Series", "C2.FCC.02", "AT91SAM4S8", "", "", "", "1.0", "test");
                    p.saveAs(new File(args[1], "P1." + Settings.getSettings().getProjectsSettings().getProjectFileExtension()));
                    p.addMainFB();
                    p.saveWithoutCheck();
                    // The compile is queued on the event thread rather than run here, so the
                    // questions it shows cannot block this thread, which answers them.
                    SwingUtilities.invokeLater(() -> Actions.compileCurrentProject(false));
                    // Answers Yes to the missing plugin question and then to the one shown after
                    // the install, each found by its dialog title.
                    click(await("install question", 15000, () -> onEdt(() -> message("Plugin missing!"))), "Yes");
                    click(await("continue question", 20000, () -> onEdt(() -> message("Plugin installed."))), "Yes");
                    await("compiled", 60000, () -> new File(args[1], "dist/P1.bin").isFile());
                    System.out.println("installed=" + PluginChecker.isSAMPluginInstalled());
                    return null;
                }
                ToolsJobSupport.menu("action.plugins");
                Window dialog = showing(PluginsDialog.class);
                JTable table = find(dialog, c -> c instanceof JTable);
                // offline installs C - Series from a file; online and failed pick RG - Series from
                // the list, and the installed= line checks the SAM plugin for RG and the 7X plugin
                // otherwise.
                String plugin = args[0].equals("offline") ? "C - Series" : "RG - Series";
                // A one-element array lets the listener lambda set the flag; it is set and read
                // only on the event thread.
                boolean[] refreshed = {false};
                onEdt(() -> {
                    // The listener is added before any install, so the wait below needs a table
                    // change after this point, not just an installed text that was there already.
                    table.getModel().addTableModelListener(e -> refreshed[0] = true);
                    return null;
                });
                // In failed mode the catalogue download is tried first and its error dismissed,
                // before the plugin download below fails the same way.
                if (args[0].equals("failed")) {
                    select(table, "PLC Settings");
                    click(dialog, RootData.language.getString("plugins.installOnline"));
                    Window error = await("catalogue error", 15000, () -> onEdt(() -> message("Download error!")));
                    System.out.println("catalogue error=" + onEdt(() -> ((JOptionPane) find(error, c -> c instanceof JOptionPane)).getMessage()));
                    click(error, "OK");
                }
                if (args[0].equals("offline")) {
                    click(dialog, RootData.language.getString("plugins.installFile"));
                    Window chooserWindow = showing(JFileChooser.class);
                    // Setting the file and approving the selection acts as choosing the file and
                    // pressing the approve button.
                    onEdt(() -> {
                        JFileChooser chooser = find(chooserWindow, c -> c instanceof JFileChooser);
                        chooser.setSelectedFile(new File(args[1]));
                        chooser.approveSelection();
                        return null;
                    });
                } else {
                    select(table, plugin);
                    click(dialog, RootData.language.getString("plugins.installOnline"));
                }
                if (args[0].equals("failed")) {
                    Window error = await("error message", 15000, () -> onEdt(() -> message("Download error!")));
                    System.out.println("error=" + onEdt(() -> ((JOptionPane) find(error, c -> c instanceof JOptionPane)).getMessage()));
                    click(error, "OK");
                    // message(null) matches any showing message dialog, so false means none is
                    // left after OK.
                    System.out.println("further message=" + (onEdt(() -> message(null)) != null));
                } else {
                    // Both conditions are read together on the event thread: the model changed,
                    // and the plugin's state column shows the installed text of the current
                    // language.
                    await(plugin + " installed", 20000, () -> onEdt(() -> refreshed[0] && state(table, plugin).equals(RootData.language.getString("plugins.installed"))));
                }
                System.out.println("installed=" + (plugin.startsWith("RG") ? PluginChecker.isSAMPluginInstalled() : PluginChecker.is7XPluginInstalled()));
                if (args[0].equals("online")) {
                    // The device count is printed before the catalogue install, so the test can
                    // see that the install brought the types printed below.
                    System.out.println("before=" + Settings.getSettings().getPlcSettings().getDevices().size());
                    select(table, "PLC Settings");
                    click(dialog, RootData.language.getString("plugins.installOnline"));
                    // Any message dialog ends the wait for the catalogue install, and its OK is
                    // pressed before the devices are read.
                    Window done = await("catalogue message", 15000, () -> onEdt(() -> message(null)));
                    click(done, "OK");
                    for (Device d : Settings.getSettings().getPlcSettings().getDevices()) {
                        for (Type t : d.getTypes()) {
                            System.out.println("type " + t.getName());
                        }
                    }
                }
                return null;
            });
        }

        /**
         * Each row whose first column equals the name is selected in turn, so with duplicates the
         * last stays selected and with no match the selection is left as it was.
         */
        private static void select(JTable table, String plugin) throws Exception {
            onEdt(() -> {
                for (int row = 0; row < table.getRowCount(); row++) {
                    if (plugin.equals(table.getValueAt(row, 0))) {
                        table.setRowSelectionInterval(row, row);
                    }
                }
                return null;
            });
        }

        /**
         * Called inside onEdt from the wait above; a missing row gives an empty string, which
         * never equals the installed text and so keeps the wait going.
         */
        private static String state(JTable table, String plugin) {
            for (int row = 0; row < table.getRowCount(); row++) {
                if (plugin.equals(table.getValueAt(row, 0))) {
                    return (String) table.getValueAt(row, 1);
                }
            }
            return "";
        }

        /** A showing message dialog (with that title when one is given). */
        private static Window message(String title) {
            // Returns the first match in the order Window.getWindows lists the windows, or null
            // when no showing JDialog holds a JOptionPane with a fitting title.
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof javax.swing.JDialog && find(w, c -> c instanceof JOptionPane) != null
                        && (title == null || title.equals(((javax.swing.JDialog) w).getTitle()))) {
                    return w;
                }
            }
            return null;
        }
    }
}
