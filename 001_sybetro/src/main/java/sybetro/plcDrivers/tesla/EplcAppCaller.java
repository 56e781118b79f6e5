/*
 * Writes a version file into a build directory recording the active project's name, version and
 * device type, the current date and time, the gcc and Xenomai toolchain versions, the size of the
 * built eplcapp file and the hash taken from eplc.md5. On Windows the two toolchain versions are
 * fixed strings. Elsewhere they are read by running the toolchain's gcc and xeno-config through
 * bash and keeping the first line of their combined output. eplcapp and eplc.md5 must already be
 * in the directory when GenerateVersionFile is called.
 */
package sybetro.plcDrivers.tesla;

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
     * Both commands run through bash -c with absolute toolchain paths, so they do not depend on
     * PATH; stdout and stderr are merged before reading.
     */
    private final String[] gccVersionCommand = new String[]{"bash", "-c", "/opt/toolchains/arm-2012.09/bin/arm-none-linux-gnueabi-gcc --version"};
    private final String[] xenomaiVersionCommand = new String[]{"bash", "-c", "/opt/beaglebone/xenomai-2.6.2.1-bin/bin/xeno-config --version"};
    private String gccVersion = "";
    private String xenoamiVersion = "";
    /**
     * The constructor overwrites this with "windows" when os.name contains that word and "linux"
     * otherwise; every OS check in this class compares against these two literals.
     */
    private String os = "windows";
    private String bashPath = RootData.CYGWIN_BIN_PATH;

    public EplcAppCaller() {
        os = System.getProperty("os.name").toLowerCase().contains("windows") ? "windows" : "linux";

        ReadBashPath(os);
    }

    public void SetBashPath(String bashPath) {
        this.bashPath = bashPath;
    }

    public String GetBashPath() {
        return this.bashPath;
    }

    /**
     * On Linux bashPath stays empty, because the version commands set a working directory only on
     * Windows.
     */
    private void ReadBashPath(String os) {
        if (os.equals("windows")) {
            bashPath = RootData.CYGWIN_BIN_PATH;
        } else if (os.equals("linux")) {
            bashPath = "";
        }
    }

    private String GetXenomaiVersion() {
        ProcessBuilder pb = new ProcessBuilder(this.xenomaiVersionCommand);

        if (os.equals("windows")) {
            pb.directory(new File(bashPath));
        }

        pb.redirectErrorStream(true);
        Process p = null;
        try {
            p = pb.start();
            StringBuilder out = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = null, previous = null;
            List<String> output = new LinkedList<String>();
            // Consecutive identical lines are collapsed and only the first line becomes the
            // version; a command with no output makes get(0) throw, and GenerateVersionFile
            // reports that as an error.
            while ((line = br.readLine()) != null) {
                if (!line.equals(previous)) {
                    previous = line;
                    out.append(line).append('\n');
                    output.add(line);
                }
            }
            this.xenoamiVersion = output.get(0);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return xenoamiVersion;
    }

    private String GetGCCVersion() {
        ProcessBuilder pb = new ProcessBuilder(this.gccVersionCommand);

        if (os.equals("windows")) {
            pb.directory(new File(bashPath));
        }

        pb.redirectErrorStream(true);
        Process p = null;
        try {
            p = pb.start();
            StringBuilder out = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = null, previous = null;
            List<String> output = new LinkedList<String>();
            while ((line = br.readLine()) != null) {
                if (!line.equals(previous)) {
                    previous = line;
                    out.append(line).append('\n');
                    output.add(line);
                }
            }
            if (os.equals("windows")) {
                this.gccVersion = output.get(0);
            } else {
                // Keeps the text after the last space of the first line, so a first line ending in
                // " 4.7.3" yields "4.7.3"; on Windows the whole line is kept.
                this.gccVersion = output.get(0).substring(output.get(0).lastIndexOf((" ")) + 1);
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return gccVersion;
    }

    public void GenerateVersionFile(File tmpdir) {
        try {
            File temp = FileUtils.makeFilePath(tmpdir,"version", "conf");
            if (os.equals("windows")) {
                // Windows runs neither version command, so these values are written whatever
                // toolchain is installed.
                this.gccVersion = "4.7.3";
                this.xenoamiVersion = "2.6.2.1";
            } else {
                GetGCCVersion();
                GetXenomaiVersion();
            }

            BufferedReader md5Reader = new BufferedReader(new FileReader(new File(tmpdir, "eplc.md5")));
            // eplc.md5 must already exist in tmpdir; only the text before the first space of its
            // first line is kept, as in "<hash> <name>". A missing or empty file throws into the
            // catch below before version.conf is opened for writing.
            String md5;
            try {
                md5 = md5Reader.readLine().split(" ")[0];
            } finally {
                md5Reader.close();
            }
            Project activeProject = Projects.getProjects().getActiveProject();
            BufferedWriter writer = new BufferedWriter(new FileWriter(temp));

            // One Date feeds both the date and time lines, so the two cannot straddle midnight.
            Date date = new Date();
            writer.write("projectName = " + activeProject.getProjectName() + "\n");
            writer.write("projectVersion = " + activeProject.getConfiguration().getVersion() + "\n");
            writer.write("device = " + activeProject.getConfiguration().getDeviceType() + "\n");
            writer.write("date = " + new SimpleDateFormat("yyyy/MM/dd").format(date) + "\n");
            writer.write("time = " + new SimpleDateFormat("HH:mm:ss").format(date) + "\n");
            writer.write("gccVersion = " + gccVersion + "\n");
            writer.write("xenomaiVersion = " + xenoamiVersion + "\n");
            // File.length returns 0 when eplcapp does not exist, so a missing binary is recorded
            // as length 0 instead of failing.
            writer.write("length = " + new File(tmpdir, "eplcapp").length() + "\n");
            writer.write("crc = " + md5 + "\n");
            writer.flush();
            writer.close();
        } catch (Exception ex) {
            // Any failure, including a version command that could not start, ends in one localized
            // error dialog, and no exception reaches the caller.
            Actions.showErrorDialog(RootData.language.getString("msg.err41"));
            ex.printStackTrace();
        }
    }
}
