/*
 * Runs the program three times, each in a fresh JVM sharing one application folder and one home
 * folder, so options reach a later run only through what an earlier run saved. The first run sets
 * every kind of option in the Options dialog, German included. The second prints the options it
 * started with and then picks English, and the third prints again to show English came back. Child
 * changes the Swing controls on the event thread through onEdt, presses OK and waits for the
 * dialog to close.
 */
package sybetro.window.dialogs;

import static org.junit.Assert.assertTrue;
import static sybetro.ToolsJobSupport.click;
import static sybetro.ToolsJobSupport.find;
import static sybetro.ToolsJobSupport.onEdt;
import static sybetro.ToolsJobSupport.showing;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.Test;

import sybetro.RootData;
import sybetro.ToolsJobSupport;
import sybetro.settings.Settings;
import sybetro.settings.communication.CommunicationSettings;
import sybetro.settings.project.projectSettings.ProjectsSettings;

/** Tools > Options: language, projects and communication settings, kept across a restart of the program. */
public class OptionsDialogTest {

    @Test(timeout = 90000)
    public void optionsPersistAcrossRestartAndLanguageGoesBackToEnglish() throws Exception {
        File appDir = Files.createTempDirectory("appdir").toFile();
        File home = Files.createTempDirectory("home").toFile();
        // The output of the first run is not checked; only what it leaves in appDir and home
        // matters.
        ToolsJobSupport.runJvm(appDir, home, 40, Child.class, "set");
        String second = ToolsJobSupport.runJvm(appDir, home, 40, Child.class, "check");
        // "Abbrechen" is the cancel text after the switch to Deutsch, and the numbers are those
        // set below, read back at startup because a check run prints before it touches the dialog.
        assertTrue(second, second.contains("cancel=Abbrechen undo=25 recent=7 remember=false protocol=IP port=/dev/ttyACM9 ip=127.0.0.1 address=5"));
        String third = ToolsJobSupport.runJvm(appDir, home, 40, Child.class, "check");
        // The second run chose English before OK, so cancel reads "Cancel", while undo stays at 25
        // because a check run changes only the language.
        assertTrue(third, third.contains("cancel=Cancel undo=25"));
    }

    /** The program in its own JVM: "set" changes every kind of option; "check" prints them, then picks English. */
    public static class Child {
        public static void main(String[] args) {
            ToolsJobSupport.runProgram(() -> {
                // Printing comes first, so the values are those loaded at start and not those of
                // this run's dialog.
                if (args[0].equals("check")) {
                    ProjectsSettings ps = Settings.getSettings().getProjectsSettings();
                    CommunicationSettings cs = Settings.getSettings().getCommunicationSettings();
                    System.out.println("cancel=" + RootData.language.getString("button.text.cancel") + " undo=" + ps.getNumberOfUndoSteps()
                            + " recent=" + ps.getNumberOfRecentProjects() + " remember=" + ps.isRememberLastProject()
                            + " protocol=" + cs.getProtocol() + " port=" + cs.getComPort() + " ip=" + cs.getIP() + " address=" + cs.getPLCAddress());
                }
                ToolsJobSupport.menu("action.options");
                Window dialog = showing(OptionsDialog.class);
                onEdt(() -> {
                    // A language is chosen in both modes, by the radio button's visible text.
                    String language = args[0].equals("set") ? "Deutsch" : "English";
                    ((JRadioButton) find(dialog, c -> c instanceof JRadioButton && language.equals(((JRadioButton) c).getText()))).setSelected(true);
                    // The controls are told apart by type and current value: the first spinner
                    // found becomes undo steps 25, the spinner then holding 5 becomes recent
                    // projects 7, and the one holding 1 becomes PLC address 5. The address is
                    // changed last, so the search for a spinner holding 5 cannot meet it; the text
                    // field with 15 columns takes the IP and the combo box editor the port.
                    if (args[0].equals("set")) {
                        ((JSpinner) find(dialog, c -> c instanceof JSpinner)).setValue(25);
                        ((JSpinner) find(dialog, c -> c instanceof JSpinner && ((JSpinner) c).getValue().equals(5))).setValue(7);
                        ((JCheckBox) find(dialog, c -> c instanceof JCheckBox)).setSelected(false);
                        ((JRadioButton) find(dialog, c -> c instanceof JRadioButton && "IP".equals(((JRadioButton) c).getText()))).setSelected(true);
                        ((JComboBox<?>) find(dialog, c -> c instanceof JComboBox)).getEditor().setItem("/dev/ttyACM9");
                        ((JTextField) find(dialog, c -> c instanceof JTextField && ((JTextField) c).getColumns() == 15)).setText("127.0.0.1");
                        ((JSpinner) find(dialog, c -> c instanceof JSpinner && ((JSpinner) c).getValue().equals(1))).setValue(5);
                    }
                    return null;
                });
                // The OK button is found by its text in the language the program loaded, which in
                // the check run is German.
                click(dialog, RootData.language.getString("button.text.ok"));
                // The closed dialog is taken as the sign the options were saved before the program
                // is left.
                ToolsJobSupport.await("options saved", 10000, () -> !dialog.isShowing());
                return null;
            });
        }
    }
}
