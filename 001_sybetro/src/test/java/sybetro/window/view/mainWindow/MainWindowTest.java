/*
 * Checks the IDE's views, menus and console inside the test JVM, and its window state across
 * restarts in child JVMs. start launches the IDE at most once with a temporary home, and the view
 * tests inspect and change it on the event thread. For restarts, run starts this class's main in a
 * new JVM working in stubs/appdir with its own home: the change run alters the window and leaves
 * by the close box, and the check run verifies the restored state and leaves by File > Exit. run
 * requires status 0, while main itself only ends with 1 (not restored), 2 (exit path did not end
 * the JVM), 3 (timeout) or 4 (uncaught exception).
 */
package sybetro.window.view.mainWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockableState;

import sybetro.Main;
import sybetro.RootData;
import sybetro.project.Projects;
import sybetro.settings.AbstractSettings;
import sybetro.window.view.consoleView.EditorConsole;

/** The IDE as the launcher starts it: its views, menus and the state kept from one run to the next. */
public class MainWindowTest {

    /**
     * Resolved against the working directory of the test JVM.
     */
    private static final File APP_DIR = new File("stubs/appdir").getAbsoluteFile();

    @BeforeClass
    public static void start() throws Exception {
        // The IDE is started only when no main window exists yet, so it runs at most once per JVM.
        if (MainWindow.getMainWindow() == null) {
            // A home under the temporary folder is kept and any other replaced, so the IDE's
            // settings are not written into the real home.
            if (!System.getProperty("user.home").startsWith(System.getProperty("java.io.tmpdir"))) {
                System.setProperty("user.home", Files.createTempDirectory("w1-home").toString());
            }
            Main.main(new String[0]);
        }
        // An empty task waits until every event queued so far, such as the IDE's startup work, has
        // run.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    public void startShowsEveryViewAndProjectActionsFollowTheProject() throws Exception {
        MainWindow w = MainWindow.getMainWindow();
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(w.isShowing());
            for (Dockable d : views(w)) {
                DockableState state = w.desktop.getDockableState(d);
                // A view with no state or a closed one fails, with its dock key as the message.
                assertTrue(d.getDockKey().getKey(), state != null && !state.isClosed());
            }
            assertEquals(w.getContentPane(), w.getStatusBar().getParent());
            assertEquals(5, w.getToolBars().size());
            // Saving and compiling must be enabled exactly when a project is open; opening is
            // enabled either way.
            boolean open = Projects.getProjects().getActiveProject() != null;
            assertEquals(open, item(w, "action.saveProject").isEnabled());
            assertEquals(open, item(w, "action.compile").isEnabled());
            assertTrue(item(w, "action.openProject").isEnabled());
        });
    }

    @Test
    public void resetWorkspaceBringsClosedViewsBack() throws Exception {
        MainWindow w = MainWindow.getMainWindow();
        SwingUtilities.invokeAndWait(() -> {
            // Two views are closed first, so the reset must dock all five again and show both of
            // them.
            w.desktop.close(w.propertiesView);
            w.desktop.close(w.getWatchWindowsEditor());
            item(w, "action.resetWorkspace").doClick();
            for (Dockable d : views(w)) {
                assertTrue(d.getDockKey().getKey(), w.desktop.getDockableState(d).isDocked());
            }
            assertTrue(w.getConsole().getComponent().isShowing() && w.propertiesView.isShowing());
        });
    }

    @Test
    public void helpAndChangelogShowTheirTexts() throws Exception {
        assertTrue(shownText("action.help").startsWith("SybeTro - programming environment"));
        assertTrue(shownText("action.changelog").startsWith("SybeTro change log"));
    }

    @Test
    public void consoleClearButtonEmptiesTheConsole() throws Exception {
        // A line is written first so that clearing has something to remove.
        EditorConsole.writeStdOutLn("compiled");
        SwingUtilities.invokeAndWait(() -> {
            Container console = (Container) MainWindow.getMainWindow().getConsole().getComponent();
            // The clear button is recognised by its tooltip in the current language.
            find(console, AbstractButton.class, b -> RootData.language.getString("console.clear").equals(b.getToolTipText())).get(0).doClick();
        });
        // A second invokeAndWait runs after anything the click queued on the event thread.
        SwingUtilities.invokeAndWait(() -> assertEquals("", MainWindow.getMainWindow().getConsole().getText()));
    }

    /** Run 1 changes the window and leaves by the close box; run 2 finds it so and leaves by File > Exit. */
    @Test
    public void exitWritesWindowStateAndTheNextStartRestoresIt() throws Exception {
        File home = Files.createTempDirectory("w1-restart").toFile();
        run(home, "change");
        // The settings folder is computed with this JVM's home and moved under the child's home by
        // text replacement, which works only when it lies inside user.home.
        File dir = new File(AbstractSettings.getSettingsDir().replace(System.getProperty("user.home"), home.getPath()));
        String settings = Files.readString(new File(dir, "mainWindowSettings.xml").toPath());
        // The change run hid the status bar, so the saved settings record false and a dock layout
        // file exists.
        assertTrue(settings, settings.contains("<isStatusBarVisible>false</isStatusBarVisible>"));
        assertTrue(new File(dir, "workspace.dock").isFile());
        run(home, "check");
        settings = Files.readString(new File(dir, "mainWindowSettings.xml").toPath());
        // The check run turned the status bar back on before exiting, after which the saved file
        // no longer has that element.
        assertFalse(settings, settings.contains("<isStatusBarVisible>"));
    }

    private static void run(File home, String mode) throws Exception {
        // Same java and class path, the child's home as a system property, working in APP_DIR and
        // sharing this process's output.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Duser.home=" + home, MainWindowTest.class.getName(), mode).directory(APP_DIR).inheritIO().start();
        // A child still running after 40 seconds is killed, so the test cannot hang on it.
        if (!p.waitFor(40, TimeUnit.SECONDS)) {
            p.destroyForcibly();
        }
        assertEquals(mode, 0, p.exitValue());
    }

    /** The IDE in a JVM of its own: "change" or "check" the state kept between runs; exit status 1 = not restored. */
    public static void main(String[] args) throws Exception {
        // An uncaught exception, on the event thread too, ends the JVM with status 4; halt skips
        // shutdown hooks.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            e.printStackTrace();
            Runtime.getRuntime().halt(4);
        });
        // The watchdog halts with status 3 after 30 seconds; as a daemon it does not keep the JVM
        // alive by itself.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(30000);
            } catch (InterruptedException e) {
            }
            Runtime.getRuntime().halt(3);
        });
        watchdog.setDaemon(true);
        watchdog.start();
        Main.main(args);
        MainWindow w = MainWindow.getMainWindow();
        // The same bounds are set in change and expected in check.
        Rectangle bounds = new Rectangle(40, 50, 800, 600);
        SwingUtilities.invokeAndWait(() -> {
            if (args[0].equals("change")) {
                item(w, "action.toggleStatusBar").doClick();
                // Toolbar 1 is hidden, and check also wants toolbar 0 still visible, so only the
                // hidden one must be remembered.
                w.getToolBars().get(1).setVisible(false);
                w.setBounds(bounds);
                w.desktop.close(w.propertiesView);
            } else if (w.getStatusBar().isVisible() || w.getToolBars().get(1).isVisible() || !w.getToolBars().get(0).isVisible()
                    || !w.getBounds().equals(bounds) || !w.desktop.getDockableState(w.propertiesView).isClosed()) {
                System.exit(1);
            }
        });
        SwingUtilities.invokeAndWait(() -> {
            if (args[0].equals("change")) {
                // A WINDOW_CLOSING event acts like pressing the close box.
                w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
            } else {
                // The status bar is turned back on before File > Exit, so the next save differs
                // from the one the change run left.
                item(w, "action.toggleStatusBar").doClick();
                item(w, "action.exit").doClick();
            }
        });
        // Reached only if neither exit path ended the JVM; status 2 then fails run.
        System.exit(2);
    }

    private static Dockable[] views(MainWindow w) {
        return new Dockable[] {w.getCentralView(), w.getProjectsTree(), w.getConsole(), w.getWatchWindowsEditor(), w.propertiesView};
    }

    /**
     * Only the direct items of each top menu are searched, and the key's text must match exactly
     * one of them.
     */
    private static JMenuItem item(MainWindow w, String key) {
        String text = RootData.language.getString(key);
        List<JMenuItem> items = new ArrayList<>();
        for (int i = 0; i < w.getJMenuBar().getMenuCount(); i++) {
            for (Component c : w.getJMenuBar().getMenu(i).getMenuComponents()) {
                if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                    items.add((JMenuItem) c);
                }
            }
        }
        assertEquals(key, 1, items.size());
        return items.get(0);
    }

    /** Chooses the Help menu item, reads the text of the dialog it opens and closes the dialog. */
    private static String shownText(String key) throws Exception {
        // invokeLater rather than invokeAndWait, so a modal dialog opened by the click cannot
        // block this thread.
        SwingUtilities.invokeLater(() -> item(MainWindow.getMainWindow(), key).doClick());
        // Polls every 100 ms, up to 100 times or about 10 seconds, for a showing dialog holding a
        // text area; the first area's text is returned and the dialog disposed.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            for (Window win : Window.getWindows()) {
                if (win instanceof JDialog && win.isShowing()) {
                    List<JTextArea> areas = find((Container) win, JTextArea.class, a -> true);
                    if (!areas.isEmpty()) {
                        String text = areas.get(0).getText();
                        SwingUtilities.invokeAndWait(win::dispose);
                        return text;
                    }
                }
            }
        }
        throw new AssertionError("no dialog for " + key);
    }

    /**
     * Depth first over all descendants, each match added before the matches inside it.
     */
    private static <T> List<T> find(Container root, Class<T> type, java.util.function.Predicate<T> test) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type, test));
            }
        }
        return found;
    }
}
