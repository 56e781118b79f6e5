/*
 * Compiles the active project for an Atmel target, handing SAM3S and SAM4S devices to their own
 * drivers and building every other device here. It recreates the project's build folder, copies
 * the UPGx256 dependency folder into it, and exports the project and its function blocks into
 * build/UPG. It then runs the C converter on a .conf named after the project and runs make. The
 * UPGx256 outputs are copied to dist under the project's name, and the dist .bin is padded, given
 * a header and checksummed. Every failure writes to the console and returns a CompileErrorCommand.
 */
package sybetro.plcDrivers.c2series;

import com.velvefen.cmanufactureutility.devicedecriptor.DeviceDescriptorSegment;
import com.velvefen.il2c.Convert;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.text.Format;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import sybetro.RootData;
import sybetro.plcDrivers.IplcDriver;
import sybetro.plcDrivers.cpu21.ErrorNotifier;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.binary.NotValidSymbolException;
import sybetro.project.command.CSeriesPluginInstallCommand;
import sybetro.project.command.Command;
import sybetro.project.command.CompileErrorCommand;
import sybetro.project.command.CompileSuccessfulCommand;
import sybetro.project.command.PluginInstallOptions;
import sybetro.project.fb.utils.FBUtils;
import sybetro.tools.plugins.PluginChecker;
import sybetro.utils.FileUtils;
import sybetro.utils.FileUtils2;
import sybetro.window.view.consoleView.EditorConsole;
import sybetro.window.view.mainWindow.MainWindow;

public class C2SeriesSAM7XDriver implements IplcDriver {

    /**
     * Seed of the XOR checksum stored at offset 0 of the dist .bin.
     */
    private static final int FCS = 0x55555555;
    private static final String DEVICE_NAME = "SAM7X";

    /**
     * Static and set by every constructor call, always to files/UPGx256.
     */
    private static File dependencies;
    private static final FileUtils2 fileUtils = new FileUtils2();
    private static final String UPG_FOLDER = "UPG";

    public C2SeriesSAM7XDriver() {
        String filesDir = RootData.getAppDir() + File.separator + "files";
        dependencies = new File(filesDir + File.separator + "UPGx256");
    }

    @Override
    public Command compileProject(boolean downloadAfterCompile) throws IOException {

        // The device is checked before the plugin, so SAM3S and SAM4S projects don't need this
        // driver's plugin, and the other driver's Command is returned unchanged.
        Project project = RootData.getRootData().getProjects().getActiveProject();

        // if SAM3S or SAM4S device redirect to the matching driver
        if (project.isSAM3SDevice()) {
            return new C2SeriesSAM3SDriver().compileProject(downloadAfterCompile);
        } else if (project.isSAM4SDevice()) {
            // Creating a SAM4S driver resets that class's static dependency folder to UPG_SAM4S
            // before it compiles; that driver runs its own plugin check.
            return new C2SeriesSAM4SDriver().compileProject(downloadAfterCompile);
        }

        // Without the plugin nothing is built. After installing, the callback asks whether to go
        // on and, on yes, starts the whole compile again, discarding the Command that run returns.
        if (!PluginChecker.is7XPluginInstalled()) {
            return new CSeriesPluginInstallCommand(
                    PluginInstallOptions.SHOW_DIALOG,
                    () -> {
                        int result = JOptionPane.showConfirmDialog(MainWindow.getMainWindow(), "<html><center>Do you want to continue compile?",
                                "Plugin installed.",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
                        if (result == JOptionPane.YES_OPTION) {
                            try {
                                compileProject(downloadAfterCompile);
                            } catch (IOException ex) {
                                Logger.getLogger(C2SeriesSAM3SDriver.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
            );
        }

        EditorConsole.writeOutLn(RootData.language.getString("console.msg.compiling"));
        EditorConsole.writeStdOut(MessageFormat.format(ResourceBundle.getBundle("sybetro").getString("concole.msg05"), 
                RootData.getRootData().getProjects().getActiveProject().getProjectName()));

        Format formatter = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");
        EditorConsole.writeScriptOutLn(formatter.format(new Date()));

        MainWindow.getMainWindow().getStatusBar().setProgress(3);
        MainWindow.getMainWindow().getStatusBar().setProgress(7);
        MainWindow.getMainWindow().getStatusBar().setProgress(10);

        // check if project is saved in order to know project location
        if (!project.hasAssociatedFile()) {
            // Both build and dist sit in the project's directory, which an unsaved project does
            // not have.
            EditorConsole.writeStdErrLn(RootData.language.getString("console.err01"));
            return new CompileErrorCommand();
        }

        // Removing the old build folder means every file in it comes from this run's copy, export
        // and make steps.
        File buildDir = new File(project.getDirectory(), "build");
        if (buildDir.exists()) {
            FileUtils.deleteDirectory(buildDir);
        }

        FileUtils.createDirIfNotExists(buildDir);
        if (buildDir.exists()) {
            System.out.println("Created build dir: " + buildDir.getAbsolutePath());
        }

        MainWindow.getMainWindow().getStatusBar().setProgress(18);
        // name of the .conf file: project name without spaces, shortened if too long
        String projectName = project.getProjectName();
        while (projectName.indexOf(' ') != -1) {
            projectName = projectName.replace(" ", "");
        }
        // Example: "My Project Name" becomes "MyProjectName" (13 characters) and, being longer
        // than 8, is cut to "MyProje". This form names only the .conf; dist files keep the full
        // name.
        if (projectName.length() > 8) {
            projectName = projectName.substring(0, 7);
        }

        // copy dependencies to build dir
        EditorConsole.writeOutLn("Coping dependencies...");
        copyDependencies(buildDir);
        EditorConsole.writeOutLn("Coping completed.");
        MainWindow.getMainWindow().getStatusBar().setProgress(25);

        try {
            // exportProject reports failure as a non-null error text. A thrown
            // NotValidSymbolException prints its full message; any other exception prints its
            // message and a fixed line.
            String exportErrors = project.exportProject(new File(buildDir, UPG_FOLDER));

            if (exportErrors != null) {
                EditorConsole.writeStdErrLn(exportErrors);
                return new CompileErrorCommand();
            }
        } catch (NotValidSymbolException exc) {
            EditorConsole.writeStdErrLn(exc.GetFullMessage());
            return new CompileErrorCommand();
        } catch (Exception e) {
            EditorConsole.writeStdErrLn(e.getMessage());
            EditorConsole.writeStdErrLn("Exporting project failed");
            return new CompileErrorCommand();
        }

        EditorConsole.writeOutLn("Parsing...");
        // The converter receives only the module file names, in module index order.
        List<String> cModules = new ArrayList<>();
        for (int i = 0; i < project.getModulesCount(); i++) {
            cModules.add(project.getModule(i).getFile().getName());
        }

        // compile function blocks to C
        if (!FBUtils.compileFBToC(project, project.getDirectoryPath() + File.separator + "build" + File.separator + UPG_FOLDER)) {
            // Function blocks are compiled to C into the same build/UPG folder the export filled;
            // false stops the compile here.
            return new CompileErrorCommand();
        }

        // run C parser
        try {
            // The full chip type from the device descriptor is passed as the converter's short
            // type, and empty strings take the place of chip type and linker script.
            String processorShortType = DeviceDescriptorSegment.getChipType(project.getConfiguration().getProcessorType());

            Convert.Il2CparseC2Series(buildDir.getAbsolutePath() + File.separator + UPG_FOLDER + File.separator + projectName + ".conf",
                    cModules, processorShortType, "", "", RootData.CYGWIN_PATH);
        } catch (Exception e) {
            // An empty or missing message falls back to the exception's class name before the text
            // goes through ErrorNotifier.ErrorFromString to the console.
            String message = (e.getMessage() != null && !e.getMessage().isEmpty()) ? e.getMessage() : e.getClass().getName();
            System.out.println("");
            System.out.println("PUKAO U CONVERTU");
            System.out.println("");
            System.out.println("message=" + e.getMessage());
            System.out.println("");
            EditorConsole.writeStdErrLn(ErrorNotifier.ErrorFromString(message));
            return new CompileErrorCommand();
        }

        System.out.println("Parsing completed sucessfull!");
        EditorConsole.writeOutLn("Parsing completed.");
        MainWindow.getMainWindow().getStatusBar().setProgress(50);

        // run make file
        EditorConsole.writeOutLn("Building project...");
        // make runs in the build folder; a false result ends the compile with nothing copied to
        // dist.
        if (AtmelMakeCaller.make(buildDir)) {
            EditorConsole.writeOutLn("Build finished.");
            MainWindow.getMainWindow().getStatusBar().setProgress(85);
            EditorConsole.writeOutLn("Coping result to dist folder...");
            // move out binary code to dist folder
            File distFolder = new File(buildDir.getParent() + File.separator + "dist");
            // make names its outputs UPGx256, matching the dependency folder; each is copied to
            // dist under the full project name.
            fileUtils.copyFile(new File(buildDir, "UPGx256.bin"), new File(distFolder, project.getProjectName() + ".bin"));
            fileUtils.copyFile(new File(buildDir, "UPGx256.hex"), new File(distFolder, project.getProjectName() + ".hex"));
            fileUtils.copyFile(new File(buildDir, "UPGx256.elf"), new File(distFolder, project.getProjectName() + ".elf"));
            EditorConsole.writeOutLn("Coping completed.");
            MainWindow.getMainWindow().getStatusBar().setProgress(95);
            EditorConsole.writeOutLn("Creating header...");
            try {
                // Only the dist .bin gets the header; an IOException inside comes out as
                // UncheckedIOException.
                expandAndAddHeader(new File(distFolder, project.getProjectName() + ".bin"));
            } catch (UncheckedIOException e) {
                // getCause() is the wrapped IOException, which an UncheckedIOException always
                // holds.
                EditorConsole.writeStdErrLn("Creating header failed: " + e.getCause().getMessage());
                return new CompileErrorCommand();
            }
            EditorConsole.writeOutLn("Header created.");

            EditorConsole.writeOut("Source code produced in folder: ");
            EditorConsole.writeStdOutLn(buildDir.getPath());

            EditorConsole.writeOut("Code produced in folder: ");
            EditorConsole.writeStdOutLn(distFolder.getPath());

            MainWindow.getMainWindow().getStatusBar().setProgress(97);
        } else {
            EditorConsole.writeOutLn("Compiling aborted.");
            return new CompileErrorCommand();
        }

        MainWindow.getMainWindow().getStatusBar().setProgress(99);

        return new CompileSuccessfulCommand(downloadAfterCompile);
    }

    /**
     * Copies the top level of files/UPGx256 into buildDir. It skips names starting with a dot and,
     * in any letter case, files ending in .o, .bin, .elf, .map or .hex. Other subfolders go to
     * copyFolder with buildDir as target; a subfolder named UPG in any letter case is not copied.
     */
    private void copyDependencies(File buildDir) {

        String[] files = dependencies.list();
        for (String name : files) {
            if (!name.startsWith(".")) {
                File file = new File(dependencies, name);
                if (file.isFile()
                        && !file.getName().toLowerCase().endsWith(".o")
                        && !file.getName().toLowerCase().endsWith(".bin")
                        && !file.getName().toLowerCase().endsWith(".elf")
                        && !file.getName().toLowerCase().endsWith(".map")
                        && !file.getName().toLowerCase().endsWith(".hex")) {
                    fileUtils.copyFile(file, new File(buildDir, name));
                } else if (file.isDirectory() && !name.equalsIgnoreCase(UPG_FOLDER)) {
                    fileUtils.copyFolder(file, buildDir);
                } else if (file.isDirectory() && name.equalsIgnoreCase(UPG_FOLDER)) {
                    file.mkdirs();
                }
            }
        }

    }

    @Override
    public String getDefaultDeviceName() {
        return DEVICE_NAME;
    }

    @Override
    public String[] getNames() {
        throw new UnsupportedOperationException("Method not supported yet. C2Series7XDriver.getNames()");
    }

    @Override
    public String[] getTypes(String plcNames) {
        throw new UnsupportedOperationException("Method not supported yet. C2Series7XDriver.getTypes()");
    }

    @Override
    public String getLibForType(String plcNames, String type) {
        throw new UnsupportedOperationException("Method not supported yet. C2Series7XDriver.getLibForType()");
    }

    /**
     * Pads the image with 0xFF to a multiple of 256 bytes and overwrites its first 120 bytes.
     * Layout: 0–3 checksum (big-endian), 4–7 length in 32-bit words (little-endian), 8–25
     * timestamp, 26–56 version, 57–119 description. The checksum goes last because it reads every
     * field written before it.
     */
    private void expandAndAddHeader(File binFile) {
        RandomAccessFile file = null;

        try {
            // open binary file with pointer
            file = new RandomAccessFile(binFile, "rw");

            // expand to multiple of 256
            int lenght = (int) binFile.length();

            if (lenght % 256 != 0) {

                // Example: 700 bytes leave 700 % 256 = 188, so 68 bytes of 0xFF bring the length
                // to 768; an exact multiple of 256 gets no padding.
                int addition = (256 - (lenght % 256));
                file.setLength(lenght + addition);

                // binary code should be expanded with oxFF
                file.seek(lenght);
                for (int i = 0; i < addition; i++) {
                    file.writeByte(0xFF);
                }

                lenght += addition;
            }

            // write length
            file.seek(4);
            // 768 bytes give 192 words, written as C0 00 00 00, lowest byte first. write(int)
            // keeps only the low 8 bits of each value, so the sign extension from >> on the top
            // byte has no effect.
            int l = lenght / 4;
            file.write(l & 0x000000FF);
            file.write((l & 0x0000FF00) >> 8);
            file.write((l & 0x00FF0000) >> 16);
            file.write((l & 0xFF000000) >> 24);

            // write timestamp
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyyHH:mm:ss");
            // The pattern gives 18 characters with no separator between date and time, filling
            // offsets 8 to 25; each char is written as its low byte.
            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            char[] chars = sdf.format(date).toCharArray();

            for (int i = 0; i < chars.length; i++) {
                file.write(chars[i]);
            }

            // write version
            String version = Projects.getProjects().getActiveProject().getConfiguration().getVersion();
            chars = version.toCharArray();

            // The version takes 31 bytes: the text, one 0x00 if room is left, then 0xFF. Example:
            // "2.0.1" gives five characters, 0x00 and 25 bytes of 0xFF. A version of 31 or more
            // characters is cut to 31 with no terminator.
            for (int i = 0; i < 31; i++) {
                if (i < chars.length) {
                    // write version
                    file.write(chars[i]);
                } else if (i == chars.length) {
                    // add end of string if there are more bytes for version
                    file.write(0x00);
                } else {
                    // fill rest with 0xFF
                    file.write(0xFF);
                }
            }

            // write description
            String descripton = Projects.getProjects().getActiveProject().getConfiguration().getDescription();
            chars = descripton.toCharArray();

            // The description follows the same rule over 63 bytes and ends at offset 119.
            for (int i = 0; i < 63; i++) {
                if (i < chars.length) {
                    // write description
                    file.write(chars[i]);
                } else if (i == chars.length) {
                    // add end of string if there are more bytes for description
                    file.write(0x00);
                } else {
                    // fill rest with 0xFF
                    file.write(0xFF);
                }
            }

            // calculate FCS and write at the beginning
            file.seek(4);
            // XOR of every big-endian 32-bit word from offset 4 to the padded end, seeded with
            // FCS. Offset 0 holds the result, so it is left out; the end is a multiple of 256, so
            // reads stay on whole words.
            int fcs = FCS;
            while (file.getFilePointer() < lenght) {
                fcs = fcs ^ file.readInt();
            }
            file.seek(0);
            // Stored big-endian, unlike the little-endian length field.
            file.writeInt(fcs);

        } catch (IOException e) {
            // The finally block closes the file on both paths; a failure to close is only printed.
            throw new UncheckedIOException(e);
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
                System.err.println(e);
            }
        }
    }

}
