/*
 * Installs the Cygwin archive into bin through the chosen strategy, then adapts the unpacked tree
 * to this machine. It rewrites Cygwin.bat so that it switches to the drive and the absolute
 * bin\cygwin\bin folder of the current working directory before starting a login bash. It then
 * renames the bundled home folder to the current user's name. All paths here are fixed when the
 * class loads, from the working directory at that time.
 */
package sybetro.tools.plugins;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import sybetro.utils.observers.ProgressMonitor;

public class CygwinPlugin extends AbstractPlugin {

    private static final String FOLDER_PATH = "bin" + File.separator;
    private static final String FILE_NAME = "cygwin.zip";
    private static final String BAT_FILE = "bin" + File.separator + "cygwin" + File.separator + "Cygwin.bat";

    private static final String ECHO_OFF = "@echo off";
    private static final String NEW_LINE = "\r\n";
    /**
     * The first two characters of the working directory, for example C: for C:\tools; as a batch
     * line this switches to that drive before the chdir line runs.
     */
    private static final String D = Paths.get("").toAbsolutePath().toString().substring(0, 2);
    private static final String CHANGE_DIR_TO_BIN = "chdir " + Paths.get("").toAbsolutePath().toString() + File.separator + "bin" + File.separator + "cygwin" + File.separator + "bin";
    private static final String BASH_LOGIN = "bash --login -i";

    private static final String PLUGIN_NAME = "Cygwin";

    private static final String OLD_NAME = Paths.get("").toAbsolutePath().toString() + File.separator + "bin" + File.separator + "cygwin" + File.separator + "home" + File.separator + "Sample User";
    private static final String NEW_NAME = Paths.get("").toAbsolutePath().toString() + File.separator + "bin" + File.separator + "cygwin" + File.separator + "home" + File.separator + System.getProperty("user.name");

    public CygwinPlugin() {
        super(FILE_NAME, PluginLinks.getInstance().getUrl(PluginLinks.CYGWIN), FOLDER_PATH);
    }

    @Override
    public void install(ProgressMonitor progressMonitor) {
        super.install(progressMonitor);
        changeCygwinBatFile();
        renameCygwinUser();
    }

    private void changeCygwinBatFile() {
        File batFile = new File(BAT_FILE);

        // FileWriter replaces the whole batch file, and every line ends in CRLF.
        try ( BufferedWriter writer = new BufferedWriter(new FileWriter(batFile))) {
            writer.write(ECHO_OFF);
            writer.write(NEW_LINE);
            writer.write(NEW_LINE);
            writer.write(D);
            writer.write(NEW_LINE);
            writer.write(CHANGE_DIR_TO_BIN);
            writer.write(NEW_LINE);
            writer.write(NEW_LINE);
            writer.write(BASH_LOGIN);
            writer.write(NEW_LINE);
            writer.flush();
        } catch (FileNotFoundException ex) {
            Logger.getLogger(CygwinPlugin.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(CygwinPlugin.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void renameCygwinUser() {
        // If the source folder is absent, renameTo returns false and the home folders stay as they
        // are.
        new File(OLD_NAME).renameTo(new File(NEW_NAME));
    }

    @Override
    public String getName() {
        return PLUGIN_NAME;
    }
}
