package sybetro.actions;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import sybetro.RootData;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.settings.Settings;
import sybetro.settings.communication.CommunicationSettings;
import sybetro.utils.Language;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * The program as its launcher starts it (user settings in a temporary home), the stand-ins the
 * online jobs talk to, and a hand on the modal dialogs they open.
 */
final class Online {

    static File home;

    private Online() {
    }

    static synchronized void startIde() throws Exception {
        if (home == null) {
            // user settings, ~/plcsim and the test projects go here (another test may have started the program)
            home = Files.createTempDirectory("online-home").toFile();
            System.setProperty("user.home", home.getPath());
            Runtime.getRuntime().addShutdownHook(new Thread(() -> sybetro.utils.FileUtils.deleteDirectory(home)));
        }
        if (MainWindow.getMainWindow() == null) {
            RootData.getRootData();
            Settings.getSettings();
            RootData.language = Language.getLanguage(null, true);
            com.velvefen.il2c.rootdata.RootData.language = RootData.language;
            SwingUtilities.invokeAndWait(MainWindow::new);
        }
        sybetro.online.MonitorThread.getMonitorThread();
    }

    /** A saved project for the device, the only one open, with MAIN_FB. */
    static Project project(String device) throws Exception {
        Projects projects = Projects.getProjects();
        while (projects.getProjectCount() > 0) {
            projects.closeProject(projects.getProject(0));
        }
        Project p = projects.newProject0();
        p.getConfiguration().setPLCDevice(device);
        File dir = Files.createTempDirectory(home.toPath(), "P").toFile();
        p.saveAs(new File(dir, "P1." + Settings.getSettings().getProjectsSettings().getProjectFileExtension()));
        p.addMainFB();
        return p;
    }

    static void communication(String protocol, String comPort, String ip) {
        CommunicationSettings cs = Settings.getSettings().getCommunicationSettings();
        cs.setProtocol(protocol);
        cs.setComPort(comPort);
        cs.setIP(ip);
        cs.setPLCAddress(1);
    }

    /** Starts a stand-in (a java source file under stubs/ with its arguments) and waits for its "ready". */
    static Process start(List<String> out, String... command) throws Exception {
        List<String> c = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString()));
        c.addAll(Arrays.asList(command));
        Process p = new ProcessBuilder(c).directory(new File(System.getProperty("basedir", "."))).redirectErrorStream(true).start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                new BufferedReader(new InputStreamReader(p.getInputStream())).lines().forEach(lines::add);
            } catch (java.io.UncheckedIOException stopped) {
                // the stand-in was stopped
            }
        });
        reader.setDaemon(true);
        reader.start();
        long end = System.currentTimeMillis() + 30000;
        for (String line; !"ready".equals(line = lines.poll(200, TimeUnit.MILLISECONDS)); ) {
            if (line == null && (p.isAlive() || !lines.isEmpty()) && System.currentTimeMillis() < end) {
                continue;
            }
            if (line == null) {
                p.destroy();
                fail("stand-in did not start: " + String.join(" ", command) + " " + out);
            }
            out.add(line);
        }
        return p;
    }

    static void stop(Process p) throws InterruptedException {
        if (p != null) {
            p.destroy();
            p.waitFor(10, TimeUnit.SECONDS);
        }
    }

    /** Runs the action as a menu does, on the event thread, without waiting for its modal dialog. */
    static void later(Runnable action) {
        SwingUtilities.invokeLater(action);
    }

    /** Runs c on the event thread and waits for it, 15 s at most. */
    static <T> T onEdt(Callable<T> c) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            return c.call();
        }
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(c);
        SwingUtilities.invokeLater(task);
        return task.get(15, TimeUnit.SECONDS);
    }

    static <T> T await(Callable<T> c, long ms, String what) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            T t = onEdt(c);
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
        return null;
    }

    static JDialog dialog(Predicate<JDialog> which, String what) throws Exception {
        return await(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && which.test((JDialog) w)) {
                    return (JDialog) w;
                }
            }
            return null;
        }, 15000, what);
    }

    /** Waits for a message box, closes it and returns its text. */
    static String message() throws Exception {
        JDialog d = dialog(w -> find(w, JOptionPane.class, x -> true) != null && find(w, javax.swing.JTextField.class, x -> true) == null, "a message");
        String text = onEdt(() -> String.valueOf(find(d, JOptionPane.class, x -> true).getMessage()));
        // a message that a worker thread shows can show again when it is closed as it opens, so it
        // is closed until it stays closed
        for (int i = 0; i < 50 && onEdt(() -> {
            boolean showing = d.isShowing();
            d.dispose();
            return showing;
        }); i++) {
            Thread.sleep(100);
        }
        return text;
    }

    /** Fails if a message box shows within ms. */
    static void noMessage(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            String shown = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    JOptionPane pane = w.isShowing() ? find(w, JOptionPane.class, x -> true) : null;
                    if (pane != null) {
                        return String.valueOf(pane.getMessage());
                    }
                }
                return null;
            });
            if (shown != null) {
                fail("unexpected message: " + shown);
            }
            Thread.sleep(100);
        }
    }

    /** Waits for an input box, types the text and confirms it. */
    static void answer(String text) throws Exception {
        JDialog d = dialog(w -> find(w, javax.swing.JTextField.class, x -> true) != null && find(w, JOptionPane.class, x -> true) != null, "an input box");
        onEdt(() -> {
            JOptionPane pane = find(d, JOptionPane.class, x -> true);
            pane.setInputValue(text);
            pane.setValue(JOptionPane.OK_OPTION);
            return null;
        });
    }

    static void click(Container c, String text) throws Exception {
        AbstractButton b = await(() -> {
            AbstractButton x = find(c, AbstractButton.class, y -> text.equals(y.getText()));
            return x != null && x.isEnabled() ? x : null;
        }, 15000, "button " + text);
        // a button may open a modal dialog, so the click is not waited for
        later(b::doClick);
    }

    static <T extends Component> T find(Component c, Class<T> type, Predicate<T> which) {
        if (type.isInstance(c) && which.test(type.cast(c))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T t = find(child, type, which);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
