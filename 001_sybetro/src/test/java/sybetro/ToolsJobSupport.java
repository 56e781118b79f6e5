package sybetro;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import sybetro.settings.Settings;
import sybetro.utils.Language;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * Test support for the tools jobs (firmware, SSH, options, plugins): the launcher's start in this JVM or in a
 * new one (working directory = application directory, user.home a temporary folder), bounded waits, and
 * finding and pressing what a user sees.
 */
public final class ToolsJobSupport {

    public static final File REPO = new File(System.getProperty("user.dir")).getAbsoluteFile();

    private ToolsJobSupport() {
    }

    /** The launcher's first steps in this JVM, with the user settings in a temporary folder. */
    public static void startInProcess() throws Exception {
        if (!System.getProperty("user.home").startsWith(System.getProperty("java.io.tmpdir"))) {
            System.setProperty("user.home", Files.createTempDirectory("tools-home").toString());
        }
        RootData.getRootData();
        Settings.getSettings();
        if (RootData.language == null) {
            RootData.language = Language.getLanguage(null, true);
            com.velvefen.il2c.rootdata.RootData.language = RootData.language;
        }
    }

    /** Runs main of the class in a new JVM in appDir; fails on a non-zero exit or after the timeout. */
    public static String runJvm(File appDir, File home, int timeoutSeconds, Class<?> main, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "-Duser.home=" + home, "-Dsybetro.appDir=" + appDir, main.getName()));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(appDir).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try {
                p.getInputStream().transferTo(out);
            } catch (Exception e) {
                // the stream ends with the process
            }
        });
        reader.start();
        boolean ended = p.waitFor(timeoutSeconds, TimeUnit.SECONDS);
        if (!ended) {
            p.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
        }
        reader.join(2000);
        String text = out.toString();
        if (!ended || p.exitValue() != 0) {
            fail((ended ? "exit " + p.exitValue() : "timeout") + "\n" + text);
        }
        return text;
    }

    /** Polls until the call gives a non-null, non-false value; fails after the timeout. */
    public static <T> T await(String what, long timeoutMillis, Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** The showing window of that type (or holding a component of that type). */
    public static Window showing(Class<?> type) throws Exception {
        return await(type.getSimpleName(), 10000, () -> onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && (type.isInstance(w) || find(w, type::isInstance) != null)) {
                    return w;
                }
            }
            return null;
        }));
    }

    @SuppressWarnings("unchecked")
    public static <T extends Component> T find(Container root, Predicate<Component> test) {
        for (Component c : root.getComponents()) {
            if (test.test(c)) {
                return (T) c;
            }
            if (c instanceof Container) {
                T inner = find((Container) c, test);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** Presses the button with that text in the window. */
    public static void click(Container root, String text) throws Exception {
        onEdt(() -> {
            AbstractButton b = find(root, c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
            if (b == null) {
                throw new AssertionError("no button " + text);
            }
            SwingUtilities.invokeLater(b::doClick);
            return null;
        });
    }

    public static <T> T onEdt(Callable<T> call) throws Exception {
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** In a JVM of runJvm: the program's start (the launcher), then the scenario; the exit code tells the outcome. */
    public static void runProgram(Callable<?> scenario) {
        try {
            Main.main(new String[0]);
            await("main window", 20000, () -> MainWindow.getMainWindow() != null && MainWindow.getMainWindow().isShowing());
            scenario.call();
            System.out.flush();
            System.exit(0);
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            System.exit(1);
        }
    }

    /** Chooses the main window's menu item whose text is the bundle's text for the key. */
    public static void menu(String key) throws Exception {
        String text = RootData.language.getString(key);
        onEdt(() -> {
            for (int i = 0; i < MainWindow.getMainWindow().getJMenuBar().getMenuCount(); i++) {
                for (Component c : MainWindow.getMainWindow().getJMenuBar().getMenu(i).getMenuComponents()) {
                    if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                        SwingUtilities.invokeLater(((JMenuItem) c)::doClick);
                        return null;
                    }
                }
            }
            throw new AssertionError("no menu item " + text);
        });
    }

    /** Starts the command; the caller stops it with destroy. */
    public static Process start(File dir, String... cmd) throws Exception {
        return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    }

    public static boolean onPath(String program) {
        for (String d : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            if (new File(d, program).canExecute()) {
                return true;
            }
        }
        return false;
    }
}
