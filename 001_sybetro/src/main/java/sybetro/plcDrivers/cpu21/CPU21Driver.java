/*
 * Compile driver for the "CPU 21" and "SLV 02" devices. Static tables map each device name to a
 * list of type names and library files. getTypes and getLibForType read these tables, and the
 * constructor clears and refills them, so every new instance rebuilds the same shared lists.
 * compileProject takes the active project through a fixed chain and stops with a
 * CompileErrorCommand at the first failure: a missing associated file, export into a fresh build
 * folder, IL-to-C conversion from the exported .conf file, function-block compilation, then make.
 * getLibCode and isLibInBinFile check that three bytes of the project's .bin file match the
 * configured device type.
 */
package sybetro.plcDrivers.cpu21;

import com.velvefen.il2c.Convert;

import java.io.File;
import java.io.IOException;
import java.text.Format;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import sybetro.RootData;
import sybetro.plcDrivers.IplcDriver;
import sybetro.plcDrivers.c2series.C2SeriesSAM3SDriver;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.binary.NotValidSymbolException;
import sybetro.project.command.Command;
import sybetro.project.command.CompileErrorCommand;
import sybetro.project.command.CompileSuccessfulCommand;
import sybetro.project.command.MSeriesPluginInstallCommand;
import sybetro.project.command.PluginInstallOptions;
import sybetro.project.fb.utils.FBUtils;
import sybetro.tools.plugins.PluginChecker;
import sybetro.utils.FileUtils;
import sybetro.window.view.consoleView.EditorConsole;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * IplcDriver driver za cpu21
 */
public class CPU21Driver implements IplcDriver {

    public static final String DEVICE_NAME = "CPU 21";
    private static final String CPU = "CPU 21";

    /**
     * Entries with type names A and B, both pointing to l1mcat.lib; getLibCode has no branch for
     * either name and falls to its last case.
     */
    final static ArrayList<LibEntry> type2 = new ArrayList<LibEntry>();

    public static final String A = "9260";
    public static final String B = "9G20";

    /**
     * Lista POKlOPA koja se podrzavaju
     */
    public static String[] deviceNames = new String[]{CPU, "SLV 02"};
    /**
     * Podrzani tipovi od CPU21 POKLOPA
     */
    public final static String DEFAULT_TYPE = "EPLC";
    public final static String MCAT_TYPE = "MCAT";
    public final static String XCAT_TYPE = "XCAT";
    public final static String ESLV_TYPE = "ESLV";
    public final static String ESLVS_TYPE = "ESLVS";
    public final static String ESLVK_TYPE = "ESLVK";

    final static String A51_COMPILER = "A8051.exe";
    final static String C_COMPILER = "C-51.exe";
    /**
     * Keyed by the names in deviceNames; the lists stored here are the same objects the
     * constructor clears and refills, so lookups see the latest fill.
     */
    final static Hashtable<String, ArrayList<LibEntry>> devices;

    static {
        devices = new Hashtable<String, ArrayList<LibEntry>>();
    }

    /**
     * Type list for "CPU 21": four EPLC and CAT entries, then the two from type2.
     */
    final static ArrayList<LibEntry> type0;

    static {
        type0 = new ArrayList<LibEntry>();
    }

    /**
     * Type list for "SLV 02": the three ESLV variants.
     */
    final static ArrayList<LibEntry> type1;

    static {
        type1 = new ArrayList<LibEntry>();
    }

    /**
     * Clearing first keeps repeated construction from duplicating entries in the shared static
     * lists. After filling, getTypes("CPU 21") gives EPLC V7, EPLC V8, MCAT, XCAT, 9260, 9G20 in
     * that order, and getTypes("SLV 02") gives ESLV, ESLVS, ESLVK.
     */
    public CPU21Driver() {
        type0.clear();
        type1.clear();
        devices.clear();

        type0.add(new LibEntry("EPLC V7", "l1eplc7.lib"));
        type0.add(new LibEntry("EPLC V8", "l1eplc8.lib"));
        type0.add(new LibEntry("MCAT", "l1mcat.lib"));
        type0.add(new LibEntry("XCAT", "l1xcat.lib"));

        type1.add(new LibEntry(ESLV_TYPE, "l1eslv.lib"));
        type1.add(new LibEntry(ESLVS_TYPE, "l1eslvs.lib"));
        type1.add(new LibEntry(ESLVK_TYPE, "l1eslvk.lib"));

        type2.clear();
        type2.add(new LibEntry(A, "l1mcat.lib"));
        type2.add(new LibEntry(B, "l1mcat.lib"));

        devices.put(deviceNames[0], type0);
        devices.put(deviceNames[1], type1);
        // The board codes in type2 are listed under "CPU 21" together with the types in type0.
        type0.addAll(type2);
    }

    /**
     * Lista fajlova koje je potrebno proveriti pri poziciji progama u izabranom
     * poklopu
     */
    private static final String[] checkFiles = new String[]{"A8051.exe",
                "C-51.exe",
                "Comppro.exp",
                "RUN386.EXE",
                "Xlink.exe",
                "Plcpro.h",
                "Usrlib1.lib",
                "Cl8051.r03"};

    @Override
    public Command compileProject(boolean downloadAfterCompile) throws IOException {
                
        // Without the M-series plugin the method returns at once with an install command, so
        // nothing below runs; the callback runs after installation.
        if (!PluginChecker.isMSeriesPluginInstalled()) {
            return new MSeriesPluginInstallCommand(PluginInstallOptions.SHOW_DIALOG, ()-> {
                // On yes the whole compile starts again with the same download flag, and an
                // IOException from that run is logged, not thrown.
                int result = javax.swing.JOptionPane.showConfirmDialog(
                        MainWindow.getMainWindow(),
                        "<html><center>Do you want to continue compile?",
                        "Plugin installed.",
                        javax.swing.JOptionPane.YES_NO_OPTION,
                        javax.swing.JOptionPane.QUESTION_MESSAGE);

                if(result == JOptionPane.YES_OPTION) {                            
                    try {
                        compileProject(downloadAfterCompile);
                    } catch(IOException ex) {
                        Logger.getLogger(C2SeriesSAM3SDriver.class.getName())
                                .log(Level.SEVERE, null, ex);
                    }
                }
            });
        }
        
        
        // Console header: the compiling notice, the project name filled into the bundle message,
        // and the current time as HH:mm:ss dd.MM.yyyy.
        EditorConsole.writeOutLn(RootData.language.getString("console.msg.compiling"));
        EditorConsole.writeStdOut(MessageFormat.format(ResourceBundle.getBundle("sybetro").getString("concole.msg05"), RootData.getRootData().getProjects().getActiveProject().getProjectName()));
        Format formatter = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");
        EditorConsole.writeScriptOutLn(formatter.format(new Date()));

        Project project = RootData.getRootData().getProjects().getActiveProject();

        MainWindow.getMainWindow().getStatusBar().setProgress(3);
        
        MainWindow.getMainWindow().getStatusBar().setProgress(7);
        
        MainWindow.getMainWindow().getStatusBar().setProgress(10);
        
        // A project not saved to a file cannot be exported, so the build stops here.
        if (!project.hasAssociatedFile()) {
            EditorConsole.writeStdErrLn(RootData.language.getString("console.err01"));
            return new CompileErrorCommand();

        }

        File tempDir = new File(project.getDirectory(), "build");

        // Removing an earlier build folder before recreating it keeps stale files out of the
        // conversion and make steps.
        if (tempDir.exists()) {
            FileUtils.deleteDirectory(tempDir);
        }
        //create tmp dir


        FileUtils.createDirIfNotExists(tempDir);

        if (tempDir.exists()) {
            System.out.println("Created temp dir: " + tempDir.getAbsolutePath());
        }

        MainWindow.getMainWindow().getStatusBar().setProgress(18);
        
        //replace spaces in projectName
        String projectName = project.getProjectName();
        // One replaceAll already removes every space, so the loop body runs at most once.
        while (projectName.indexOf(' ') != -1) {
            projectName = projectName.replaceAll(" ", "");
        }

        // Names longer than eight characters are cut to seven, so "Line Control" becomes
        // "LineControl" (11) and then "LineCon", and the converter reads build/LineCon.conf; a
        // name of exactly eight stays whole.
        if (projectName.length() > 8) {
            projectName = projectName.substring(0, 7);
        }
        

        //export project into build dir
        try {

            // exportProject returns null on success and error text otherwise, which is printed
            // before stopping.
            String exportErrors = project.exportProject(tempDir);
            if (exportErrors != null) {

                EditorConsole.writeStdErrLn(exportErrors);
                return new CompileErrorCommand();
            }

        } catch (NotValidSymbolException exc) {
            // Symbol errors print their full message, other exceptions their message and stack
            // trace; both stop the build.
            EditorConsole.writeStdErrLn(exc.GetFullMessage());
            return new CompileErrorCommand();
        } catch (Exception e) {
            EditorConsole.writeStdErrLn(e.getMessage());
            e.printStackTrace();
            return new CompileErrorCommand();
        }
        
        System.out.println("uso");


        try {
            // Converts the exported project described by build/<name>.conf, passing the Cygwin
            // path; any exception stops the build after its text reaches the error console.
            Convert.Il2CparseFB(tempDir.getAbsolutePath() + File.separator + projectName + ".conf", RootData.CYGWIN_PATH);
        } catch (Exception e) {
            System.out.println("");
            System.out.println("PUKAO U CONVERTU");
            System.out.println("");
            e.printStackTrace();
            System.out.println("message=" + e.getMessage());
            System.out.println("");

            // The exception message goes through ErrorNotifier.ErrorFromString; an exception
            // without a message is given by its toString.
            EditorConsole.writeStdErrLn(ErrorNotifier.ErrorFromString(e.getMessage() != null ? e.getMessage() : e.toString()));
            return new CompileErrorCommand();
        }

        System.out.println("Parsing completed sucessfull!");

        // Compiles the function blocks into the build folder; false stops the build.
        if (!FBUtils.compileFBToC(project, project.getDirectoryPath() + File.separator + "build")) {
            return new CompileErrorCommand();
        }

        EditorConsole.writeOutLn("Calling make...");

        MakeCaller mk = new MakeCaller(tempDir.getAbsolutePath());
        // Any nonzero exit code from make aborts with an error command.
        if (mk.RunCommand() != 0) {
            EditorConsole.writeOutLn("Compiling aborted.");
            return new CompileErrorCommand();
        }
        
        System.out.println("Make finished");

        // The output folder is named as a sibling of build, such as <project dir>/dist; it is only
        // reported, not checked.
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
                        
        // The success command carries the download flag so a download can follow when asked for.
        return new CompileSuccessfulCommand(downloadAfterCompile);
    }

    @Override
    public String getDefaultDeviceName() {
        return CPU;
    }

    /**
     * Linear, case-sensitive search of the device's list: ("CPU 21", "9G20") gives "l1mcat.lib",
     * and ("SLV 02", "MCAT") gives null. The device name must be a key in devices, because a
     * missing list makes the loop throw NullPointerException.
     */
    @Override
    public String getLibForType(String plcNames, String type) {
        ArrayList<LibEntry> al = devices.get(plcNames);
        for (LibEntry lb : al) {
            if (lb.getType().equals(type)) {
                return lb.getFile();
            }
        }
        return null;
    }

    @Override
    public String[] getTypes(String plcNames) {
        // Type names come back in list order; the device name must be a key in devices, as in
        // getLibForType.
        ArrayList<LibEntry> al = devices.get(plcNames);
        String[] r = new String[al.size()];
        for (int i = 0; i < al.size(); i++) {
            r[i] = al.get(i).getType();
        }
        return r;
    }

    /**
     * Pairs a type name with the library file used for it.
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

    @Override
    public String[] getNames() {
        // Returns the static array itself, so a caller that changes it changes the names every
        // instance reports and the keys the next constructor uses.
        return this.deviceNames;
    }

    /**
     * Maps a type name, ignoring case, to three numbers that are compared with the .bin file.
     * "mcat" gives {7, 1, 4}, the three ESLV variants share {7, 1, 0}, and any other name,
     * including A and B, gives {0, 0, 0}.
     */
    public static int[] getLibCode(String lib) {
        int[] result = new int[3];
        if (lib.equalsIgnoreCase("EPLC V7")) {
            result[0] = 7;
            result[1] = 1;
            result[2] = 2;
        } else if (lib.equalsIgnoreCase("EPLC V8")) {
            result[0] = 8;
            result[1] = 1;
            result[2] = 0;
        } else if (lib.equalsIgnoreCase("MCAT")) {
            result[0] = 7;
            result[1] = 1;
            result[2] = 4;
        } else if (lib.equalsIgnoreCase("XCAT")) {
            result[0] = 7;
            result[1] = 1;
            result[2] = 9;
        } else if (lib.equalsIgnoreCase(ESLV_TYPE) || lib.equalsIgnoreCase(ESLVK_TYPE) || lib.equalsIgnoreCase(ESLVS_TYPE)) {
            result[0] = 7;
            result[1] = 1;
            result[2] = 0;
        } else {
            result[0] = 0;
            result[1] = 0;
            result[2] = 0;
        }
        return result;
    }

    /**
     * Reads <project dir>/<project name>.bin and compares bytes 37, 38 and 39 with getLibCode of
     * the configured device type; for "EPLC V8" they must be 8, 1 and 0. A missing file or null
     * data writes a console error and returns false. The file must hold at least 40 bytes.
     */
    public static boolean isLibInBinFile() throws IOException {
        boolean result = false;
        Project project = RootData.getRootData().getProjects().getActiveProject();
        String projectName = project.getProjectName();
        File binFile = FileUtils.makeFilePath(project.getDirectory(), projectName, "bin");
        if (binFile.exists()) {
            byte[] datas = FileUtils.getBytesFromFile(binFile);
            if (datas == null) {
                EditorConsole.writeStdErrLn(RootData.language.getString("console.err02"));
                return false;
            }
            int[] temp = getLibCode(Projects.getProjects().getActiveProject().getConfiguration().getDeviceType());
            if ((datas[37] == temp[0]) && (datas[38] == temp[1]) && (datas[39] == temp[2])) {
                result = true;
            }
            return result;
        } else {
            EditorConsole.writeStdErrLn(RootData.language.getString("console.err03"));
            return false;
        }


    }
}
