package sybetro.project;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedDeque;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.settings.Settings;
import sybetro.utils.Language;
import sybetro.window.dialogs.WaitingDialog;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * The launcher's steps for the project and module job tests (application directory stubs/appdir,
 * user settings in a temporary folder, the main window on the event thread), and a helper that
 * answers the modal dialogs as a user would: a file for a file chooser, an option for a message
 * box (and a text for an input box), a button text for any other dialog. Answers are taken in
 * order; the texts of the message boxes are kept.
 */
final class ProjectJobSupport {

    static final Deque<Object> answers = new ConcurrentLinkedDeque<>();
    static final List<String> messages = new ArrayList<>();
    private static Thread answerer;

    private ProjectJobSupport() {
    }

    static void start() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("w2home").toString());
        if (System.getProperty("sybetro.appDir") == null) {
            System.setProperty("sybetro.appDir", new File(System.getProperty("basedir", "."), "stubs/appdir").getAbsolutePath());
        }
        RootData.getRootData();
        Settings.getSettings();
        RootData.language = Language.getLanguage(null, true);
        com.velvefen.il2c.rootdata.RootData.language = RootData.language;
        if (MainWindow.getMainWindow() == null) {
            SwingUtilities.invokeAndWait(MainWindow::new);
        }
        answerer = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    SwingUtilities.invokeAndWait(ProjectJobSupport::answerShownDialogs);
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    // a dialog that went away meanwhile
                }
            }
        });
        answerer.setDaemon(true);
        answerer.start();
    }

    static void stop() {
        if (answerer != null) {
            answerer.interrupt();
        }
    }

    private static void answerShownDialogs() {
        for (Window w : Window.getWindows()) {
            if (!(w instanceof JDialog) || !w.isShowing() || w instanceof WaitingDialog) {
                continue;
            }
            JOptionPane pane = find(w, JOptionPane.class);
            JFileChooser chooser = find(w, JFileChooser.class);
            if (pane != null) {
                synchronized (messages) {
                    messages.add(String.valueOf(pane.getMessage()));
                }
                if (pane.getWantsInput() && answers.stream().anyMatch(String.class::isInstance)) {
                    pane.setInputValue(take(String.class));
                }
                Object answer = take(Integer.class);
                pane.setValue(answer != null ? answer : Integer.valueOf(JOptionPane.YES_OPTION));
            } else if (chooser != null && answers.stream().anyMatch(File.class::isInstance)) {
                chooser.setSelectedFile(take(File.class));
                chooser.approveSelection();
            } else if (answers.stream().anyMatch(String[].class::isInstance) && find(w, JTextField.class) != null) {
                // {text for the dialog's first text field, item of its first combo box, button to press}
                String[] fill = take(String[].class);
                find(w, JTextField.class).setText(fill[0]);
                find(w, JComboBox.class).setSelectedItem(fill[1]);
                findButton(w, fill[2]).doClick();
            } else {
                for (Object answer : answers) {
                    if (answer instanceof String && findButton(w, (String) answer) != null) {
                        answers.remove(answer);
                        findButton(w, (String) answer).doClick();
                        break;
                    }
                }
            }
        }
    }

    /** The first answer of that type, taken out of the queue; null when there is none. */
    private static <T> T take(Class<T> type) {
        for (Object answer : answers) {
            if (type.isInstance(answer) && answers.remove(answer)) {
                return type.cast(answer);
            }
        }
        return null;
    }

    /** Closes the active project, dropping its unsaved changes. */
    static void closeWithoutSaving() throws Exception {
        answers.clear();
        answers.add(sybetro.RootData.language.getString("ClosingProgramDialog.discardAllButton.text"));
        answers.add(JOptionPane.NO_OPTION);
        onEdt(() -> Actions.closeProject(Projects.getProjects().getActiveProject()));
        answers.clear();
    }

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

    static AbstractButton findButton(Component c, String text) {
        if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
            return (AbstractButton) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                AbstractButton found = findButton(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String lastMessage() {
        synchronized (messages) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    /** Polls until the check gives a non-null, non-false value; fails after timeoutMillis. */
    static <T> T await(String what, long timeoutMillis, Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
        return null;
    }

    /** Runs on the event thread and waits for it (no modal dialog may come up). */
    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Runs on the event thread without waiting, for actions that show modal dialogs. */
    static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /** Waits until the events queued so far have run. */
    static void flush() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** New project through the File menu's action, answering the save dialog with name and folder. */
    static Project newProject(File parent, String name) throws Exception {
        answers.add(new File(parent, name));
        later(Actions::newProject);
        return await("the new project", 10000, () -> {
            Project p = Projects.getProjects().getActiveProject();
            return p != null && p.getFunctionalBlocksCount() > 0 ? p : null;
        });
    }

    /** Opens through the program's open route and waits until the loading worker has told the views. */
    static Project openProject(File file) throws Exception {
        return whenOpened(() -> Actions.openProject(file));
    }

    /** Runs the action on the event thread and waits until a project it opens is loaded and shown. */
    static Project whenOpened(Runnable action) throws Exception {
        java.util.concurrent.atomic.AtomicBoolean told = new java.util.concurrent.atomic.AtomicBoolean();
        core.notification.StateListener listener = e -> {
            if (e.getEventInfo() == null && Projects.getProjects().getActiveProject() != null) {
                told.set(true);
            }
        };
        core.notification.ListenerUtils.addListener(Projects.getProjects(), listener);
        told.set(false); // adding a listener tells it the present state at once
        try {
            later(action);
            await("the opened project", 15000, told::get);
        } finally {
            core.notification.ListenerUtils.removeListener(Projects.getProjects(), listener);
        }
        flush();
        return Projects.getProjects().getActiveProject();
    }
}
