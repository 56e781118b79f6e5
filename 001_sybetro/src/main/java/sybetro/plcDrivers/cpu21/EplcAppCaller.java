/*
 * Writes version.conf into a build folder. It records the project name, version and device type,
 * the current date and time, the toolchain gcc and Xenomai versions, the length of eplcapp and the
 * hash from eplc.md5. Each version comes from running bash -c with a fixed command and keeping its
 * first output line. The getters store the versions in fields that GenerateVersionFile then
 * writes, so they must run before the writes. The constructor chooses where bash lives from the OS
 * name, and SetBashPath can override it. eplc.md5 and eplcapp must already be in the folder.
 */
package sybetro.plcDrivers.cpu21;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.utils.FileUtils;

public class EplcAppCaller {

    /**
     * Only elements 1 and 2 are used; the getters replace element 0 with bash under the current
     * bashPath.
     */
    private final String[] gccVersionCommand = {RootData.CYGWIN_BIN_PATH + File.separator + "bash", "-c", "/opt/toolchains/cpu21g/usr/bin/arm-linux-gcc --version"};
    private final String[] xenomaiVersionCommand = {RootData.CYGWIN_BIN_PATH + File.separator + "bash", "-c", "/opt/at91sam9g20-xenomai/bin/xeno-config --version"};
    private String gccVersion = "";
    private String xenoamiVersion = "";
    private String os = "windows";
    private String bashPath = RootData.CYGWIN_BIN_PATH;

    /**
     * Specijalan konstruktor za eplcAppCaller koji detektuje current OS
     */
    public EplcAppCaller() {
        // Any OS name without "windows", such as a macOS name, is treated as linux.
        os = System.getProperty("os.name").toLowerCase().contains("windows")
                ? "windows" : "linux";

        // On linux this reads CygwinConfig, which gives null or "" when the key or the file is
        // missing.
        ReadBashPath(os);
    }

    /**
     * Metoda koja setuje bash path
     */
    public void SetBashPath(String bashPath) {
        this.bashPath = bashPath;
    }

    /**
     * Metoda koja vraca bash path
     */
    public String GetBashPath() {
        return bashPath;
    }

    /**
     * Metoda koja postavlja bash path za prosledjeni OS; na linuxu ga cita iz
     * cygwin_config fajla.
     */
    private void ReadBashPath(String os) {
        if (os.equals("windows")) {
            bashPath = RootData.CYGWIN_BIN_PATH;
        } else if (os.equals("linux")) {
            bashPath = CygwinConfig.GetLinuxPath();
        }
    }

    private String GetXenomaiVersion() {

        // stderr is merged into the output, so an error message from bash becomes the first line
        // read.
        ProcessBuilder pb = new ProcessBuilder(bashPath + File.separator + "bash", xenomaiVersionCommand[1], xenomaiVersionCommand[2]);

        // The working directory is set to the bash folder only on Windows.
        if(os.equals("windows")) {
            pb.directory(new File(bashPath));
        }

        pb.redirectErrorStream(true);
        try {
            Process process = pb.start();
            StringBuilder out = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null, previous = null;

            List<String> output = new LinkedList<String>();
            while ((line = br.readLine()) != null) {
                // Consecutive identical lines are kept once.
                if (!line.equals(previous)) {
                    previous = line;
                    out.append(line).append('\n');
                    output.add(line);
                }
            }
            br.close();
            process.waitFor();
            // No output makes get(0) throw IndexOutOfBoundsException. IOException and
            // InterruptedException are the only exceptions caught here.
            xenoamiVersion = output.get(0);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } catch (InterruptedException ex) {
            // The interrupt flag is restored before wrapping so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new RuntimeException(ex);
        }
        return xenoamiVersion;
    }

    private String GetGCCVersion() {
        
        ProcessBuilder pb = new ProcessBuilder(bashPath + File.separator + "bash", gccVersionCommand[1], gccVersionCommand[2]);

        if(os.equals("windows")) {
            pb.directory(new File(bashPath));
        }

        pb.redirectErrorStream(true);
        try {

            Process process = pb.start();
            StringBuilder out = new StringBuilder();

            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null, previous = null;

            List<String> output = new LinkedList<String>();
            while ((line = br.readLine()) != null) {

                if (!line.equals(previous)) {
                    previous = line;
                    out.append(line).append('\n');
                    output.add(line);
                }
            }

            br.close();
            process.waitFor();
            // Only the first output line is kept; no output throws IndexOutOfBoundsException,
            // which the catch in GenerateVersionFile turns into the error dialog.
            gccVersion = output.get(0);

        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(ex);
        }

        return gccVersion;
    }

    public void GenerateVersionFile(File tmpdir) {

        BufferedWriter writer = null;
        try {
            File temp = FileUtils.makeFilePath(tmpdir,
                    "version",
                    "conf");

            // Opening the writer empties the file before any version is read, so a later failure
            // leaves a blank or partial version.conf.
            writer = new BufferedWriter(new FileWriter(temp));

            GetGCCVersion();
            GetXenomaiVersion();

            BufferedReader md5Reader = new BufferedReader(new FileReader(new File(tmpdir, "eplc.md5")));
            String md5;
            try {
                // Takes the first space-separated token of the first line, so "abc123 eplcapp"
                // gives "abc123"; an empty file makes readLine return null and fails with
                // NullPointerException.
                md5 = md5Reader.readLine().split(" ")[0];
            } finally {
                md5Reader.close();
            }

            Project activeProject = Projects.getProjects().getActiveProject();
            Date date = new Date();
            writer.write("projectName = " + activeProject.getProjectName() + "\n");
            writer.write("projectVersion = " + activeProject.getConfiguration().getVersion() + "\n");
            writer.write("device = " + activeProject.getConfiguration().getDeviceType() + "\n");
            writer.write("date = " + new SimpleDateFormat("yyyy/MM/dd").format(date) + "\n");
            writer.write("time = " + new SimpleDateFormat("HH:mm:ss").format(date) + "\n");
            writer.write("gccVersion = " + gccVersion + "\n");
            writer.write("xenomaiVersion = " + xenoamiVersion + "\n");
            // The size of eplcapp in bytes; a missing file gives 0.
            writer.write("length = " + new File(tmpdir, "eplcapp").length() + "\n");
            writer.write("crc = " + md5 + "\n");
            writer.flush();
            writer.close();
        } catch (Exception e) {
            // Any failure closes the writer if it was opened and shows msg.err41; nothing is
            // thrown to the caller.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                }
            }
            Actions.showErrorDialog(RootData.language.getString("msg.err41"));
        }
    }
}
