/*
 * Compiles the active project into a firmware image for an Atmel target, one step after another.
 * It recreates the project's build folder and copies the driver's dependency folder into it. It
 * exports the project and its function blocks into build/source_project, runs the C converter on a
 * .conf named after the project, then runs make. The .bin, .hex and .elf outputs go to dist under
 * the project's name, and the dist .bin is padded, given a header and checksummed. Each failing
 * step writes to the editor console and returns a CompileErrorCommand.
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

import javax.swing.JOptionPane;

import sybetro.RootData;
import sybetro.plcDrivers.IplcDriver;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.binary.NotValidSymbolException;
import sybetro.project.command.Command;
import sybetro.project.command.CompileErrorCommand;
import sybetro.project.command.CompileSuccessfulCommand;
import sybetro.project.command.PluginInstallOptions;
import sybetro.project.command.RGSeriesPluginInstallCommand;
import sybetro.project.fb.utils.FBUtils;
import sybetro.tools.plugins.PluginChecker;
import sybetro.utils.FileUtils;
import sybetro.utils.FileUtils2;
import sybetro.window.view.consoleView.EditorConsole;
import sybetro.window.view.mainWindow.MainWindow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compile driver for SAM4S targets (and, through C2SeriesSAM3SDriver, SAM3S). It exports the
 * active project, converts it to C, runs make, copies the outputs to dist and stamps a header
 * into the dist .bin.
 */
public class C2SeriesSAM4SDriver implements IplcDriver {

    private static final Logger LOGGER = LoggerFactory.getLogger(C2SeriesSAM4SDriver.class);

    /**
     * Seed of the XOR checksum that expandAndAddHeader stores in the first four bytes of the dist
     * .bin.
     */
    private static final int FCS = 0x55555555;
    public static final String DEVICE_NAME = "SAM4S";

    /**
     * Folder whose files are copied into each build and whose name make gives its outputs, for
     * example UPG_SAM4S.bin; static, so shared by every instance of this class.
     */
    private static File dependencies;
    private static final FileUtils2 fileUtils = new FileUtils2();
    private static final String UPG_FOLDER = "source_project";

    /**
     * Uses the UPG_SAM4S folder under the application's files directory.
     */
    public C2SeriesSAM4SDriver() {
        this("UPG_SAM4S");
    }

    /**
     * @param upgName the dependency folder under files and the name make gives the outputs
     */
    protected C2SeriesSAM4SDriver(String upgName) {
        String filesDir = RootData.getAppDir() + File.separator + "files";
        // This assigns a static field, so each new instance resets the shared dependency folder.
        dependencies = new File(filesDir + File.separator + upgName);
    }

    /**
     * Most failures are reported through the returned Command rather than thrown. The result is
     * the install command when the plugin is missing, a CompileErrorCommand when a step fails, or
     * a CompileSuccessfulCommand carrying downloadAfterCompile. The progress bar moves at fixed
     * points from 3 to 99.
     */
    @Override
    public Command compileProject(boolean downloadAfterCompile) throws IOException {

        // Without the plugin nothing is built. The returned install command runs the callback
        // after installing, and the callback asks whether to go on and, on yes, starts the whole
        // compile again.
        if (!isPluginInstalled()) {
            return pluginInstallCommand(
                    () -> {
                        int result = JOptionPane.showConfirmDialog(MainWindow.getMainWindow(), "<html><center>Do you want to continue compile?",
                                "Plugin installed.",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
                        if (result == JOptionPane.YES_OPTION) {
                            try {
                                // The Command returned by this second run is discarded; only an
                                // IOException from it is logged.
                                compileProject(downloadAfterCompile);
                            } catch (IOException ex) {
                                LOGGER.error("Failed to compile project", ex);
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

        Project project = RootData.getRootData().getProjects().getActiveProject();

        MainWindow.getMainWindow().getStatusBar().setProgress(3);
        MainWindow.getMainWindow().getStatusBar().setProgress(7);
        MainWindow.getMainWindow().getStatusBar().setProgress(10);

        // check if project is saved in order to know project location
        if (!project.hasAssociatedFile()) {
            // Both build and dist are placed in the project's directory, which an unsaved project
            // does not have.
            EditorConsole.writeStdErrLn(RootData.language.getString("console.err01"));
            return new CompileErrorCommand();
        }

        // Deleting the previous build folder means every file in it comes from this run's copy,
        // export and make steps.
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
        // Example: "My Project Name" becomes "MyProjectName" (13 characters), which is longer than
        // 8 and so is cut to its first seven, "MyProje"; a name of exactly 8 characters is kept
        // whole. Only the .conf name uses this form; dist files keep the full project name.
        if (projectName.length() > 8) {
            projectName = projectName.substring(0, 7);
        }
        
        // copy dependencies to build dir
        EditorConsole.writeOutLn("Coping dependencies...");
        copyDependencies(buildDir);
        EditorConsole.writeOutLn("Coping completed.");
        MainWindow.getMainWindow().getStatusBar().setProgress(25);

        try {
            // Export signals failure by returning a non-null error text. A thrown
            // NotValidSymbolException has its full message printed; any other exception has its
            // message printed plus a fixed line.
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
        // The converter gets only the file names of the project's modules, in module index order,
        // not their paths.
        List<String> cModules = new ArrayList<>();
        for (int i = 0; i < project.getModulesCount(); i++) {
            cModules.add(project.getModule(i).getFile().getName());
        }

        // compile function blocks to C
        if (!FBUtils.compileFBToC(project, project.getDirectoryPath() + File.separator + "build" + File.separator + UPG_FOLDER)) {
            // compileFBToC writes into the same source_project folder that holds the .conf passed
            // to the converter; false stops the compile here.
            return new CompileErrorCommand();
        }

        // run C parser
        try {
            // Chip type and linker script both come from the device descriptor for the configured
            // processor type; if either is null, the processor type is printed and the compile
            // stops.
            String chipType = DeviceDescriptorSegment.getChipType(project.getConfiguration().getProcessorType());
            String ldscript = DeviceDescriptorSegment.getLdScript(project.getConfiguration().getProcessorType());
            if (chipType == null || ldscript == null) {
                EditorConsole.writeStdErrLn("Chip type: " + project.getConfiguration().getProcessorType());
                return new CompileErrorCommand();
            }
            // short processor type is the first five characters of the chip type
            String processorShortType = chipType.substring(0, 5);
            // The short type is the chip type's first five characters; a chip type shorter than
            // five throws StringIndexOutOfBoundsException, which the catch below turns into a
            // compile error. The .conf path uses the space-free, shortened name computed above.
            Convert.Il2CparseC2Series(buildDir.getAbsolutePath() + File.separator + UPG_FOLDER + File.separator + projectName + ".conf",
                    cModules, processorShortType, chipType, ldscript, RootData.CYGWIN_PATH);

        } catch (Exception e) {
            LOGGER.error("Error compiling project", e);
            // Falls back to the exception's class name when its message is null or empty, so the
            // console always gets some text.
            String message = (e.getMessage() != null && !e.getMessage().isEmpty()) ? e.getMessage() : e.getClass().getName();
            EditorConsole.writeStdErrLn(message);
            return new CompileErrorCommand();
        }
        System.out.println("Parsing completed sucessfully!");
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
            // make's outputs carry the dependency folder's name and are renamed to the full
            // project name on copy, e.g. UPG_SAM4S.bin becomes "My Project Name.bin".
            fileUtils.copyFile(new File(buildDir, dependencies.getName() + ".bin"), new File(distFolder, project.getProjectName() + ".bin"));
            fileUtils.copyFile(new File(buildDir, dependencies.getName() + ".hex"), new File(distFolder, project.getProjectName() + ".hex"));
            fileUtils.copyFile(new File(buildDir, dependencies.getName() + ".elf"), new File(distFolder, project.getProjectName() + ".elf"));
            EditorConsole.writeOutLn("Coping completed.");
            MainWindow.getMainWindow().getStatusBar().setProgress(95);
            EditorConsole.writeOutLn("Creating header...");
            try {
                // Only the dist copy of the .bin gets the header; the .bin in build and the .hex
                // and .elf stay as make wrote them. An IOException inside arrives wrapped as
                // UncheckedIOException.
                expandAndAddHeader(new File(distFolder, project.getProjectName() + ".bin"));
            } catch (UncheckedIOException e) {
                LOGGER.error("Failed to create header", e);
                EditorConsole.writeStdErrLn("Creating header failed");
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
     * Protected hook, so a subclass can check for another plugin while reusing the rest of the
     * compile.
     */
    protected boolean isPluginInstalled() {
        return PluginChecker.isSAMPluginInstalled();
    }

    /**
     * Builds the command returned when the plugin is missing; afterInstall is the callback that
     * offers to restart the compile.
     */
    protected Command pluginInstallCommand(Runnable afterInstall) {
        return new RGSeriesPluginInstallCommand(PluginInstallOptions.SHOW_DIALOG, afterInstall);
    }

    /**
     * Copies the top level of the dependency folder into buildDir. It skips names starting with a
     * dot and, in any letter case, files ending in .o, .bin, .elf, .map or .hex, so no old build
     * output is carried into the new build. Subfolders go to copyFolder with buildDir as target.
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
                } else if (file.isDirectory()) {
                    fileUtils.copyFolder(file, buildDir);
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
        throw new UnsupportedOperationException("Method not supported yet. C2SeriesSAM3SDriver.getNames()");
    }

    @Override
    public String[] getTypes(String plcNames) {
        throw new UnsupportedOperationException("Method not supported yet. C2SeriesSAM3SDriver.getTypes()");
    }

    @Override
    public String getLibForType(String plcNames, String type) {
        throw new UnsupportedOperationException("Method not supported yet. C2SeriesSAM3SDriver.getLibForType()");
    }

    /**
     * Pads the image with 0xFF to a multiple of 256 bytes, overwrites its first 120 bytes with a
     * header and stores a checksum at offset 0. Layout: bytes 0–3 checksum (big-endian), 4–7
     * length in 32-bit words (little-endian), 8–25 timestamp, 26–56 version, 57–119 description.
     * The checksum must come last because it reads every field written before it.
     */
    private void expandAndAddHeader(File binFile) {
        RandomAccessFile file = null;

        try {
            // open binary file with pointer
            file = new RandomAccessFile(binFile, "rw");

            // expand to multiple of 256
            int lenght = (int) binFile.length();

            if (lenght % 256 != 0) {

                // Example: a 1000-byte image leaves 1000 % 256 = 232, so 24 bytes of 0xFF are
                // appended and the length becomes 1024; a size already on a 256 boundary is left
                // as is.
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
            // The length is stored as a count of 4-byte words: 1024 bytes give 256, written as 00
            // 01 00 00, lowest byte first.
            int l = lenght / 4;
            // write(int) keeps only the low 8 bits, so the sign extension that >> brings into the
            // top byte never reaches the file.
            file.write(l & 0x000000FF);
            file.write((l & 0x0000FF00) >> 8);
            file.write((l & 0x00FF0000) >> 16);
            file.write((l & 0xFF000000) >> 24);

            // write timestamp
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyyHH:mm:ss");
            // The pattern gives exactly 18 characters with no separator between date and time,
            // filling offsets 8 to 25.
            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            char[] chars = sdf.format(date).toCharArray();

            for (int i = 0; i < chars.length; i++) {
                // Each char is written as its low byte only.
                file.write(chars[i]);
            }

            // write version
            String version = Projects.getProjects().getActiveProject().getConfiguration().getVersion();
            chars = version.toCharArray();

            // The version field is 31 bytes: the text, then one 0x00 if room is left, then 0xFF.
            // Example: "1.2" gives '1' '.' '2', 0x00 and 27 bytes of 0xFF. A version of 31 or more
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
            // FCS. Offset 0 is left out because the result goes there, and since the end is a
            // multiple of 256, the reads stay on whole words.
            int fcs = FCS;
            while (file.getFilePointer() < lenght) {
                fcs = fcs ^ file.readInt();
            }
            file.seek(0);
            // writeInt stores the checksum big-endian, the opposite byte order of the length
            // field.
            file.writeInt(fcs);

        } catch (IOException e) {
            // Wrapped so compileProject can catch it as UncheckedIOException; finally closes the
            // file on both paths, and a close failure is only printed.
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
