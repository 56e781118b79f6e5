/*
 * Compiles the active project for the PLC Sim device in stages: export into a fresh build folder,
 * IL-to-C conversion of the project's .conf file, C compilation of function blocks, then make
 * through the MakeCaller of the tesla package. Each stage that fails writes to the console and
 * returns a CompileErrorCommand. Reaching the end returns a CompileSuccessfulCommand that carries
 * the download flag. The status bar is set to fixed percentages along the way. A static check
 * compares three bytes of the project's .bin file with the result of getLibCode, and the type and
 * library queries return null.
 */
package sybetro.plcDrivers.plcsim;

import com.velvefen.il2c.Convert;

import java.io.File;
import java.io.IOException;
import java.text.Format;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import sybetro.RootData;
import sybetro.plcDrivers.IplcDriver;
import sybetro.plcDrivers.cpu21.ErrorNotifier;
import sybetro.plcDrivers.tesla.MakeCaller;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.binary.NotValidSymbolException;
import sybetro.project.command.Command;
import sybetro.project.command.CompileErrorCommand;
import sybetro.project.command.CompileSuccessfulCommand;
import sybetro.project.fb.utils.FBUtils;
import sybetro.utils.FileUtils;
import sybetro.window.view.consoleView.EditorConsole;
import sybetro.window.view.mainWindow.MainWindow;

public class PLCSimDriver implements IplcDriver {

    public final static String DEVICE_NAME = "PLC Sim";
    private static final String CPU = "PLC Sim";
    /**
     * getNames returns this array; it is public, static and non-final, so callers can change what
     * later calls return.
     */
    public static String[] deviceNames = new String[]{DEVICE_NAME, "v1.0", CPU};

    @Override
    public Command compileProject(boolean downloadAfterCommand) throws IOException {
        EditorConsole.writeOutLn(RootData.language.getString("console.msg.compiling"));
        // The message pattern is filled with the active project's name.
        EditorConsole.writeStdOut(MessageFormat.format(ResourceBundle.getBundle("sybetro").getString("concole.msg05"), RootData.getRootData().getProjects().getActiveProject().getProjectName()));
        Format formatter = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");
        EditorConsole.writeScriptOutLn(formatter.format(new Date()));

        Project project = RootData.getRootData().getProjects().getActiveProject();
        MainWindow.getMainWindow().getStatusBar().setProgress(3);
        boolean error = false;

        MainWindow.getMainWindow().getStatusBar().setProgress(7);
        MainWindow.getMainWindow().getStatusBar().setProgress(10);

        // project had to have associated file
        if (!project.hasAssociatedFile()) {
            EditorConsole.writeStdErrLn(RootData.language.getString("console.err01"));
            return new CompileErrorCommand();
        }

        File tempDir = new File(project.getDirectory(), "build");
        // Removes an existing build folder first, so files from an earlier compile cannot reach
        // this one.
        if (tempDir.exists()) {
            FileUtils.deleteDirectory(tempDir);

        }

        FileUtils.createDirIfNotExists(tempDir);
        if (tempDir.exists()) {
            System.out.println("Created temp dir: " + tempDir.getAbsolutePath());
        }
        MainWindow.getMainWindow().getStatusBar().setProgress(18);

        String fName = project.getProjectName();

        // radi skraceno ime za binary fajlove
        while (fName.indexOf(' ') != -1) {
            fName = fName.replaceAll(" ", "");
        }

        // Names over 8 characters are cut to the first 7 characters of the name without spaces:
        // "My Project Alpha" becomes "MyProje", as Project names the .conf file.
        if (fName.length() > 8) {
            fName = fName.substring(0, 7);
        }

        String fileName = fName;
        try {
            // A null return means the export succeeded; any other string is shown as the error
            // text and ends the compile.
            String exportErrors = project.exportProject(tempDir);
            // ako su izgenerisane greske za binary fajl
            if (exportErrors != null) {
                EditorConsole.writeStdErrLn(exportErrors);
                return new CompileErrorCommand();
            }

        } catch (NotValidSymbolException exc) {
            EditorConsole.writeStdErrLn(exc.GetFullMessage());
            return new CompileErrorCommand();
        } catch (Exception e) {
            EditorConsole.writeStdErrLn(e.getMessage());
            e.printStackTrace();
            return new CompileErrorCommand();
        }
        System.out.println("uso");

        try {
            // The path uses the shortened name; for example, "Plant 2" becomes "Plant2" and is
            // read from build/Plant2.conf.
            Convert.Il2CparsePLCSim(tempDir.getAbsolutePath() + File.separator + fileName + ".conf");
           
        } catch (Exception e) {
            System.out.println("");
            System.out.println("PUKAO U CONVERTU");
            System.out.println("");
            e.printStackTrace();
            System.out.println("message=" + e.getMessage());
            System.out.println("");            
            // A syntax error in an IL module comes already as the console's "C Module: file:line:character: ..." line.
            String msg = e.getMessage() != null ? e.getMessage() : e.toString();
            // A null message falls back to toString(); messages that do not start with "C Module:"
            // are reformatted through ErrorNotifier.ErrorFromString.
            EditorConsole.writeStdErrLn(msg.startsWith("C Module:") ? msg : ErrorNotifier.ErrorFromString(msg));
            return new CompileErrorCommand();
        }

        System.out.println("Parsing completed sucessfull!");

        // A false result from compileFBToC ends the compile with an error command before make
        // runs.
        if (!FBUtils.compileFBToC(project, project.getDirectoryPath() + File.separator + "build")) {            
            return new CompileErrorCommand();
        }
        EditorConsole.writeOutLn("Calling make...");
        MakeCaller mk = new MakeCaller(tempDir.getAbsolutePath());
        // Any non-zero result from RunCommand counts as a failed build.
        if (mk.RunCommand() != 0) {
            EditorConsole.writeOutLn("Compiling aborted.");
            return new CompileErrorCommand();
        }
        
        System.out.println("Make finished");

        // The dist folder is a sibling of build inside the project directory.
        String distFolder = tempDir.getParent() + File.separator + "dist";
        EditorConsole.writeStdOutLn("Source code produced in folder: " + tempDir.getPath());
        EditorConsole.writeStdOutLn("Code produced in folder: " + distFolder);
        
        MainWindow.getMainWindow().getStatusBar().setProgress(25);
        MainWindow.getMainWindow().getStatusBar().setProgress(40);
        MainWindow.getMainWindow().getStatusBar().setProgress(52);
        MainWindow.getMainWindow().getStatusBar().setProgress(60);

        MainWindow.getMainWindow().getStatusBar().setProgress(70);

        MainWindow.getMainWindow().getStatusBar().setProgress(71);

        MainWindow.getMainWindow().getStatusBar().setProgress(85);

        MainWindow.getMainWindow().getStatusBar().setProgress(97);

        MainWindow.getMainWindow().getStatusBar().setProgress(99);

        return new CompileSuccessfulCommand(downloadAfterCommand);
    }

    @Override
    public String getDefaultDeviceName() {
        return DEVICE_NAME;
    }

    @Override
    public String getLibForType(String plcNames, String type) {
        // Returns null for every device and type, so callers must handle null.
        return null;
    }

    @Override
    public String[] getTypes(String plcNames) {
        // Returns null for every device, so callers must handle null.
        return null;
    }

    @Override
    public String[] getNames() {
        return deviceNames;
    }

    static public int[] getLibCode(String lib) {
        // Returns null for every library, so callers must handle null.
        return null;
    }

    /*
     * Checks whether bytes 37 to 39 of the project's binary file hold the
     * library code of the configured device type.
     */
    public static boolean isLibInBinFile() throws IOException {
        boolean result = false;
        Project project = RootData.getRootData().getProjects().getActiveProject();

        String binFileName = project.getProjectName();
        // The .bin file is looked up under the full project name, not the shortened name used for
        // the .conf file.
        File binFile = FileUtils.makeFilePath(project.getDirectory(), binFileName, "bin");
        if (binFile.exists()) {
            byte[] datas = FileUtils.getBytesFromFile(binFile);
            if (datas == null) {
                EditorConsole.writeStdErrLn(RootData.language.getString("console.err02"));
                return false;
            } else {
                int[] temp = PLCSimDriver.getLibCode(Projects.getProjects().getActiveProject().getConfiguration().getDeviceType());
                // The null check stops the comparison when no library code is known; reading index
                // 39 needs a file of at least 40 bytes.
                if (temp != null && datas[37] == temp[0] && datas[38] == temp[1] && datas[39] == temp[2]) {
                    result = true;
                }
                return result;
            }
        } else {
            EditorConsole.writeStdErrLn(RootData.language.getString("console.err03"));
            return false;
        }
    }

    /**
     * Holds a device type string together with a file name.
     */
    class LibEntry {

        String type;
        String file;

        LibEntry(String type, String file) {
            this.type = type;
            this.file = file;
        }

        public String getFile() {
            return file;
        }

        public String getType() {
            return type;
        }
    }
}
